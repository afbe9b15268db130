package com.tortatix.module.calendar.schedule.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.widget.ProgressView
import com.tortatix.module.calendar.R

/**
 * The attachments of a schedule in the editor: icon, name and size of each file; the progress
 * bar shows only while the file downloads.
 */
class ScheduleAttachmentAdapter(layoutResId: Int, data: MutableList<AttachmentBean>) :
    BaseQuickAdapter<AttachmentBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: AttachmentBean) {
        holder.setImageResource(R.id.schedule_attachment_icon, FileUtil.getFileIconResID(item.name, item.contentType))
        holder.setText(R.id.schedule_attachment_name, item.name)
        holder.setText(R.id.schedule_attachment_size, CommonUtils.getFormatSize(item.size))
        holder.getView<ProgressView>(R.id.pv_view).visibility = if (item.isDownloading) View.VISIBLE else View.GONE
    }
}
