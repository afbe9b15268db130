/*
 * Shows, in a vertical list, the recipients passed in the fragment arguments under the key
 * k_recipient_list, each marked as completed. initialize reads that parcelable list and hands it
 * to the inner RecipientAdapter, which copies it into its own list, then attaches the adapter to
 * the RecyclerView with a linear layout manager. Each row shows an avatar, a name that falls back
 * to the email address, the email and a fixed completion label. The list is read once, and the
 * adapter offers no way to change it afterwards.
 */
package com.tortatix.module.mail.read.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.model.mail.TaskStatusResult;
import com.tortatix.lib.base.ui.BaseFragment;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.mail.R;

import java.util.ArrayList;

public class CompletedRecipientFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecipientAdapter adapter;
    private ArrayList<TaskStatusResult.ReceiverStatus> mReceiverStatusList;

    @Override
    protected int getLayoutId() {
        return R.layout.mail_fragment_already_read_recipient;
    }

    @Override
    protected void initialize(View rootView) {
        // Arguments are read before the adapter is built because the adapter copies the list when
        // it is constructed; later changes to mReceiverStatusList do not reach the rows.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mReceiverStatusList = arguments.getParcelableArrayList("k_recipient_list");
        }
        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new RecipientAdapter(mReceiverStatusList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.VH> {
        private ArrayList<TaskStatusResult.ReceiverStatus> mDataList = new ArrayList<>();

        /**
         * Copies the items into mDataList, so the adapter's row count stays at the size the list
         * had here.
         */
        public RecipientAdapter(ArrayList<TaskStatusResult.ReceiverStatus> mDataList) {
            this.mDataList.addAll(mDataList);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_already_read_recipient_list_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            TaskStatusResult.ReceiverStatus receiverStatus = mDataList.get(position);
            String displayName = TextUtils.isEmpty(receiverStatus.receiverName) ? receiverStatus.email : receiverStatus.receiverName;

            holder.tvFullName.setText(displayName);
            holder.tvEmail.setText(receiverStatus.email);
            holder.tvCompleteStatus.setText("已完成");
            // The avatar builder gets the raw name, which may be empty, together with the email,
            // and uses ic_default_avatar as its default icon.
            AvatarViewHelper.with(getContext())
                    .nameAndEmail(receiverStatus.receiverName, receiverStatus.email)
                    .networkIconFromEmail(receiverStatus.email)
                    .level(3)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(holder.avatarView);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        class VH extends RecyclerView.ViewHolder {
            public AvatarView avatarView;
            public TextView tvFullName;
            public TextView tvEmail;
            public TextView tvCompleteStatus;

            public VH(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatarView);
                tvFullName = itemView.findViewById(R.id.tv_full_name);
                tvEmail = itemView.findViewById(R.id.tv_email);
                tvCompleteStatus = itemView.findViewById(R.id.tv_complete_status);

            }
        }
    }
}
