/*
 * Replaces the field's text and puts the cursor at its end, swallowing any thrown exception.
 */
package unnamed

import android.widget.EditText

fun EditText.setSafeSelection(content: String) {
    runCatching {
        setText(content)
        val selectionIndex = content.length
        // Clamped to length() because the text actually stored can be shorter than content.
        setSelection(if (selectionIndex > length()) length() else selectionIndex)
    }
}
