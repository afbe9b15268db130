/*
 * Builds share requests and routes them either through the WeChat open SDK or through Android
 * intents aimed at a fixed package or at the system chooser. Each WeChat entry point wraps its
 * content in a WXMediaMessage and ends in sendToWeixin, which checks that the app is installed,
 * registers the app id and sends with a scene for chat or timeline. Intent shares go through
 * sendText or sendStream into startIn, which catches a missing target app. Bitmaps are first
 * written to the cache by FileUtil.getFile and exposed as FileProvider URIs. initWbSdk is a
 * separate setup call for the Weibo SDK.
 */
package com.tortatix.lib.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.lib.base.model.common.ShareInfoResult;

import java.io.File;

/**
 * Sharing to WeChat (through its SDK), to QQ, QZone and Weibo (handed to their apps) and to any
 * app through the system share sheet. A target app that is not installed gets a toast.
 */
public class ShareUtils {

    /**
     * Used both to create the IWXAPI and to register the app before each WeChat request.
     */
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "redirect.example";
    /**
     * Scopes for the Weibo AuthInfo, comma separated.
     */
    private static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    /**
     * Size handed to BitmapUtil.scaleBitmap for every WeChat thumbnail.
     */
    private static final int THUMB_SIZE = 120;

    public static void initWbSdk(Context context) {
        // Only installs the Weibo SDK; the Weibo share methods below use plain intents and do not
        // call it.
        WbSdk.install(context, new AuthInfo(context, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE));
    }

    // ---- WeChat ----

    public static void shareWeixinWithText(Context context, String text) {
        // The text also goes in as the description, which sendToWeixin copies onto the message;
        // WXSceneSession sends to a chat, and WXSceneTimeline, as in the next method, to the
        // timeline.
        sendToWeixin(context, new WXMediaMessage(new WXTextObject(text)), text, "text", SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareMomentsWithText(Context context, String text) {
        sendToWeixin(context, new WXMediaMessage(new WXTextObject(text)), text, "text", SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareWeixinWithBitmap(Context context, Bitmap bitmap) {
        // A null bitmap makes sendBitmapToWeixin return without sharing.
        sendBitmapToWeixin(context, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareMomentsWithBitmap(Context context, Bitmap bitmap) {
        sendBitmapToWeixin(context, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareWeixinWithFile(Context context, String path, String fileName) {
        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = path;
        WXMediaMessage message = new WXMediaMessage(fileObject);
        // The file name becomes the title, and no description is set.
        message.title = fileName;
        sendToWeixin(context, message, null, "file", SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareWeixinWebPage(Context context, String title, String desc, String url) {
        // The message then carries no thumbnail.
        shareWeixinWebPage(context, null, title, desc, url);
    }

    public static void shareWeixinWebPage(Context context, Bitmap thumb, String title, String desc, String url) {
        sendWebPageToWeixin(context, thumb, title, desc, url, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareWeixinFriends(Context context, String title, String desc, String url) {
        // The same web-page message as shareWeixinWebPage, but to the timeline and always without
        // a thumbnail.
        sendWebPageToWeixin(context, null, title, desc, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * A mini program card; the web page link is its fallback for old WeChat versions.
     */
    public static void shareWeixinMini(Context context, ShareInfoResult.ShareItem item, Bitmap thumb) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = item.link;
        miniProgram.userName = item.wxappid;
        miniProgram.path = item.path;
        // Always aims at the released mini program, not a test or preview build.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = item.title;
        message.description = item.desc;
        if (thumb != null) {
            // A thumbnail is set only when one is given, after passing through
            // BitmapUtil.scaleBitmap with THUMB_SIZE.
            message.setThumbImage(BitmapUtil.scaleBitmap(thumb, THUMB_SIZE));
        }
        sendToWeixin(context, message, null, "miniProgram", SendMessageToWX.Req.WXSceneSession);
    }

    private static void sendWebPageToWeixin(Context context, Bitmap thumb, String title, String desc, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            message.setThumbImage(BitmapUtil.scaleBitmap(thumb, THUMB_SIZE));
        }
        sendToWeixin(context, message, null, "webpage", scene);
    }

    private static void sendBitmapToWeixin(Context context, Bitmap bitmap, int scene) {
        if (bitmap == null) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // The full bitmap goes in the image object, and a copy from BitmapUtil.scaleBitmap is
        // attached as its thumbnail.
        message.setThumbImage(BitmapUtil.scaleBitmap(bitmap, THUMB_SIZE));
        sendToWeixin(context, message, null, "img", scene);
    }

    private static void sendToWeixin(Context context, WXMediaMessage message, String description, String type, int scene) {
        // A new IWXAPI is made on each call; registerApp runs only after the install check, so
        // when WeChat is absent the toast shows and nothing is registered or sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WEIXIN_APP_ID);
        // Only the text shares pass a description, and the other kinds keep whatever was set on
        // the message before.
        if (description != null) {
            message.description = description;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The kind plus the current time in milliseconds, for example "img1700000000000", tags
        // each request.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    // ---- QQ, QZone, Weibo ----

    public static void shareQQWithText(Context context, String text) {
        sendText(context, QQ_PACKAGE, text, "请先安装QQ");
    }

    public static void shareQQLinkWithText(Context context, String url) {
        // The URL is sent as plain text, exactly as shareQQWithText sends text.
        sendText(context, QQ_PACKAGE, url, "请先安装QQ");
    }

    public static void shareQZoneWithText(Context context, String text) {
        sendText(context, QZONE_PACKAGE, text, "请先安装QQ空间");
    }

    /**
     * A link card as text: title, description and link.
     */
    public static void shareQQCard(Context context, String title, String desc, String url, boolean qzone) {
        // Title "A", desc "B" and url "u" become the three lines "A", "B" and "u" in one text.
        String text = title + "\n" + desc + "\n" + url;
        if (qzone) {
            shareQZoneWithText(context, text);
        } else {
            shareQQWithText(context, text);
        }
    }

    public static void shareQQImage(Context context, String path, boolean qzone) {
        if (path == null) {
            return;
        }
        // The read grant comes from streamIntent, so no intent is passed here.
        Uri uri = FileUtil.getUri(context, null, new File(path));
        sendStream(context, qzone ? QZONE_PACKAGE : QQ_PACKAGE, uri, "image/*", qzone ? "请先安装QQ空间" : "请先安装QQ");
    }

    public static void shareWeiboWithText(Context context, String text) {
        sendText(context, WEIBO_PACKAGE, text, "请先安装微博");
    }

    public static void shareWeiboWithFile(Context context, Bitmap bitmap) {
        // A null bitmap, or a failed write to the cache, ends the share without any message.
        File file = bitmap == null ? null : FileUtil.getFile(context, bitmap);
        if (file == null) {
            return;
        }
        Uri uri = FileUtil.getUri(context, null, file);
        sendStream(context, WEIBO_PACKAGE, uri, "image/*", "请先安装微博");
    }

    // ---- system share sheet ----

    public static void shareFileWithSystem(Context context, Uri fileUri) {
        // File URIs and paths without a scheme become FileProvider URIs so the receiving app can
        // read them; other URIs such as content URIs pass through unchanged.
        Uri uri = "file".equals(fileUri.getScheme()) || fileUri.getScheme() == null
                ? FileUtil.getUri(context, null, new File(fileUri.getPath())) : fileUri;
        // The MIME type comes from the extension in the URI's path, falling back to the wildcard.
        Intent intent = streamIntent(uri, FileUtil.getMimeType(fileUri.getPath()));
        // NEW_TASK lets the chooser start from a context that is not an activity.
        context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareBitmapWithSystem(Context context, Bitmap bitmap) {
        File file = bitmap == null ? null : FileUtil.getFile(context, bitmap);
        if (file == null) {
            return;
        }
        Uri uri = FileUtil.getUri(context, null, file);
        context.startActivity(Intent.createChooser(streamIntent(uri, "image/*"), "分享")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent streamIntent(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI, and NEW_TASK allows starting
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void sendText(Context context, String targetPackage, String text, String notInstalled) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Plain-text type, so the target app receives the text in EXTRA_TEXT.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startIn(context, intent, targetPackage, notInstalled);
    }

    private static void sendStream(Context context, String targetPackage, Uri uri, String type, String notInstalled) {
        startIn(context, streamIntent(uri, type), targetPackage, notInstalled);
    }

    private static void startIn(Context context, Intent intent, String targetPackage, String notInstalled) {
        // setPackage limits the intent to that one app, so when it is not installed startActivity
        // throws ActivityNotFoundException and the not-installed toast is shown.
        intent.setPackage(targetPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
        }
    }
}
