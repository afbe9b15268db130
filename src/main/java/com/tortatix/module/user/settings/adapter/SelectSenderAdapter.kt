/*
 * Binds each sender choice to a list row: shows its mail address, shows the icon only for the
 * default entry, and tints that icon with the current skin's main color.
 */
package com.tortatix.module.user.settings.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tortatix.lib.base.R
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean

class SelectSenderAdapter(layoutResId: Int) :
        BaseQuickAdapter<SenderSelectDialogBean, BaseViewHolder>(layoutResId) {


    override fun convert(holder: BaseViewHolder, item: SenderSelectDialogBean) {
        holder.setText(R.id.tv_mail, item.mail)
        holder.setVisible(R.id.iv_icon, item.isDefault)

        // The tint is reapplied on every bind, even when the icon is hidden, so recycled rows pick
        // up the current skin.
        val currentSkinThemeMainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)

        ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeMainColor, ivIcon)
    }

}
