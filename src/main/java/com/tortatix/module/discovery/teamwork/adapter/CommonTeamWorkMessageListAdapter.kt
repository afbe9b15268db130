/*
 * Shows a team-work mail list in a RecyclerView, with a placeholder row when the list is empty,
 * and tracks which rows a user has selected. Rows come from mMessageList; each item's viewType
 * picks either the mail row layout or the empty-state layout, and binding draws read, flag, folder
 * and tag state from the MessageInfo. In manager mode a checkbox replaces the avatar, and taps on
 * it toggle ids in selectedIds, which the selection getters later read back. Taps on the checkbox
 * redraw only that checkbox through the "checkbox" payload. The empty row's text and icon come
 * from setTeamType, and its button calls onOpenTeamListener.
 */
package com.tortatix.module.discovery.teamwork.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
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
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.enums.EnFolderType
import com.tortatix.lib.base.enums.EnTagType
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.manager.MessageTagManager
import com.tortatix.lib.base.manager.MessageTagStyle
import com.tortatix.lib.base.model.mail.MessageInfo
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.lib.base.util.SizeUtil
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.discovery.R

class CommonTeamWorkMessageListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type of a normal mail row; the selection and count helpers only consider items with
     * this value.
     */
    var TYPE_MAIL_ITEM: Int = 0
        private set
    /**
     * View type of the placeholder row added by addEmptyMessageInfo; onCreateViewHolder gives
     * every other value the mail row layout.
     */
    val TYPE_EMPTY_VIEW: Int = 3

    /**
     * Taken from the parent in onCreateViewHolder and then used with !! while binding, so binding
     * relies on a holder having been created first.
     */
    private var mContext: Context? = null

    /**
     * The team type and child team type pick the empty-state hint in setEmptyViewData; both start
     * at 1 until setTeamType is called.
     */
    private var mTeamType: Int = 1
    private var mChildTeamType: Int = 1

    /**
     * When false, the empty row shows the create-team icon, button and fixed hint in place of the
     * inbox empty state.
     */
    private var mIsHaveTeam: Boolean = true

    /**
     * Turns the avatar into a selection checkbox on each bound row; setManagerMode does not
     * refresh rows on its own.
     */
    private var isManagerMode: Boolean = false
    private var onMessageItemClickListener: OnMessageItemClickListener? = null
    private var onMessageLongClickListener: OnMessageLongClickListener? = null
    private var onSelectListener: OnElementClickListener? = null
    var onOpenTeamListener: OnItemOpenTeamClickListener? = null
    var mMessageList: ArrayList<MessageInfo>? = null

    /**
     * Ids of rows the user has checked; the checkbox click handler, setAllSelected and
     * clearSelectedIds change it, and the selection getters only count ids whose item is still in
     * the list.
     */
    var selectedIds: HashSet<String> = HashSet()
        private set

    /**
     * Ids whose rows are drawn with the skin's selected-item background; set through setDeleteIds
     * and emptied through clearDeleteIds.
     */
    private val deleteIds: ArrayList<String> = ArrayList()
    /**
     * Maps a message id to a folder id; a LinkedHashMap keeps insertion order, and setting an
     * existing id overwrites its folder.
     */
    val selectedIdMap: MutableMap<String, Long> = LinkedHashMap()


    /**
     * Returns the same list object the adapter binds from, so changes made through it need a
     * notify call before they show.
     */
    val messageList: ArrayList<MessageInfo>?
        get() = mMessageList

    init {
        mMessageList = ArrayList()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context.also { mContext = it })
        return if (viewType == TYPE_EMPTY_VIEW) {
            val view = inflater.inflate(R.layout.discovery_list_empty_view, parent, false)
            EmptyViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.discovery_message_list_item, parent, false)
            MessageListViewHolder(view)
        }
    }

    /**
     * Partial-bind path: with no payload it falls back to the full bind, and with a payload it
     * reads only the first one, which must be a String.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // The item is read before the payload check, so the position must be valid even for
        // payloads that are ignored.
        val info = mMessageList!![position]
        when (payloads[0] as String) {
            "checkbox" -> if (holder is MessageListViewHolder) {
                // Outside manager mode a "checkbox" payload changes nothing, since the checkbox is
                // hidden then.
                if (isManagerMode) {
                    holder.avatar.visibility = View.GONE
                    holder.ivSelected.visibility = View.VISIBLE

                    val selectedRes: Int
                    // A selected row gets the checked drawable tinted with the skin's main color;
                    // other rows get the unchecked drawable with a fixed color. The full bind
                    // repeats this logic and must stay in step with it.
                    var selectedColor: Int = if (selectedIds.contains(info.id)) {
                        selectedRes = R.drawable.checkbox_selected
                        ChangeSkinManager.getInstance().currentSkinThemeMainColor
                    } else {
                        selectedRes = R.drawable.checkbox_unselected
                        Color.parseColor("#BCBDC3")
                    }
                    holder.ivSelected.setImageResource(selectedRes)
                    ChangeSkinManager.getInstance().changeImageColor(selectedColor, holder.ivSelected)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is fetched before the holder type is checked, so the empty-row placeholder must
        // also sit at this position in mMessageList.
        val info = mMessageList!![position]
        if (holder is EmptyViewHolder) {
            doHandleEmptyView(holder)
        } else {
            val messageListViewHolder = holder as MessageListViewHolder
            doHandleMessageItem(messageListViewHolder, info)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun doHandleMessageItem(holder: MessageListViewHolder, message: MessageInfo?) {
        if (message == null) {
            return
        }
        // Rows whose id is in deleteIds get the skin's selected background; all others get the
        // normal item selector.
        if (deleteIds.contains(message.id)) {
            val selectItemColor = ChangeSkinManager.getInstance().currentItemSelectBackgroundColor
            holder.llItem.background = mContext!!.resources.getDrawable(selectItemColor)
        } else {
            holder.llItem.background = mContext!!.resources.getDrawable(R.drawable.recycler_item_selector)
        }

        val isRedFlagMail = isRedFlagMail(message)
        if (isRedFlagMail) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorRed))
        } else {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorDark))
        }


        holder.tvPreview.text = message.summary

        if (isRead(message)) {
            holder.tvPreview.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorLightGray7F))
        } else {
            holder.tvPreview.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorGray))
        }

        // Only a priority of exactly 1 shows the priority icon.
        holder.ivPriority.visibility = if (message.priority ==1) View.VISIBLE else View.GONE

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
        // Forwarded takes precedence over replied, so a message that is both shows only the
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
        // Unread mail gets a darker, fake-bold date; read mail gets a lighter, normal-weight one.
        if (isRead(message)) {
            holder.tvDate.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorLightGray7F))
            holder.tvDate.paint.isFakeBoldText = false
        } else {
            holder.tvDate.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorDark))
            holder.tvDate.paint.isFakeBoldText = true
        }
        var displayName = ""
        var mail = ""
        // The name and address shown depend on the folder: the sent box lists every recipient's
        // name, drafts use the first recipient, and any other folder uses the first sender. The
        // avatar always uses the first address. With no address, both stay empty.
        if (EnFolderType.SentBox.id.toLong() == message.fid) {
            if (message.toAddress != null && message.toAddress.isNotEmpty()) {

                displayName = MailUtil.getDisplayNames(message.toAddress)
                mail = message.toAddress[0].address
            }

        } else if (EnFolderType.Draft.id.toLong() == message.fid) {
            if (message.toAddress != null && message.toAddress.isNotEmpty()) {

                displayName = MailUtil.getDisplayNameByAddress(message.toAddress[0])
                mail = message.toAddress[0].address
            }

        } else {
            if (message.fromAddress != null &&  message.fromAddress.isNotEmpty()) {

                displayName = MailUtil.getDisplayNameByAddress(message.fromAddress[0])
                mail = message.fromAddress[0].address
            }
        }
        // This runs after the earlier title color, so for a mail without a red flag the read state
        // decides the final title color.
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

        // tvSubject holds the person line and tvTitle holds the subject. Drafts get a fixed
        // prefix, plus a fixed text when there is no recipient, and a fixed text stands in for an
        // empty subject.
        if (message.fid == EnFolderType.Draft.id.toLong()) {
            var draft = displayName
            draft = if (TextUtils.isEmpty(displayName)) {
                "草稿: (未填写收件人)"
            } else {
                "草稿: $displayName"
            }
            holder.tvSubject.text = draft
            val subject = if (TextUtils.isEmpty(message.subject)) {
                "(无主题)"
            } else {
                message.subject
            }
            holder.tvTitle.text = subject
        } else if (message.fid == EnFolderType.SentBox.id.toLong()) {
            // Sent mail puts a fixed prefix before the recipient names; here, unlike drafts, an
            // empty subject is shown as it is.
            holder.tvSubject.text ="致:" + displayName
            holder.tvTitle.text = message.subject
        } else {
            holder.tvSubject.text = displayName
            holder.tvTitle.text = message.subject
        }

        // In manager mode the checkbox replaces the avatar, drawn the same way as in the
        // "checkbox" payload bind.
        if (isManagerMode) {
            holder.avatar.visibility = View.GONE
            holder.ivSelected.visibility = View.VISIBLE

            val selectedRes: Int
            var selectedColor:Int
            if (selectedIds.contains(message.id)) {
                selectedRes = R.drawable.checkbox_selected
                selectedColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            } else {
                selectedRes = R.drawable.checkbox_unselected
                selectedColor = Color.parseColor("#BCBDC3")
            }
            holder.ivSelected.setImageResource(selectedRes)
            ChangeSkinManager.getInstance().changeImageColor(selectedColor, holder.ivSelected)
        } else {
            holder.avatar.visibility = View.VISIBLE
            holder.ivSelected.visibility = View.GONE

            // The avatar is built from the same name and address chosen above for the folder type.
            AvatarViewHelper
                .with(mContext)
                .nameAndEmail(displayName, mail)
                .networkIconFromEmail(mail)
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(holder.avatar)
        }

        // addTags removes entries from the list it gets, so it is handed the result of cloneTag
        // rather than message.tag itself.
        if (message.tag != null && message.tag.size > 0) {
            holder.llTagContainer.visibility = View.VISIBLE
            addTags(holder.llTagContainer, message.cloneTag() as ArrayList<String>)
        } else {
            holder.llTagContainer.visibility = View.GONE
        }
    }

    /**
     * Only stores the values; the empty row picks them up the next time it is bound, so callers
     * must notify the adapter to redraw it.
     */
    fun setTeamType(teamType :Int, childTeamType :Int , isHaveTeam:Boolean) {
        mTeamType = teamType
        mChildTeamType = childTeamType
        mIsHaveTeam = isHaveTeam
    }
    private fun doHandleEmptyView(holder: EmptyViewHolder) {
        setEmptyViewData(holder)

    }

    /**
     * Sets the hint from a string resource for each team and child team type. When mIsHaveTeam is
     * false, the icon, the visible button and a fixed hint text override it.
     */
    private fun setEmptyViewData(holder: EmptyViewHolder) {
        var emptyIcon :Int? = null
        var emptyHint :String? = null
        when (mTeamType) {
            1 -> {
                when (mChildTeamType) {
                    0 -> emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!
                    1 -> emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!
                    2 -> emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!
                    else -> emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!
                }
            }
            2 -> {
                when (mChildTeamType) {
                    0 -> emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!
                    1 -> emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!
                    2 -> emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!
                    else -> emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!
                }
            }
            else -> {emptyHint = mContext?.resources?.getString(R.string.no_mail_inbox)!!}
        }
        if (mIsHaveTeam) {
            emptyIcon = R.drawable.empty_inbox
            holder.emptyBtn?.visibility = View.GONE
        } else {
            emptyIcon = R.drawable.empty_my_team
            holder.emptyBtn?.visibility = View.VISIBLE
            emptyHint = "你未创建任何团队\n创建后可添加成员、管理组织"
        }
        holder.emptyHint?.text = emptyHint
        holder.emptyIcon?.setImageResource(emptyIcon)
    }

    /**
     * The stored viewType decides the layout, so placeholder items must carry TYPE_EMPTY_VIEW to
     * get the empty row.
     */
    override fun getItemViewType(position: Int): Int {
        val message = mMessageList!![position]
        return message.viewType
    }

    override fun getItemCount(): Int {
        return if (mMessageList != null) mMessageList!!.size else 0
    }

    fun clearSelectedIds() {
        selectedIds.clear()
    }

    /**
     * Linear scan by id; returns null for an empty id or when no item matches.
     */
    fun getMessageById(id: String): MessageInfo? {
        if (TextUtils.isEmpty(id)) {
            return null
        }
        var i = 0
        val size = mMessageList!!.size
        while (i < size) {
            val info = mMessageList!![i]
            if (info.id != null && info.id == id) {
                return info
            }
            i++
        }
        return null
    }

    /**
     * Returns positions in the order of the given ids, not list order. Ids with no matching mail
     * row are skipped, and it returns null, not an empty list, when either input is empty. Each
     * match is found twice, once here and again in getMessagePosition.
     */
    fun getSelectIndex(ids: List<String>): List<Int>? {
        if (mMessageList!!.isEmpty() || ids.isEmpty()) {
            return null
        }
        val selectedPositionList: MutableList<Int> = ArrayList()
        for (id in ids) {
            for (info in mMessageList!!) {
                if (info.viewType == TYPE_MAIL_ITEM && info.id != null && info.id == id) {
                    selectedPositionList.add(getMessagePosition(info))
                    break
                }
            }
        }
        return selectedPositionList
    }

    /**
     * Removes only from the list; selectedIds and deleteIds keep the removed item's id.
     */
    fun remove(position: Int) {
        if (mMessageList != null) {
            mMessageList!!.removeAt(position)
        }
        notifyItemRemoved(position)
    }

    fun clearSelectedFoldId() {
        selectedIdMap.clear()
    }

    fun clearDeleteIds() {
        deleteIds.clear()
    }

    /**
     * Returns null when the list is empty, but an empty list when there are items and none is
     * selected.
     */
    val selectedMessage: List<MessageInfo>? get() {
        if (mMessageList!!.isEmpty()) {
            return null
        }
        val selectedList: MutableList<MessageInfo> = ArrayList()
        for (info in mMessageList!!) {
            if (info != null && info.viewType == TYPE_MAIL_ITEM && selectedIds.contains(info.id)) {
                selectedList.add(info)
            }
        }
        return selectedList
    }

    /**
     * When the "st_conversation" setting is on (its default is true), a selected item with thread
     * message ids adds those ids in place of its own. Example: two selected rows, one with thread
     * ids [a, b, c] and one with id d and no thread ids, give [a, b, c, d]. Duplicates are kept.
     */
    val selectIds: List<String>? get() {
        if (mMessageList!!.isEmpty()) {
            return null
        }

        val isOpenAggregation = WMKV.getBoolean("st_conversation", true)

        val selectedIdList: MutableList<String> = ArrayList()
        for (info in mMessageList!!) {
            if (info.viewType == TYPE_MAIL_ITEM && selectedIds.contains(info.id)) {
                if (isOpenAggregation && info.threadMessageIds != null && info.threadMessageIds.isNotEmpty()) {
                    for (id in info.threadMessageIds) {
                        selectedIdList.add(id)
                    }
                } else {
                    val id = info.id
                    selectedIdList.add(id)
                }
            }
        }
        return selectedIdList
    }

    /**
     * Matches by id, not by reference, and returns -1 when the list is null, empty or has no
     * match.
     */
    fun getMessagePosition(message: MessageInfo): Int {
        if (mMessageList != null && !mMessageList!!.isEmpty()) {
            var i = 0
            val size = mMessageList!!.size
            while (i < size) {
                val info = mMessageList!![i]
                if (info.id != null && info.id == message.id) {
                    return i
                }
                i++
            }
        }
        return -1
    }

    /**
     * An empty list leaves the current ids alone; use clearDeleteIds to empty them.
     */
    fun setDeleteIds(ids: List<String>) {
        if (ids.isEmpty()) {
            return
        }
        deleteIds.clear()
        deleteIds.addAll(ids)
    }

    fun setSelectedFoldId(folderId: Long, id: String) {
        selectedIdMap[id] = folderId
    }

    fun removeId(id: String) {
        selectedIdMap.remove(id)
    }

    /**
     * Marks every mail row, both its selected field and selectedIds, and skips placeholder rows;
     * rows do not redraw until the caller notifies.
     */
    fun setAllSelected(selected: Boolean) {
        if (mMessageList!!.isEmpty()) {
            return
        }
        for (info in mMessageList!!) {
            if (info == null || info.viewType != TYPE_MAIL_ITEM) {
                continue
            }
            info.selected = selected
            if (selected) {
                selectedIds.add(info.id)
            } else {
                selectedIds.remove(info.id)
            }
        }
    }

    /**
     * The parameter shadows the selectedIds field, so only the passed set is read. The adapter's
     * own selection stays as it is, and no notify is sent.
     */
    fun removeByIds(selectedIds: HashSet<String>) {
        val iterator = mMessageList!!.iterator()
        while (iterator.hasNext()) {
            val info = iterator.next()
            if (info.viewType == TYPE_MAIL_ITEM && selectedIds.contains(info.id)) {
                iterator.remove()
            }
        }
    }

    /**
     * Counts only ids whose mail row is still in the list, so ids left in selectedIds after
     * removal are not counted.
     */
    val selectCount: Int
        get() {
            if (mMessageList!!.isEmpty()) {
                return 0
            }
            var count = 0
            for (info in mMessageList!!) {
                if (info.viewType == TYPE_MAIL_ITEM && selectedIds.contains(info.id)) {
                    count++
                }
            }
            return count
        }

    /**
     * Counts mail rows only, so a list holding just the placeholder gives 0.
     */
    val totalCount: Int get() {
        if (mMessageList == null || mMessageList!!.isEmpty()) {
            return 0
        }
        var count = 0
        for (info in mMessageList!!) {
            if (info.viewType == TYPE_MAIL_ITEM) {
                count++
            }
        }
        return count
    }

    /**
     * An empty input appends a placeholder row and does not clear the existing items.
     */
    fun addMessageList(messageList: List<MessageInfo>) {
        if (!messageList.isEmpty()) {
            mMessageList!!.addAll(messageList)
        } else {

            addEmptyMessageInfo()
        }
    }

    /**
     * Appends to the current list; earlier items stay, and no placeholder is added for empty
     * input.
     */
    fun setMessageList(messageList: List<MessageInfo>) {
        mMessageList!!.addAll(messageList)
    }

    private fun addEmptyMessageInfo() {
        val info = MessageInfo()
        info.viewType = TYPE_EMPTY_VIEW
        mMessageList!!.add(info)
    }

    /**
     * Drops the six listed built-in tag names, then adds views for at most the first two left.
     * Example: [week tag, x, y, z] becomes [x, y, z], and x and y are shown. If every tag is
     * dropped, maxCount is 0 and the container stays visible but empty.
     */
    private fun addTags(container: LinearLayout, tagList: ArrayList<String>?) {
        container.removeAllViews()
        if (tagList == null || tagList.size == 0) {
            container.visibility = View.GONE
            return
        }
        tagList.remove(EnTagType.TagWeek.getName())
        tagList.remove(EnTagType.TagTask.getName())
        tagList.remove(EnTagType.TagApproval.getName())
        tagList.remove(EnTagType.TagVacate.getName())
        tagList.remove(EnTagType.TagMonth.getName())
        tagList.remove(EnTagType.TagDay.getName())

        container.visibility = View.VISIBLE

        var maxCount = 2
        if (tagList.size <= 2) {
            maxCount = tagList.size
        }
        for (i in 0 until maxCount) {
            val tag = tagList[i]
            // 从标签库中取出标签
            val leftTag = MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), tag)
            addMailTag(container, leftTag)
        }
    }

    private fun addMailTag(container: LinearLayout, style: MessageTagStyle?) {
        if (style == null || style.text == null) {
            return
        }
        val tagView = TextView(container.context)
        tagView.setBackgroundResource(style.backGround)
        tagView.setTextColor(container.resources.getColor(style.textColor))
        tagView.gravity = Gravity.CENTER
        tagView.text = style.text
        tagView.textSize = 12f
        tagView.maxEms = 4
        tagView.maxLines = 1

        tagView.ellipsize = TextUtils.TruncateAt.END

        val horizontalPadding = SizeUtil.dip2px(container.context, 4f)
        val verticalPadding = SizeUtil.dip2px(container.context, 2f)

        tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

        val layoutParamsTag = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParamsTag.rightMargin = SizeUtil.dip2px(container.context, 6f)
        tagView.layoutParams = layoutParamsTag
        container.addView(tagView)
    }

    /**
     * True only when flags is present and read is true, so a message with no flags counts as
     * unread.
     */
    private fun isRead(message: MessageInfo?): Boolean {
        return message?.flags?.read == true
    }

    /**
     * True only when flags is present and flagged is true.
     */
    private fun isRedFlagMail(message: MessageInfo?): Boolean {
        return if (message == null) {
            false
        } else message.flags != null && message.flags.flagged
    }

    fun setManagerMode(managerMode: Boolean) {
        isManagerMode = managerMode
    }

    /**
     * An inner class, so its click handlers read and change the adapter's mMessageList and
     * selectedIds directly.
     */
    inner class MessageListViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var avatar: AvatarView
        lateinit var ivSelected: ImageView
        lateinit var ivRead: ImageView
        lateinit var ivStatus: ImageView
        lateinit var ivPriority: ImageView
        lateinit var ivOnTime: ImageView
        lateinit var tvSubject: TextView
        lateinit var tvThreadCount: TextView
        lateinit var llTagContainer: LinearLayout
        lateinit var ivRedFlag: ImageView
        lateinit var tvTitle: TextView
        lateinit var tvPreview: TextView
        lateinit var ivAttachment: ImageView
        lateinit var tvDate: TextView
        lateinit var llItem: LinearLayout

        init {
            avatar= itemView.findViewById(R.id.avatar)
            ivSelected = itemView.findViewById(R.id.ivSelected)
            ivRead =  itemView.findViewById(R.id.ivRead)
            ivStatus = itemView.findViewById(R.id.ivStatus)
            ivPriority = itemView.findViewById(R.id.ivPriority)
            ivOnTime = itemView.findViewById(R.id.ivScheduleDelivery)
            tvSubject = itemView.findViewById(R.id.tvSubject)
            tvThreadCount = itemView.findViewById(R.id.tvThreadCount)
            llTagContainer = itemView.findViewById(R.id.llTagContainer)
            ivRedFlag = itemView.findViewById(R.id.ivRedFlag)
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvPreview = itemView.findViewById(R.id.tvPreview)
            ivAttachment = itemView.findViewById(R.id.ivAttachment)
            tvDate = itemView.findViewById(R.id.tvDate)
            llItem = itemView.findViewById(R.id.item)
            initListener()
        }

        private fun initListener() {
            // Each handler skips clicks whose position is NO_POSITION, since the row may be
            // leaving the list.
            ivSelected.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val info = mMessageList!![position]
                // Toggles the id in selectedIds and flips info.selected. Then it requests a
                // "checkbox" payload bind, so only the checkbox redraws, before telling
                // onSelectListener.
                if (selectedIds.contains(info.id)) {
                    selectedIds.remove(info.id)
                } else {
                    selectedIds.add(info.id)
                }
                info.selected = !info.selected
                notifyItemChanged(position, "checkbox")
                if (onSelectListener != null) {
                    onSelectListener!!.onElementClick(info, position)
                }
            }
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val info = mMessageList!![position]
                if (onMessageItemClickListener != null) {
                    onMessageItemClickListener!!.onMessageItemClick(info, position)
                }
            }
            // Always returns true and so consumes the long press, whatever the listener returns
            // and even when no listener is set.
            itemView.setOnLongClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener true
                val info = mMessageList!![position]
                if (onMessageLongClickListener != null) {
                    onMessageLongClickListener!!.onLongMessageItemClick(info, position)
                }
                true
            }
        }
    }
    /**
     * Its button is only shown when mIsHaveTeam is false; a tap calls onOpenTeamListener if one is
     * set.
     */
    inner class EmptyViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var emptyIcon : ImageView? = null
        var emptyHint : TextView? = null
        var emptyBtn: TextView? = null

        init {
            emptyIcon = itemView.findViewById(R.id.iv_empty_icon)
            emptyHint = itemView.findViewById(R.id.tv_empty_hint)
            emptyBtn = itemView.findViewById(R.id.tv_create_team)
            emptyBtn?.setOnClickListener {
                onOpenTeamListener?.openTeam()
            }
        }

    }

    interface OnElementClickListener {
        fun onElementClick(message: MessageInfo?, position: Int)
    }

    interface OnMessageItemClickListener {
        fun onMessageItemClick(message: MessageInfo?, position: Int)
    }

    /**
     * The Boolean result is not used by the adapter.
     */
    interface OnMessageLongClickListener {
        fun onLongMessageItemClick(message: MessageInfo?, position: Int): Boolean
    }

    interface OnItemOpenTeamClickListener {
        fun openTeam()
    }
    fun setOnSelectListener(listener: OnElementClickListener) {
        onSelectListener = listener
    }

    fun setOnMessageItemClickListener(onMessageItemClickListener: OnMessageItemClickListener) {
        this.onMessageItemClickListener = onMessageItemClickListener
    }

    fun setOnMessageLongClickListener(onMessageLongClickListener: OnMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener
    }

    /**
     * Sets the same field as the public onOpenTeamListener property.
     */
    fun setOnItemOpenTeamClickListener(onMessageOpenTeamClickListener: OnItemOpenTeamClickListener) {
        this.onOpenTeamListener = onMessageOpenTeamClickListener
    }
}
