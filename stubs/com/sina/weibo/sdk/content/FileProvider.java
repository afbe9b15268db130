// Stand-in for the Weibo SDK's copy of FileProvider (not served by the registry): only the members this app calls.
package com.sina.weibo.sdk.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** The content uri of a file under a FileProvider authority that the app's manifest declares. */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, authority, file);
    }
}
