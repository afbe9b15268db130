/*
 * Binds search-result messages into list rows: subject, HTML summary, date, status icons, a
 * correspondent name with avatar, and up to two coloured tag labels. Data sits in an internal list
 * that setDataList refills by copying elements and clearData empties and refreshes. Clicks and
 * long clicks go to optional listeners with the position and item. Tag name, background and text
 * colour come from MessageTagManager for the default account.
 */
package com.tortatix.module.mail.search.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.manager.MessageTagStyle;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.mail.SearchMessageBodyResult;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.LayoutUtils;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.mail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索邮件adapter
 */
public class SearchMessageAdapter extends RecyclerView.Adapter<SearchMessageAdapter.VH> {

    private Context mContext;
    /**
     * Created once in the constructor and never reassigned, so the list returned by getDataList
     * stays the adapter's live data.
     */
    private List<SearchMessageBodyResult.MessageBodyBean> mDataList;

    private OnMessageItemClickListener onItemClickListener;

    private OnMessageLongClickListener onLongItemClickListener;

    public SearchMessageAdapter(Context mContext) {
        this.mContext = mContext;
        mDataList = new ArrayList<>();
    }

    public void clearData() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the old rows stay; this method does not notify, so the caller
     * must refresh the view.
     */
    public void setDataList(List<SearchMessageBodyResult.MessageBodyBean> dataList) {
        if (dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
        }
    }

    /**
     * Returns the adapter's own list, so any change the caller makes alters what the rows show
     * after the next notify.
     */
    public List<SearchMessageBodyResult.MessageBodyBean> getDataList() {
        return mDataList;
    }

    public void setOnItemClickListener(OnMessageItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLongItemClickListener(OnMessageLongClickListener onItemLongClickListener) {
        this.onLongItemClickListener = onItemLongClickListener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.mail_message_search_list_item, parent,
                false);
        return new VH(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }
        SearchMessageBodyResult.MessageBodyBean item = mDataList.get(position);
        holder.tvTitle.setText(item.subject);
        // The summary is parsed as HTML, so markup in it is rendered as styled text instead of
        // shown as raw tags.
        holder.tvPreview.setText(Html.fromHtml(item.getSummary()));

        // Only a priority of exactly 1 shows the icon; every other value hides it.
        holder.ivPriority.setVisibility(item.priority == 1 ? View.VISIBLE : View.GONE);


        // A null flags object is treated as all flags false: no attachment, status or red flag,
        // and the unread icon shown.
        if (item.flags != null && item.flags.attached) {
            holder.ivAttachment.setVisibility(View.VISIBLE);
        } else {
            holder.ivAttachment.setVisibility(View.GONE);
        }

        // ivRead marks unread messages, so it is hidden only when the read flag is set.
        if (item.flags != null && item.flags.read) {
            holder.ivRead.setVisibility(View.GONE);
        } else {
            holder.ivRead.setVisibility(View.VISIBLE);
        }

        if (item.flags != null ) {
            // Forwarded is checked first, so a message both forwarded and replied shows only the
            // forward icon.
            if (item.flags.forwarded) {
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageResource(R.drawable.forward_icon);
            } else if (item.flags.replied) {
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageResource(R.drawable.reply_icon);
            } else {
                holder.ivStatus.setVisibility(View.GONE);
            }

        } else {
            holder.ivStatus.setVisibility(View.GONE);
        }


        if (item.flags != null && item.flags.flagged) {
            holder.ivRedFlag.setVisibility(View.VISIBLE);
        } else {
            holder.ivRedFlag.setVisibility(View.GONE);
        }

        // Thread counts are always hidden in search results.
        holder.tvThreadCount.setVisibility(View.GONE);

        holder.tvDate.setText(item.getReceivedDate());
        // Both start empty, so a message with no usable address shows a blank name and the avatar
        // gets empty strings.
        String name = "";
        String address = "";
        // Sent and draft folders show the first recipient and every other folder shows the first
        // sender; only element 0 of the address array is used.
        if (EnFolderType.SentBox.getId() == item.fid) {
            // 已发送文件夹显示收件人
            Address[] toAddress = item.getToAddress();
            if (toAddress != null && toAddress.length > 0) {
                name = toAddress[0].getPersonal();
                address = toAddress[0].getAddress();
            }
            holder.tvSubject.setText(name);
        } else if (EnFolderType.Draft.getId() == item.fid) {
            Address[] toAddress = item.getToAddress();
            if (toAddress != null && toAddress.length > 0) {
                name = toAddress[0].getPersonal();
                address = toAddress[0].getAddress();
            }
            holder.tvSubject.setText(name);
        } else {
            Address[] fromAddress = item.getFromAddress();
            if (fromAddress != null && fromAddress.length > 0) {
                name = fromAddress[0].getPersonal();
                address = fromAddress[0].getAddress();
            }
            holder.tvSubject.setText(name);
        }

        holder.avatar.setVisibility(View.VISIBLE);
        holder.ivSelected.setVisibility(View.GONE);
        // The avatar is built from the same name and address chosen for the row title.
        AvatarViewHelper.with(mContext)
                .nameAndEmail(name, address)
                .networkIconFromEmail(address)
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(holder.avatar);


        // The tag list is copied into an array; addTags sets the container's visibility again
        // itself.
        if (item.tag != null && item.tag.size() > 0) {
            holder.llTagContainer.setVisibility(View.VISIBLE);
            String[] tags = item.tag.toArray(new String[item.tag.size()]);
            addTags(holder.llTagContainer, tags);
        } else {
            holder.llTagContainer.setVisibility(View.GONE);
        }

        // Listeners are reset on every bind: the item is the one captured at bind time, while the
        // position is read from the holder when the click happens.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.getAdapterPosition(), item);
            }
        });
        // The listener's return value decides whether the long press is consumed.
        holder.itemView.setOnLongClickListener(view -> {
            if (onLongItemClickListener != null) {
                return onLongItemClickListener.onLongItemClick(holder.getAdapterPosition(), item);
            }
            // With no listener this returns false, so the long press is not
            // consumed and a normal click can still follow it.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    class VH extends RecyclerView.ViewHolder {

        public AvatarView avatar;
        public ImageView ivSelected;
        public ImageView ivRead;
        public ImageView ivStatus;
        public ImageView ivPriority;
        public TextView tvSubject;
        public TextView tvThreadCount;
        public LinearLayout llTagContainer;
        public ImageView ivRedFlag;
        public TextView tvTitle;
        public TextView tvPreview;
        public ImageView ivAttachment;
        public TextView tvDate;

        public VH(View convertView) {
            super(convertView);

            avatar = convertView.findViewById(R.id.avatar);
            ivSelected = convertView.findViewById(R.id.ivSelected);
            ivRead = convertView.findViewById(R.id.ivRead);
            ivStatus = convertView.findViewById(R.id.ivStatus);
            ivPriority = convertView.findViewById(R.id.ivPriority);
            tvSubject = convertView.findViewById(R.id.tvSubject);
            tvThreadCount = convertView.findViewById(R.id.tvThreadCount);
            llTagContainer = convertView.findViewById(R.id.llTagContainer);
            ivRedFlag = convertView.findViewById(R.id.ivRedFlag);
            tvTitle = convertView.findViewById(R.id.tvTitle);
            tvPreview = convertView.findViewById(R.id.tvPreview);
            ivAttachment = convertView.findViewById(R.id.ivAttachment);
            tvDate = convertView.findViewById(R.id.tvDate);
        }
    }

    /**
     * Package-private, so only code in this package can implement it even though its setter is
     * public.
     */
    interface OnMessageItemClickListener {
        void onItemClick(int position, SearchMessageBodyResult.MessageBodyBean item);
    }

    public interface OnMessageLongClickListener {
        boolean onLongItemClick(int position, SearchMessageBodyResult.MessageBodyBean item);
    }

    /**
     * Old tag views are removed first because rows are recycled; without this a reused row would
     * keep a previous message's tags.
     */
    private void addTags(ViewGroup layout, String[] tags) {
        layout.removeAllViews();
        if (tags == null || tags.length == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // 最多显示两个标签
        int maxNum = tags.length > 2 ? 2 : tags.length;
        // Only the first two tags are drawn: five tags give maxNum 2, one tag gives 1.
        for (int i = 0; i < maxNum; i++) {
            String tag = tags[i];
            // Every lookup uses the default account's email, not the account the message came
            // from.
            String name = MessageTagManager.getInstance().getTagNameByKey(AccountStore.getDefaultEmail(), tag);
            int background = MessageTagManager.getInstance().getBackgroundByKey(AccountStore.getDefaultEmail(), tag);
            int color = MessageTagManager.getInstance().getColorByKey(AccountStore.getDefaultEmail(), tag);

            MessageTagStyle tagStyle = new MessageTagStyle(background, color, name);
            addMailTag(layout, tagStyle);
        }
    }

    private static void addMailTag(ViewGroup layout, MessageTagStyle tagStyle) {
        // A null style adds nothing.
        if (tagStyle == null) return;
        TextView textView = new TextView(layout.getContext());
        textView.setBackgroundResource(tagStyle.backGround);
        textView.setTextColor(tagStyle.textColor);
        // 标签名字超过4个字则只显示4个字+...
        String text = tagStyle.text;
        // For example a six-character name "abcdef" becomes "abcd..." while a four-character name
        // is shown unchanged.
        if (text.length() > 4) {
            text = text.substring(0, 4).concat("...");
        }
        textView.setText(text);

        textView.setMaxLines(1);
        textView.setSingleLine(true);
        // If even the shortened text does not fit, the single line is cut with an ellipsis at its
        // end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutUtils.setViewMargin(textView, 0, 15, 0, 0);
        // setPadding takes raw pixels, so the tag padding looks smaller on denser screens.
        textView.setPadding(10, 5, 10, 5);
        layout.addView(textView);
    }
}
