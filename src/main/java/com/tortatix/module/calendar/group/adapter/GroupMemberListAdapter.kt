/*
 * Binds calendar group members into rows showing avatar, display name, email, a reply-status icon,
 * an admin label and a remove button. Which icons and buttons show depends on each member's role
 * and replyStatus and on the adapter's mType. The member list is filled through setMemberList and
 * clearMemberList. Binding reads that list, and so does the holder's click handler, which passes
 * the tapped member and its position to the clear listener.
 */
package com.tortatix.module.calendar.group.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.lib.base.util.NumberUtil
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.calendar.R

class GroupMemberListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mContext: Context? = null
    /**
     * Only the value 2 changes binding: it lets admins other than the current account be removed,
     * while any other value hides every admin's remove button.
     */
    private var mType = 1
    /**
     * The same instance is returned by getMemberList, so changes made through that reference show
     * up on the next bind.
     */
    private var mMemberList: ArrayList<CalendarListResult.Member> = ArrayList()  // 成员列表

    private var onClearItemClickListener: OnClearItemClickListener? = null
    private var onMessageItemClickListener: OnMessageItemClickListener? = null

    fun setType(type: Int) {
        mType = type
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Kept for avatar loading in onBindViewHolder, which always runs after a holder has been
        // created.
        mContext = parent.context
        return MemberListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.calendar_group_member_item, parent, false))
    }

    override fun getItemCount(): Int {
        return mMemberList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val member = mMemberList?.get(position)
        val vh = holder as MemberListViewHolder
        // Role 1 overrides replyStatus, so an admin with replyStatus 2 still shows the accepted
        // icon.
        if (member?.role == 1) {
            vh.status.visibility = View.VISIBLE
            vh.status.setImageResource(R.drawable.ic_participant_accept)
        } else {
            // A replyStatus of 1, 2 or 3 picks the accept, refuse or undetermined icon; any other
            // value, including null, hides the icon.
            when (member?.replyStatus) {
                1 -> {
                    vh.status.visibility = View.VISIBLE
                    vh.status.setImageResource(R.drawable.ic_participant_accept)
                }
                2 -> {
                    vh.status.visibility = View.VISIBLE
                    vh.status.setImageResource(R.drawable.ic_participant_refuse)
                }
                3 -> {
                    vh.status.visibility = View.VISIBLE
                    vh.status.setImageResource(R.drawable.ic_participant_determined)
                }
                else -> {
                    vh.status.visibility = View.GONE
                }
            }
        }

        // When the name is null or empty, the row shows an account name derived from the email
        // instead.
        if (TextUtils.isEmpty(member?.name)) {
            vh.name.text = MailUtil.getAccountName(member?.email)
        } else {
            vh.name.text = member?.name
        }
        vh.email.text = member?.email
        if (member?.role == 1) {
            vh.organize.text = "管理员"
            vh.organize.visibility = View.VISIBLE
            // 类型 2 时，管理员（非当前账号）可被移除
            if (mType == 2)
            {
                // The member counts as the current account when its uid matches the default
                // account's uid.
                val isMe = NumberUtil.isSameNum(AccountStore.getDefaultAccount()?.userInfo?.uid, member.uid)
                var isGroupMeeting = false
                if(!TextUtils.isEmpty(member.email))
                {
                    // The emails are compared case-insensitively, and only when the member has an
                    // email.
                    isGroupMeeting = AccountStore.getDefaultEmail().toLowerCase() == member.email.toLowerCase()
                }
                // A matching admin gets INVISIBLE rather than GONE, so the row keeps the button's
                // space and stays aligned with the other rows.
                if(isMe || isGroupMeeting)
                    vh.clear.visibility = View.INVISIBLE
                else
                    vh.clear.visibility = View.VISIBLE
            }
            else
            {
                vh.clear.visibility = View.INVISIBLE
            }

        } else {
            // Non-admin members can always be removed, whatever mType is.
            vh.organize.visibility = View.INVISIBLE
            vh.clear.visibility = View.VISIBLE
        }

        // Only the last row hides its divider. For example, with 3 members the row at position 2
        // gets GONE.
        if (position == mMemberList?.size?.minus(1)) {
            vh.view.visibility = View.GONE
        } else {
            vh.view.visibility = View.VISIBLE
        }

        // The avatar is built from the name and email, with a network icon looked up by email and
        // the default avatar as fallback.
        AvatarViewHelper.with(mContext)
                .nameAndEmail(member?.name, member?.email)
                .networkIconFromEmail(member?.email)
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(vh.avatar)
    }

    inner class MemberListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatar: AvatarView = itemView.findViewById(R.id.avatar)
        var status: ImageView = itemView.findViewById(R.id.iv_status)
        var email: TextView = itemView.findViewById(R.id.tv_email)
        var name: TextView = itemView.findViewById(R.id.tv_name)
        var organize: TextView = itemView.findViewById(R.id.tv_organize)
        var clear: ImageView = itemView.findViewById(R.id.iv_clear)
        var view: View = itemView.findViewById(R.id.view_line)

        init {
            clear.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is -1 when the holder has no current position, for example
                // during removal, and the guard skips the list lookup in that case.
                if (position > -1) {
                    val member = mMemberList[position]
                    onClearItemClickListener?.onClearItemClick(member, position)
                }
            }
        }
    }

    /**
     * 设置移除成员点击监听
     */
    fun setOnClearItemClickListener(onClearItemClickListener: OnClearItemClickListener) {
        this.onClearItemClickListener = onClearItemClickListener
    }

    /**
     * 设置成员集合
     */
    fun setMemberList(participantList: List<CalendarListResult.Member>) {
        // Appends to the current list rather than replacing it, so call clearMemberList first to
        // replace. It does not notify the adapter.
        mMemberList?.addAll(participantList)
    }

    /**
     * 清空群成员
     */
    fun clearMemberList() {
        mMemberList?.clear()
    }

    /**
     * 设置消息点击监听
     */
    fun setOnMessageItemClickListener(onMessageItemClickListener: OnMessageItemClickListener) {
        this.onMessageItemClickListener = onMessageItemClickListener
    }

    interface OnClearItemClickListener {
        fun onClearItemClick(bean: CalendarListResult.Member, position: Int)
    }

    interface OnMessageItemClickListener {
        fun onMessageItemClick(contactBean: ContactBean, position: Int)
    }

    /**
     * 获取成员集合
     */
    fun getMemberList(): ArrayList<CalendarListResult.Member> {
        // Returns the live backing list, not a copy.
        return mMemberList
    }
}
