/*
 * Shows a contacts screen as a pager with a personal tab and, when the account has a team, a team
 * tab. On start it shows a loading view and requests team info. The reply, whether success or
 * failure, calls initTab once. initTab fills the shared fragments and titles lists, sets the pager
 * adapter and binds the indicator, whose adapter reads titles. The same reply sets teamBean and
 * teamId, which the toolbar's right button and showTeamFragment read later. An intent extra
 * decides whether the team tab is preselected.
 */
package com.tortatix.module.user.contact

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.lib.base.widget.CustomColorTitleView
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.ViewPagerAdapter
import com.tortatix.module.user.contact.team.TeamFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_fragment_contact.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ContactActivity : BaseActivity() {

    companion object {
        /**
         * Exposes the private extra key so callers can put it in the launching intent.
         */
        fun getK_DEFAULT_TEAM_CONTACT() = K_DEFAULT_TEAM_CONTACT
        private const val K_DEFAULT_TEAM_CONTACT = "default_team_contact"
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_contact
    }

    /**
     * Stays false unless the launching intent carries the extra. initTab reads it only when a
     * second tab exists.
     */
    private var mDefaultShowTeamContact = false
    override fun onResume() {
        super.onResume()
        changeSkin()
        // Before the team reply arrives, fragments is empty, so this call does nothing on the
        // first resume.
        changeIndexColor()
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent != null && intent.hasExtra(K_DEFAULT_TEAM_CONTACT)) {
            // The default of true applies only when the extra is present but is not a boolean. An
            // explicit false keeps the personal tab selected.
            mDefaultShowTeamContact = intent.getBooleanExtra(K_DEFAULT_TEAM_CONTACT, true)
        }

    }

    /**
     * Tabs are not built here. They are built once team info answers, with only the personal tab
     * when it names no team or fails.
     */
    override fun initView() {
        showLoading()
        getTeamInfo()
        setListeners()
        initViews()
    }

    private fun initViews() {
        custom_toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"))
    }

    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        val themeBlackColor: Int = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        custom_toolbar.setTitleColor(themeBlackColor)
        custom_toolbar.setRightImageColor(themeBlackColor)
        custom_toolbar.setLeftImageColor(themeBlackColor)

        val titleBarBackgroundColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()
        custom_toolbar.setRootDrawable(titleBarBackgroundColor)
    }

    private fun changeIndexColor() {
        // fragments is empty until initTab runs. After that, index 0 always holds the
        // PersonalFragment.
        if (fragments.size > 0 && fragments[0] is PersonalFragment)
            (fragments[0] as PersonalFragment).changeIndexColor()
    }

    /**
     * Null until a successful reply carries a team. The right toolbar button reads it.
     */
    private var teamBean: TeamInfoResult.TeamBean? = null

    private fun setListeners() {
        custom_toolbar.setRightImageClickListener {
            // Only role 1 gets the popup, anchored 30 px from the right and 80 dp from the top.
            // Every other case, including taps before team info arrives, opens the new-contact
            // editor directly.
            if (teamBean != null && teamBean!!.role == 1) {
                val popupWindow = ContactPopupWindow(this)
                popupWindow.showAtLocation(custom_toolbar, Gravity.TOP or Gravity.RIGHT, 30, DensityUtil.dip2px(this, 80f))
            } else {
                NewContactEditActivity.go(this, 1, null, "", "")
            }
        }

        ll_search_layout.setOnClickListener { ContactSearchActivity.launch(this) }
    }

    /**
     * Stays 0 unless the reply carries a team. Zero or below means no team tab.
     */
    private var teamId: Int = 0

    private fun initTab(teamId: Int) {
        // Clearing first means a repeated build never duplicates tabs.
        fragments.clear()
        titles.clear()

        fragments.add(PersonalFragment.newInstance())
        titles.add("个人通讯录")

        // With no team, or for the excluded mail domain, only the personal tab exists, so the
        // indicator is hidden and swiping is disabled.
        if (teamId <= 0 || MailUtil.is111Email(AccountStore.getDefaultAccount().userInfo.email)) {
            magic_indicator.visibility = View.GONE
            view_pager.isScroll = false
        } else {
            fragments.add(TeamFragment.newInstance())
            titles.add("团队通讯录")
        }
        // A new adapter is created for each build, over the same list instances.
        val adapter = ViewPagerAdapter(supportFragmentManager, fragments, titles)
        view_pager.adapter = adapter
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = false
        // The navigator adapter takes its count and labels from titles, so titles must be complete
        // before this line.
        commonNavigator.adapter = commonNavigatorAdapter
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, view_pager)
        // Visibility comes from the teamId field, not the parameter. Both agree here, because
        // initTab(0) runs only while teamId is still 0. For example, teamId 5 with a non-excluded
        // email gives a visible indicator with swiping on.
        showTeamFragment()
        // Index 1 exists only when the team tab was added. For a personal-only pager the extra is
        // ignored.
        if (fragments.size > 1 && mDefaultShowTeamContact) {
            view_pager.currentItem = 1
        }else{
            view_pager.currentItem = 0
        }
    }

    /**
     * These lists run in parallel: titles[i] labels fragments[i]. initTab rebuilds both.
     */
    private val fragments = ArrayList<BaseFragment>()
    private val titles = ArrayList<String>()

    private val commonNavigatorAdapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val commonPagerTitleView = CustomColorTitleView(context)
            commonPagerTitleView.setNormalColor(this@ContactActivity.resources.getColor(R.color.tab_text_color))
            commonPagerTitleView.setSelectedColor(this@ContactActivity.resources.getColor(R.color.dialog_title))
            commonPagerTitleView.text = titles[index]
            // Uses 8 dp of padding on the left and 16 dp on the right, so titles sit toward the
            // start.
            commonPagerTitleView.setPadding(DensityUtil.dip2px(context, 8f), 0, DensityUtil.dip2px(context, 16f), 0)
            // Tapping a title moves the pager to that page. The indicator follows through the
            // binding.
            commonPagerTitleView.setOnClickListener {
                this@ContactActivity.view_pager.currentItem = index
            }
            return commonPagerTitleView

        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.lineWidth = DensityUtil.dip2px(this@ContactActivity, 24f).toFloat()
            indicator.roundRadius = DensityUtil.dip2px(this@ContactActivity, 1.5f).toFloat()
            // The color is read when the indicator is built, so a later skin change shows only
            // after a rebuild.
            indicator.setColors(ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor())
            // MODE_EXACTLY draws the line at lineWidth (24 dp) whatever the title width.
            indicator.mode = LinePagerIndicator.MODE_EXACTLY

            return indicator
        }
    }

    private fun showTeamFragment() {
        // The excluded-mail check comes first, so it hides the indicator even when teamId is
        // positive.
        if (MailUtil.is111Email(AccountStore.getDefaultAccount().userInfo.email)) {
            //111邮箱不显示团队通讯录
            magic_indicator.visibility = View.GONE
            view_pager.isScroll = false
        } else if (teamId > 0) {
            magic_indicator.visibility = View.VISIBLE
            view_pager.isScroll = true
        } else {
            magic_indicator.visibility = View.GONE
            view_pager.isScroll = false
        }

    }

    private fun getTeamInfo() {
        // The request runs on the io thread and the callbacks run on the main thread, because they
        // touch views.
        mCompositeSubscription.add(ApiClient.getApiService().teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(object : ResultCallback<TeamInfoResult>() {


                    override fun onFailure(e: CustomException?) {
                        hideLoading()
                        showToast(e?.msg)
                        // Failure still builds the personal-only pager, so the screen is never
                        // left without tabs.
                        initTab(0)
                    }

                    override fun onSuccess(t: TeamInfoResult?) {
                        hideLoading()
                        // A non-ok result or a null team hides the loading view without showing a
                        // toast, and only the personal tab is built.
                        if (t != null && t.isOk) {
                            teamBean = t.`var`
                            if (teamBean != null) {
                                teamId = teamBean!!.teamId
                            }
                        }
                        initTab(teamId)
                    }
                }))
    }


}
