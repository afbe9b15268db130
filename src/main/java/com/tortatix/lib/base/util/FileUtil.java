/*
 * Static helpers that work on files through the Android framework. They hand out content URIs
 * through a FileProvider and pick MIME types and icon resources by extension. They copy content
 * URIs and bitmaps into the cache folder, read EXIF rotation, and query the media store. No state
 * is shared between calls. Many helpers report failure by returning null, 0 or "" instead of
 * throwing, so callers must check their results.
 */
package com.tortatix.lib.base.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.common.PhotoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Files of the app: shared URIs, MIME types and icons, bitmaps saved to the cache, the media
 * store's pictures and videos, and a few file operations.
 */
public class FileUtil {

    /**
     * Must match the authority under which a FileProvider is declared for the app, or
     * getUriForFile throws IllegalArgumentException.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.tortatix.mail.fileprovider";

    /**
     * A content URI other apps may open for the file; the intent gets the read/write grants.
     */
    public static Uri getUri(Context context, Intent intent, File file) {
        // With a null intent only the URI is returned, and the receiver needs its grants from
        // elsewhere, as ShareUtils.streamIntent gives with the read flag.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for this provider.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * The MIME type by file extension, "*&#47;*" when unknown.
     */
    public static String getMimeType(String path) {
        String ext = StringUtil.getFormat(path);
        // An empty extension skips the lookup; MimeTypeMap returns null for an extension it does
        // not know, which falls through to the wildcard.
        String type = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    /**
     * The icon of a file type, by extension and then by content type.
     */
    public static int getFileIconResID(String fileName, String contentType) {
        String ext = StringUtil.getFormat(fileName);
        // Cases are exact string matches; any extension not listed drops out of the switch to the
        // content-type checks below.
        switch (ext) {
            case "doc":
            case "docx":
            case "txt":
                return R.drawable.icon_file_doc;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.icon_file_xls;
            case "ppt":
            case "pptx":
                return R.drawable.icon_file_ppt;
            case "pdf":
                return R.drawable.icon_file_pdf;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.icon_file_zip;
            case "jpg":
            case "jpeg":
                return R.drawable.icon_file_jpg;
            case "png":
                return R.drawable.icon_file_png;
            case "gif":
                return R.drawable.icon_file_gif;
            case "psd":
                return R.drawable.icon_file_psd;
            case "ai":
                return R.drawable.icon_file_ai;
            case "ics":
                return R.drawable.icon_file_ics;
            case "mov":
            case "mp4":
            case "3gp":
                return R.drawable.icon_file_quicktime;
            default:
        }
        // The content type is compared in lower case, so "IMAGE/PNG" still gets the picture icon;
        // a null type reads as empty and ends at the generic icon.
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("image")) {
            return R.drawable.icon_file_jpg;
        } else if (type.startsWith("video")) {
            return R.drawable.icon_file_quicktime;
        }
        return R.drawable.ic_file_icon;
    }

    public static long getFileSize(File file) {
        // Folders, missing files and null all count as size 0, so 0 does not tell an empty file
        // from an absent one.
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
    }

    /**
     * The CRC-32 of the file's bytes as lower-case hex ("" when it cannot be read).
     */
    public static String getFileCRC(File file) {
        CRC32 crc = new CRC32();
        // Reads in 8 KB chunks, so a large file is never held in memory whole; a failure to open
        // or read gives the empty string.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                crc.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return "";
        }
        // toHexString drops leading zeros, so a CRC of 0x00ab12cd becomes "ab12cd" rather than
        // eight digits.
        return Long.toHexString(crc.getValue());
    }

    /**
     * The place of a downloaded resume: id/updateTime/name under the app's external files;
     * the folders are made, the file is not.
     */
    public static File createFile(Context context, String id, Long updateTime, String name) {
        // For id "42", updateTime 1000 and name "cv.pdf" the result is <external
        // files>/mounted/42/1000/cv.pdf.
        File dir = new File(context.getExternalFilesDir("mounted"), id + File.separator + updateTime);
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because File.delete removes only empty folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result tells only about this entry: a child that could not be deleted leaves the
        // folder non-empty, so this returns false.
        return file.delete();
    }

    /**
     * Renames the file in its folder, keeping its extension.
     */
    public static boolean fixFileName(String path, String newName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newName)) {
            return false;
        }
        File file = new File(path);
        int dot = file.getName().lastIndexOf('.');
        // For "/a/b/old.pdf" and "new" the file becomes "/a/b/new.pdf"; a name without a dot is
        // replaced whole, and a missing file returns false without renaming.
        return file.exists() && file.renameTo(new File(file.getParentFile(), dot < 0 ? newName : newName + file.getName().substring(dot)));
    }

    /**
     * Copies what the URI names into the cache folder, under its display name, and returns the
     * copy (null when it cannot be read).
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already names a local file, so it is returned as it is, without a copy.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = null;
        // Asks only for the display name; a query that throws a RuntimeException is handled like
        // an empty result and falls back to the URI's last path segment.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            name = null;
        }
        if (TextUtils.isEmpty(name)) {
            // When the URI has no last path segment either, the current time in milliseconds
            // becomes the name.
            name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : uri.getLastPathSegment();
        }
        // new File(name).getName() keeps only the last part of a name that holds slashes, so the
        // copy lands directly in the cache folder; a file there with the same name is overwritten.
        File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                new File(name).getName());
        // Both streams are closed by try-with-resources, also when the copy fails part way.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Writes the bitmap as a JPEG into the cache folder and returns the file (null when it
     * cannot be written).
     */
    public static File getFile(Context context, Bitmap bitmap) {
        // The external cache is preferred, and the internal cache is used when getExternalCacheDir
        // returns null.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, System.currentTimeMillis() + ".jpeg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100; a false return from compress is turned into an IOException, so it
            // takes the same cleanup path as a write error.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("compress failed");
            }
        } catch (IOException e) {
            LogUtil.e("FileUtil", "save bitmap failed: " + e);
            // Removes the partly written file so a failed save leaves nothing behind.
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * The same, returning the path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File file = getFile(context, bitmap);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Scales to the new width, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        if (newWidth <= 0 || width <= 0) {
            // A non-positive target or source width returns the input unchanged, which also avoids
            // dividing by zero below.
            return bitmap;
        }
        // For a 400x300 bitmap and newWidth 120 the height is round(300 * 0.3) = 90; Math.max
        // keeps a very flat picture at least 1 pixel high, since createScaledBitmap needs positive
        // sizes.
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * ((float) newWidth / width)));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The rotation the picture's EXIF orientation asks for: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            // A picture without an orientation tag reads as ORIENTATION_NORMAL and so gives 0, and
            // so does any orientation other than the three plain rotations.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read counts as unrotated.
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // postRotate turns by angle degrees, and createBitmap with filtering builds a new bitmap
        // sized to the rotated bounds, so width and height swap for 90 and 270.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Paths of the pictures in the media store, oldest first.
     */
    public static List<String> getAllImagesPath(Context context) {
        // DATA holds a file path, and queryPaths sorts rows by DATE_ADDED ascending, which gives
        // the oldest-first order.
        return queryPaths(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA);
    }

    public static List<String> getAllVideoPath(Context context) {
        return queryPaths(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA);
    }

    /**
     * The pictures of the media store with the folder each lies in.
     */
    public static ArrayList<PhotoBean> getAllPhotoBeans(Context context) {
        ArrayList<PhotoBean> photos = new ArrayList<>();
        for (String path : getAllImagesPath(context)) {
            PhotoBean bean = new PhotoBean(path);
            // The folder name is the last part of the parent path, for example "Camera" for
            // /sdcard/DCIM/Camera/a.jpg; a path without a parent gets an empty name.
            File parent = new File(path).getParentFile();
            bean.setFolderName(parent == null ? "" : parent.getName());
            photos.add(bean);
        }
        return photos;
    }

    private static List<String> queryPaths(Context context, Uri uri, String column) {
        List<String> paths = new ArrayList<>();
        // A null cursor gives an empty list, and a RuntimeException from the resolver is logged
        // and returns the paths read up to that point.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null,
                MediaStore.MediaColumns.DATE_ADDED)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null or empty are skipped.
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e("FileUtil", "media query failed: " + e);
        }
        return paths;
    }
}
