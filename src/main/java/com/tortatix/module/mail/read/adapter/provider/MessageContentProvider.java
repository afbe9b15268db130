/*
 * Renders a ContentNode body row by handing the same message content and header info to each
 * section view in the row layout: decryption, receipt, controls, body, attachments, attachment
 * info, calendar and deferred handling. Its view type 1 matches ThreadListAdapter.getItemType for
 * ContentNode.
 */
package com.tortatix.module.mail.read.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.adapter.ContentNode;
import com.tortatix.module.mail.read.view.MessageAttachmentInfoView;
import com.tortatix.module.mail.read.view.MessageAttachmentView;
import com.tortatix.module.mail.read.view.MessageCalendarView;
import com.tortatix.module.mail.read.view.MessageContentView;
import com.tortatix.module.mail.read.view.MessageControlView;
import com.tortatix.module.mail.read.view.MessageDecryptView;
import com.tortatix.module.mail.read.view.MessageDeferHandleView;
import com.tortatix.module.mail.read.view.MessageReceiptView;

public class MessageContentProvider extends BaseNodeProvider {
    @Override
    public int getLayoutId() {
        return R.layout.mail_thread_item_content;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    /**
     * Empty, so taps on a content row itself do nothing.
     */
    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {

    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        if(item == null) return;
        // Any non-null item bound here must be a ContentNode; the null check only guards a missing
        // item.
        ContentNode node = (ContentNode) item;
        MessageDecryptView decryptView = helper.findView(R.id.message_decript_view);
        MessageReceiptView receiptView = helper.findView(R.id.message_receipt_view);
        MessageControlView controlView = helper.findView(R.id.message_control_view);
        MessageContentView contentView = helper.findView(R.id.message_content_view);
        MessageAttachmentView attachmentView = helper.findView(R.id.message_attachment_view);
        MessageAttachmentInfoView attachmentInfoView = helper.findView(R.id.message_attachment_info_view);
        MessageCalendarView calendarView = helper.findView(R.id.message_calendar_view);
        MessageDeferHandleView deferHandleView = helper.findView(R.id.message_defer_handle_view);
        decryptView.refreshView(node.getContentNode(), node.getInfoNode());
        receiptView.refreshView(node.getContentNode(), node.getInfoNode());
        controlView.refreshView(node.getContentNode(), node.getInfoNode());
        // The body view is the only section given the content without the header info.
        contentView.refreshView(node.getContentNode());
        attachmentView.refreshView(node.getContentNode(), node.getInfoNode());
        attachmentInfoView.refreshView(node.getContentNode(), node.getInfoNode());
        calendarView.refreshView(node.getContentNode(), node.getInfoNode());
        deferHandleView.refreshView(node.getContentNode(), node.getInfoNode());
        // Links the attachment-info view to the attachment view of the same row, after both have
        // been refreshed for this message.
        attachmentInfoView.setAttachView(attachmentView);
    }
}
