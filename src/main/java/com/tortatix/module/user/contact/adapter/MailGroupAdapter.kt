/*
 * Binds mail group rows for a BaseQuickAdapter whose layout id comes from the caller and must hold
 * tv_name, tv_mail and iv_check. Each row shows the group name and address, plus a checkbox icon
 * that is chosen and tinted by the item's checked flag.
 */
package com.tortatix.module.user.contact.adapter

import android.graphics.Color
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.team.MailGroupInfoResult
import com.tortatix.module.user.R

class MailGroupAdapter(layoutResId: Int) : BaseQuickAdapter<MailGroupInfoResult.MailGroupItem, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: MailGroupInfoResult.MailGroupItem) {
        holder.setText(R.id.tv_name, item.groupName)
        holder.setText(R.id.tv_mail, item.groupAddress)

        holder.setImageResource(R.id.iv_check, if (item.checked) R.drawable.ic_file_checkbox_selected else R.drawable.ic_file_checkbox)
        val ivChoose = holder.getView<ImageView>(R.id.iv_check)
        // Checked rows take the current skin's main color; unchecked rows use a fixed color that
        // does not follow the theme.
        val currentSkinThemeMainColor =
            if (item.checked) {
                ChangeSkinManager.getInstance().currentSkinThemeMainColor
            } else {
                Color.parseColor("#BCBDC3")
            }
        ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeMainColor, ivChoose)
    }
}
