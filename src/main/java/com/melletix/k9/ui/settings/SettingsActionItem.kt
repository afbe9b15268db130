/*
 * Groupie list row that shows a text label with an icon taken from the current theme.
 */
package com.melletix.k9.ui.settings

import android.util.TypedValue
import com.melletix.k9.ui.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.text_icon_list_item.view.*

class SettingsActionItem(
    val text: String,
    val navigationAction: Int,
    val icon: Int
) : Item() {
    override fun getLayout() = R.layout.text_icon_list_item

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.containerView.text.text = text

        val typedValue = TypedValue()
        val context = viewHolder.containerView.icon.context
        // icon holds a theme attribute, not a drawable; resolving it with resolveRefs true follows
        // references down to the drawable's resource id, so the icon follows the active theme.
        context.theme.resolveAttribute(icon, typedValue, true)

        viewHolder.containerView.icon.setImageResource(typedValue.resourceId)
    }
}
