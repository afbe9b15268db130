/*
 * Shows a contacts screen whose tabs depend on a team-info request. initialize starts the request
 * first, but the pager and indicator are built only when the request answers on the main thread. A
 * successful answer with a positive team id adds a team tab after the personal tab. Any other
 * result, including a network error, gives the personal tab only. The fragments and titles lists
 * grow in step, and the indicator adapter reads titles by index. The toolbar's right image opens a
 * popup or the contact editor depending on the stored team role, and the search bar opens contact
 * search.
 */
package com.melletix.k9.activity

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.melletix.k9.http.ApiClient
import com.melletix.k9.mail.store.http.TeamInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.ViewPagerAdapter
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.contacts.ContactEditActivity
import com.melletix.k9.ui.contacts.ContactSearchActivity
import com.melletix.k9.ui.contacts.ContactsFragment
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

class ContactTabFragment : BaseFragment() {
    /**
     * Stays null until a successful response arrives, so a tap before then, or after a failed
     * request, goes straight to creating a contact.
     */
    private var teamBean: TeamInfoResult.TeamBean? = null
    /**
     * Appended together with titles in initTab, so entry i here is the page whose label is
     * titles[i].
     */
    private val fragments = ArrayList<Fragment>()
    var titles = ArrayList<String>()
    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_contact_tab
    }

    override fun initialize() {
        getTeamInfo()
        setListeners()
        initView()
    }

    private fun initView() {
        custom_toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"))
    }

    /**
     * For example, teamId 0 gives one tab, personal; teamId 7 gives two tabs, personal then team.
     */
    private fun initTab(teamId: Int) {
        fragments.add(ContactsFragment.newInstance())
        titles.add("个人通讯录")
        if(teamId > 0) {
            fragments.add(TeamFragment.newInstance())
            titles.add("团队通讯录")
        }
        val adapter = ViewPagerAdapter(childFragmentManager, fragments, titles)
        view_pager.adapter = adapter

        // The navigator adapter gets its count and labels from titles, so the navigator is created
        // only after titles is filled.
        var commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = commonNavigatorAdapter
        magic_indicator.navigator = commonNavigator
        // Binding keeps the indicator's selection and line position in step with swipes on
        // view_pager.
        ViewPagerHelper.bind(magic_indicator, view_pager)

    }

    /**
     * Built when the fragment is constructed, but its methods run only once the navigator asks for
     * views, which happens after initTab fills titles.
     */
    private val commonNavigatorAdapter = object : CommonNavigatorAdapter() {
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            var colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
            colorTransitionPagerTitleView.normalColor = resources.getColor(R.color.tab_text_color)
            colorTransitionPagerTitleView.selectedColor = resources.getColor(R.color.dialog_title)
            colorTransitionPagerTitleView.text = titles[index]
            colorTransitionPagerTitleView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Each title captures its own index, so tapping it selects the matching page.
                    view_pager.currentItem = index
                }
            })
            return colorTransitionPagerTitleView
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            var indicator = LinePagerIndicator(context)
            // With MODE_EXACTLY the line keeps this fixed 24dp width, whatever the title's width.
            indicator.setLineWidth(DensityUtil.dip2px(activity, 24f))
            indicator.roundRadius = DensityUtil.dip2px(activity, 1.5f)
            indicator.setColors(resources.getColor(R.color.tab_line_color))
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            return indicator
        }

    }

    private fun setListeners() {
        custom_toolbar.setRightImageClickListener(object : CustomToolbar.OnRightImageClickListener{
            override fun onClick() {
                // Role 1 gets the popup menu; everyone else goes straight to adding a contact
                if(teamBean != null && teamBean!!.role == 1) {
                    val popupWindow = ContactPopupWindow(activity)
                    // Anchored to the toolbar's right image, with a 30px horizontal offset and an
                    // 80dp vertical offset measured from the top-right corner.
                    popupWindow.showAtLocation(view!!.findViewById<ImageView>(R.id.right_image), Gravity.RIGHT or Gravity.TOP, 30,DensityUtil.dip2px(activity, 80F))
                }else {
                    ContactEditActivity.go(activity, ContactEditActivity.ACTION_CREATE, null, "")

                }
            }
        })
        ll_search_layout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // requireActivity throws if the fragment is detached at the time of the click.
                ContactSearchActivity.launch(requireActivity())
            }
        })
    }

    private fun getTeamInfo() {
        showProgress()
        // The request runs on the io scheduler, and results come back on the main thread so the
        // callbacks can touch views; the disposable goes into disposables held by BaseFragment.
        disposables.add(ApiClient.getApiService().teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                hideProgress()
                    if(it.isOk) {
                        // `var` needs backticks because it is a Kotlin keyword.
                        teamBean = it.`var`
                    }
                    // A response that is not ok leaves teamBean null, so teamId becomes 0 and only
                    // the personal tab is built.
                    initTab(teamBean?.teamId ?: 0)
            }, Consumer {
                hideProgress()
                // The error path still builds the personal tab, so the pager is not left empty.
                initTab(0)
                Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
            })
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(): ContactTabFragment {
            return ContactTabFragment()
        }
    }


}
