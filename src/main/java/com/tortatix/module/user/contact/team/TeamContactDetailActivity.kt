/*
 * Shows one team member taken from the launching intent, with dialing and mail composing. initData
 * reads the member and the account id from the extras, and initView binds them or finishes when no
 * member arrived. launch puts only the member, so a mail started from a card opened that way is
 * sent with a null account id.
 */
package com.tortatix.module.user.contact.team

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.model.user.TeamAddressResult
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.user.R

/**
 * Card of one team member (/user/teamDetailActivity): name, email, department and phone, with
 * write-mail and call. Opened from the team lists and from mail headers with the member under
 * "contact" and, optionally, the account under "uid".
 */
class TeamContactDetailActivity : BaseActivity() {

    private var contact: TeamAddressResult.UserBean? = null
    private var mUid: String? = null

    companion object {
        const val KEY_CONTACT = "contact"
        const val KEY_UID = "uid"

        /**
         * A null context starts nothing. A null bean still starts the card, which then finishes
         * during initView.
         */
        @JvmStatic
        fun launch(context: Context?, userBean: TeamAddressResult.UserBean?) {
            val intent = Intent(context, TeamContactDetailActivity::class.java)
            intent.putExtra(KEY_CONTACT, userBean)
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.user_activity_team_contact_detail

    override fun initData(savedInstanceState: Bundle?) {
        // The nullable cast turns a missing extra into null instead of throwing. An extra of
        // another type would still throw ClassCastException.
        contact = intent.getSerializableExtra(KEY_CONTACT) as TeamAddressResult.UserBean?
        mUid = intent.getStringExtra(KEY_UID)
    }

    override fun initView() {
        // finish() returns Unit, so with no member the early return skips all binding, and no
        // listener is attached.
        val bean = contact ?: return finish()
        findViewById<TextView>(R.id.tv_name).text = bean.userName
        findViewById<TextView>(R.id.tv_mail).text = bean.userEmail
        findViewById<TextView>(R.id.tv_department).text = bean.departmentName
        // TextUtils.isEmpty hides the department row for both a null and an empty name.
        findViewById<View>(R.id.ll_department_root).visibility =
            if (TextUtils.isEmpty(bean.departmentName)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_phone).text = bean.mobile
        // Because the phone row is hidden when there is no number, its tap below is only reachable
        // with a number in place.
        findViewById<View>(R.id.ll_phone_root).visibility =
            if (TextUtils.isEmpty(bean.mobile)) View.GONE else View.VISIBLE
        AvatarViewHelper.with(mContext)
            .level(4)
            .nameAndEmail(bean.userName, bean.userEmail)
            .networkIconFromEmail(bean.userEmail)
            .defaultIcon(R.drawable.ic_default_avatar)
            .into(findViewById<AvatarView>(R.id.avatar_layout))

        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.ll_phone_root).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.mobile)))
        }
        findViewById<View>(R.id.tv_write_mail).setOnClickListener {
            // Hands the member's email to the compose screen as msg_email and the account id as
            // k_uid. The account id may be null. The screen slides up from the bottom.
            ARouter.getInstance().build("/mail/composeMessageActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withString("msg_email", bean.userEmail)
                .withString("k_uid", mUid)
                .navigation(this)
        }
    }
}
