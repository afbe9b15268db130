/*
 * Kotlin extensions for androidx preferences: click shortcuts, detaching a preference from its
 * parent, and dropping one choice from list preferences by its stored value.
 */
package com.melletix.k9.ui.settings

import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference

fun Preference.onClick(action: () -> Unit) {
    // The listener always returns true, so the click counts as handled.
    setOnPreferenceClickListener {
        action()
        true
    }
}

fun Preference?.remove() = this?.let { preference ->
    preference.parent?.removePreference(preference)
}

fun ListPreference.removeEntry(entryValue: String) {
    // If the value is absent, index is -1, no position matches, and both arrays stay the same;
    // with duplicates only the first match is removed. Filtering both arrays by the same index
    // keeps labels paired with their values.
    val index = entryValues.indexOf(entryValue)

    entries = entries.filterIndexed { i, _ -> i != index }.toTypedArray()
    entryValues = entryValues.filterIndexed { i, _ -> i != index }.toTypedArray()
}

fun MultiSelectListPreference.removeEntry(entryValue: String) {
    val index = entryValues.indexOf(entryValue)

    entries = entries.filterIndexed { i, _ -> i != index }.toTypedArray()
    entryValues = entryValues.filterIndexed { i, _ -> i != index }.toTypedArray()
}

// The listener removes itself after the first click
fun Preference.oneTimeClickListener(
    clickHandled: Boolean = true,
    block: () -> Unit
) {
    onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            // The listener is cleared before block runs, so it fires at most once even if block
            // throws.
            preference.onPreferenceClickListener = null
            block()
            return clickHandled
        }
    }
}
