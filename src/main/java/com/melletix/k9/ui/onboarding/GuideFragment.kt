/*
 * Runs a four-page swipeable guide with dot indicators and a button that leads on to login. Each
 * page change from the pager goes through select, which highlights the matching dot and, on the
 * last page, reveals and animates the button. Tapping the button reads a stored privacy-agreement
 * flag. Without that agreement it asks the hosting SplashActivity to show its privacy dialog; with
 * it, it posts a LaunchLoginEvent on RxBus and stores that the guide has been seen.
 */
package com.melletix.k9.ui.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.example.baselib.sp.SharedPreferencesUtils
import com.melletix.k9.ui.R
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.event.LaunchLoginEvent
import com.hwangjr.rxbus.RxBus

import kotlinx.android.synthetic.main.fragment_guide.*

class GuideFragment : BaseFragment() {


    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_guide
    }

    override fun initialize() {
        view_pager.adapter = GuidePagerAdapter(context)
        view_pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                select(position)
            }
        })
        // Keeps up to four pages on each side of the current one alive, so none of the guide's
        // pages are rebuilt while swiping.
        view_pager.offscreenPageLimit = 4
        // The listener is not told about the page shown at start, so the first dot is marked here.
        select(0)

        tv_open.setOnClickListener {
            // A missing flag reads as false, which counts as not agreed.
            val agree = SharedPreferencesUtils.getInstance().get("sp_privacy_agree0.1", false) as Boolean
            // The cast means this fragment only works inside SplashActivity.
            if (!agree){
                (activity as SplashActivity).showPrivacyDialog()
            }else{
                RxBus.get().post(LaunchLoginEvent())
                // The guide counts as seen only once login is launched with agreement given.
                SharedPreferencesUtils.getInstance().put("sp_has_guide", true)
            }
        }

    }

    // Resets all four dots before marking one; a position outside 0 to 3 leaves every dot plain.
    private fun select(position: Int) {
        circle_first.setBackgroundResource(R.drawable.shape_guide_circle)
        circle_second.setBackgroundResource(R.drawable.shape_guide_circle)
        circle_third.setBackgroundResource(R.drawable.shape_guide_circle)
        circle_forth.setBackgroundResource(R.drawable.shape_guide_circle)
        when (position){
            0 -> circle_first.setBackgroundResource(R.drawable.shape_guide_circle_selected)
            1 -> circle_second.setBackgroundResource(R.drawable.shape_guide_circle_selected)
            2 -> circle_third.setBackgroundResource(R.drawable.shape_guide_circle_selected)
            3 -> {
                circle_forth.setBackgroundResource(R.drawable.shape_guide_circle_selected)
                // The open button only appears, animated, on the last page
                if (tv_open.visibility == View.GONE){
                    tv_open.visibility = View.VISIBLE
                    animate()
                }
            }
        }
    }

    // Plays both animators together for 500 ms: the button fades from alpha 0 to 1 while moving 60
    // pixels up.
    private fun animate() {
        val translationAnimator: ObjectAnimator = ObjectAnimator.ofFloat(tv_open, "translationY", 0f, -60f)
        val alphaAnimator = ObjectAnimator.ofFloat(tv_open, "alpha", 0f, 1f)
        val set = AnimatorSet()
        set.play(translationAnimator).with(alphaAnimator).with(alphaAnimator)
        set.duration = 500
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
        set.start()
    }

    companion object {
        /**
         * The getter builds a new GuideFragment on every read.
         */
        @JvmStatic
        val instance: GuideFragment
            get() = GuideFragment()
    }

}
