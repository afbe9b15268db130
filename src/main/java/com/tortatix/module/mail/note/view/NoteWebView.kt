/*
 * A BridgeWebView subclass that adds no behavior and can be inflated from XML layouts.
 */
package com.tortatix.module.mail.note.view

import android.content.Context
import android.util.AttributeSet
import com.github.lzyzsd.jsbridge.BridgeWebView

class NoteWebView(context: Context?, attrs: AttributeSet?) : BridgeWebView(context, attrs) {

}
