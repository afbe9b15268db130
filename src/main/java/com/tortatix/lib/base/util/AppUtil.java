/*
 * Static Android helpers that read the installed package's version and distribution channel, read
 * an asset as text, copy text to the clipboard, open the system insert-contact screen and set an
 * EditText cursor drawable. The version lookups ask PackageManager for this app's own package and
 * fall back to 0 or "" when it is not found. The channel lookup is the only method here that keeps
 * state between calls.
 */
package com.tortatix.lib.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.meituan.android.walle.WalleChannelReader;
import com.tencent.mmkv.MMKV;
import com.tortatix.lib.base.dialog.ToastManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * 应用相关工具类
 */
public class AppUtil
{

    public static long getAppVersionCode(Context context) {
        long versionCode = 0;
        try {

            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            // From Android P, the long version code also carries the major part from
            // versionCodeMajor; older releases only expose the int versionCode field.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves versionCode at its 0 default, so 0 means the lookup failed.
            Log.e("", e.getMessage());
        }
        return versionCode;
    }
    
   
    
    public static String getAppVersionName(Context context)
    {
        String versionName = "";
        try
        {
            PackageInfo pi = context.getApplicationContext().getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * A channel read from the package is cached in MMKV under "channel_id", so later calls skip
     * the read. The "tortatix" fallback is never stored, so it is worked out again on each call.
     */
    public static String getChannelId(Context context){
        String channelId =  MMKV.defaultMMKV().getString("channel_id", "");
        if (!TextUtils.isEmpty(channelId))
        {
            return channelId;
        }
        try {
            // Reads the channel written into the installed APK, and an empty result falls back to
            // "tortatix". If the read throws, channelId keeps the value read from MMKV and no
            // fallback is applied.
            channelId = WalleChannelReader.getChannel(context);
            if (!TextUtils.isEmpty(channelId))
            {
                MMKV.defaultMMKV().putString("channel_id", channelId);
            }else
            {
                channelId = "tortatix";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return channelId;

    }

    /**
     * 读取assets数据
     */
    public static String getFromAssets(Context context, String path){
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(path) );
             BufferedReader  bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String result = "";
            // Lines are joined with no separator, so line breaks in the asset are lost: "a\nb"
            // comes back as "ab". Any failure, such as a missing asset, returns null instead.
            while((line = bufReader.readLine()) != null){
                result += line;
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Places content as a plain-text clip labelled "Label" and shows a confirmation toast; unlike
     * copySubjectToClipboard, it does not catch exceptions.
     */
    public static void copyToClipboard(Context ctx, String content)
    {
        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", content);
        clipboardManager.setPrimaryClip(clipData);
        ToastManager.showToastMessage(ctx, "复制成功", Toast.LENGTH_SHORT);
    }

    public static void copySubjectToClipboard(Context context, String subject){
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", subject);
            clipboardManager.setPrimaryClip(clipData);
            // Uses the ToastManager instance rather than the static helper, and the catch turns
            // any clipboard failure into a logged stack trace.
            ToastManager.getInstance(context).showToast("已复制主题");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void add2Contact(Context context, String phoneNo) {
        // Each setType call replaces the previous one, so the raw-contacts type is the one sent,
        // and the number fills both the name and phone fields. startActivity throws
        // ActivityNotFoundException if no app handles the intent.
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME,phoneNo);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE,phoneNo);
        context.startActivity(intent);
    }

    public static void setCursorColor(EditText editText, int drawableResId, int colorResId) {

        // From Android Q the cursor drawable can be set through the public API, so the resource is
        // applied directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(ContextCompat.getDrawable(editText.getContext(), drawableResId));
        } else {
        Drawable drawable = editText.getContext().getResources().getDrawable(drawableResId);
        // Below Q the resource must be a shape drawable, otherwise this cast throws
        // ClassCastException; the shape is tinted with colorResId and sized 15x40 pixels.
        GradientDrawable shapeDrawable = (GradientDrawable) drawable;
        shapeDrawable.setColor(ContextCompat.getColor(editText.getContext(), colorResId));

        int w = 15, h = 40;
        shapeDrawable.setSize(w, h);
            try {
                Field f;
                // TextView keeps the cursor resource in the private field mCursorDrawableRes,
                // which is reached by reflection. If the field is absent or blocked, the exception
                // is swallowed and the cursor stays unchanged.
                f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(editText, drawableResId); //设置资源ID
            } catch (Exception ignored) {
        }
    }

    }
}
