// Stand-in for uCrop (not served by the registry): only the members this app calls.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops without asking: the largest centred part of the image with the requested aspect ratio,
 * scaled down to fit the maximum size, written as JPEG (PNG when the destination ends in .png).
 * Answers RESULT_OK with the destination uri, or RESULT_CANCELED when the image cannot be read or
 * written.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap image;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null) {
                throw new IllegalArgumentException("not an image: " + source);
            }
            Bitmap cropped = crop(image, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            boolean png = destination.getPath() != null && destination.getPath().toLowerCase().endsWith(".png");
            try (OutputStream out = getContentResolver().openOutputStream(destination)) {
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap crop(Bitmap image, float ratioX, float ratioY, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.round(height * ratioX / ratioY);
            } else {
                height = Math.round(width * ratioY / ratioX);
            }
        }
        Bitmap result = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                width, height);
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = (float) maxWidth / width;
        }
        if (maxHeight > 0 && height * scale > maxHeight) {
            scale = (float) maxHeight / height;
        }
        if (scale < 1f) {
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        return result;
    }
}
