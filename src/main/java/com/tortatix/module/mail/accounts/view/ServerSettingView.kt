/*
 * Builds the server-setting panel for adding a mail account: it inflates a layout of receive and
 * send fields plus SSL and option switches, and backs a receive-range picker with a
 * SenderSelectDialog. Callers fill the fields through refreshView or refreshEmailAndPassword, let
 * the user edit them, then read them back through the getters, typically once
 * onCompleteSettingClickListener fires from the next button. The receive range is shared state:
 * the dialog callback and setLimitDays both write currentSenderIndex and the label, and
 * getLimitDays turns that index back into a day count through recentDays.
 */
package com.tortatix.module.mail.accounts.view

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.tortatix.lib.base.config.EmailConfig
import com.tortatix.lib.base.dialog.SenderSelectDialog
import com.tortatix.lib.base.model.mail.POPAccountResult
import com.tortatix.lib.base.model.mail.PopImapConfig
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.module.mail.R
import kotlinx.android.synthetic.main.mail_server_setting_panel_layout.view.*

class ServerSettingView : FrameLayout {

    // Created once in the constructor and reused for every show and dismiss.
    private lateinit var selectDialog: SenderSelectDialog

    // Receive-range options in dialog order; each entry's position equals its first constructor
    // argument, its label is read as mail and its day count as extra, with 0 on the last option.
    private val recentDays = mutableListOf<SenderSelectDialogBean>()

    var onCompleteSettingClickListener: OnClickListener? = null

    // Index into recentDays for the current receive range; it starts at 0, the 7-day entry and the
    // only one built with true, and is changed by the dialog callback and by setLimitDays.
    var currentSenderIndex: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.mail_server_setting_panel_layout, this)
        // These labels must match the strings in setLimitDays exactly, because setLimitDays finds
        // the index by comparing label text.
        recentDays.add(SenderSelectDialogBean(0, "最近7天", true, 7))
        recentDays.add(SenderSelectDialogBean(1, "最近一个月", false, 30))
        recentDays.add(SenderSelectDialogBean(2, "最近三个月", false, 90))
        recentDays.add(SenderSelectDialogBean(3, "最近半年", false, 183))
        recentDays.add(SenderSelectDialogBean(4, "收取所有", false, 0))
        selectDialog = SenderSelectDialog(context)
        selectDialog.addData(recentDays)
        // The callback receives the tapped position; storing it, updating the dialog, then copying
        // that entry's label keeps currentSenderIndex, the dialog and tvLimitDays in step.
        selectDialog.setOnClickListener {
            currentSenderIndex = it
            selectDialog.changeState(it)
            tvLimitDays.text = recentDays[currentSenderIndex].mail
        }
        // Runs after inflation so that the synthetic view references resolve to inflated views.
        initListener()
    }

    private fun initListener() {
        //收取范围
        rl_receive_range.setOnClickListener {
            selectDialog.show()
        }
        //next按钮
        btnNext.setOnClickListener {
            // Only forwards the click; nothing is read or checked here, and with a null listener
            // the tap does nothing.
            onCompleteSettingClickListener?.onClick(it)
        }
        //密码可见切换
        ivReceiveSee.setOnClickListener {
            // Shows the password only when inputType equals exactly the password variation; any
            // other value takes the else branch and hides it, with the icon swapped to match the
            // new state.
            if (etReceivePassword.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                etReceivePassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                etReceivePassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivReceiveSee.setImageResource(R.drawable.ic_password_visible)
            } else {
                etReceivePassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                etReceivePassword.transformationMethod = PasswordTransformationMethod.getInstance()
                ivReceiveSee.setImageResource(R.drawable.ic_password_hidden)
            }
        }
        //密码可见切换
        ivSenderSee.setOnClickListener {
            // Same toggle as the receive password, applied to the send password field and its
            // icon.
            if (etSenderPassword.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                etSenderPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                etSenderPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivSenderSee.setImageResource(R.drawable.ic_password_visible)
            } else {
                etSenderPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                etSenderPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                ivSenderSee.setImageResource(R.drawable.ic_password_hidden)
            }
        }


    }

    /**
     * 设置开关的颜色
     */
    fun changeSwitchButtonColor(color:Int){
        // Passes the one color as both arguments of setColor on all four switches.
        switchReceiveSSL.setColor(color,color)
        switchSenderSSL.setColor(color,color)
        switchLeaveOnSave.setColor(color,color)
        switchFilterEmail.setColor(color,color)
    }


    // Opens the same receive-range dialog as tapping rl_receive_range.
    fun showSelectDialog(){
        selectDialog.show()
    }

    fun hideSelectDialog(){
        selectDialog.dismiss()
    }

    // Maps a day count to its label, then derives currentSenderIndex from that label. For example,
    // 30 gives the one-month label and index 1; an unlisted value such as 14 falls back to the
    // same label as 0, giving index 4.
    fun setLimitDays(days:Int){
        when(days){
            0 ->{
                tvLimitDays.text = "收取所有"
            }
            7 -> {
                tvLimitDays.text = "最近7天"
            }
            30 -> {
                tvLimitDays.text = "最近一个月"
            }
            90 -> {
                tvLimitDays.text = "最近三个月"
            }
            183 -> {
                tvLimitDays.text = "最近半年"
            }
            else ->{
                tvLimitDays.text = "收取所有"
            }
        }
        // indexOfFirst returns -1 when no label matches, so every label set above has to appear in
        // recentDays.
        currentSenderIndex = recentDays.indexOfFirst { it.mail == tvLimitDays.text.toString() }
    }



    // Copies the one address into the address, receive and send account fields, and the one
    // password into both password fields; server, port and switch fields are left alone.
    fun refreshEmailAndPassword(email: String, password: String) {
        etEmailAddress.setText(email)
        etReceiveName.setText(email)
        etReceivePassword.setText(password)
        etSenderName.setText(email)
        etSenderPassword.setText(password)
    }

    // Fills the form from a saved account or, without one, from the shared POP/IMAP config entry
    // for the domain. isManual only decides hints and whether the address and account fields are
    // editable, and null counts as false; type selects the pop3 or imap block, and any other value
    // leaves the server fields unchanged.
    fun refreshView( curDomain: String, isManual: Boolean?, type: String, account: POPAccountResult.POPAccount?) {
        if (isManual == true) {
            etEmailAddress.hint = "请输入邮箱地址"
            etReceiveName.hint = "请输入邮箱帐号"
            etSenderName.hint = "请输入邮箱帐号"
            etReceiveName.isEnabled = true
            etSenderName.isEnabled = true
            etEmailAddress.isEnabled = true
        } else {
            etReceiveName.isEnabled = false
            etEmailAddress.isEnabled = false
            etSenderName.isEnabled = false
        }
        val list = EmailConfig.getInstance().popImapConfig?.`var`
        // The domain comes from the account's server host; if that yields null or empty, as with
        // no account, curDomain is used instead.
        var domain = StringUtil.getDomainFromHost(account?.server)
        if (domain == null || domain.isEmpty()) {
            domain = curDomain
        }

        var targetBean: PopImapConfig.MailBean? = null
        // forEach does not stop at a match, so if several entries share the domain the last one
        // wins.
        list?.forEach {
            if (it.domain == domain) {
                targetBean = it
            }
        }

        etEmailAddress.setText(account?.username)
        etReceiveName.setText(account?.username)
        etSenderName.setText(account?.username)
        // Without an account, leave-on-server defaults to on.
        switchLeaveOnSave.toggleSwitch(account?.leaveOnServer ?: true)
        // Resets the range to 7 days first; only the account branch below overrides it with
        // account.limitDays.
        setLimitDays(7)
        // Filtering is on unless an account has ignoreAntispam set; having no account also means
        // on.
        if (account != null && !account.ignoreAntispam) {
            switchFilterEmail.toggleSwitch(true)
        } else if (account != null && account.ignoreAntispam) {
            switchFilterEmail.toggleSwitch(false)
        } else {
            switchFilterEmail.toggleSwitch(true)
        }

        when {
            // An account takes precedence over the config entry; its single useSSL flag drives
            // both the receive and the send switch.
            account != null -> {
                etReceiveServer.setText(account.server)
                etReceivePort.setText(account.port.toString())
                switchReceiveSSL.toggleSwitch(account.useSSL)

                etSenderServer.setText(account.smtpHost)
                etSenderPort.setText(account.smtpPort.toString())
                switchSenderSSL.toggleSwitch(account.useSSL)
                setLimitDays(account.limitDays)
            }
            targetBean != null -> {
                // Both protocol blocks also set the send side, from that block's smtpHost and
                // smtpPort; a missing useSSL falls back to on.
                when (type) {
                    "pop3" -> {
                        etReceiveServer.setText(targetBean?.pop3?.server)
                        etReceivePort.setText(targetBean?.pop3?.port.toString())
                        switchReceiveSSL.toggleSwitch(targetBean?.pop3?.useSSL ?: true)

                        etSenderServer.setText(targetBean?.pop3?.smtpHost)
                        etSenderPort.setText(targetBean?.pop3?.smtpPort.toString())
                        switchSenderSSL.toggleSwitch(targetBean?.pop3?.useSSL ?: true)
                    }
                    "imap" -> {
                        etReceiveServer.setText(targetBean?.imap?.server)
                        etReceivePort.setText(targetBean?.imap?.port.toString())
                        switchReceiveSSL.toggleSwitch(targetBean?.imap?.useSSL ?: true)

                        etSenderServer.setText(targetBean?.imap?.smtpHost)
                        etSenderPort.setText(targetBean?.imap?.smtpPort.toString())
                        switchSenderSSL.toggleSwitch(targetBean?.imap?.useSSL ?: true)
                    }
                }
            }
        }
    }

    /**
     * 获取用户填写的接收邮箱地址
     */
    val receiveEmail: String get() {
        return etReceiveName.text.toString()
    }

    /**
     * 获取用户填写的接收邮箱密码
     */
    val receivePassword: String get() {
        return etReceivePassword.text.toString()
    }

    /**
     * 获取用户填写的接收邮箱服务器
     */
    val receiveServer: String get() {
        return etReceiveServer.text.toString()
    }

    /**
     * 获取用户填写的接收邮箱端口号
     */
    val receivePort: Int get() {
        // An empty port field yields 110; otherwise the text is parsed as an integer.
        return etReceivePort.text.toString().let {
            if (TextUtils.isEmpty(it)) {
                110
            } else {
                it.toInt()
            }
        }
    }

    val isReceiveUseSSL: Boolean get() {
        return switchReceiveSSL.isOpened
    }

    /**
     * 获取用户填写的发送邮箱地址
     */
    val senderEmail: String get() {
        return etSenderName.text.toString()
    }

    /**
     * 获取用户填写的发送邮箱密码
     */
    val senderPassword: String get() {
        return etSenderPassword.text.toString()
    }

    /**
     * 获取用户填写的发送邮箱服务器
     */
    val senderServer: String get() {
        return etSenderServer.text.toString()
    }

    /**
     * 获取用户填写的发送邮箱端口号
     */
    val senderPort: Int get() {
        // An empty port field yields 25; otherwise the text is parsed as an integer.
        return etSenderPort.text.toString().let {
            if (TextUtils.isEmpty(it)) {
                25
            } else {
                it.toInt()
            }
        }
    }

    val isSenderUseSSL: Boolean get() {
        return switchSenderSSL.isOpened
    }

    /**
     * 获取收取期限
     */
    fun getLimitDays():Int{
        // Reads the index chosen in the dialog or set by setLimitDays.
        return recentDays[currentSenderIndex].extra
    }

    // Reads the leave-on-server switch that refreshView sets from the account or defaults to on.
    val isLeaveOnSave: Boolean get() {
        return switchLeaveOnSave.isOpened
    }

    // Reads the filter switch that refreshView sets from ignoreAntispam.
    val isFilterEmail: Boolean get() {
        return switchFilterEmail.isOpened
    }
}
