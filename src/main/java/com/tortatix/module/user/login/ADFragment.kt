/*
 * Shows a splash advertisement image for three seconds with a per-second countdown label, then
 * moves on to the main mail screen or to the login page. A CountDownTimer is built in
 * onViewCreated and cancelled in onDestroyView. Tapping the image stops the timer and opens the
 * ad's web page. Tapping the countdown label and the timer running out both go through
 * gotoNextPage. For the logged-out path, the host activity has to be a SplashActivity, because
 * gotoNextPage casts to it.
 */
package com.tortatix.module.user.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.model.common.AdvertisementResult
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.module.user.R

/**
 * 开屏广告
 */
class ADFragment(advertisement: AdvertisementResult.Advertisement) : BaseFragment() {

    /**
     * The ad given to the constructor: bannerPic is loaded into the image, and h5PageUrl is passed
     * as "k_url" when the image is tapped.
     */
    private var adInfo: AdvertisementResult.Advertisement? = advertisement

    // 一共显示3秒
    private var TOTAL_TIME: Long = 3000
    // 每隔1秒
    private var ONECE_TIME: Long = 1000
    private var countDownTimer: CountDownTimer? = null

    private var tvCountDown: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fires onTick every ONECE_TIME ms until TOTAL_TIME ms have passed, then calls onFinish.
        countDownTimer = object : CountDownTimer(TOTAL_TIME, ONECE_TIME) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so the +1 rounds the remaining time up:
                // 2999 ms left shows 3, and 999 ms left shows 1.
                val countSecond = millisUntilFinished / 1000 + 1
                view.findViewById<TextView>(R.id.tv_count_down).text =
                    context?.getString(R.string.count_down_tips, countSecond.toString())
            }

            override fun onFinish() {
                gotoNextPage()
            }
        }
        countDownTimer?.start()
    }

    /**
     * Cancelling here stops onFinish from navigating after the fragment's view has been destroyed.
     */
    override fun onDestroyView() {
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.base_fragment_advertisement
    }

    override fun initialize(view: View) {
        tvCountDown = view.findViewById(R.id.tv_count_down)
        requireView().findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
            // Stopping the countdown first keeps onFinish from leaving the splash flow while the
            // web page is open.
            countDownTimer?.cancel()

            val postcard = ARouter.getInstance().build("/common/baseWebViewActivity")
            postcard.withString("k_url", adInfo?.h5PageUrl)
                .navigation(context)
        }
        Glide.with(requireContext())
            .load(adInfo?.bannerPic)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(requireView().findViewById<ImageView>(R.id.iv_ad))

        requireView().findViewById<TextView>(R.id.tv_count_down).setOnClickListener {
            gotoNextPage()
        }
    }

    public fun gotoNextPage(){
        // Cancelling first means a tap on the label and the timer's own finish cannot both
        // navigate.
        countDownTimer?.cancel()
        // Only a stored default account that is online goes straight to the main screen; every
        // other case is sent to the login page.
        if (AccountStore.getDefaultAccount() != null && AccountStore.getDefaultAccount().isOnline) {
            // NEW_TASK together with CLEAR_TASK replaces the existing task stack, so Back from the
            // main screen cannot return to the splash.
            ARouter.getInstance()
                .build("/mail/mainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation()
            activity?.finish()
        } else {
            (activity as SplashActivity).gotoLoginPage()
        }
    }
}
