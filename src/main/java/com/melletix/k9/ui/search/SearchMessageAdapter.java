/*
 * Binds search results to list rows, with one row per message. Each row shows the avatar, the
 * sender name, the subject, an HTML summary preview, priority, unread, flag and attachment
 * markers, the date, tags and a reply or forward icon. The adapter keeps its own copy of the rows,
 * which addData and clearData replace wholesale. Tags are resolved against the user tags of the
 * first configured account, which is cached in account.
 */
package com.melletix.k9.ui.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.baselib.store.UserInfoStore;
import com.example.baselib.util.DateTimeUtil;
import com.example.baselib.util.StringUtil;
import com.example.baselib.widget.AvatarView;
import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.Preferences;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.store.http.SearchMessageBodyResult;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.base.ContactStore;
import com.melletix.k9.util.AvatarViewHelper;
import com.melletix.k9.view.TagViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchMessageAdapter extends RecyclerView.Adapter<SearchMessageAdapter.VH> {

    private final Preferences preferences = DI.get(Preferences.class);
    private Context mContext;
    /**
     * Private copy, so later changes to a caller's list are not seen until addData or clearData
     * runs.
     */
    private List<SearchMessageBodyResult.MessageBodyBean> mDataList = new ArrayList<>();
    /**
     * Set in addData, or on first bind of a row that has tags if addData has not run yet.
     */
    private Account account = null;
    private OnItemClickListener onItemClickListener;

    interface OnItemClickListener {
        void onItemClick(int position, SearchMessageBodyResult.MessageBodyBean bodyBean);
    }

    public SearchMessageAdapter(Context context, List<SearchMessageBodyResult.MessageBodyBean> data) {
        this.mContext = context;
        mDataList.clear();
        mDataList.addAll(data);
    }

    public void clearData() {
        mDataList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Replaces all rows and refreshes them. A null list is ignored and keeps the current rows. The
     * cached account is re-read from the first configured account on every call.
     */
    public void addData(List<SearchMessageBodyResult.MessageBodyBean> resultList) {
        if (resultList == null) return;
        mDataList.clear();
        mDataList.addAll(resultList);
        this.notifyDataSetChanged();
        account = getAccount();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_search_list_item, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        SearchMessageBodyResult.MessageBodyBean bean = mDataList.get(position);
        // The listener captures the position and bean at bind time, and onItemClick receives them
        // unchanged.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, bean);
            }
        });
        // Index 0 of the result is used as the name and index 1 as the email. The network avatar
        // is looked up by the email.
        String[] nameAndEmail = StringUtil.getNameAndEmail(bean.from);
        AvatarViewHelper.with(mContext).nameAndEmail(nameAndEmail[0], nameAndEmail[1]).
                networkIconFromEmail(nameAndEmail[1])
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(holder.contactPicture);
        //设置发件人
        holder.subject.setTypeface(Typeface.create(holder.subject.getTypeface(), Typeface.BOLD));
        // The view named subject shows the sender's display name, resolved from the sender email
        // and the signed-in user's email. The real subject goes to tvTitle.
        String displayName = ContactStore.getDisplayName(StringUtil.getNameAndEmail(bean.from)[1],
                UserInfoStore.getEmail(), "");
        holder.subject.setText(displayName);
        //标题
        if (!TextUtils.isEmpty(bean.subject)) {
            holder.tvTitle.setText(bean.subject);
            holder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }
        //预览内容
        if (bean.summary != null) {
            // Newlines are removed before the summary is parsed as HTML. A null summary clears the
            // preview so a recycled row keeps no old text.
            holder.tvPreview.setText(Html.fromHtml(bean.summary.replace("\n", "")));
        } else {
            holder.tvPreview.setText("");
        }
        //优先级
        if (bean.priority == 1) {
            holder.high_priority.setVisibility(View.VISIBLE);
        } else {
            holder.high_priority.setVisibility(View.GONE);
        }
        //是否未读
        if (bean.flags.read) {
            holder.account_color_chip.setVisibility(View.GONE);
        } else {
            holder.account_color_chip.setVisibility(View.VISIBLE);
        }
        //红旗是否显示
        if (bean.flags.flagged) {
            holder.red_flag.setVisibility(View.VISIBLE);
        } else {
            holder.red_flag.setVisibility(View.GONE);
        }
        //附件
        if (bean.flags.attached) {
            holder.ivAttachment.setVisibility(View.VISIBLE);
        } else {
            holder.ivAttachment.setVisibility(View.GONE);
        }
        //日期
        holder.tvDate.setText(DateTimeUtil.getSearchFormatTime(bean.receivedDate));
        //标签内容
        if (bean.tag != null && bean.tag.size() > 0) {
            holder.tag_container.setVisibility(View.VISIBLE);
            if (account == null) {
                account = getAccount();
            }
            TagViewUtils.setMailTags(holder.tag_container, account.getUserTags(), bean.tag);
        } else {
            holder.tag_container.setVisibility(View.GONE);
        }
        //回复、转发
        int holderId = buildStatusHolder(bean.flags.forwarded, bean.flags.replied);
        if (holderId != -1) {
            holder.iv_status.setImageResource(holderId);
            holder.iv_status.setVisibility(View.VISIBLE);
        } else {
            holder.iv_status.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    class VH extends RecyclerView.ViewHolder {
        FrameLayout contactContainer;
        AvatarView contactPicture;
        CheckBox checkBox;
        LinearLayout list_item_inner;
        LinearLayout subject_wrapper;
        ImageView account_color_chip, iv_status, high_priority;
        TextView subject, thread_count, tvTitle, tvDate;
        LinearLayout tag_container;
        ImageView red_flag;
        TextView tvPreview; //预览内容
        ImageView ivAttachment; //是否有附件

        public VH(View itemView) {
            super(itemView);
            contactContainer = itemView.findViewById(R.id.contact_picture_container);
            contactPicture = itemView.findViewById(R.id.contact_picture);
            checkBox = itemView.findViewById(R.id.selected);
            list_item_inner = itemView.findViewById(R.id.list_item_inner);
            subject_wrapper = itemView.findViewById(R.id.subject_wrapper);
            account_color_chip = itemView.findViewById(R.id.account_color_chip);
            iv_status = itemView.findViewById(R.id.status);
            high_priority = itemView.findViewById(R.id.high_priority);
            subject = itemView.findViewById(R.id.subject);
            thread_count = itemView.findViewById(R.id.thread_count);
            tag_container = itemView.findViewById(R.id.tag_container);
            red_flag = itemView.findViewById(R.id.red_flag);
            tvTitle = itemView.findViewById(R.id.title);
            tvPreview = itemView.findViewById(R.id.preview);
            ivAttachment = itemView.findViewById(R.id.attachment);
            tvDate = itemView.findViewById(R.id.date);
        }
    }

    /**
     * Each of the three cases, forwarded with replied, replied only and forwarded only, returns
     * the same drawable. -1 is returned when neither flag is set.
     */
    private int buildStatusHolder(boolean forwarded, boolean answered) {
        int res;
        if (forwarded && answered) {
            res = R.drawable.ic_messagelist_answered_light;
        } else if (answered) {
            res = R.drawable.ic_messagelist_answered_light;
        } else if (forwarded) {
            res = R.drawable.ic_messagelist_answered_light;
        } else {
            res = -1;
        }
        return res;
    }

    private String formatDisplayName(String email, String personal) {
        return ContactStore.getDisplayName(email, UserInfoStore.getEmail(), personal);
    }

    /**
     * Builds one string from the address list, placing "、" between entries and not after the last,
     * so two addresses give two names around one separator. A null list gives an empty string.
     */
    private String formatSenderNameForSentMail(List<Address> addressList) {
        if (addressList == null) return "";
        StringBuilder displayName = new StringBuilder();
        for (int i = 0, len = addressList.size(); i < len; i++) {
            Address address = addressList.get(i);
            if (!TextUtils.isEmpty(address.getPersonal())) {
                displayName.append(formatDisplayName(address.getAddress(), address.getPersonal()));
            } else {
                displayName.append(address.getPersonal());
            }

            if (i < len - 1) {
                displayName.append("、");
            }
        }
        return displayName.toString();
    }

    /**
     * Reads the first account in the preferences account list.
     */
    private Account getAccount() {
        return preferences.getAccounts().get(0);
    }
}
