/*
 * Binds a flat list of mail messages to a RecyclerView for team-work search results. The list can
 * also hold a header row and an empty-state row. Callers fill the list with setMessageList,
 * addSearchAndFilterMessageInfo and addEmptyMessageInfo. Each row's MessageInfo.viewType picks its
 * holder: TYPE_EMPTY_VIEW inflates the empty layout, and every other type inflates the message-row
 * layout. onBindViewHolder then either fills the fixed empty-state hint or styles a message row by
 * folder, read state, flags and tags. The Context is captured in onCreateViewHolder and reused
 * while binding. None of the list mutators notify the RecyclerView, so the caller must.
 */
package com.tortatix.module.discovery.teamwork.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.enums.EnFolderType
import com.tortatix.lib.base.enums.EnTagType
import com.tortatix.lib.base.manager.MessageTagManager
import com.tortatix.lib.base.manager.MessageTagStyle
import com.tortatix.lib.base.model.contact.Address
import com.tortatix.lib.base.model.mail.MessageInfo
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.lib.base.util.SizeUtil
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.discovery.R

/**
 * isSearchMode only changes the title colour. In search mode a flagged message starts with a dark
 * title instead of red. It keeps that dark title whether read or unread, because the later
 * read-state colouring skips flagged mail.
 */
class TeamWorkSearchMessageListAdapter constructor(private var isSearchMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set on every onCreateViewHolder and dereferenced with !! while binding; RecyclerView creates
     * a holder before binding it, so it is set by then.
     */
    private var mContext: Context? = null
    private var mMessageList: ArrayList<MessageInfo>
    /**
     * These values are compared with each item's viewType. Only TYPE_EMPTY_VIEW gets its own
     * layout; any other value, including TYPE_SEARCH_ITEM and TYPE_TAG_ITEM, gets the message-row
     * layout.
     */
    val TYPE_SEARCH_ITEM = 1
    val TYPE_TAG_ITEM = 2
    val TYPE_EMPTY_VIEW = 3
    var TYPE_MAIL_ITEM = 0
        private set

    /**
     * Called from MessageListViewHolder's click handler; stays null until
     * setOnMessageItemClickListener is called, and clicks are then dropped.
     */
    private var onMessageItemClickListener: OnMessageItemClickListener? = null

    init {
        mMessageList = ArrayList<MessageInfo>()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val inflater = LayoutInflater.from(mContext)
        return if (viewType == TYPE_EMPTY_VIEW) {
            val emptyView = inflater.inflate(R.layout.discovery_list_empty_view, parent, false)
            EmptyViewHolder(emptyView)
        } else {
            val listItemView: View = inflater.inflate(R.layout.discovery_message_list_item, parent, false)
            MessageListViewHolder(listItemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is read before the holder type is checked, so the position must exist in
        // mMessageList even for the empty row.
        val mailMessageInfo = mMessageList[position]
        if (holder is EmptyViewHolder) {
            doHandleEmptyView(holder)
        } else {
            doHandleMessageItem(holder as MessageListViewHolder, mailMessageInfo)
        }
    }

    /**
     * Every visual property is set on both branches of each condition, so a recycled holder never
     * keeps a previous message's icons or colours.
     */
    private fun doHandleMessageItem(holder: MessageListViewHolder, message: MessageInfo?) {
        if (message == null) {
            return
        }
        holder.llItem.background = mContext!!.resources.getDrawable(R.drawable.recycler_item_selector)
        // Computed once because it decides the title colour both here and again in the read-state
        // block below.
        val isRedFlagMail: Boolean = isRedFlagMail(message)
        if (isSearchMode) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorDark))
        } else if (isRedFlagMail) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorRed))
        } else {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorDark))
        }
        holder.tvPreview.text = Html.fromHtml(message.getColorSummary())
        // Only priority 1 shows the priority icon; every other value hides it.
        if (message.priority == 1) {
            holder.ivPriority.visibility = View.VISIBLE
        } else {
            holder.ivPriority.visibility = View.GONE
        }
        if (message.flags != null && message.flags.attached) {
            holder.ivAttachment.visibility = View.VISIBLE
        } else {
            holder.ivAttachment.visibility = View.GONE
        }
        if (isRead(message)) {
            holder.ivRead.visibility = View.GONE
        } else {
            holder.ivRead.visibility = View.VISIBLE
        }
        // Forwarded takes precedence over replied: a message with both flags shows only the
        // forward icon.
        if (message.flags != null) {
            if (message.flags.forwarded) {
                holder.ivStatus.visibility = View.VISIBLE
                holder.ivStatus.setImageResource(R.drawable.forward_icon)
            } else if (message.flags.replied) {
                holder.ivStatus.visibility = View.VISIBLE
                holder.ivStatus.setImageResource(R.drawable.reply_icon)
            } else {
                holder.ivStatus.visibility = View.GONE
            }
        } else {
            holder.ivStatus.visibility = View.GONE
        }
        if (message.flags != null && message.flags.flagged) {
            holder.ivRedFlag.visibility = View.VISIBLE
        } else {
            holder.ivRedFlag.visibility = View.GONE
        }
        holder.tvDate.text = message.receivedDate
        // Unread messages get a dark, fake-bold date; read ones get a grey, normal-weight date.
        if (isRead(message)) {
            holder.tvDate.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorLightGray7F))
            holder.tvDate.paint.isFakeBoldText = false
        } else {
            holder.tvDate.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorDark))
            holder.tvDate.paint.isFakeBoldText = true
        }
        // hint becomes the display-name text and addressStr the first relevant address, and both
        // feed the avatar. Sent mail uses all recipients' names, drafts only the first recipient,
        // and every other folder uses the first sender. If no address exists, hint stays empty.
        var hint: String? = ""
        var addressStr = ""
        if (EnFolderType.SentBox.id.toLong() == message.fid) {
            val address: Array<Address>? = message.getToAddress()
            if (address != null && address.isNotEmpty()) {
                hint = MailUtil.getDisplayNames(address)
                addressStr = address[0].address
            }
        } else if (EnFolderType.Draft.id.toLong() == message.fid) {
            val address: Array<Address>? = message.getToAddress()
            if (address != null && address.isNotEmpty()) {
                hint = MailUtil.getDisplayNameByAddress(address[0])
                addressStr = address[0].address
            }
        } else {
            hint = message.let {
                val address = it.getFromAddress()
                if (address != null && address.isNotEmpty()) {
                    addressStr = address[0].address
                    MailUtil.getDisplayNameByAddress(address[0])
                } else {
                    ""
                }
            }
        }
        // Read state sets subject and title weight. The title colour is changed only for unflagged
        // mail, so a flagged message keeps the colour chosen above, for example red outside search
        // mode, whether read or not.
        if (isRead(message)) {
            holder.tvSubject.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorLightGray7F))
            holder.tvSubject.paint.isFakeBoldText = false
            holder.tvTitle.paint.isFakeBoldText = false
            if (!isRedFlagMail) {
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorLightGray7F))
            }
        } else {
            holder.tvSubject.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorDark))
            holder.tvSubject.paint.isFakeBoldText = true
            holder.tvTitle.paint.isFakeBoldText = true
            if (!isRedFlagMail) {
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorDark))
            }
        }
        // The subject line shows different text per folder. A draft gets a prefix plus the
        // recipient hint, or a placeholder when there is no recipient; its title falls back to a
        // placeholder when the subject is empty. Sent mail prefixes the recipients, and other
        // folders show the sender.
        if (message.fid == EnFolderType.Draft.id.toLong()) {
            val draftHint = if (TextUtils.isEmpty(hint)) "草稿: (未填写收件人)" else "草稿: $hint"
            holder.tvSubject.text = draftHint
            val subject = if (TextUtils.isEmpty(message.subject)) "(无主题)" else message.subject
            holder.tvTitle.text = subject
        } else if (message.fid == EnFolderType.SentBox.id.toLong()) {
            holder.tvSubject.text = "致:$hint"
            holder.tvTitle.text = message.subject
        } else {
            holder.tvSubject.text = hint
            holder.tvTitle.text = message.subject
        }
        holder.avatar.visibility = View.VISIBLE
        // This adapter has no selection mode, so the avatar is always shown and the selection mark
        // always hidden.
        holder.ivSelected.visibility = View.GONE
        AvatarViewHelper.with(mContext)
            .nameAndEmail(hint, addressStr)
            .networkIconFromEmail(addressStr)
            .level(3)
            .defaultIcon(R.drawable.ic_default_avatar)
            .into(holder.avatar)
        // addTags removes entries from the list it receives, so it is handed cloneTag()'s result
        // rather than message.tag itself.
        if (message.tag != null && message.tag.size > 0) {
            holder.llTagContainer.visibility = View.VISIBLE
            addTags(holder.llTagContainer, message.cloneTag() as ArrayList<String>)
        } else {
            holder.llTagContainer.visibility = View.GONE
        }
    }

    /**
     * Clears previous chips first because holders are reused. Six built-in tag names are removed,
     * then at most the first two remaining tags are drawn. Example: [Task, A, B, C] becomes [A, B,
     * C], and A and B are drawn. If every tag is removed, the container stays visible but has no
     * chips.
     */
    private fun addTags(toAddMailTagLayout: LinearLayout, tagList: ArrayList<String>?) {
        toAddMailTagLayout.removeAllViews()
        if (tagList == null || tagList.size == 0) {
            toAddMailTagLayout.visibility = View.GONE
        } else {
            tagList.remove(EnTagType.TagWeek.getName())
            tagList.remove(EnTagType.TagTask.getName())
            tagList.remove(EnTagType.TagApproval.getName())
            tagList.remove(EnTagType.TagVacate.getName())
            tagList.remove(EnTagType.TagMonth.getName())
            tagList.remove(EnTagType.TagDay.getName())
            toAddMailTagLayout.visibility = View.VISIBLE
            // maxSize is min(2, tagList.size): a list of 1 draws one chip, a list of 5 draws two.
            var maxSize = 2
            if (tagList.size <= 2) {
                maxSize = tagList.size
            }
            for (k in 0 until maxSize) {
                val tag = tagList[k]
                // Styles are looked up under the default account's email. A tag with no style, or
                // a style with null text, is skipped by addMailTag.
                addMailTag(
                    toAddMailTagLayout,
                    MessageTagManager.getInstance().getMessageTagStyleByKey(
                        AccountStore.getDefaultEmail(),
                        tag
                    )
                )
            }
        }
    }

    /**
     * Builds one tag chip as a TextView with the style's background and text colour, then appends
     * it to the container.
     */
    private fun addMailTag(toAddMailTagLayout: LinearLayout, tagStyle: MessageTagStyle?) {
        if (tagStyle == null || tagStyle.text == null) {
            return
        }
        val tv = TextView(toAddMailTagLayout.context)
        tv.setBackgroundResource(tagStyle.backGround)
        tv.setTextColor(toAddMailTagLayout.resources.getColor(tagStyle.textColor))
        tv.gravity = Gravity.CENTER
        tv.text = tagStyle.text
        tv.textSize = 12f
        // Long tag names are cut to one line of about four ems and end with an ellipsis.
        tv.maxEms = 4
        tv.maxLines = 1
        tv.ellipsize = TextUtils.TruncateAt.END
        val paddingLeftRight = SizeUtil.dip2px(toAddMailTagLayout.context, 4f)
        val paddingTopBottom = SizeUtil.dip2px(toAddMailTagLayout.context, 2f)
        tv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The 6dp right margin spaces chips apart; 4dp/2dp padding sizes each chip around its
        // text.
        params.rightMargin = SizeUtil.dip2px(toAddMailTagLayout.context, 6f)
        tv.layoutParams = params
        toAddMailTagLayout.addView(tv)
    }

    /**
     * Null-safe: a null message or null flags counts as not flagged. isRead below follows the same
     * rule.
     */
    private fun isRedFlagMail(message: MessageInfo?): Boolean {
        return message != null && message.flags != null && message.flags.flagged
    }

    private fun isRead(message: MessageInfo?): Boolean {
        return message != null && message.flags != null && message.flags.read
    }

    private fun doHandleEmptyView(holder: EmptyViewHolder) {
        setEmptyViewData(holder)
    }

    /**
     * The empty row always shows the same keyword-search hint and icon, and its button is always
     * hidden.
     */
    private fun setEmptyViewData(holder: EmptyViewHolder) {
        // The !! throws if no holder has been created yet, since mContext would still be null.
        val defaultHint = mContext?.resources?.getString(R.string.no_mail_keyword_search)!!
        val defaultImgRes = R.drawable.empty_keyword_search
        holder.emptyHint?.text = defaultHint
        holder.emptyIcon?.setImageResource(defaultImgRes)
        holder.emptyBtn?.visibility = View.GONE
    }

    override fun getItemCount(): Int = mMessageList?.size ?: 0

    /**
     * The row type comes straight from the item, so header and empty rows must carry the right
     * viewType.
     */
    override fun getItemViewType(position: Int): Int {
        val message: MessageInfo = mMessageList[position]
        return message.viewType
    }

    //添加header 搜索框
    fun addSearchAndFilterMessageInfo() {
        val header = MessageInfo()
        header.viewType = TYPE_SEARCH_ITEM
        mMessageList?.add(header)
    }

    /**
     * Appends rather than replaces; call clearMessageList first for a fresh result set, then
     * notify the adapter.
     */
    fun setMessageList(messageList: List<MessageInfo>) {
        mMessageList.addAll(messageList)
    }

    /**
     * Returns the adapter's own list, so changes made through it affect what is displayed.
     */
    fun getMessageList(): List<MessageInfo>? {
        return mMessageList
    }

    /**
     * 清空邮件列表
     */
    fun clearMessageList() {
        mMessageList?.clear()
    }

    //添加emptyView
    fun addEmptyMessageInfo() {
        // An empty MessageInfo whose only role is to carry TYPE_EMPTY_VIEW; it maps to
        // EmptyViewHolder.
        val emptyView = MessageInfo()
        emptyView.viewType = TYPE_EMPTY_VIEW
        mMessageList.add(emptyView)
    }

    fun setOnMessageItemClickListener(listener: OnMessageItemClickListener) {
        onMessageItemClickListener = listener
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    inner class MessageListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatar: AvatarView
        var ivSelected: ImageView
        var ivRead: ImageView
        var ivStatus: ImageView
        var ivPriority: ImageView
        var ivOnTime: ImageView
        var tvSubject: TextView
        var tvThreadCount: TextView
        var llTagContainer: LinearLayout
        var ivRedFlag: ImageView
        var tvTitle: TextView
        var tvPreview: TextView
        var ivAttachment: ImageView
        var tvDate: TextView
        var llItem: LinearLayout

        init {
            avatar = itemView.findViewById<AvatarView>(R.id.avatar)
            ivSelected = itemView.findViewById<ImageView>(R.id.ivSelected)
            ivRead = itemView.findViewById<ImageView>(R.id.ivRead)
            ivStatus = itemView.findViewById<ImageView>(R.id.ivStatus)
            ivPriority = itemView.findViewById<ImageView>(R.id.ivPriority)
            ivOnTime = itemView.findViewById<ImageView>(R.id.ivScheduleDelivery)
            tvSubject = itemView.findViewById<TextView>(R.id.tvSubject)
            tvThreadCount = itemView.findViewById<TextView>(R.id.tvThreadCount)
            llTagContainer = itemView.findViewById<LinearLayout>(R.id.llTagContainer)
            ivRedFlag = itemView.findViewById<ImageView>(R.id.ivRedFlag)
            tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
            tvPreview = itemView.findViewById<TextView>(R.id.tvPreview)
            ivAttachment = itemView.findViewById<ImageView>(R.id.ivAttachment)
            tvDate = itemView.findViewById<TextView>(R.id.tvDate)
            llItem = itemView.findViewById<LinearLayout>(R.id.item)
            initListener()
        }

        private fun initListener() {
            // The position is read when the click happens, not at creation, so a recycled holder
            // reports its current row.
            itemView.setOnClickListener { v: View? ->
                val pos = adapterPosition
                // Drops clicks on a row that is being removed, or whose position is past the end
                // after the list shrank.
                if (pos == RecyclerView.NO_POSITION || pos >= mMessageList.size) {
                    return@setOnClickListener
                }
                val mailMessageInfo = (if (mMessageList != null) mMessageList[pos] else null)!!
                // The listener is copied to a local before the null check and the call.
                val listener = onMessageItemClickListener
                if (onMessageItemClickListener != null && listener != null) {
                    listener.onMessageItemClick(mailMessageInfo, pos)
                }
            }
        }
    }

    /**
     * Fields are nullable, and setEmptyViewData writes through ?., so a layout without one of
     * these ids leaves that part untouched.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var emptyIcon: ImageView?
        var emptyHint: TextView?
        var emptyBtn: TextView?

        init {
            emptyIcon = itemView.findViewById<ImageView>(R.id.iv_empty_icon)
            emptyHint = itemView.findViewById<TextView>(R.id.tv_empty_hint)
            emptyBtn = itemView.findViewById<TextView>(R.id.tv_create_team)
        }
    }

    /**
     * Receives the clicked MessageInfo and its adapter position.
     */
    interface OnMessageItemClickListener {
        fun onMessageItemClick(message: MessageInfo?, position: Int)
    }
}
