/*
 * Mail settings hub that shows the mobile signature status and the default sender email, and opens
 * the reply, sender, tag, skin, signature and folder screens by ARouter route, logging a
 * DfgaPlatform event for four of them. SettingPresenter is created in initData, and its data
 * listener fills the sender list and the shown sender email that the default-sender row works
 * with. Each onResume refetches account settings and user config, so values changed on child
 * screens show again. A ChangeSenderEmailEvent from the bus also updates the shown sender email.
 */
package com.tortatix.module.user.settings

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.event.ChangeSenderEmailEvent
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean
import com.tortatix.lib.base.model.user.UserConfigResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.user.R
import com.tortatix.module.user.settings.presenter.SettingPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform
import kotlinx.android.synthetic.main.user_activity_email_setting.*

class EmailSettingActivity : BaseActivity() {
    private lateinit var settingPresenter: SettingPresenter
    // Nothing is ever put in this map; it is passed as the parameter map of every click event.
    private val map: MutableMap<String, String> = HashMap()
    private val SENDER_SELECT_CODE = 600
    // Filled by the presenter's onSetData; until that arrives, the default-sender screen receives
    // an empty list.
    private var senderList = ArrayList<SenderSelectDialogBean>()

    override fun getLayoutId(): Int {
        return R.layout.user_activity_email_setting
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        ChangeSkinManager.getInstance().changeImageColor(ChangeSkinManager.getInstance().currentSkinThemeBlackColor, iv_left)
        // Uses settingPresenter, so initData must have run before the first resume.
        settingPresenter.getAccountSettings()
        settingPresenter.userConfig(object : OnNetResultListener<UserConfigResult> {
            override fun onSuccess(result: UserConfigResult?) {
                // A null result or var makes this comparison false and shows the else label; only
                // an enableMobileSign of exactly 0 picks the first label.
                var setFlag = result?.`var`?.enableMobileSign == 0
                if (setFlag) {
                    tv_signature_setting.text = "未设置"
                } else {
                    tv_signature_setting.text = "已设置"
                }
            }

            override fun onFailure(e: CustomException?) {
                showToast(e?.msg)
            }
        })
    }


    override fun initData(savedInstanceState: Bundle?) {
        settingPresenter = SettingPresenter(mCompositeSubscription)
        settingPresenter.setOnSetDataListener(object : SettingPresenter.OnSetDataListener {
            override fun onSetData(mData: MutableList<SenderSelectDialogBean>) {
                // Clearing before adding replaces the list instead of appending, so repeated loads
                // don't duplicate senders.
                senderList.clear()
                senderList.addAll(mData)
            }

            override fun onSetSenderHint(bean: SenderSelectDialogBean) {
                tv_sender_email.text = bean?.mail
            }

        })
    }

    override fun initView() {
        setListener()
    }

    private fun setListener() {
        iv_left.setOnClickListener {
            finish()
        }
        //回复转发
        ll_reply_forward.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_reply_click", map, 1)
            ARouter.getInstance().build("/user/replyActivity").navigation(this)
        }
        //默认发件人
        ll_default_sender.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_writer_click", map, 1)
            // Passes the same list instance the presenter listener fills, serialized under the
            // k_sender_list key.
            ARouter.getInstance().build("/user/selectSenderActivity")
                    .withSerializable("k_sender_list", senderList)
                    .navigation(this)
        }
        //标签
        ll_tag_manager_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_tag_click", map, 1)
            ARouter.getInstance().build("/mail/manageTagActivity").navigation(this)
        }
        //更换皮肤
        ll_change_skin_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_skin_click", map, 1)
            ARouter.getInstance().build("/user/changeSkinActivity").navigation()
        }
        //签名设置
        ll_signature.setOnClickListener {
            ARouter.getInstance().build("/user/signatureSettingActivity").navigation()
        }
        ll_folder_manager_layout.setOnClickListener {
            ARouter.getInstance().build("/mail/managerFolderActivity").navigation(this)
        }
    }

    @Subscribe
    fun changeSenderEmailEvent(event: ChangeSenderEmailEvent) {
        tv_sender_email.text = event.email
    }
}
