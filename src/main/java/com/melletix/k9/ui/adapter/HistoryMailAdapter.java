/*
 * Renders message-history rows. The sender is parsed from the from field into a name and an email,
 * turned into a display name by ContactStore, and used for both the avatar and the name line, next
 * to the subject, summary and formatted received time. Attachment and flag icons show only when
 * the flags say attached or flagged; without flags both stay hidden.
 */
package com.melletix.k9.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.baselib.store.UserInfoStore;
import com.example.baselib.util.DateTimeUtil;
import com.example.baselib.util.StringUtil;
import com.example.baselib.widget.AvatarView;
import com.melletix.k9.mail.store.http.HistoryMessage;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.base.ContactStore;
import com.melletix.k9.util.AvatarViewHelper;

import java.util.List;

public class HistoryMailAdapter extends BaseQuickAdapter<HistoryMessage, BaseViewHolder> {

    public HistoryMailAdapter(int layoutResId, List<HistoryMessage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HistoryMessage item) {
        AvatarView avatarView = helper.getView(R.id.avatar_layout);
        // Index 0 of the parsed pair is used as the name and index 1 as the email.
        String[] nameAndEmail = StringUtil.getNameAndEmail(item.from);
        String email = nameAndEmail[1];
        // The display name is resolved from the sender email, the signed-in user's email from
        // UserInfoStore, and the parsed name.
        String displayName = ContactStore.getDisplayName(email, UserInfoStore.getEmail(), nameAndEmail[0]);
        AvatarViewHelper.with(getContext())
                .level(3)
                .nameAndEmail(displayName, email)
                .networkIconFromEmail(nameAndEmail[1])
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatarView);

        String formatTime = DateTimeUtil.formatTime(item.receivedDate);
        helper.setText(R.id.tv_name, displayName)
                .setText(R.id.tv_title, item.subject)
                .setText(R.id.tv_content, item.summary)
                .setText(R.id.tv_time, formatTime);
        // Both icons are set in each branch, so a recycled row never keeps another message's
        // icons.
        if (item.flags != null){
            helper.setGone(R.id.iv_attachment, item.flags.attached == false);
            helper.setGone(R.id.iv_flag, item.flags.flagged == false);
        } else {
            helper.setGone(R.id.iv_attachment, true);
            helper.setGone(R.id.iv_flag, true);
        }
    }
}
