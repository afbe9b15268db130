/*
 * Collects the send settings for a future letter (delivery date, stamp and public flag) and posts
 * it to the server with the subject and body taken from the draft stored in the default account.
 * Listeners open a date dialog that sets sendTime, launch the stamp picker for a result that sets
 * postageUrl and mCurrentPosition, and toggle the public checkbox. send then puts these into one
 * map for the mailFuture request. On success it opens the success screen, posts
 * FutureMailSuccessEvent so the compose screen closes, and finishes. The stamp list is fetched at
 * start and handed to the picker.
 */
package com.tortatix.mail.module.sns.future

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.constant.UrlConstant
import com.tortatix.lib.base.dialog.ChooseDateDialog
import com.tortatix.lib.base.event.FutureMailSuccessEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.sns.FutureCreateResult
import com.tortatix.lib.base.model.sns.StampListResult
import com.tortatix.lib.base.model.sns.StampResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.mail.module.sns.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date

class FutureSettingActivity : BaseActivity() {
    /**
     * Epoch millis of the chosen delivery date. 0 means no date has been picked yet, and isValid
     * then refuses to send.
     */
    private var sendTime = 0L
    private var shareChecked = false

    // 是否公开未来信
    private var isPublish = true
    private var subject = ""
    private var content = ""
    /**
     * Starts as the current time in initView and is the value the date dialog opens on; each
     * confirm replaces it.
     */
    private var date: Date? = null
    /**
     * Index of the stamp last chosen in the picker, sent back to it so it can open on that stamp;
     * 0 before any choice.
     */
    private var mCurrentPosition = 0

    companion object {
        /**
         * Request code used both when starting the stamp picker and when matching its result in
         * onActivityResult.
         */
        var REQUEST_CODE_SELECT_POSTAGE = 300

        /**
         * Held in the companion, so the chosen stamp URL is shared by all instances and outlives
         * this one until onDestroy resets it to empty. send reads it directly.
         */
        @JvmField
        var postageUrl = ""

        @JvmStatic
        fun launch(activity: Activity?) {
            val intent = Intent(activity, FutureSettingActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.sns_activity_future_setting

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onResume() {
        super.onResume()

        // Read again on every resume, so the subject and content sent are the draft last saved by
        // the compose screen.
        subject = AccountStore.getDefaultAccount().futureContentInfo.title
        content = AccountStore.getDefaultAccount().futureContentInfo.content

        // Skin colors are applied again on each resume, so a theme change made elsewhere shows
        // when returning here.
        changeSkin()
    }

    private fun changeSkin() {
        // 换肤
        ChangeSkinManager.getInstance().setStatusColors(this)
        val blackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(blackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(blackColor)

        val rootDrawable = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(rootDrawable)
    }

    override fun onDestroy() {
        super.onDestroy()
        postageUrl = ""
    }

    override fun initView() {
        setListeners()
        getStampListV2()
        date = Date(System.currentTimeMillis())
        // The send-time label shows today's date formatted by getDateText. The delivery-date label
        // stays unset until the dialog confirms a date.
        findViewById<TextView>(R.id.tv_send_time).text =
            "发信时间:   ${getDateText(date!!)}"
        // The account email goes through StringUtil.hideEmail before it is shown as the sender.
        val showName =
            "发件人：" + StringUtil.hideEmail(AccountStore.getDefaultAccount().userInfo.email)
        findViewById<TextView>(R.id.tv_send_name).text = showName
    }

    private fun getStampListV2() {
        mCompositeSubscription.add(ApiClient.getApiService().stampListV2()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<StampListResult?>() {
                override fun onFailure(e: CustomException?) = Unit

                override fun onSuccess(t: StampListResult?) {
                    // The cached list is only replaced when the response is ok and carries a
                    // non-null stampList. Otherwise, and on failure, the previous contents stay,
                    // which is an empty list if no call has succeeded.
                    if (t != null && t.isOk) {
                        if (t.`var` != null && t.`var`.stampList != null) {
                            stampListV2.clear()
                            stampListV2.addAll(t.`var`.stampList)
                        }
                    }
                }

            })
        )
    }

    private fun setListeners() {
        // 选择邮票
        findViewById<LinearLayout>(R.id.ll_stamp_layout).setOnClickListener {
            // The picker gets the current position and the whole V2 stamp list as a serializable
            // extra. It is started for a result under REQUEST_CODE_SELECT_POSTAGE.
            ARouter.getInstance()
                .build("/sns/selectPostageActivity")
                .withInt(SelectPostageActivity.K_POSTAGE_POSITION, mCurrentPosition)
                .withSerializable(
                    SelectPostageActivity.K_POSTAGE_LIST,
                    stampListV2
                )
                .withTransition(
                    R.anim.from_bottom_to_top,
                    R.anim.bottom_silent
                )
                .navigation(this@FutureSettingActivity, REQUEST_CODE_SELECT_POSTAGE)
        }
        // 邮件公开
        findViewById<ImageView>(R.id.iv_check).setOnClickListener {
            shareChecked = !shareChecked
            setCheckState()
        }
        // 选择时间
        findViewById<RelativeLayout>(R.id.rl_receive_root).setOnClickListener {
            showChooseDateDialog()
        }
        // 发送
        findViewById<TextView>(R.id.tv_future_send).setOnClickListener {
            if (isValid()) {
                send()
            }
        }
        // 跳转协议
        findViewById<TextView>(R.id.tv_protocol_label).setOnClickListener {
            val url = UrlConstant.ACCOUNT_HELP_RULE_URL
            ARouter.getInstance()
                .build("/common/baseWebViewActivity")
                .withString("k_title", "时光邮局公开规则")
                .withString("k_url", url)
                .navigation(mContext)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked; any intent returned for this request updates the stamp
        // state.
        if (requestCode == REQUEST_CODE_SELECT_POSTAGE && data != null) {
            val shouldRefreshView =
                data.getBooleanExtra(SelectPostageActivity.K_REFRESH, false)
            // postageUrl and the position are taken from the result even when refresh is false, in
            // which case the placeholder icon is shown instead of the picked image. A missing URL
            // becomes empty.
            postageUrl = data.getStringExtra(SelectPostageActivity.K_POSTAGE_URL) ?: ""
            mCurrentPosition = data.getIntExtra(SelectPostageActivity.K_POSTAGE_POSITION, 0)
            if (shouldRefreshView) {
                findViewById<FrameLayout>(R.id.fl_stamp_layout)
                    .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_stamp_icon)
                    .visibility = View.GONE
                // The image is loaded without disk caching, so each pick fetches the URL again
                // rather than reading a stored copy.
                Glide.with(applicationContext).load(postageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(findViewById<ImageView>(R.id.iv_picture))
            } else {
                findViewById<FrameLayout>(R.id.fl_stamp_layout)
                    .visibility = View.GONE
                findViewById<ImageView>(R.id.iv_stamp_icon)
                    .visibility = View.VISIBLE
            }
        }
    }

    private fun isValid(): Boolean {
        if (sendTime == 0L) {
            Toast.makeText(this, "请选择收信时间", Toast.LENGTH_SHORT).show()
            return false
        }
        // Passing validation also reveals the stamp print image before the request is sent.
        findViewById<ImageView>(R.id.iv_stamp_print)
            .visibility = View.VISIBLE

        return true
    }

    // 邮件公开状态
    private fun setCheckState() {
        if (shareChecked) {
            findViewById<ImageView>(R.id.iv_check)
                .setImageResource(R.drawable.ic_file_checkbox_selected)
            // The checked state uses the skin's main color as its tint; the unchecked state uses a
            // fixed grey.
            val color = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            ChangeSkinManager.getInstance()
                .changeImageColor(color, findViewById(R.id.iv_check))
            // isPublish is set to the opposite of shareChecked, so a checked box sends isPublish
            // as false.
            isPublish = false
        } else {
            findViewById<ImageView>(R.id.iv_check)
                .setImageResource(R.drawable.ic_file_checkbox)
            val color = Color.parseColor("#BCBDC3")
            ChangeSkinManager.getInstance()
                .changeImageColor(color, findViewById(R.id.iv_check))
            isPublish = true
        }

    }

    private fun showChooseStampDialog() {
        // Shows the list of stamp URL strings as a drop-down under the toolbar, shifted up by 75dp
        // converted to pixels. A pick shows the image and stores its URL in postageUrl.
        StampPopupWindow(this@FutureSettingActivity)
            .apply {
                setStampList(stampList)
                setOnItemClickListener(object : StampPopupWindow.OnItemClickListener {
                    override fun onClick(position: Int) {
                        findViewById<FrameLayout>(R.id.fl_stamp_layout)
                            .visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_stamp_icon)
                            .visibility = View.GONE
                        Glide.with(applicationContext)
                            .load(stampList[position])
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(findViewById<ImageView>(R.id.iv_picture))
                        postageUrl = stampList[position]
                    }

                })
            }
            .showAsDropDown(
                findViewById<CustomToolbar>(R.id.custom_toolbar),
                0,
                -DensityUtil.dip2px(
                    this@FutureSettingActivity,
                    75f
                )
            )
    }

    // 选择时光邮局时间
    private fun showChooseDateDialog() {
        ChooseDateDialog(this@FutureSettingActivity).apply {
            // Confirming stores the date, shows it in the receive-time label and takes its millis
            // as sendTime, which is what lets isValid pass.
            setCurrentDate(this@FutureSettingActivity.date)
            setOnConfirmListener {
                this@FutureSettingActivity.date = it
                this@FutureSettingActivity.findViewById<TextView>(R.id.tv_receive_time).text = "   ${getDateText(it)}"
                sendTime = it.time
            }
            show()
        }
    }

    private fun getDateText(date: Date): String {
        // Creates a new formatter on each call, using a year, month and day pattern in the default
        // locale. Month and day are zero-padded to two digits.
        val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
        return simpleDateFormat.format(date)
    }

    private val stampList = ArrayList<String>()
    private val stampListV2 = ArrayList<StampListResult.StampResult>()

    /**
     * 获取邮票列表
     */
    private fun getStampList() {
        mCompositeSubscription.add(ApiClient.getApiService().stampList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<StampResult?>() {
                override fun onFailure(e: CustomException?) = Unit

                override fun onSuccess(t: StampResult?) {
                    if (t != null && t.isOk) {
                        // Replaces stampList with the response's URL list when the response is ok;
                        // on failure the list is unchanged.
                        stampList.clear()
                        stampList.addAll(t.`var`)
                    }
                }

            })
        )
    }

    /**
     * 发送未来信
     */
    private fun send() {
        val map = HashMap<String, Any>()
        // isDeleteDraft is always sent as false. postageUrl may be empty when no stamp was picked,
        // and sendTime is non-zero because isValid ran first.
        map.put("isDeleteDraft", false)
        map.put("content", content)
        map.put("subject", subject)
        map.put("postageUrl", postageUrl)
        map.put("sendTime", sendTime)
        map.put("isPublish", isPublish)
        mCompositeSubscription.add(ApiClient.getApiService().mailFuture(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<FutureCreateResult>() {
                override fun onFailure(e: CustomException?) {
                    // Failure shows the exception message as a toast only when one is present.
                    if (!TextUtils.isEmpty(e?.msg)) {
                        showToast(e?.msg)
                    }
                }

                override fun onSuccess(t: FutureCreateResult?) {
                    if (t != null && t.isOk) {
                        // The success screen gets sendTime. The event posted next reaches
                        // subscribers such as the compose screen's closePage, and then this screen
                        // finishes.
                        FutureSuccessActivity.launch(this@FutureSettingActivity, sendTime)
                        RxBus.get().post(FutureMailSuccessEvent())
                        finish()
                    } else {
                        // A response that is not ok only gives feedback when it carries a
                        // non-empty message; otherwise the screen stays open with no message.
                        if (!TextUtils.isEmpty(t?.message)) {
                            Toast.makeText(this@FutureSettingActivity, t?.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            })
        )
    }
}
