/*
 * Backs a RecyclerView that shows group names as tags, followed by one text field for typing a new
 * group name. Both construction and addGroupList end the list with a marker bean whose itemType is
 * 1, which getItemViewType maps to the input holder; every other bean is drawn as a tag, styled as
 * chosen when its selectType is 2. Typing a name followed by a space, comma, semicolon or their
 * full-width forms, or pressing Done, builds a new tag bean and hands it to the create listener
 * without adding it to the list here. Pressing backspace in an empty field calls the delete-group
 * listener, and clicks on a tag or its delete icon report the bean at the holder's current
 * position.
 */
package com.tortatix.module.user.contact.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.GroupResult.GroupDataBean
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.listener.OnCreateGroupListener
import com.tortatix.module.user.contact.listener.OnDeleteGroupListener

/**
 * 创建群组Adapter
 */
class SelectGroupAdapter(groupList: List<GroupDataBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //标签类型，带删除标记
    private var ITEM_TYPE_TAG = 0
    //创建群组输入类型
    private val ITEM_TYPE_CREATE = 1

    /**
     * Set by the context constructor, or else from the parent view when a holder is first
     * created; binding a tag item reads it.
     */
    private lateinit var mContext: Context
    /**
     * Backing list that the adapter reads by position; it includes the trailing input marker, so
     * its size is one more than the number of tags.
     */
    private var mGroupList: MutableList<GroupDataBean> = arrayListOf()

    /**
     * Returns the live list itself, marker included, so changes made through it alter what the
     * adapter shows but need a notify call to be redrawn.
     */
    val groupList: MutableList<GroupDataBean>
        get() = mGroupList

    private var onItemClickListener: OnItemClickListener<GroupDataBean>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<GroupDataBean>?) { onItemClickListener = listener }
    private var onDeleteClickListener: OnDeleteGroupListener? = null
    fun setOnDeleteClickListener(listener: OnDeleteGroupListener?) { onDeleteClickListener = listener }
    private var onDeleteListener: OnItemClickListener<GroupDataBean>? = null
    fun setOnDeleteListener(listener: OnItemClickListener<GroupDataBean>?) { onDeleteListener = listener }
    private var onCreateGroupClickListener: OnCreateGroupListener<GroupDataBean>? = null
    fun setOnCreateGroupClickListener(listener: OnCreateGroupListener<GroupDataBean>?) { onCreateGroupClickListener = listener }
    /**
     * Starts from an empty list, so the adapter holds only the input marker until addGroupList
     * runs; the context is stored after the primary constructor and the init block have finished.
     */
    constructor(context: Context) : this(arrayListOf()) {
        this.mContext = context
    }

    /**
     * Runs after the property initializers declared above it, so mGroupList and ITEM_TYPE_CREATE
     * are already set here; inside this block groupList names the constructor parameter, not the
     * property.
     */
    init {
        mGroupList.clear()
        groupList.forEach {
            mGroupList.add(it)
        }
        // 末尾追加创建群组的输入项
        GroupDataBean().apply {
            itemType = ITEM_TYPE_CREATE
            mGroupList.add(this)
        }
    }

    /**
     * Replaces the whole list and appends a fresh input marker, so an empty argument leaves only
     * the marker; nothing here notifies the RecyclerView, so a notify call must follow for the
     * change to show.
     */
    fun addGroupList(groupList: List<GroupDataBean>) {
        mGroupList.clear()
        if (groupList.isNotEmpty()) {
            groupList.forEach {
                mGroupList.add(it)
            }
        }
        GroupDataBean().apply {
            itemType = ITEM_TYPE_CREATE
            mGroupList.add(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Falls back to the parent's context when the list-only constructor was used, so tag
        // binding finds mContext set.
        if (!::mContext.isInitialized) mContext = parent.context
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ITEM_TYPE_TAG) {
            GroupViewHolder(inflater.inflate(R.layout.user_item_select_group, parent, false))
        } else {
            CreateGroupViewHolder(inflater.inflate(R.layout.user_item_create_group, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val group = mGroupList[holder.adapterPosition]
        if (group.itemType == ITEM_TYPE_TAG) {
            val groupHolder = holder as GroupViewHolder
            groupHolder.mTvGroupName.text = group.name
            val type = group.selectType
            // A selectType of 2 marks a tag as chosen: selected skin background, white text,
            // visible delete icon and right padding cut from 12dp to 2dp; any other value,
            // including the 1 given to newly created beans, gets the normal style with the icon
            // gone.
            if (2 == type) {
                //点中带边框
                groupHolder.mLlContent.setBackgroundResource(ChangeSkinManager.getInstance().getComposeSelectBackgroundColor())
                groupHolder.mTvGroupName.setTextColor(mContext.resources.getColor(R.color.white))
                groupHolder.mIvDelete.visibility = View.VISIBLE
                groupHolder.mLlContent.setPadding(dp2px(mContext, 12f), dp2px(mContext, 2f), dp2px(mContext, 2f), dp2px(mContext, 2f))
            } else {
                groupHolder.mLlContent.setBackgroundResource(ChangeSkinManager.getInstance().getComposeNormalBackgroundColor())
                groupHolder.mTvGroupName.setTextColor(mContext.resources.getColor(R.color.colorDark))
                groupHolder.mIvDelete.visibility = View.GONE
                groupHolder.mLlContent.setPadding(dp2px(mContext, 12f), dp2px(mContext, 2f), dp2px(mContext, 12f), dp2px(mContext, 2f))
            }
        } else {
            val createHolder = holder as CreateGroupViewHolder
            // Each bind makes the field focusable and moves focus to it, so focus lands in the
            // input whenever the list is rebound.
            createHolder.mEtGroupName.isFocusable = true
            createHolder.mEtGroupName.isFocusableInTouchMode = true
            createHolder.mEtGroupName.requestFocus()
        }
    }

    override fun getItemCount(): Int {
        return mGroupList.size
    }

    /**
     * Only the marker value 1 yields the input type; every other itemType value is treated as a
     * tag.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mGroupList[position].itemType == ITEM_TYPE_CREATE) {
            ITEM_TYPE_CREATE
        } else {
            ITEM_TYPE_TAG
        }
    }

    inner class GroupViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mLlContent: FlexboxLayout
        var mTvGroupName: TextView
        var mIvDelete: ImageView

        init {
            this.mLlContent = itemView.findViewById(R.id.content)
            this.mTvGroupName = itemView.findViewById(R.id.tv_group)
            this.mIvDelete = itemView.findViewById(R.id.iv_delete)
            // Listeners are attached once per holder and read adapterPosition, the list and the
            // adapter's listener fields at click time, so a recycled holder reports the item it
            // currently shows.
            mLlContent.setOnClickListener {
                onItemClickListener?.onItemClick(itemView, adapterPosition, mGroupList[adapterPosition])
            }
            mIvDelete.setOnClickListener {
                // NO_POSITION is -1 while the item is being removed or rebound; indexing the list
                // with it would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onDeleteListener?.onItemClick(itemView, adapterPosition, mGroupList[adapterPosition])
            }
        }
    }

    inner class CreateGroupViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mLlContent: LinearLayout
        var mEtGroupName: EditText
        var mPreviousText: String = ""

        init {
            this.mLlContent = itemView.findViewById(R.id.content)
            this.mEtGroupName = itemView.findViewById(R.id.et_create_group)
            mEtGroupName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    mPreviousText = s.toString()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    val char = s.toString()
                    mPreviousText = char
                    // Empty text or a lone separator stops here without creating anything.
                    if (TextUtils.isEmpty(char) || char == " " || char == "," || char == "，" || char == ";" || char == "；") {
                        return
                    }
                    val group = s.toString().trim()
                    if (TextUtils.isEmpty(group)) {
                        return
                    }
                    // The text without its last character; when that is blank and the last
                    // character is a separator, as in " ,", nothing is created.
                    val trim = s.toString().substring(0, char.length - 1).trim()
                    if (TextUtils.isEmpty(trim)) {
                        if (char.endsWith(" ") || char.endsWith(",") || char.endsWith("，") || char.endsWith(";") || char.endsWith("；")) {
                            return
                        }
                    }

                    // 以分隔符结尾时去掉分隔符并创建群组
                    if (!TextUtils.isEmpty(char) && !TextUtils.isEmpty(group) && (char.endsWith(" ") || char.endsWith(",") || char.endsWith("，") || char.endsWith(";") || char.endsWith("；"))) {
                        // setText re-enters this watcher with the shortened text. Trace: "work,"
                        // becomes "work", the cursor moves to its end, and a bean named "work" is
                        // passed on.
                        mEtGroupName.setText(char.substring(0, char.length - 1))
                        mEtGroupName.setSelection(mEtGroupName.text.toString().length)
                        val create = GroupDataBean().apply {
                            name = char.substring(0, char.length - 1)
                        }
                        create.isNewCreateGroup = true
                        // selectType 1 and itemType 0 make the new bean render as an unselected
                        // tag if it is added to this adapter's list.
                        create.selectType = 1
                        create.itemType = 0
                        onCreateGroupClickListener?.onCreateGroup(create, mEtGroupName)
                    }
                }
            })

            // Done with non-blank text passes the untrimmed text as the name; the lambda returns
            // true for every action, so each one counts as handled.
            mEtGroupName.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val char = mEtGroupName.text.toString()
                    if (TextUtils.isEmpty(char)) {
                        return@setOnEditorActionListener true
                    }

                    if (TextUtils.isEmpty(mEtGroupName.text.toString().trim())) {
                        return@setOnEditorActionListener true
                    }

                    val create = GroupDataBean().apply {
                        name = char
                    }
                    create.isNewCreateGroup = true
                    create.selectType = 1
                    create.itemType = 0
                    onCreateGroupClickListener?.onCreateGroup(create, mEtGroupName)
                }
                true
            }

            mEtGroupName.setOnKeyListener { _, keyCode, event ->
                val char = mEtGroupName.text.toString()
                // Backspace on an already empty field asks the delete listener to remove a group;
                // returning false lets the key's default handling continue.
                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(char)) {
                    onDeleteClickListener?.onDeleteGroup()
                }
                false
            }
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates the result: at density 2.0,
     * 12dp gives 24px; at 1.5, 2dp gives 3px.
     */
    private fun dp2px(context: Context, dpVal: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.resources.displayMetrics).toInt()
    }

}
