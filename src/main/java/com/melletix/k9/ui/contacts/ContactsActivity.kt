/*
 * Contacts home screen that shows one or two tabs depending on a team lookup. onCreate shows a
 * progress indicator and asks the server for team info; the callback calls initTab with the
 * returned teamId, or with 0 on a non-ok result or an error. initTab fills the parallel fragments
 * and titles lists, then attaches the pager adapter and the indicator navigator, both of which
 * read those lists for their counts and items. The teamId field also decides whether the toolbar's
 * right image opens a popup or goes straight to creating a contact. The search bar opens
 * ContactSearchActivity.
 */
package com.melletix.k9.ui.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.melletix.k9.Account
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.mail.store.http.TeamInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.groupcontacts.TeamFragment
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.widget.ContactPopupWindow
import com.melletix.k9.ui.widget.CustomToolbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_contact_tab.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ContactsActivity : K9Activity() {

    /**
     * Stays 0 until an ok team result arrives. Any value above 0 adds the team tab and switches
     * the toolbar action to the popup.
     */
    private var teamId = 0
    /**
     * Kept index-aligned with titles, so pager position i shows fragments[i] under the title
     * titles[i].
     */
    private var fragments = arrayListOf<Fragment>()
    var titles = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_contact_tab)
        initialize()
    }

    private fun initialize(){
        getTeamInfo()
        setListeners()
    }

    companion object {
        @JvmStatic
        fun go(context: Context, account: Account) {
            val intent = Intent(context, ContactsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Example: teamId 0 gives one tab holding ContactsFragment; teamId 7 gives two tabs, with
     * ContactsFragment first and TeamFragment second. Each call appends to the lists instead of
     * replacing them, so it is run once per team result.
     */
    private fun initTab(teamId : Int){
        fragments.add(ContactsFragment.newInstance())
        titles.add("个人通讯录")
        if (teamId > 0){
            fragments.add(TeamFragment.newInstance())
            titles.add("团队通讯录")
        }
        // The adapters are attached only after both lists are filled, so their getCount sees the
        // final tab count.
        view_pager.adapter = viewPagerAdapter
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = commonNavigatorAdapter
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, view_pager)
    }

    /**
     * Reads titles when the navigator builds its views, so its count and labels follow whatever
     * initTab added before attaching it.
     */
    private val commonNavigatorAdapter: CommonNavigatorAdapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val simplePagerTitleView = ColorTransitionPagerTitleView(context)
            simplePagerTitleView.normalColor = resources.getColor(R.color.tab_text_color)
            simplePagerTitleView.selectedColor = resources.getColor(R.color.dialog_title)
            simplePagerTitleView.text = titles[index]
            // Tapping a title moves the pager to that index.
            simplePagerTitleView.setOnClickListener { view_pager.currentItem = index }
            return simplePagerTitleView
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            val indicator = LinePagerIndicator(context)
            // The indicator line is 24 dp wide with a 1.5 dp corner radius, both converted to
            // pixels by DensityUtil. MODE_EXACTLY keeps that fixed width instead of matching the
            // title's width.
            indicator.lineWidth = DensityUtil.dip2px(applicationContext,24f).toFloat()
            indicator.roundRadius = DensityUtil.dip2px(applicationContext,1.5f).toFloat()
            indicator.colors = resources.getColor(R.color.tab_line_color)
            indicator.mode = LinePagerIndicator.MODE_EXACTLY

            return indicator
        }
    }



    /**
     * Hands back the same prebuilt instance from fragments for each position, and uses the
     * matching titles entry as the page title.
     */
    private val viewPagerAdapter: FragmentStatePagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
        override fun getCount(): Int {
            return fragments.size
        }
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    private fun setListeners(){
        custom_toolbar.setRightImageClickListener(object : CustomToolbar.OnRightImageClickListener {
            override fun onClick() {
                // teamId is read at tap time, so a tap before the team result arrives takes the
                // create-contact path.
                if (teamId > 0){
                    val popWindow = ContactPopupWindow(this@ContactsActivity)
                    // Anchored to the window's top-right corner, 30 px in from the right edge and
                    // 80 dp (converted to pixels) down.
                    popWindow.showAtLocation(ll_search_layout, Gravity.TOP or Gravity.RIGHT,
                        30, DensityUtil.dip2px(this@ContactsActivity,80f))
                } else{
                    ContactEditActivity.go(this@ContactsActivity, ContactEditActivity.ACTION_CREATE, null, "")
                }
            }
        })
        ll_search_layout.setOnClickListener {
            ContactSearchActivity.launch(this)
        }
    }

    private fun getTeamInfo(){
        // Hidden again in both the result and the error callback, so the indicator does not stay
        // up on failure.
        showProgress()
        disposables.add(ApiClient.getApiService().teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<TeamInfoResult> { result: TeamInfoResult ->
                hideProgress()
                // Only an ok result sets teamId; otherwise only the personal tab is built.
                if (result.isOk()) {
                    teamId = result.`var`.teamId
                    initTab(teamId)
                } else {
                    initTab(0)
                }
            },  Consumer { t: Throwable? ->
                hideProgress()
                // A network error still builds the single personal tab so the screen is usable,
                // and then shows the error toast.
                initTab(0)
                Toast.makeText(this@ContactsActivity,
                    getString(R.string.common_network_error), Toast.LENGTH_SHORT).show() }))
    }

}
