/*
 * Maps each cursor row, in order, into a list and leaves the cursor on the last row.
 */
package com.melletix.k9.helper

import android.database.Cursor

inline fun <T> Cursor.map(block: (row: Cursor) -> T): List<T> {
    val result = ArrayList<T>(count)
    for (position in 0 until count) {
        moveToPosition(position)
        result.add(block(this))
    }
    return result
}
