/*
 * Shows a tabbed file browser and lets the user pick, upload and select files in it. onCreate
 * reads the source code from the intent, wires two toolbars and then requests team info
 * asynchronously. Only that callback builds the tabs: personal space, attachments, and a team tab
 * if one exists. Until then the fragment fields stay null. manage() swaps between the normal
 * toolbar and the manage toolbar, sets a static managing flag and tells the fragment on the
 * current page to enter or leave managing. When the activity is launched with a listener, "Done"
 * passes the selected attachments to that static listener and closes the screen.
 */
package com.melletix.k9.ui.filecenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.mail.store.http.AttachmentBean
import com.melletix.k9.mail.store.http.TeamInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.utils.FileUtil
import com.melletix.k9.ui.widget.CustomToolbar
import com.melletix.k9.ui.widget.CustomViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.jvm.JvmStatic

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class FileCenterActivity : K9Activity() {
    /**
     * These stay null until initTab runs in the team-info callback, which is why most calls on
     * them use safe calls.
     */
    private var mySpaceFragment: MySpaceFragment? = null
    private var attachmentFragment: AttachmentFragment? = null
    private var teamSpaceFragment: TeamSpaceFragment? = null
    /**
     * Parallel to titles: both are indexed by pager position and must be appended in the same
     * order.
     */
    private var fragments: ArrayList<Fragment> = ArrayList()
    /**
     * The source code from the intent, 0 when absent. Values 17 to 19 choose the start page, while
     * 0 makes "Done" just leave manage mode.
     */
    private var from: Int = 0
    /**
     * Current select-all state. The manage toolbar's back title toggles it and "Done" resets it.
     */
    private var mode: Boolean = false
    var titles: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_center)
        from = intent.getIntExtra(KEY_FROM, 0)
        initToolbar()
        getTeamInfo()
        // This runs before any tab exists, so it only shows the normal toolbar. Every fragment
        // field is still null, so no fragment is notified.
        manage(false)
    }

    override fun onDestroy() {
        // The listener is static, so it is cleared only on a real finish. A recreate for a
        // configuration change keeps it.
        if (isFinishing) {
            onSelectedListener = null
        }
        super.onDestroy()
    }

    private fun initToolbar() {
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage)
            .setBackTitle("全选")
            .setBackTitleOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Flip first, because select() reads mode both for the label and for the
                    // fragment call.
                    mode = !mode
                    select()
                }
            }).setShowBackTitle(true)
            .setRightBtnTextColor(R.color.btn_text_blue)
            .setRightBtnText("完成")
            .setShowNavigationBack(false)
            .setRightBtnOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // No source was given, so "Done" only ends managing and clears the selection
                    // on the current page.
                    if (from == 0) {
                        manage(false)
                        mode = false
                        select()
                    } else {
                        // Hand the selection to whoever launched with a listener, then close with
                        // a slide-down that mirrors the launch slide-up.
                        onSelectedListener?.onSelected(selectBean)
                        finish()
                        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
                    }
                }
            })

        // The image on the normal toolbar opens the system file picker.
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRightImageClickListener(object : CustomToolbar.OnRightImageClickListener {
            override fun onClick() {
                pickFile()
            }
        })
    }

    /**
     * Builds a new list on each read, taken from the fragment that matches from. For any other
     * source, including FROM_TEAM, it stays empty. The !! operators assume initTab has already
     * run.
     */
    private val selectBean: ArrayList<AttachmentBean>
        get() {
            val list: ArrayList<AttachmentBean> = ArrayList()
            when (from) {
                FROM_DROPBOX -> {
                    list.addAll(mySpaceFragment!!.selectedList)
                }
                FROM_ATTATCHMENT -> {
                    list.addAll(attachmentFragment!!.selectedList)
                }
            }
            return list
        }

    /**
     * Updates the stored mode and the label only. Unlike select(), it does not push the state to
     * any fragment.
     */
    fun changeMode(mode: Boolean) {
        this.mode = mode
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitle(if (mode) "取消全选" else "全选")
    }

    /**
     * One title per entry in titles. Tapping a title jumps the pager to that index.
     */
    private val commonNavigatorAdapter: CommonNavigatorAdapter = object : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            val titleView: ColorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
            titleView.setNormalColor(resources.getColor(R.color.tab_text_color))
            titleView.setSelectedColor(resources.getColor(R.color.dialog_title))
            titleView.setText(titles.get(index))
            titleView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val viewPager: CustomViewPager = findViewById<CustomViewPager>(R.id.view_pager)
                    viewPager.setCurrentItem(index)
                }
            })
            return titleView
        }

        override fun getIndicator(context: Context?): IPagerIndicator {
            val indicator: LinePagerIndicator = LinePagerIndicator(context)
            // The line is a fixed 24dp wide with a 1.5dp corner radius. MODE_EXACTLY keeps that
            // width instead of matching the title text.
            indicator.setLineWidth(DensityUtil.dip2px(applicationContext, 24f).toFloat())
            indicator.setRoundRadius(DensityUtil.dip2px(applicationContext, 1.5f).toFloat())
            indicator.setColors(resources.getColor(R.color.tab_line_color))
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
            return indicator
        }
    }

    /**
     * Called once per onCreate from the team-info callback. It appends to fragments and titles
     * rather than replacing them.
     */
    private fun initTab(teamBean: TeamInfoResult.TeamBean?) {
        mySpaceFragment = MySpaceFragment.newInstance()
        attachmentFragment = AttachmentFragment.newInstance()
        fragments.add(mySpaceFragment!!)
        fragments.add(attachmentFragment!!)
        titles.add("个人空间")
        titles.add("附件")
        // The team tab is added only when a bean is present and teamId > 0. Otherwise the pager
        // has two pages, indexes 0 and 1.
        if (teamBean != null && teamBean.teamId > 0) {
            teamSpaceFragment = TeamSpaceFragment.newInstance(teamBean.netDiskId, from)
            fragments.add(teamSpaceFragment!!)
            titles.add("团队共享空间")
        }
        findViewById<CustomViewPager>(R.id.view_pager).adapter = viewPagerAdapter
        findViewById<CustomViewPager>(R.id.view_pager).addOnPageChangeListener(onPageChangeListener)
        // With at most three pages, this keeps every page alive, so the fragment fields here keep
        // pointing at the pages on screen.
        findViewById<CustomViewPager>(R.id.view_pager).offscreenPageLimit = 3

        val commonNavigator: CommonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles evenly across the indicator's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = commonNavigatorAdapter
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Keeps the indicator in step with pager scrolling and page changes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), findViewById<CustomViewPager>(R.id.view_pager))
        handleFrom()
    }

    /**
     * Maps the source to a start page and enters manage mode. For example, from = 18 opens page 1
     * (attachments) in manage mode. from = 0 matches no branch, so it stays on page 0 in normal
     * mode.
     */
    private fun handleFrom() {
        when (from) {
            FROM_DROPBOX -> {
                findViewById<CustomViewPager>(R.id.view_pager).currentItem = 0
                manage(true)
            }
            FROM_ATTATCHMENT -> {
                findViewById<CustomViewPager>(R.id.view_pager).currentItem = 1
                manage(true)
            }
            FROM_TEAM -> {
                findViewById<CustomViewPager>(R.id.view_pager).currentItem = 2
                manage(true)
            }
        }
    }

    /**
     * Returns the prebuilt instances from fragments rather than creating new pages.
     */
    private val viewPagerAdapter: FragmentStatePagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles.get(position)
        }
    }

    private fun pickFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("*/*")
        startActivityForResult(intent, REQUEST_FILE_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a returned URI matters here. A cancelled or empty pick simply returns.
        if (data == null || data.data == null) {
            return
        }

        val uri: Uri = data.data!!
        // Turns the content URI into a filesystem path so it can be wrapped in a File for upload.
        val path = FileUtil.getPath(this, uri)
        Log.w("path", "path==" + path)

        uploadFile(File(path))
    }

    /**
     * Only pages 0 and 2 can upload. Page 1 has no branch here, and onPageSelected hides the
     * upload image on that page.
     */
    private fun uploadFile(file: File) {
        when (findViewById<CustomViewPager>(R.id.view_pager).currentItem) {
            0 -> {
                mySpaceFragment?.uploadFile(file)
            }
            2 -> {
                teamSpaceFragment?.uploadFile(file)
            }
        }
    }

    /**
     * Relabels the back title from mode, then applies select-all or deselect-all to the current
     * page's fragment only.
     */
    private fun select() {
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitle(if (mode) "取消全选" else "全选")
        when (findViewById<CustomViewPager>(R.id.view_pager).currentItem) {
            0 -> {
                mySpaceFragment?.selectAll(mode)
            }
            1 -> {
                attachmentFragment?.selectAll(mode)
            }
            2 -> {
                teamSpaceFragment?.selectAll(mode)
            }
        }
    }

    private val onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Any swipe hides the soft keyboard so it doesn't cover the next page.
            hideKeyboard(this@FileCenterActivity)
        }

        override fun onPageSelected(position: Int) {
            // The upload image is shown on pages 0 and 2. The select-all title is shown on pages 0
            // and 1 and hidden on the team page.
            when (position) {
                0 -> {
                    findViewById<CustomToolbar>(R.id.custom_toolbar).setShowRightImage(true)
                    findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setShowBackTitle(true)
                }
                1 -> {
                    findViewById<CustomToolbar>(R.id.custom_toolbar).setShowRightImage(false)
                    findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setShowBackTitle(true)
                }
                2 -> {
                    findViewById<CustomToolbar>(R.id.custom_toolbar).setShowRightImage(true)
                    findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setShowBackTitle(false)
                    findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setShowNavigationBack(false)
                }
            }
        }
    }

    fun manage(managing: Boolean) {
        // Stored in the companion so the flag can be read without a reference to this activity.
        FileCenterActivity.managing = managing
        if (managing) {
            // Managing hides the tabs and locks swiping, so the selection stays on a single page.
            findViewById<MagicIndicator>(R.id.magic_indicator).visibility = View.GONE
            findViewById<CustomViewPager>(R.id.view_pager).setScroll(false)
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).visibility = View.VISIBLE
            findViewById<CustomToolbar>(R.id.custom_toolbar).visibility = View.GONE
            // Only the fragment on the current page is told to start managing.
            when (findViewById<CustomViewPager>(R.id.view_pager).currentItem) {
                0 -> {
                    mySpaceFragment?.managing()
                }
                1 -> {
                    attachmentFragment?.managing()
                }
                2 -> {
                    teamSpaceFragment?.managing()
                }
            }
        } else {
            // Restores the tabs, swiping and the normal toolbar. Then the current page's fragment
            // is told that managing has finished.
            findViewById<MagicIndicator>(R.id.magic_indicator).visibility = View.VISIBLE
            findViewById<CustomViewPager>(R.id.view_pager).setScroll(true)
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).visibility = View.GONE
            findViewById<CustomToolbar>(R.id.custom_toolbar).visibility = View.VISIBLE
            when (findViewById<CustomViewPager>(R.id.view_pager).currentItem) {
                0 -> {
                    mySpaceFragment?.manageFinish()
                }
                1 -> {
                    attachmentFragment?.manageFinish()
                }
                2 -> {
                    teamSpaceFragment?.manageFinish()
                }
            }
        }
    }

    private fun getTeamInfo() {
        showProgress()
        // The request runs on the io scheduler and results arrive on the main thread, where views
        // are touched. The subscription is kept in disposables.
        disposables.add(ApiClient.getApiService().teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result: TeamInfoResult ->
                hideProgress()
                // Either path calls initTab exactly once. A failed result builds only the personal
                // and attachment tabs.
                if (result.isOk) {
                    initTab(result.`var`)
                } else {
                    initTab(null)
                }
            }) { e: Throwable? ->
                hideProgress()
                // A network error still builds the two base tabs, so the screen stays usable, and
                // then shows a toast.
                initTab(null)
                Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
            })
    }

    interface OnSelectedListener {
        fun onSelected(list: List<AttachmentBean>)
    }

    companion object {
        /**
         * Request code for the file picker started by pickFile.
         */
        const val REQUEST_FILE_CODE = 1
        /**
         * Source codes handled by handleFrom: 17, 18 and 19 open pages 0, 1 and 2 in manage mode.
         */
        const val FROM_DROPBOX: Int = 17
        const val FROM_ATTATCHMENT: Int = 18
        const val FROM_TEAM: Int = 19

        const val ACTION_SHARE: String = "action_share" //分享
        const val ACTION_FORWARD: String = "action_forward" //转发
        const val ACTION_DELETE: String = "action_delete" //删除

        const val ACTION_FROM: String = "action_from"
        const val KEY_FROM: String = "key_from" //文件来源
        const val KEY_FID: String = "key_fid"

        /**
         * Static so the second launch overload can hand it over, since an Intent can't carry it.
         * It is read by "Done" and cleared in onDestroy when finishing.
         */
        @JvmField
        var onSelectedListener: OnSelectedListener? = null

        /**
         * Mirrors the last value passed to manage().
         */
        @JvmField
        var managing: Boolean = false

        @JvmStatic
        fun launch(activity: Activity?, from: Int, requestCode: Int) {
            val intent = Intent(activity, FileCenterActivity::class.java)
            intent.putExtra(KEY_FROM, from)
            activity?.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun launch(activity: Activity?, from: Int, onSelectedListener: OnSelectedListener) {
            // The listener is set before starting so that it is in place by the time "Done" reads
            // it. The slide-up here pairs with the slide-down when "Done" finishes.
            FileCenterActivity.onSelectedListener = onSelectedListener
            val intent = Intent(activity, FileCenterActivity::class.java)
            intent.putExtra(KEY_FROM, from)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
        }
    }
}
