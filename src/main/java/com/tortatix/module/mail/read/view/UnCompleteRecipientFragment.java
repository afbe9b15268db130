/*
 * Lists recipients read from the fragment arguments in a vertical RecyclerView, each marked with
 * the same incomplete status text. initialize pulls the parcelable list stored under
 * k_recipient_list and hands it to RecipientAdapter. The adapter binds each entry to a row with an
 * avatar, display name, email and status.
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

public class UnCompleteRecipientFragment extends BaseFragment {

    private ArrayList<TaskStatusResult.ReceiverStatus> mReceiverStatusList;
    private RecyclerView recyclerView;
    private RecipientAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.mail_fragment_unread_recipient;
    }

    @Override
    protected void initialize(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave the list null; the adapter then turns that into an empty
            // list.
            mReceiverStatusList = bundle.getParcelableArrayList("k_recipient_list");
        }

        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new RecipientAdapter(mReceiverStatusList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }


    class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.VH> {
        private ArrayList<TaskStatusResult.ReceiverStatus> mDataList;

        public RecipientAdapter(ArrayList<TaskStatusResult.ReceiverStatus> dataList) {
            // The adapter copies the input into its own list, so later changes to the argument
            // list don't reach it. Null input gives zero rows.
            mDataList = new ArrayList<>();
            if (dataList != null) {
                mDataList.addAll(dataList);
            }
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_uncomplete_recipient_list_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            TaskStatusResult.ReceiverStatus user = mDataList.get(position);
            // Every row shows the same status string; no field of the entry is used for it.
            String completeStr = "未完成";
            // An empty receiverName falls back to the email, so such a row shows the email both as
            // the name and on the email line.
            String receiverName = TextUtils.isEmpty(user.receiverName)?user.email:user.receiverName;
            holder.tvFullName.setText(receiverName);
            holder.tvEmail.setText(user.email);
            holder.tvCompleteStatus.setText(completeStr);

            // The avatar builder gets the raw receiverName, not the fallback, together with the
            // email used to fetch the network icon, and a default drawable.
            AvatarViewHelper.with(getContext())
                    .nameAndEmail(user.receiverName, user.email)
                    .networkIconFromEmail(user.email)
                    .level(3)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(holder.avatarView);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * The holder looks up the four child views once, so binding doesn't search the row's views
         * again each time it is reused.
         */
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
