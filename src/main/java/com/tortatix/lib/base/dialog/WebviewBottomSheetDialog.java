package com.tortatix.lib.base.dialog;

import android.content.Context;

/**
 * The action sheet of a link or page in a web view: the address as title, then the actions (open,
 * copy, share...); a tap reports the action's tag and the caller closes the sheet.
 */
public class WebviewBottomSheetDialog extends SeparateBottomSheetDialog {

    public WebviewBottomSheetDialog(Context context) {
        super(context);
    }
}
