/*
 * Binds failed or pending send records to swipeable rows that show an avatar, name, subject, time
 * and error text. The adapter keeps its own copy of the records. The row's delete button removes a
 * record from MessageFailStore and from that copy at once. A tap on the row body is passed to the
 * listener the owning screen registered.
 */
package com.tortatix.module.mail.wait;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopeer.itemtouchhelperextension.Extension;
import com.tortatix.lib.base.config.SendErrorConfig;
import com.tortatix.lib.base.listener.OnItemClickListener;
import com.tortatix.lib.base.model.mail.WaitSendDisplayBean;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.lib.localstore.entity.MessageFailEntity;
import com.tortatix.module.mail.R;

import java.util.ArrayList;
import java.util.List;

public class WaitSendMessageListAdapter extends RecyclerView.Adapter<WaitSendMessageListAdapter.VH> {
    /**
     * A private copy, so changes to the caller's list show only after setDataList.
     */
    private List<MessageFailEntity> mDataList = new ArrayList<>();
    private Context context;
    private OnItemClickListener<MessageFailEntity> onItemClickListener;
    private Gson gson;

    public WaitSendMessageListAdapter(List<MessageFailEntity> list) {
        gson = new Gson();
        if (list != null) {
            mDataList.clear();
            mDataList.addAll(list);
        }
    }

    /**
     * A null list keeps the current rows; the caller must notify after replacing.
     */
    public void setDataList(List<MessageFailEntity> list) {
        if (list != null) {
            mDataList.clear();
            mDataList.addAll(list);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is kept from the parent because onBindViewHolder needs it for avatar
        // loading.
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mail_wait_send_message_list_item, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        MessageFailEntity entity = mDataList.get(position);
        // The display JSON is parsed again on each bind; its name, email, subject and time fill
        // the row.
        WaitSendDisplayBean bean = gson.fromJson(entity.getDisplay(), WaitSendDisplayBean.class);

        AvatarViewHelper.with(context)
                .level(3)
                .nameAndEmail(bean.name, bean.email)
                .networkIconFromEmail(bean.email)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(holder.avatarView);

        holder.tvName.setText(bean.name);
        holder.tvSubject.setText(bean.subject);
        holder.tvTime.setText(bean.formatTime());
        // The stored error code is turned into readable text through SendErrorConfig.
        String errmsg = SendErrorConfig.getInstance().getErrorMessage(entity.getErrorCode());
        holder.tvErrorReason.setText(errmsg);
    }

    @Override
    public int getItemCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener<MessageFailEntity> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Implements Extension so the swipe helper can ask how far the row may slide open.
     */
    class VH extends RecyclerView.ViewHolder implements Extension {
        AvatarView avatarView;
        TextView tvName;
        TextView tvSubject;
        TextView tvErrorReason;
        TextView tvTime;
        TextView tvDelete;
        LinearLayout llMenuView;
        LinearLayout llContentView;

        public VH(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatarView);
            tvName = itemView.findViewById(R.id.tvName);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvErrorReason = itemView.findViewById(R.id.tvErrorReason);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDelete = itemView.findViewById(R.id.tvDelete);
            llMenuView = itemView.findViewById(R.id.llMenuView);
            llContentView = itemView.findViewById(R.id.llContentView);
            initListener();
        }

        private void initListener() {
            tvDelete.setOnClickListener(view -> {
                int postion = getAdapterPosition();
                // NO_POSITION means the row is being removed or not yet laid out, so the tap is
                // dropped.
                if (postion == RecyclerView.NO_POSITION) return;
                MessageFailEntity entity = mDataList.get(postion);
                if (entity != null) {
                    //删除待发送数据库
                    MessageFailStore.deleteMessage(entity.getId());
                    //更新列表
                    mDataList.remove(postion);

                    // notifyItemRemoved rather than a full refresh, so only this row animates out
                    // and later positions shift down by one.
                    notifyItemRemoved(postion);
                }
            });
            llContentView.setOnClickListener(view -> {
                int postion = getAdapterPosition();
                if (postion == RecyclerView.NO_POSITION) return;
                MessageFailEntity entity = mDataList.get(postion);
                if (onItemClickListener != null) {
                    // The position passed is the adapter position read at tap time, matching the
                    // entity taken from the copy.
                    onItemClickListener.onItemClick(view, postion, entity);
                }
            });
        }

        @Override
        public float getActionWidth() {
            // The menu layout's measured width sets how far the row slides to reveal delete.
            return llMenuView.getWidth();
        }
    }
}
