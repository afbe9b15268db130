/*
 * Renders views into RGB_565 bitmaps and decodes base64 data-URI images. The WebView variant draws
 * the page's full content height one screen at a time by scrolling. The container variants size
 * the bitmap by summing child heights and draw the container once. Several variants first repaint
 * backgrounds white or with a given color, and those colors stay on the views afterwards.
 */
package com.tortatix.lib.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class ImageUtils {

    
    public static Bitmap getBitmapByView(WebView webView) {
        int h = 0;
        Bitmap bitmap = null;
        // getContentHeight is unscaled; multiplying by the scale gives view pixels, e.g. 1200 at
        // scale 2.0 gives 2400 rows.
        h = (int) (webView.getContentHeight() * webView.getScale());
        int w = webView.getWidth();
        int hh = webView.getHeight();
        //设置WebView背景为白色
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        // RGB_565 has no alpha channel, so areas the page leaves transparent would stay black
        // without the white background set above.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        //剪切截图，从底部开始逐屏绘制
        while (h > 0) {
            // Walks upward one viewport height at a time, e.g. h 2500 and viewport 1000 draw
            // offsets 1500, 500 and 0; the last step clamps to 0 so the top screen is drawn in
            // full.
            if (h < hh) {
                h = 0;
            } else {
                h -= hh;
            }
            canvas.save();
            // The canvas is clipped to the slice at offset h and the page scrolled so that slice
            // is on screen before drawing; save/restore resets the clip for the next slice, and
            // the WebView ends up scrolled to the top.
            canvas.clipRect(0, h, w, h + hh);
            webView.scrollTo(0, h);
            webView.draw(canvas);
            canvas.restore();

        }
        return bitmap;
    }

    public static Bitmap getBitmapByView(FrameLayout v) {
        int h = 0;
        Bitmap bitmap = null;
        // The height is the sum of child heights, which matches the drawn content only when the
        // children are stacked vertically.
        for (int i = 0; i < v.getChildCount(); i++) {
            h += v.getChildAt(i).getHeight();

        }
        bitmap = Bitmap.createBitmap(v.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }
    public static Bitmap getBitmapByView(FrameLayout v, String color) {
        if (TextUtils.isEmpty(color)) {
            color = "#ffffff";
        }
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            h += v.getChildAt(i).getHeight();
           // Each child's background is replaced before drawing and is not restored.
           v.getChildAt(i).setBackgroundColor(Color.parseColor(color));

        }
        bitmap = Bitmap.createBitmap(v.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapByView(ViewGroup v) {
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            h += v.getChildAt(i).getHeight();
            // Children are painted white here with no option for another color, and the change
            // persists.
            v.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
            
        }

        bitmap = Bitmap.createBitmap(v.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public static boolean isBase64Image(String url) {
        // Case-insensitive check for the data:image/ URI prefix; null or empty input is false.
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("data:image/");
    }

    public static Bitmap decodeBase64Image(String base64Img) {
        String imgStr = base64Img;
        if (isBase64Image(base64Img)) {
            // Keeps only the payload after the first comma, dropping the data-URI header; plain
            // base64 without the prefix is decoded as given.
            imgStr = base64Img.substring(base64Img.indexOf(",") + 1);
        }

        byte[] bytes = Base64.decode(imgStr, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image; Base64.decode
        // throws IllegalArgumentException on malformed base64.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
