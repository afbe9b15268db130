/*
 * Runs the intro ViewPager with four dot indicators and reveals an "open" button once the fourth
 * position is reached. Each page selection calls select, which resets every dot to the plain
 * drawable and then highlights the one for the current position. Position 3 also makes tv_open
 * visible and animates it in. Tapping tv_open asks the SplashActivity host for its privacy dialog
 * if consent is missing. Otherwise it records the guide as seen, navigates to the splash route and
 * finishes the current activity.
 */
package com.tortatix.module.user.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AppGlobalStore
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.module.user.R
import com.tortatix.module.user.login.adapter.GuidePagerAdapter

/**
 * 引导页面
 */
class GuideFragment : BaseFragment() {

    companion object {
        /**
         * Returns a new instance with no arguments each time it is called.
         */
        @JvmStatic
        fun getInstance(): GuideFragment {
            return GuideFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.base_fragment_guide
    }

    override fun initialize(view: View) {
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = GuidePagerAdapter(requireContext())
        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                select(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
        // Keeps up to four pages on each side of the current one alive, so swiping does not
        // destroy and rebuild them.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 4
        // ViewPager does not call onPageSelected for the initial page, so the first dot is
        // highlighted by hand.
        select(0)

        requireView().findViewById<TextView>(R.id.tv_open).setOnClickListener {
            // Without privacy consent the guide flag is not set, so the user stays on this screen
            // until they agree.
            if (!AppGlobalStore.isPrivacyAgree()) {
                (activity as SplashActivity).showPrivacyDialog()
            } else {
                // Marks the guide as seen in the global store before navigating away.
                AppGlobalStore.setGuid(true)
                ARouter.getInstance()
                    .build("/user/splashActivity")
                    .navigation()
                activity?.finish()
            }
        }
    }

    private fun select(position: Int) {
        // Resetting all four dots first ensures that at most one is highlighted. Any position
        // outside 0 to 3 leaves all four plain.
        requireView().findViewById<View>(R.id.circle_first)
            .setBackgroundResource(R.drawable.shape_guide_circle)
        requireView().findViewById<View>(R.id.circle_second)
            .setBackgroundResource(R.drawable.shape_guide_circle)
        requireView().findViewById<View>(R.id.circle_third)
            .setBackgroundResource(R.drawable.shape_guide_circle)
        requireView().findViewById<View>(R.id.circle_forth)
            .setBackgroundResource(R.drawable.shape_guide_circle)
        when (position) {
            0 -> requireView().findViewById<View>(R.id.circle_first)
                .setBackgroundResource(R.drawable.shape_guide_circle_selected)
            1 -> requireView().findViewById<View>(R.id.circle_second)
                .setBackgroundResource(R.drawable.shape_guide_circle_selected)
            2 -> requireView().findViewById<View>(R.id.circle_third)
                .setBackgroundResource(R.drawable.shape_guide_circle_selected)
            3 -> {
                requireView().findViewById<View>(R.id.circle_forth)
                    .setBackgroundResource(R.drawable.shape_guide_circle_selected)
                // Because nothing here hides the button again, this check makes the fade-in run
                // only the first time position 3 is reached. Swiping back and forth afterwards
                // does not replay it.
                if (requireView().findViewById<TextView>(R.id.tv_open).visibility == View.GONE) {
                    requireView().findViewById<TextView>(R.id.tv_open).visibility = View.VISIBLE
                    animate()
                }
            }
        }
    }

    private fun animate() {
        // Moves the button 60 pixels up from its layout position while fading it in from fully
        // transparent.
        val translateYAnim: ObjectAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById<TextView>(R.id.tv_open),
            "translationY",
            0f,
            -60f
        )
        val alphaAnim: ObjectAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById<TextView>(R.id.tv_open),
            "alpha",
            0f,
            1f
        )
        val animatorSet = AnimatorSet()
        // with() makes both animators run at the same time, and the set's duration of 500 ms
        // applies to each of them.
        animatorSet.play(translateYAnim).with(alphaAnim)
        animatorSet.duration = 500

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })

        animatorSet.start()

    }
}
