/*
 * Shows a bottom sheet that lists DialogAddress entries in a RecyclerView. Each entry is drawn
 * either as a plain label row or as a contact row with avatar, name and address, chosen by the
 * entry's itemType. The constructor inflates the layout, clears the sheet container's background,
 * wires the cancel text to dismiss and installs the inner adapter. That adapter reads the dialog's
 * mData and click listener directly. Callers chain setData, setOnClickListener, setDialogTitle and
 * setDate before showing; tapping a contact row hands its entry to the listener, while label rows
 * take no clicks.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.bean.DialogAddress;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MessageDetailBottomSheetDialog extends BottomSheetDialog {
    private LinearLayout contentView;
    /**
     * Receives the tapped contact entry; may stay null, in which case row taps do nothing.
     */
    private OnItemClickListener<DialogAddress> mOnItemClickListener;
    /**
     * Shared with the adapter, which reads it on every count, type and bind call; it starts empty,
     * so a dialog that is never given data shows no rows.
     */
    private List<DialogAddress> mData = new ArrayList<>();
    private RecyclerView mRvList;
    private TextView tvDate;
    private TextView mCancelView;
    private MessageDialogAdapter dialogAdapter;

    public MessageDetailBottomSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.base_message_detail_dialog_bottom_sheet);
        // Material's sheet container otherwise draws its own background behind the layout;
        // clearing it lets the layout's background show. requireNonNull throws a
        // NullPointerException at once if the dialog has no window.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).
                setBackgroundResource(android.R.color.transparent);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        contentView = findViewById(R.id.contentView);
        mRvList = findViewById(R.id.rv_list);
        tvDate = findViewById(R.id.tvDate);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new MessageDialogAdapter();
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);

        // Returning false marks the editor action as not consumed, so the view's default handling
        // still runs.
        mCancelView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

    }

    /**
     * Takes a height in pixels or a LayoutParams constant such as MATCH_PARENT; the container
     * already carries layout params from the inflated layout, so they are edited in place and set
     * back.
     */
    public void setContentViewHeight(int contentViewHeight) {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.height = contentViewHeight;
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Swaps the list reference without notifying the adapter, so rows reflect the new list only
     * when the RecyclerView next binds; calling this before show keeps the first layout
     * consistent. A null list yields a count of 0.
     */
    public MessageDetailBottomSheetDialog setData(List<DialogAddress> data) {
        mData = data;
        return this;
    }

    /**
     * The parameter is raw-typed, so the listener is stored unchecked; it is only ever called with
     * DialogAddress entries.
     */
    public MessageDetailBottomSheetDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Looks up the title view on each call and makes it visible, so a dialog that never calls this
     * keeps the title visibility given by the layout.
     */
    public MessageDetailBottomSheetDialog setDialogTitle(String title) {
        TextView titleView = findViewById(R.id.dialog_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDetailBottomSheetDialog setDate(String date) {
        tvDate.setText(date);
        return this;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T t);
    }

    /**
     * Inner rather than static so it reads the dialog's current mData and mOnItemClickListener at
     * bind and click time instead of holding copies.
     */
    class MessageDialogAdapter extends RecyclerView.Adapter {

        /**
         * 返回数据项自带的itemType，0为标签，其余为联系人
         */
        @Override
        public int getItemViewType(int pos) {
            return mData.get(pos).itemType;
        }

        //创建view，type为0时是标签，否则是联系人
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.base_label_message_item_layout, parent, false);
                return new LabelViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.base_contact_list_item_layout, parent, false);
                return new ContactViewHolder(view);
            }

        }

        //绑定view
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DialogAddress model = mData.get(position);
            // Dispatch is by holder class, which onCreateViewHolder picked from the same itemType,
            // so a label entry only gets its name set.
            if (holder instanceof LabelViewHolder) {
                LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
                labelViewHolder.tvLabel.setText(model.name);
            } else if (holder instanceof ContactViewHolder) {
                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;


                AccountStore.getDefaultAccount().getUserContact().getDisplayName(model.address, WMKV.getString("kv_user_email"), "");
                contactViewHolder.tvName.setText(model.name);
                // This plain address stays unless the entry has senders or resend sources, in
                // which case a two-color string below replaces it.
                contactViewHolder.tvEmail.setText(model.address);
                String text = "";
                SpannableString ss = null;
                if (model.sender != null && model.sender.length > 0) {
                    text = model.getAddress() + "(由" + StringUtil.getStringFromArray(model.sender) + "代发)";
                    ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#767A7F")), 0, text.indexOf("("), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#BCBDC3")), text.indexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    contactViewHolder.tvEmail.setText(ss);
                }
                // Checked after the sender case, so an entry with both arrays ends up showing only
                // the resend text, with the same two-color split.
                if (model.resentFrom != null && model.resentFrom.length > 0) {
                    text = model.getAddress() + "(由" + StringUtil.getStringFromArray(model.resentFrom) + "转发" + ")";
                    ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#767A7F")), 0, text.indexOf("("), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#BCBDC3")), text.indexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    contactViewHolder.tvEmail.setText(ss);
                }

                // The avatar is built from name and address, with an icon fetched by the address
                // and the default drawable as fallback; removeCacheWithKey(true) is applied on
                // every bind.
                AvatarViewHelper.with(getContext()).level(3).
                        nameAndEmail(model.name, model.address).
                        networkIconFromEmail(model.address).
                        removeCacheWithKey(true).
                        defaultIcon(R.drawable.ic_default_avatar).
                        into(contactViewHolder.ivHeader);
            }
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }


        class LabelViewHolder extends RecyclerView.ViewHolder {
            public TextView tvLabel;

            public LabelViewHolder(View view) {
                super(view);
                tvLabel = view.findViewById(R.id.tvLabel);
            }
        }


        class ContactViewHolder extends RecyclerView.ViewHolder {
            public AvatarView ivHeader;
            public TextView tvName;
            public TextView tvEmail;


            public ContactViewHolder(View view) {
                super(view);
                ivHeader = view.findViewById(R.id.ivHeader);
                tvName = view.findViewById(R.id.tvName);
                tvEmail = view.findViewById(R.id.tvEmail);

                //点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the entry from the current mData by adapter position at click
                        // time, so it follows later list changes rather than the entry bound
                        // earlier.
                        DialogAddress address = mData.get(getAdapterPosition());
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(address);
                        }
                    }
                });
            }
        }


    }
}
