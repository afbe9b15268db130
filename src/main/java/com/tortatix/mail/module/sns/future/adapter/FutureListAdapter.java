/*
 * Binds public letters to the future. Each bind sets the subject, content, sender email, delivery
 * info and the postage image loaded with Glide. It also collapses or expands the content according
 * to the item's expanded flag.
 */
package com.tortatix.mail.module.sns.future.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.sns.FutureBean;
import com.tortatix.mail.module.sns.R;

import java.util.List;

/**
 * The public letters to the future. The first row also heads the list: the number of letters sent
 * (FutureBean.mailCount, kept on the first item) and the ad banner, shown once it has loaded
 * (isShowAd).
 */
public class FutureListAdapter extends BaseQuickAdapter<FutureBean, BaseViewHolder> {

    private final Context mContext;

    public FutureListAdapter(Context context, int layoutResId, List<FutureBean> data) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FutureBean item) {
        // Being first depends on the item's index in the adapter's data, so the count and banner
        // follow whichever bean sits at index 0.
        boolean first = getItemPosition(item) == 0;
        // The count is hidden on every other row, and on the first row when mailCount is empty;
        // its text is still set in that case but not shown.
        helper.setGone(R.id.tv_future_count, !first || TextUtils.isEmpty(item.mailCount));
        helper.setText(R.id.tv_future_count, "已有 " + item.mailCount + " 封信寄往未来");
        helper.setGone(R.id.ad_banner, !first || !item.isShowAd);

        helper.setText(R.id.tv_subject, item.subject);
        helper.setText(R.id.tv_content, item.content);
        helper.setText(R.id.tv_from_email, item.senderEmail);
        helper.setText(R.id.tv_send_time, item.deliverInfo);
        ImageView ivPost = helper.findView(R.id.iv_post);
        Glide.with(mContext).load(item.postageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivPost);
        // An empty postage URL makes the stamp layout invisible, but it still takes up space
        // because setVisible(false) does not remove it from the layout.
        if (TextUtils.isEmpty(item.postageUrl)) {
            helper.setVisible(R.id.fl_post_layout, false);
        } else {
            helper.setVisible(R.id.fl_post_layout, true);
        }
        LinearLayout expandLayout = helper.findView(R.id.ll_expand_layout);
        TextView tv_content = helper.findView(R.id.tv_content);
        // Collapsed letters show at most 10 lines with the expand control visible, while expanded
        // ones show every line and hide the control. Both branches reset the views because rows
        // are recycled.
        if (item.expanded) {
            tv_content.setMaxLines(Integer.MAX_VALUE);
            expandLayout.setVisibility(View.GONE);
        } else {
            tv_content.setMaxLines(10);
            expandLayout.setVisibility(View.VISIBLE);
        }
    }
}
