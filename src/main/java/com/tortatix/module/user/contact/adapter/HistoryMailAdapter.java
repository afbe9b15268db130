/*
 * Fills one mail-list row from a MessageInfo: preview, priority, schedule, attachment, read and
 * reply or forward icons, red flag, thread count, date, correspondent, avatar and up to two tags.
 * The read state drives most styling: read rows turn grey and drop bold text, and unread rows use
 * darker colours and bold. The correspondent depends on the folder: sent mail shows all
 * recipients' names, a draft its first recipient, and any other folder its first sender. Outside
 * drafts and sent mail, the name is then replaced with one resolved through the default account's
 * contacts. Tag labels are built as TextViews from per-account tag styles.
 */
package com.tortatix.module.user.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.manager.MessageTagStyle;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.user.R;

import java.util.List;

/**
 * Email Adapter
 */
public class HistoryMailAdapter extends BaseQuickAdapter<MessageInfo, BaseViewHolder> {

    /**
     * Used for colour lookups and for the avatar helper.
     */
    private Context mContext;

    public HistoryMailAdapter(int layoutResId, List<MessageInfo> data, Context context) {
        super(layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, MessageInfo messageInfo) {
        // A null item returns before any view is touched, so the recycled row keeps whatever it
        // showed before.
        if (messageInfo == null) {
            return;
        }
        viewHolder.setText(R.id.tvPreview, messageInfo.getSummary());
        if (isRead(messageInfo)) {
            viewHolder.setTextColor(R.id.tvPreview, ContextCompat.getColor(mContext, R.color.colorLightGray7F));
        } else {
            viewHolder.setTextColor(R.id.tvPreview, ContextCompat.getColor(mContext, R.color.colorGray));
        }
        // Only priority 1 shows the icon; any other value hides it.
        viewHolder.getView(R.id.ivPriority).setVisibility(messageInfo.priority == 1 ? View.VISIBLE : View.GONE);
        // The schedule icon appears only for drafts that carry the scheduleDelivery flag.
        if (messageInfo.flags != null && messageInfo.flags.scheduleDelivery && messageInfo.fid == EnFolderType.Draft.getId()) {
            viewHolder.getView(R.id.ivScheduleDelivery).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.ivScheduleDelivery).setVisibility(View.GONE);
        }

        if (messageInfo.flags != null && messageInfo.flags.attached) {
            viewHolder.getView(R.id.ivAttachment).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.ivAttachment).setVisibility(View.GONE);
        }

        if (isRead(messageInfo)) {
            viewHolder.getView(R.id.ivRead).setVisibility(View.GONE);
        } else {
            viewHolder.getView(R.id.ivRead).setVisibility(View.VISIBLE);
        }

        ImageView ivStatus = viewHolder.getView(R.id.ivStatus);
        if (messageInfo.flags != null) {
            // Forwarded is checked first, so a message that was both forwarded and replied to
            // shows the forward icon.
            if (messageInfo.flags.forwarded) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.forward_icon);
            } else if (messageInfo.flags.replied) {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.reply_icon);
            } else {
                ivStatus.setVisibility(View.GONE);
            }
        } else {
            ivStatus.setVisibility(View.GONE);
        }
        // Kept for the read styling below, so that a flagged title stays red whatever its read
        // state.
        boolean markFlag = messageInfo.flags != null && messageInfo.flags.flagged;

        if (markFlag) {
            viewHolder.getView(R.id.ivRedFlag).setVisibility(View.VISIBLE);
            TextView textView = viewHolder.getView(R.id.tvTitle);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
        } else {
            viewHolder.getView(R.id.ivRedFlag).setVisibility(View.GONE);
            TextView textView = viewHolder.getView(R.id.tvTitle);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
        }

        TextView tvThreadCount = viewHolder.getView(R.id.tvThreadCount);
        int count = 0;
        // A null id array counts as 0. The count is shown only above 1, so 3 ids show "3" and a
        // single message hides the badge.
        if (messageInfo.threadMessageIds != null) {
            count = messageInfo.threadMessageIds.length;
        }
        tvThreadCount.setText(count + "");
        viewHolder.getView(R.id.tvThreadCount).setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        if (isRead(messageInfo)) {
            tvThreadCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray7F));
        } else {
            tvThreadCount.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray));
        }

        TextView tvDate = viewHolder.getView(R.id.tvDate);
        tvDate.setText(messageInfo.getReceivedDate());
        if (isRead(messageInfo)) {
            tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray7F));
            tvDate.getPaint().setFakeBoldText(false);
        } else {
            tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
            tvDate.getPaint().setFakeBoldText(true);
        }


        // Both stay empty when the chosen address array is null or empty, which makes a draft fall
        // back to its no-recipient label.
        String displayName = "";
        String email = "";
        if (EnFolderType.SentBox.getId() == messageInfo.fid) {
            // For sent mail the name comes from getDisplayNames over the whole recipient array,
            // while the email is only the first recipient's.
            Address[] addresses = messageInfo.getToAddress();
            if (addresses != null && addresses.length > 0) {
                displayName = MailUtil.getDisplayNames(addresses);
                email = addresses[0].getAddress();
            }
        } else if (EnFolderType.Draft.getId() == messageInfo.fid) {
            Address[] addresses = messageInfo.getToAddress();
            if (addresses != null && addresses.length > 0) {
                displayName = MailUtil.getDisplayNameByAddress(addresses[0]);
                email = addresses[0].getAddress();
            }
        } else {
            Address[] address = messageInfo.getFromAddress();
            if (address != null && address.length > 0) {
                displayName = MailUtil.getDisplayNameByAddress(address[0]);
                email = address[0].getAddress();
            }
        }

        TextView tvSubject = viewHolder.getView(R.id.tvSubject);
        TextView tvTitle = viewHolder.getView(R.id.tvTitle);
        if (isRead(messageInfo)) {
            tvSubject.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray7F));
            tvSubject.getPaint().setFakeBoldText(false);
            tvTitle.getPaint().setFakeBoldText(false);
            // A flagged title keeps the red set above; only its boldness follows the read state.
            if (!markFlag) {
                tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray7F));
            }
        } else {
            tvSubject.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
            tvSubject.getPaint().setFakeBoldText(true);
            tvTitle.getPaint().setFakeBoldText(true);
            if (!markFlag) {
                tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark));
            }
        }

        if (messageInfo.fid == EnFolderType.Draft.getId()) {
            // Drafts get a fixed prefix before the recipient name, and a placeholder when there is
            // no recipient or no subject.
            tvSubject.setText(TextUtils.isEmpty(displayName) ? "草稿: (未填写收件人)" : "草稿: " + displayName);
            tvTitle.setText(TextUtils.isEmpty(messageInfo.subject) ? "(无主题)" : messageInfo.subject);
        } else {
            tvSubject.setText(displayName);
            tvTitle.setText(messageInfo.subject);
        }
        AvatarView avatarLayout = viewHolder.getView(R.id.avatar);
        // 第一个元素是姓名
        String[] nameAndEmail = StringUtil.getNameAndEmail(messageInfo.from);
        // The initials source uses the folder-dependent name and email, but the network icon
        // always uses the email parsed from the from header.
        AvatarViewHelper.with(mContext)
                .level(3)
                .nameAndEmail(displayName, email)
                .networkIconFromEmail(nameAndEmail[1])
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatarLayout);

        String senderMail = nameAndEmail[1];
        // Outside drafts and sent mail, this overwrites the subject text set earlier. The row ends
        // up showing the sender name as resolved through the default account's contacts.
        if (messageInfo.fid != EnFolderType.SentBox.getId() && messageInfo.fid != EnFolderType.Draft.getId()) {
            tvSubject.setText(AccountStore.getDefaultAccount().getUserContact().getDisplayName(senderMail, AccountStore.getDefaultAccount().getUserInfo().getEmail(), nameAndEmail[0]));
        }

        LinearLayout tagContainerLayout = viewHolder.getView(R.id.llTagContainer);
        // addTags repeats the empty check and sets visibility itself, so both paths agree.
        if (messageInfo.tag != null && messageInfo.tag.size() > 0) {
            tagContainerLayout.setVisibility(View.VISIBLE);
            addTags(tagContainerLayout, messageInfo.tag);
        } else {
            tagContainerLayout.setVisibility(View.GONE);
        }
    }

    private boolean isRead(MessageInfo messageInfo) {
        // A null message or null flags counts as unread.
        return messageInfo != null && messageInfo.flags != null && messageInfo.flags.read;
    }

    private void addTags(LinearLayout tagView, List<String> tagIds) {
        // Rows are recycled, so old labels are removed first; without this, tags would pile up on
        // each bind.
        tagView.removeAllViews();
        if (tagIds == null || tagIds.size() == 0) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);

        final int maxTagCount = 2;
        // Shows at most two tags: 5 ids give 2 labels, and 1 id gives 1.
        final int tagCount = tagIds.size() > maxTagCount ? maxTagCount : tagIds.size();
        for (int i = 0; i < tagCount; i++) {
            String tagId = tagIds.get(i);
            // Styles are looked up by the default account's email together with the tag id.
            MessageTagStyle style = MessageTagManager.getInstance().
                    getMessageTagStyleByKey(AccountStore.getDefaultEmail(), tagId);
            addMailTag(tagView, style);
        }
    }

    private static void addMailTag(LinearLayout tagView, MessageTagStyle style) {
        // An unknown style or one without text adds nothing, so the container can stay visible
        // with fewer labels than tag ids.
        if (style == null || style.text == null)
            return;

        TextView tagTextView = new TextView(tagView.getContext());
        tagTextView.setBackgroundResource(style.backGround);
        // textColor holds a colour resource id, resolved here through the container's resources.
        tagTextView.setTextColor(tagView.getResources().getColor(style.textColor));
        tagTextView.setGravity(Gravity.CENTER);
        tagTextView.setText(style.text);
        tagTextView.setTextSize(12);
        tagTextView.setMaxEms(4);
        tagTextView.setMaxLines(1);
        tagTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The label gets 4 dp of padding left and right, 2 dp above and below, and a 6 dp right
        // margin that spaces it from the next label.
        int horizontalTextPadding = SizeUtil.dip2px(tagView.getContext(), 4);
        int verticalTextPadding = SizeUtil.dip2px(tagView.getContext(), 2);
        tagTextView.setPadding(horizontalTextPadding, verticalTextPadding, horizontalTextPadding, verticalTextPadding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = SizeUtil.dip2px(tagView.getContext(), 6);
        tagTextView.setLayoutParams(layoutParams);
        tagView.addView(tagTextView);
    }
}
