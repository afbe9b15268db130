/*
 * Hosts the same contacts pager as an embedded fragment, with pages kept in the child fragment
 * manager. initialize requests team info, and a successful reply with a team rebuilds the tabs. An
 * account-or-skin change event reruns that request, so the pager can be rebuilt several times. A
 * failed or teamless reply builds the personal-only pager only while no tabs exist; otherwise it
 * keeps the current tabs. When the fragment is shown again after being hidden, it refreshes
 * titles, indicator visibility, skin colors and the personal tab's index color.
 */
package com.tortatix.module.user.contact

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.team.TeamInfoResult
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

class ContactFragment : BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.user_fragment_contact
    }

    override fun initialize(view: View) {
        showLoading()
        getTeamInfo()
        setListeners()
        initView()
    }

    /**
     * Reapplies toolbar colors and refetches team info. A successful reply with a team then
     * rebuilds the tabs for the current account.
     */
    @Subscribe
    fun changeAccountAndSkinEvent(event: ChangeAccountAndSkinEvent?) {
        changeSkin()
        getTeamInfo()
    }

    private fun changeSkin() {
        val themeBlackColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        custom_toolbar.setTitleColor(themeBlackColor)
        custom_toolbar.setRightImageColor(themeBlackColor)

        val titleBarBackgroundColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()
        custom_toolbar.setRootDrawable(titleBarBackgroundColor)
    }

    override fun onResume() {
        super.onResume()
        changeSkin()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Makes the navigator query the count, titles and indicator again, so the indicator
            // picks up the current theme color.
            commonNavigatorAdapter.notifyDataSetChanged()
            showTeamFragment()
            changeSkin()
            changeIndexColor()
        }
    }

    private fun changeIndexColor() {
        if(fragments.size > 0 && fragments[0] is PersonalFragment)
            (fragments[0] as PersonalFragment).changeIndexColor()
    }

    companion object {
    }

    private var teamBean: TeamInfoResult.TeamBean? = null
    private fun setListeners() {
        custom_toolbar.setRightImageClickListener {
            // Only role 1 gets the popup menu. Everyone else, including anyone tapping before the
            // reply arrives, goes to the new-contact editor.
            if (teamBean != null && teamBean!!.role == 1) {
                val popupWindow = ContactPopupWindow(activity)
                popupWindow.showAtLocation(custom_toolbar, Gravity.TOP or Gravity.RIGHT, 30, DensityUtil.dip2px(activity, 80f))
            } else {
                NewContactEditActivity.go(activity, 1, null, "", "")
            }
        }

        // requireActivity throws if the fragment is not attached when the click arrives.
        ll_search_layout.setOnClickListener { requireActivity().let { ContactSearchActivity.launch(it) } }
    }

    /**
     * Holds the last team id received and starts at 0. showTeamFragment reads it.
     */
    private var teamId: Int = 0

    private fun initView() {

        custom_toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"))

    }

    private fun initTab(teamId: Int) {
        fragments.clear()
        titles.clear()

        fragments.add(PersonalFragment.newInstance())
        titles.add("个人通讯录")

        // Only teamId decides whether the team page is added. For excluded mail, showTeamFragment
        // below hides the indicator and disables swiping, while the team page stays in the
        // adapter.
        if (teamId <= 0) {
            magic_indicator.visibility = View.GONE
            view_pager.isScroll = false
        } else {
            fragments.add(TeamFragment.newInstance())
            titles.add("团队通讯录")

        }
        // Uses the child manager because the pages are nested inside this fragment.
        val adapter = ViewPagerAdapter(childFragmentManager, fragments, titles)
        view_pager.adapter = adapter
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = commonNavigatorAdapter
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, view_pager)
        // Reads the teamId field, which onSuccess sets just before calling initTab.
        showTeamFragment()
    }

    private val fragments = ArrayList<BaseFragment>()
    private val titles = ArrayList<String>()

    private val commonNavigatorAdapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val commonPagerTitleView = CustomColorTitleView(context)
            commonPagerTitleView.setNormalColor(this@ContactFragment.resources.getColor(R.color.tab_text_color))
            commonPagerTitleView.setSelectedColor(this@ContactFragment.resources.getColor(R.color.dialog_title))
            commonPagerTitleView.text = titles[index]
            commonPagerTitleView.setPadding(DensityUtil.dip2px(context, 8f),0,DensityUtil.dip2px(context, 16f),0)
            commonPagerTitleView.setOnClickListener {
                this@ContactFragment.view_pager.currentItem = index
            }
            return commonPagerTitleView

        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.lineWidth = DensityUtil.dip2px(activity, 24f).toFloat()
            indicator.roundRadius = DensityUtil.dip2px(activity, 1.5f).toFloat()
            indicator.setColors(ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor())
            indicator.mode = LinePagerIndicator.MODE_EXACTLY

            return indicator
        }
    }

    private fun showTeamFragment() {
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
        mCompositeSubscription.add(ApiClient.getApiService().teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(object : ResultCallback<TeamInfoResult>() {


                    override fun onFailure(e: CustomException?) {
                        hideLoading()
                        showToast(e?.msg)
                        // Builds the personal-only pager on the first load only. On later
                        // failures, the existing tabs stay.
                        if (fragments.isEmpty()) initTab(0)
                    }

                    override fun onSuccess(t: TeamInfoResult?) {
                        hideLoading()
                        // A failed or empty result leaves any existing tabs in place and shows no
                        // message; with no tabs yet, only the personal tab is built.
                        if (t != null && t.isOk) {
                            teamBean = t.`var`
                            if (teamBean != null) {
                                teamId = teamBean!!.teamId
                                // Each successful reply with a team rebuilds both lists and the
                                // adapter.
                                initTab(teamBean!!.teamId)
                            }
                        }
                        // For example, if the first reply carries team 7, two tabs exist and this
                        // is skipped. If the first reply is not ok, only the personal tab is
                        // built.
                        if (fragments.isEmpty()) initTab(0)
                    }
                }))
    }


    /**
     * Tab clicks from the host get no reaction here.
     */
    override fun onTabClick(fragment: BaseFragment?, tab: Int) {

    }

}
