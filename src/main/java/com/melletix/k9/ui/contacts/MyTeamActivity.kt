/*
 * Shows either the user's team details or a prompt to create a team, depending on what the
 * team-info request returns. The request runs on every onResume, so returning from
 * CreateTeamActivity or any other screen reloads the data. A successful response is stored in
 * teamBean. switchView then picks which of the two layouts to show, and refreshView fills the team
 * fields and the authentication label. When the team has a positive id, a second request fetches
 * more team data and passes it to refreshViewV2. Tapping the administrator name looks the
 * administrator's email up in the contact store and opens the first matching contact.
 */
package com.melletix.k9.ui.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.mail.store.http.TeamInfoResult
import com.melletix.k9.mail.store.http.TeamV2Result
import com.melletix.k9.ui.R
import com.melletix.k9.ui.base.ContactStore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 我的团队
 */
class MyTeamActivity : K9Activity() {

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, MyTeamActivity::class.java)

            context?.startActivity(intent)
        }
    }

    /**
     * This is the state shared by the click listener, switchView and refreshView. It is null until
     * the first ok response arrives. An ok response with a null payload resets it to null. A
     * response that is not ok leaves the previous value in place.
     */
    private var teamBean: TeamInfoResult.TeamBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)

        setListeners()
    }

    override fun onResume() {
        super.onResume()

        // The data is loaded here rather than in onCreate, so every return to the foreground
        // fetches fresh data.
        getTeamInfo()
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_create).setOnClickListener {
            // 创建团队
            CreateTeamActivity.launch(this)
        }
        // If no contact matches, the tap does nothing. If several match, only the first is opened.
        // Before any team is loaded, the lookup is made with a null email.
        findViewById<TextView>(R.id.tv_admin_name).setOnClickListener {
            // 通讯录中查找
            val teams = ContactStore.searchTeamContact(teamBean?.priAdminEmail)
            if (teams.isNotEmpty()) {
                TeamContactDetailActivity.launch(this, teams[0])
            }
        }
    }

    /**
     * A null or empty value gives "-". Otherwise each "\r\n" pair is removed, for example
     * "IT\r\nServices" becomes "ITServices". A lone "\n" is kept.
     */
    private fun getIndustryName(industryName: String?) : String? {
        if (TextUtils.isEmpty(industryName)) {
            return "-"
        } else {
            return industryName?.replace("\r\n", "")
        }
    }

    private fun refreshView() {
        if (null == teamBean) return
        findViewById<TextView>(R.id.tv_team_name).text = teamBean?.teamName
        findViewById<TextView>(R.id.tv_admin_name).text = teamBean?.priAdminName?.toString()
        if (TextUtils.isEmpty(teamBean?.priAdminName)) {
            // With no administrator name, the part of the email before the first "@" is shown. A
            // null email shows an empty string.
            findViewById<TextView>(R.id.tv_admin_name).text = teamBean?.priAdminEmail?.split("@")?.get(0) ?: ""
        }
        // A count of 0 shows "-". A count of 5 shows "5" followed by the person suffix.
        findViewById<TextView>(R.id.tv_person).text = if (teamBean?.totalUserCount == 0) "-" else "${teamBean?.totalUserCount}人"
        findViewById<TextView>(R.id.tv_name).text = teamBean?.name
        findViewById<TextView>(R.id.tv_depart).text = if (TextUtils.isEmpty(teamBean?.departmentName)) "-" else teamBean?.departmentName
        findViewById<TextView>(R.id.tv_industry).text = getIndustryName(teamBean?.industryName)


        // teamBean is a mutable property, so the null check at the top of this method does not
        // smart-cast it, and !! depends on that check. Role -1 and role 0 with status 1 give the
        // same pending label, hide the icon and hide the tip. Combinations that match no branch
        // leave the label as it was.
        if (teamBean!!.role == -1) {
            findViewById<TextView>(R.id.tv_team_auth).text = "申请审核中，请联系管理员处理"
            findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_is_verify))
            findViewById<ImageView>(R.id.iv_auth_icon).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_verify)
            findViewById<TextView>(R.id.tv_team_tip).visibility = View.GONE

        }
        else if (teamBean!!.role == 0 && teamBean!!.status == 1) {
            findViewById<TextView>(R.id.tv_team_auth).text = "申请审核中，请联系管理员处理"
            findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_is_verify))
            findViewById<ImageView>(R.id.iv_auth_icon).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_verify)
            findViewById<TextView>(R.id.tv_team_tip).visibility = View.GONE

        }
        else if (teamBean!!.role == 0 && teamBean!!.status == 2) {
            findViewById<TextView>(R.id.tv_team_auth).text = "已认证"
            findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_is_pass))
            findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_verified)
            findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_pass)
        }
        else if (teamBean!!.role == 1) {
            // This branch sets the icon visible again because the pending branches may have hidden
            // it. An authStatus outside 1 to 4 changes nothing except the icon visibility.
            findViewById<ImageView>(R.id.iv_auth_icon).visibility = View.VISIBLE
            when(teamBean!!.authStatus) {
                1 -> {
                    // 未认证
                    findViewById<TextView>(R.id.tv_team_auth).text = "未认证"
                    findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_no_auth))
                    findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_not_auth)
                    findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_no)
                }
                2 -> {
                    // 已认证
                    findViewById<TextView>(R.id.tv_team_auth).text = "已认证"
                    findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_is_pass))
                    findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_verified)
                    findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_pass)
                }
                3 -> {
                    // 审核中
                    findViewById<TextView>(R.id.tv_team_auth).text = "审核中"
                    findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_is_verify))
                    findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_is_verify)
                    findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_verify)
                }
                4 -> {
                    // 认证失败
                    findViewById<TextView>(R.id.tv_team_auth).text = "认证失败"
                    findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_no_auth))
                    findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_not_auth)
                    findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_no)
                }
            }
        }
    }

    private fun switchView() {
        // A null team or a status of 0 shows the create layout. Any other status shows the team
        // layout.
        if (teamBean != null && teamBean!!.status != 0) {
            findViewById<LinearLayout>(R.id.my_team_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.create_layout).visibility = View.GONE

        } else {
            findViewById<LinearLayout>(R.id.my_team_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.create_layout).visibility = View.VISIBLE
        }
    }

    private fun getTeamInfo() {
        showProgress()
        disposables.add(ApiClient.getApiService().teaminfo(
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                hideProgress()
                if (it.isOk) {
                     // teamBean must be set before switchView and refreshView, which both read it.
                     // A null var leaves the create layout and no team details.
                     teamBean = it.`var`

                    switchView()

                    refreshView()

                    // The follow-up request is skipped when the payload is null or the id is 0 or
                    // negative. The same id string is passed for both request parameters.
                    if (null != it.`var` && it.`var`.teamId > 0) {
                        getTeamV2(it.`var`.teamId.toString())
                    }
                }
            }, {
                hideProgress()
                Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
            })
        )
    }

    private fun refreshViewV2(teamV2Bean: TeamV2Result.TeamV2Bean) {
    }


    private fun getTeamV2(id: String?) {
        // The first request has already hidden the progress indicator, so it is shown again for
        // this second request.
        showProgress()
        disposables.add(ApiClient.getApiService().teamV2(id, id
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The payload is handed over before the progress indicator is hidden.
                refreshViewV2(it.`var`)

                hideProgress()
            }, {
                hideProgress()
                Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
            })
        )
    }
}
