/*
 * Tree adapter for a mail thread. InfoNode headers and their ContentNode bodies are rendered by
 * the two registered providers. Taps on headers call back into this adapter to check the thread
 * size and to reach the host's body request.
 */
package com.tortatix.module.mail.read.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.module.mail.read.adapter.provider.MessageContentProvider;
import com.tortatix.module.mail.read.adapter.provider.MessageInfoProvider;

import java.util.List;

public class ThreadListAdapter extends BaseNodeAdapter {

    private ChildContentReqeust request;

    public ThreadListAdapter() {
        super();
        addFullSpanNodeProvider(new MessageInfoProvider());
        addNodeProvider(new MessageContentProvider());
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        // Types 0 and 1 must match the providers' getItemViewType values; other nodes get -1.
        BaseNode baseNode = data.get(position);
        if (baseNode instanceof InfoNode) {
            return 0;
        } else if (baseNode instanceof ContentNode) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * True only when the list holds at least two headers, so a single-message thread ignores
     * header taps.
     */
    public boolean isExpandable() {
        int count = 0;
        for (BaseNode node : getData()) {
            if (node instanceof InfoNode) {
                count++;
            }
        }

        return count > 1;
    }

    public void setChildContentRequest(ChildContentReqeust request) {
        this.request = request;
    }

    public ChildContentReqeust getChildContentRequest() {
        return request;
    }

    /**
     * Supplied by the host to load a header node's body and report it to the listener.
     */
    public interface ChildContentReqeust {
        void requestChildContent(BaseNode node, OnNetResultListener<MessageContentResult> listener);
    }
}
