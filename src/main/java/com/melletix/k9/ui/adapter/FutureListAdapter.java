package com.melletix.k9.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.mail.store.http.FutureBean;
import com.melletix.k9.ui.R;

import java.util.List;

public class FutureListAdapter extends BaseQuickAdapter<FutureBean, BaseViewHolder> {

    public FutureListAdapter(int layoutResId, List<FutureBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FutureBean item) {
        helper.setText(R.id.tv_subject, item.subject);
        helper.setText(R.id.tv_content, item.content);
        helper.setText(R.id.tv_from_email, item.senderEmail);
        helper.setText(R.id.tv_send_time, item.deliverInfo);
        ImageView ivPost = helper.findView(R.id.iv_post);
        // The load runs even when postageUrl is empty; in that case the container is hidden just
        // below.
        Glide.with(getContext()).load(item.postageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivPost);
        if (TextUtils.isEmpty(item.postageUrl)) {
            helper.setVisible(R.id.fl_post_layout, false);
        } else {
            helper.setVisible(R.id.fl_post_layout, true);
        }
        LinearLayout expandLayout = helper.findView(R.id.ll_expand_layout);
        TextView tv_content = helper.findView(R.id.tv_content);
        // Both branches set the line limit and the expand control on every bind, because rows are
        // recycled between expanded and collapsed items. Collapsed shows at most 10 lines and the
        // expand control.
        if (item.expanded) {
            tv_content.setMaxLines(Integer.MAX_VALUE);
            expandLayout.setVisibility(View.GONE);
        } else {
            tv_content.setMaxLines(10);
            expandLayout.setVisibility(View.VISIBLE);
        }
    }
}
