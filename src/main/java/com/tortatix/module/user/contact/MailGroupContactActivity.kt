/*
 * Lists a team's mail groups for one account, lets the user tick groups and posts the ticked ones
 * on the RxBus as a TeamContactEvent before closing. initData reads the uid and team_id extras,
 * initView wires the list and click handlers, and onResume reapplies skin colors and reloads the
 * groups. The checked flag on each adapter item holds the selection; after every change fillSelect
 * rebuilds selectList from those flags, and refreshConfirmLayout updates the counter, arrow icon
 * and confirm button from selectList.
 */
package com.tortatix.module.user.contact

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.TeamContactEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.team.MailGroupInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.MailGroupAdapter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class MailGroupContactActivity : BaseActivity() {

    /**
     * Mirrors the checked adapter items as DialogBean(groupName, groupAddress); only fillSelect
     * changes it, by clearing and refilling it.
     */
    private val selectList = ArrayList<DialogBean>()

    private lateinit var mailGroupAdapter: MailGroupAdapter

    private var mUid: String = ""

    private var mAccount: Account? = null

    /**
     * Stays 0 when the team_id extra is absent, and 0 is then passed to the request.
     */
    private var mTeamId = 0

    override fun onResume() {
        super.onResume()
        changeSkin()
        // Runs on every resume, so the list is fetched again each time the screen comes back;
        // getMailGroup keeps earlier ticks.
        getMailGroup(mTeamId)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_mail_group_contact
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The account is only looked up for a non-empty uid; otherwise mAccount stays null and
        // getCurrentAccount uses the default account.
        if (intent != null && intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))) {
            mUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        mTeamId = intent.getIntExtra("team_id", 0)
    }

    /**
     * Fills mAccount with the default account on first need, so later requests reuse that same
     * account.
     */
    private fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    override fun initView() {
        // Confirm starts disabled; refreshConfirmLayout enables it once at least one group is
        // checked.
        findViewById<TextView>(R.id.tv_confirm).isEnabled = false
        mailGroupAdapter = MailGroupAdapter(R.layout.user_item_mail_group_contact)
        findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(mContext)
            it.adapter = mailGroupAdapter
        }
        setListeners()
    }

    private fun setListeners() {
        mailGroupAdapter.setOnItemClickListener { _, _, position ->
            changeSelectStatus(position)
        }
        // 已选成员点击
        findViewById<LinearLayout>(R.id.ll_person_layout).setOnClickListener {
            if (selectList.isNotEmpty()) {
                showContactBottomDialog()
            }
        }
        // 完成选择
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (selectList.isNotEmpty()) {
                // Hands the current selection to RxBus subscribers, then closes the screen.
                RxBus.get().post(TeamContactEvent(selectList))
                finish()
            }
        }

    }

    private fun showContactBottomDialog() {
        ContactBottomSheetDialog(this).let { dialog ->
            dialog.setData(selectList)
            dialog.setOnConfirmListener {
                // The dialog returns the items to drop; each adapter row whose groupAddress equals
                // an item's title is unchecked, then fillSelect recounts.
                it.forEach { item ->
                    mailGroupAdapter.data.forEach { temp ->
                        if (temp.groupAddress == item.title) temp.checked = false
                    }
                }
                mailGroupAdapter.notifyDataSetChanged()
                fillSelect()
            }
            dialog.show()
        }
    }

    private fun changeSelectStatus(position: Int) {
        val data = mailGroupAdapter.data[position]
        // Toggles only the tapped row; the whole list is redrawn and the selection rebuilt from
        // every row's flag.
        data.checked = !mailGroupAdapter.data[position].checked
        mailGroupAdapter.notifyDataSetChanged()
        fillSelect()
    }

    private fun fillSelect() {
        selectList.clear()
        mailGroupAdapter.data.forEach {
            if (it.checked) {
                selectList.add(DialogBean(it.groupName, it.groupAddress))
            }
        }
        refreshConfirmLayout()
    }

    private fun refreshConfirmLayout() {
        // The count comes from selectList, so two ticked groups show 2.
        findViewById<TextView>(R.id.tv_select_person).text = "已选择：${selectList.size}人"
        if (selectList.isEmpty()) {
            findViewById<TextView>(R.id.tv_select_person).setTextColor(resources.getColor(R.color.contact_search_text))
            findViewById<ImageView>(R.id.iv_contact_unfold).visibility = View.GONE
            findViewById<TextView>(R.id.tv_confirm).isEnabled = false
        } else {
            // With a non-empty selection the label and arrow icon take the theme's main color.
            val color = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            findViewById<TextView>(R.id.tv_select_person).setTextColor(color)
            findViewById<ImageView>(R.id.iv_contact_unfold).visibility = View.VISIBLE
            ChangeSkinManager.getInstance().changeImageColor(color, findViewById<ImageView>(R.id.iv_contact_unfold))
            findViewById<TextView>(R.id.tv_confirm).isEnabled = true
        }

    }

    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        val color = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(color)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setBackTitleColor(color)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(color)

        val titleColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(titleColor)
    }

    private fun getMailGroup(teamId: Int) {
        // The subscription joins mCompositeSubscription; the request runs on the io scheduler and
        // the callbacks run on the main thread.
        mCompositeSubscription.add(
            ApiClient.createApiService(getCurrentAccount()).mailGroup(teamId)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<MailGroupInfoResult>() {
                    override fun onSuccess(result: MailGroupInfoResult?) {
                        if (result?.isOk() == true && result.`var`?.list != null) {
                            // Addresses ticked before the reload are kept and re-applied to the
                            // new rows; if A and B were ticked and the server returns A and C,
                            // only A stays checked. A result that is not ok or has no list leaves
                            // the rows as they were.
                            val checkedAddresses = mailGroupAdapter.data.filter { it.checked }.map { it.groupAddress }
                            mailGroupAdapter.data?.clear()
                            mailGroupAdapter.data?.addAll(result.`var`.list)
                            mailGroupAdapter.data.forEach { it.checked = checkedAddresses.contains(it.groupAddress) }
                            mailGroupAdapter.notifyDataSetChanged()
                            fillSelect()
                        }
                    }

                    // On failure only a toast is shown; the current rows and selection stay as
                    // they were.
                    override fun onFailure(e: CustomException?) {
                        showToast(e?.msg)
                    }
                })
        )
    }

}
