package com.tortatix.lib.base.widget.richeditor;

import android.view.View;

/**
 * Receives the taps on the note editor's toolbar buttons.
 */
public interface OnRichEditorItemClickListener {
    void onEditorItemClick(View view, RichEditor.NoteType type);
}
