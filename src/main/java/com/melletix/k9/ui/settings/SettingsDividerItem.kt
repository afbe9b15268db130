/*
 * Groupie list row that binds one text label into the divider row layout.
 */
package com.melletix.k9.ui.settings

import com.melletix.k9.ui.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.text_divider_list_item.view.*

class SettingsDividerItem(
    val text: String
) : Item() {
    override fun getLayout() = R.layout.text_divider_list_item

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // The label is fixed when the item is built and is written again on every bind, so
        // recycled views show the right text.
        viewHolder.containerView.text.text = text
    }
}
