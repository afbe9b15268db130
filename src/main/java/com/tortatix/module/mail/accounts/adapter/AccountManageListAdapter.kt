/*
 * Builds and shows one scrolling account list that mixes group labels, signed-in accounts, an add
 * button, POP accounts and a delete button. initAccount flattens all of these into accountList and
 * tags each row with a viewType. getItemViewType reads that tag, onCreateViewHolder picks the
 * layout and holder class from it, and onBindViewHolder fills each holder by its class. Signed-in
 * account rows carry only a uid, so binding looks the full account up in AccountStore each time,
 * and each holder's click passes its current row to one of five nullable listener properties.
 */
package com.tortatix.module.mail.accounts.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.config.EmailConfig
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.POPAccountResult
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.mail.R

/**
 * 账号管理页面适配器
 */

class AccountManageListAdapter(list: MutableList<POPAccountResult.POPAccount>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row tags are stored in POPAccount.viewType and returned from getItemViewType, and
     * onCreateViewHolder switches on these same values, so a new row kind needs a constant, a
     * branch there and a holder class.
     */
    companion object {
        /**
         * 分组 Label 样式
         */
        private const val viewTypeLabel = 0

        /**
         * 万美邮箱账号样式
         */
        private const val viewTypeTortaTixAccount = 1

        /**
         * 添加万美邮箱按钮样式
         */
        private const val viewTypeAddTortaTixAccountButton = 2

        /**
         * Pop邮箱账号样式
         */
        private const val viewTypePopAccount = 3

        /**
         * 添加Pop邮箱按钮样式
         */
        private const val viewTypeAddPopAccountButton = 4

        /**
         * 退出账号按钮样式
         */
        private const val viewTypeLogoutAccount = 5
    }

    /**
     * 账号集合
     */
    private var accountList = mutableListOf<POPAccountResult.POPAccount>()

    /**
     * 完美邮箱姓名
     */
    private val name: String? = WMKV.getString("kv_user_name")

    /**
     * 完美邮箱邮箱号
     */
    private val email: String? = WMKV.getString("kv_user_email")

    /**
     * The list is built once in the constructor, so the adapter already has rows before any call
     * to setAccountList.
     */
    init {
        initAccount(list)
    }

    /**
     * 设置账号内容
     */
    fun setAccountList(list: MutableList<POPAccountResult.POPAccount>?) {
        // Rebuilds accountList in place, but this method sends no notify call, so the RecyclerView
        // only shows the new rows after the adapter is notified of the change.
        initAccount(list)
    }

    /**
     * 数据初始化
     */
    private fun initAccount(list: MutableList<POPAccountResult.POPAccount>?) {
        // Clearing first makes every rebuild start empty, so repeated calls never duplicate rows.
        accountList.clear()
        // Example of the order this builds with 2 signed-in accounts and 3 POP accounts: label,
        // account, account, add button, label, POP, POP, POP, delete button, 9 rows in all. With a
        // null or empty list, the second label and the POP rows are left out, giving label,
        // accounts, add button, delete button.
        var account = POPAccountResult.POPAccount()
        account.viewType = viewTypeLabel
        account.name = "完美邮箱"
        accountList.add(account)

        // A null or empty result from AccountStore adds no account rows, but the first label and
        // the add button are still added.
        val onlineAccountList = AccountStore.getOnlineAccountList()
        if (onlineAccountList?.isNotEmpty() == true) {
            for (item in onlineAccountList) {
                account = POPAccountResult.POPAccount()
                account.viewType = viewTypeTortaTixAccount
                // Only the uid is copied into the row, and name, email and default flag are read
                // from AccountStore at bind time.
                account.uid = item.userInfo?.uid
                accountList.add(account)
            }
        }

        account = POPAccountResult.POPAccount()
        account.viewType = viewTypeAddTortaTixAccountButton
        account.name = "添加邮箱"
        accountList.add(account)

        // The second group label appears only when at least one POP account is passed.
        if (list?.isNotEmpty() == true) {
            account = POPAccountResult.POPAccount()
            account.viewType = viewTypeLabel
            account.name = "其他邮箱"
            accountList.add(account)
        }

        // 最多展示前 5 个 Pop 邮箱
        list?.forEachIndexed { index, item ->
            if (index <= 4) {
                // The viewType is written onto the caller's own item objects, which are added as
                // rows directly. Example: with 7 items, indices 0 to 4 become rows, while 5 and 6
                // are skipped and their viewType is left untouched.
                item.viewType = viewTypePopAccount
                accountList.add(item)
            }
        }

        // The delete row is always last, whatever the inputs.
        account = POPAccountResult.POPAccount()
        account.viewType = viewTypeLogoutAccount
        account.name = "删除当前邮箱"
        accountList.add(account)
    }

    override fun getItemCount(): Int {
        return accountList.size
    }

    /**
     * RecyclerView groups holders for reuse by this tag, so a holder created for one tag is only
     * bound to rows with the same tag.
     */
    override fun getItemViewType(position: Int): Int {
        return accountList[position].viewType
    }

    /**
     * This is taken from the parent in onCreateViewHolder. Binding always follows the creation of
     * at least one holder, so it is set before onBindViewHolder passes it to AvatarViewHelper.
     */
    private lateinit var mContext: Context

    /**
     * Two tags share the add-button layout, and the holder class chosen here decides which
     * listener their clicks reach.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        return when (viewType) {
            viewTypeLabel -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_list_label, parent, false)
                LabelVH(view)
            }
            viewTypeTortaTixAccount -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mail_tortatix_account_list_item_layout, parent, false)
                TortatixAccountVH(view)
            }
            viewTypeAddTortaTixAccountButton -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_manager_add_vh_layout, parent, false)
                AddTortatixAccountButton(view)
            }
            viewTypePopAccount -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_manager_account_vh_layout, parent, false)
                PopAccountVH(view)
            }
            viewTypeAddPopAccountButton -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_manager_add_vh_layout, parent, false)
                AddPopAccountButton(view)
            }
            viewTypeLogoutAccount -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_logout_list_item_layout, parent, false)
                LogoutAccountVH(view)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_manager_add_vh_layout, parent, false)
                PopAccountVH(view)
            }
        }
    }

    /**
     * The branch is chosen by holder class, not by viewType. accountList[position] is the row
     * object from initAccount, which for labels and buttons carries only a name.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val account = accountList[position]
        when (holder) {
        //分组Label
            is LabelVH -> {
                holder.tvLabelName.text = account.name
            }

        //完美邮箱账号
            is TortatixAccountVH -> {
                // The lookup can return null, for example if the uid is no longer in AccountStore.
                // The email text is then set to null and the check mark is hidden.
                val acc= AccountStore.getAccountByUid(account.uid)
                AvatarViewHelper.with(mContext)
                        .level(1)
                        .removeCacheWithKey(true)
                        .nameAndEmail(acc?.userInfo?.fullName, acc?.userInfo?.email)
                        .networkIconFromUid(acc?.userInfo?.uid)
                        .defaultIcon(R.drawable.ic_default_avatar)
                        .into(holder.avatarView)
                holder.tvEmail.text = acc?.userInfo?.email
                // The check mark is tinted with the current skin color on every bind, so a theme
                // change shows once rows are rebound.
                val skinColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
                ChangeSkinManager.getInstance().changeImageColor(skinColor, holder.ivGou)
                // Both visibilities are set because holders are recycled and may still show a
                // previous row's state. INVISIBLE keeps the space of the mark, so the row layout
                // stays the same whether or not it shows.
                if(acc?.isDefaultAccount()==true){
                    holder.ivGou.visibility=View.VISIBLE
                }else{
                    holder.ivGou.visibility = View.INVISIBLE
                }
            }

        //添加独立万美账号按钮
            is AddTortatixAccountButton -> {
                holder.tvName.text = account.name
            }

        //Pop邮箱账号
            is PopAccountVH -> {
                // The icon URL is looked up from the email address held in username, and the
                // configured default is used when the lookup is null or empty.
                var url = EmailConfig.getInstance().getIconUrlByEmail(account.username)
                if (url.isNullOrEmpty()) {
                    url = EmailConfig.getInstance().defaultIconUrl
                }

                AvatarViewHelper.with(mContext)
                        .level(1)
                        .networkIcon(url)
                        .defaultIcon(R.drawable.ic_default_avatar)
                        .into(holder.avatarView)
                holder.tvEmail.text = account.username
            }

        //添加Pop邮箱账号
            is AddPopAccountButton -> {
                holder.tvName.text = account.name
            }

        //删除当前邮箱
            is LogoutAccountVH -> {
                holder.tvName.text = account.name
            }

        }
    }

    /**
     * 分组Label样式
     */
    inner class LabelVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLabelName: TextView = itemView.findViewById(R.id.tvLabelName)
    }

    /**
     * 完美邮箱账号样式
     */
    inner class TortatixAccountVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatarView: AvatarView = itemView.findViewById(R.id.avatarView)
        var tvEmail: TextView = itemView.findViewById(R.id.tvEmail)
        var ivGou: ImageView = itemView.findViewById(R.id.ivGou)

        init {
            itemView.setOnClickListener {
                // -1 is RecyclerView.NO_POSITION, which a holder reports while its row is being
                // removed or has not been laid out. Ignoring the click then keeps accountList from
                // being indexed with it.
                if (adapterPosition == -1) {
                    return@setOnClickListener
                }
                // The safe call makes the click do nothing when no listener is set. Otherwise the
                // listener receives the clicked view, the position and the row object from
                // accountList.
                this@AccountManageListAdapter.onTortatixAccountListener
                        ?.onItemClick(itemView, adapterPosition, accountList[adapterPosition])
            }
        }
    }

    /**
     * 添加完美邮箱账号样式
     */
    inner class AddTortatixAccountButton(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tvName)

        init {
            itemView.setOnClickListener {
                if (adapterPosition == -1) {
                    return@setOnClickListener
                }
                // For this button the row object is the one built in initAccount, which carries
                // only its viewType and label name, not account data.
                this@AccountManageListAdapter.onAddTortaTixAccountListener
                        ?.onItemClick(itemView, adapterPosition, accountList[adapterPosition])
            }
        }
    }

    /**
     * Pop邮箱账号样式
     */
    inner class PopAccountVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatarView: AvatarView = itemView.findViewById(R.id.avatar)
        var tvEmail: TextView = itemView.findViewById(R.id.tvEmail)
        var viewLine: View = itemView.findViewById(R.id.view_line)

        init {
            itemView.setOnClickListener {
                if (adapterPosition == -1) {
                    return@setOnClickListener
                }
                this@AccountManageListAdapter.onPopAccountItemClickListener
                        ?.onItemClick(itemView, adapterPosition, accountList[adapterPosition])
            }
        }
    }

    /**
     * 添加Pop邮箱样式
     */
    inner class AddPopAccountButton(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tvName)

        init {
            itemView.setOnClickListener {
                // Besides NO_POSITION, this handler also rejects positions at or past the end of
                // accountList, so a click arriving after the list shrank cannot index out of
                // range.
                if (accountList.isEmpty() || adapterPosition == -1 || adapterPosition >= accountList.size) {
                    return@setOnClickListener
                }

                this@AccountManageListAdapter.onAddPopAccountClickListener
                        ?.onItemClick(itemView, adapterPosition, accountList[adapterPosition])
            }
        }
    }

    /**
     * 删除当前邮箱
     */
    inner class LogoutAccountVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var rlLogoutContainer: RelativeLayout = itemView.findViewById(R.id.rlLogoutContainer)

        init {
            // The listener is set on the container, not on the whole itemView, so only taps inside
            // rlLogoutContainer reach onLogoutClickListener, and the view passed back is the
            // container.
            rlLogoutContainer.setOnClickListener {
                if (adapterPosition == -1) {
                    return@setOnClickListener
                }
                this@AccountManageListAdapter.onLogoutClickListener
                        ?.onItemClick(rlLogoutContainer, adapterPosition, accountList[adapterPosition])
            }
        }
    }

    /**
     * 退出账号点击事件监听
     */
    var onLogoutClickListener: OnItemClickListener<POPAccountResult.POPAccount>? = null

    /**
     * 完美邮箱账号点击监听
     */
    var onTortatixAccountListener: OnItemClickListener<POPAccountResult.POPAccount>? = null

    /**
     * 添加独立万美账号
     */
    var onAddTortaTixAccountListener: OnItemClickListener<POPAccountResult.POPAccount>? = null

    /**
     * 添加pop账号
     */
    var onAddPopAccountClickListener: OnItemClickListener<POPAccountResult.POPAccount>? = null

    /**
     * pop账号列表点击监听
     * */
    var onPopAccountItemClickListener: OnItemClickListener<POPAccountResult.POPAccount>? = null

}
