/*
 * Renders thread header rows and drives their expand and collapse. In a multi-message thread, the
 * first tap on a header asks the host to fetch the body. It then inserts a ContentNode child,
 * expands that header while collapsing the others, and scrolls to the body; later taps only
 * toggle. Collapsed headers show info only, while expanded ones also show the loaded content.
 */
package com.tortatix.module.mail.read.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.adapter.ContentNode;
import com.tortatix.module.mail.read.adapter.InfoNode;
import com.tortatix.module.mail.read.adapter.ThreadListAdapter;
import com.tortatix.module.mail.read.view.ThreadHeaderView;

public class MessageInfoProvider extends BaseNodeProvider {
    @Override
    public int getLayoutId() {
        return R.layout.mail_thread_item_header;
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public void onClick(BaseViewHolder holder, View view, BaseNode node, int position) {
        if(!((ThreadListAdapter) getAdapter()).isExpandable()) return ;
        // No child means the body was never loaded. A failed request leaves the node empty, so the
        // next tap asks again.
        if(node.getChildNode().isEmpty()) {
            ((ThreadListAdapter) getAdapter()).getChildContentRequest().requestChildContent(node, new OnNetResultListener<MessageContentResult>() {
                @Override
                public void onSuccess(MessageContentResult result) {
                    // Drops a result whose node already has a body, for example when two taps each
                    // started a request.
                    if(!node.getChildNode().isEmpty()) return ;
                    getAdapter().nodeAddData(node, 0, new ContentNode(((InfoNode) node).getMessageInfo(), result.var));
                    // The position is looked up again because the list may have changed during the
                    // request. Below zero the node is gone, and nothing more is done.
                    int current = getAdapter().getItemPosition(node);
                    if(current < 0) return ;
                    getAdapter().expandAndCollapseOther(current, true, true);
                    ThreadHeaderView headerView = holder.findView(R.id.thread_item_header);
                    headerView.refreshView(result.var, ((InfoNode) node).getMessageInfo());
                    // current + 1 is the body row just inserted after the header.
                    getAdapter().getRecyclerView().smoothScrollToPosition(current + 1);
                }

                @Override
                public void onFailure(CustomException e) {

                }
            });

        }else {
            if (((InfoNode) node).isExpanded()) {
                // Tapping an open header collapses it and leaves the other headers as they are.
                getAdapter().expandOrCollapse(position, true, true);
            } else {
                getAdapter().expandAndCollapseOther(position, true, true);
                getAdapter().getRecyclerView().smoothScrollToPosition(position + 1);
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        InfoNode node = (InfoNode) item;
        ThreadHeaderView headerView = helper.findView(R.id.thread_item_header);
        if(node.isExpanded()) {
            headerView.refreshView(node.getMessageContent(), node.getMessageInfo());
        }else {
            headerView.refreshView(node.getMessageInfo());
        }
    }
}
