package com.tortatix.lib.base.util;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * Scales the bitmap so that its longer side is at most maxSide pixels, keeping the aspect
     * ratio; a smaller bitmap is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
