/*
 * Shows the recipients passed in the fragment arguments under k_recipient_list as a vertical list.
 * Each row has an avatar, a display name, the email and a fixed uncompleted label. initialize
 * reads the list and wires a RecyclerView, and the nested adapter holds its own copy.
 */
package com.melletix.k9.ui.read.recipient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.baselib.widget.AvatarView;
import com.melletix.k9.mail.store.http.TaskStatusResult;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.base.BaseFragment;
import com.melletix.k9.util.AvatarViewHelper;

import java.util.ArrayList;

public class UnCompleteRecipientFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ArrayList<TaskStatusResult.ReceiverStatus> mReceiverStatusList;
    private RecipientAdapter adapter;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_unread_recipient;
    }

    @Override
    protected void initialize() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Same key as RecipientListActivity.K_RECIPIENT_LIST, which the activity uses to pass
            // its uncompleted list.
            mReceiverStatusList = arguments.getParcelableArrayList("k_recipient_list");
        }

        recyclerView = getView().findViewById(R.id.recycler_view);

        // Rows are taken from a copy made here, so they do not follow later changes to the
        // argument list.
        adapter = new RecipientAdapter(mReceiverStatusList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);


    }

    /**
     * Adapter over a private copy of the list with a single view type and no update methods.
     */
    class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.VH> {
        private ArrayList<TaskStatusResult.ReceiverStatus> mDataList;

        public RecipientAdapter(ArrayList<TaskStatusResult.ReceiverStatus> completedList) {
            mDataList = new ArrayList<>();
            // addAll copies the references into a new list; the parameter name aside, the list
            // holds uncompleted recipients.
            mDataList.addAll(completedList);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.uncomplete_recipient_list_item, parent, false);
            return new VH(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            TaskStatusResult.ReceiverStatus receiverStatus = mDataList.get(position);

            // A null or empty receiverName falls back to the email, so such a row shows the email
            // in both text views.
            String userName = TextUtils.isEmpty(receiverStatus.receiverName) ? receiverStatus.email : receiverStatus.receiverName;
            holder.tvFullName.setText(userName);
            holder.tvEmail.setText(receiverStatus.email);
            // The label is the same for every row, since only uncompleted recipients are passed
            // in.
            holder.tvCompleteStatus.setText("未完成");

            // The avatar comes from name and email, with a network icon by email and
            // ic_default_avatar when none is found.
            AvatarViewHelper.with(getContext())
                    .nameAndEmail(receiverStatus.receiverName, receiverStatus.email)
                    .networkIconFromEmail(receiverStatus.email)
                    .level(3)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(holder.avatarView);
        }

        @Override
        public int getItemCount() {
            // Fixed at the size of the copy made in the constructor.
            return mDataList.size();
        }

        /**
         * Holds a row's four child views, found once when the holder is created.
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
