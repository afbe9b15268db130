/*
 * Binds address rows with an optional hint, a display name and the address, and for resent mail a
 * two-colour line naming the forwarders. Row taps go to the listener given to setOnClickListener.
 * That listener is called without a check, so it must be set before any row is clicked.
 */
package com.tortatix.module.mail.read.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.dialog.bean.DialogAddress;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.module.mail.R;

import java.util.List;

public class MessageDetailAdapter extends BaseQuickAdapter<DialogAddress, BaseViewHolder> {
    private OnItemClickListener<DialogAddress> mOnItemClickListener;

    public MessageDetailAdapter(int layoutResId, List<DialogAddress> data) {
        super(layoutResId, data);
    }

    public MessageDetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setOnClickListener(OnItemClickListener onClickListener) {
        this.mOnItemClickListener = onClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final DialogAddress item) {
        helper.setVisible(R.id.tvHint, !TextUtils.isEmpty(item.hint));
        helper.setText(R.id.tvHint, item.hint);

        String name = null;

        // A missing name falls back to the part before the first @, so x@y shows x. An address
        // without @ leaves the empty name as it is.
        if (TextUtils.isEmpty(item.name)) {
            if (!TextUtils.isEmpty(item.address) && item.address.contains("@")) {
                name = item.address.split("@")[0];
            }else {
                name = item.name;
            }
        }else {
            name = item.name;
        }

        helper.setText(R.id.tvName, name);
        helper.setText(R.id.tvEmail, item.address);
        helper.getView(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(item);
            }
        });

        if (null != item.resentFrom && item.resentFrom.length > 0) {
            // Builds address(由forwarders转发), where the resentFrom entries are joined by
            // StringUtil.getStringFromArray.
            String from = item.getAddress() + "(由" + StringUtil.getStringFromArray(item.resentFrom) + "转发)";
            SpannableString sb = new SpannableString(from);

            // The split is at the first (, so the address gets the first colour and the
            // forwarded-by suffix the second. An address that itself contains ( moves the split
            // into the address.
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#767A7F")), 0, from.indexOf("("), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#BCBDC3")), from.indexOf("("), from.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            helper.setText(R.id.tvEmail, sb);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }
}
