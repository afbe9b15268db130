/*
 * Collects the delivery settings for a future mail (stamp, receive date, public sharing) and
 * submits them with a subject and content read from shared preferences. onCreate wires the click
 * listeners, starts an asynchronous stamp-list fetch and shows today's date. The stamp popup and
 * date dialog then fill the fields that send() packs into a map for the mailFuture request. The
 * chosen stamp is kept in the companion's postageUrl, so every instance shares it until onDestroy
 * clears it. On success the activity opens FutureSuccessActivity, posts a FutureMailSuccessEvent
 * on RxBus and finishes.
 */
package com.melletix.k9.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.baselib.sp.SharedPreferencesUtils
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.ui.R
import com.melletix.k9.ui.dialog.ChooseDateDialog
import com.melletix.k9.ui.event.FutureMailSuccessEvent
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.widget.StampPopupWindow
import com.hwangjr.rxbus.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_future_setting.*

import java.text.SimpleDateFormat
import java.util.Date

class FutureSettingActivity : K9Activity() {

    /**
     * Value sent as isPublish; it changes only inside setCheckState.
     */
    private var isPublish = false
    private var shareChecked = false
    /**
     * Stamp image URLs, empty until the stampList request succeeds; popup item indexes point into
     * this list.
     */
    private var stampList = ArrayList<String>()
    private var date: Date? = null
    /**
     * Receive time in epoch milliseconds; it stays 0 until a date is confirmed in the dialog, and
     * isValid checks for that.
     */
    private var sendTime: Long = 0
    private var subject = ""
    private var content = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_future_setting)

        setListeners()
        getStampList()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume so text saved under these keys elsewhere is picked up;
        // FutureSuccessActivity removes both keys.
        subject = SharedPreferencesUtils.getInstance().get("sp_future_title", "") as String
        content = SharedPreferencesUtils.getInstance().get("sp_future_content", "") as String
    }

    override fun onDestroy() {
        super.onDestroy()
        // postageUrl is static, so clearing it here keeps a stamp picked now from carrying over to
        // the next instance.
        postageUrl = ""
    }

    private fun initView() {
        // Only the displayed date is set; sendTime stays 0, so the user must still confirm a date
        // before sending.
        date = Date(System.currentTimeMillis())
        tv_send_time.text = "发信时间：" + getDateText(date!!)
    }

    private fun setListeners() {
        ll_stamp_layout.setOnClickListener {
            showChooseStampDialog()
        }

        ll_check_layout.setOnClickListener {
            shareChecked = !shareChecked
            setCheckState()
        }

        tv_receive_time.setOnClickListener {
            showChooseDateDialog()
        }

        ll_receive_time_layout.setOnClickListener {
            showChooseDateDialog()
        }

        tv_future_send.setOnClickListener {
            if (isValid()) {
                send()
            }
        }
    }

    private fun isValid(): Boolean {
        // Zero means no date has been confirmed, so a toast is shown and sending is blocked.
        if (sendTime == 0L) {
            Toast.makeText(this, "请选择收信时间", Toast.LENGTH_SHORT).show()
            return false
        }
        // Showing the stamp print image is a side effect of passing validation, just before send()
        // runs.
        iv_stamp_print.visibility = View.VISIBLE
        return true
    }

    private fun setCheckState() {
        if (shareChecked) {
            iv_check.setImageResource(R.drawable.ic_file_checkbox_selected)
        } else {
            iv_check.setImageResource(R.drawable.ic_file_checkbox)
        }
        isPublish = shareChecked
    }

    private fun showChooseStampDialog() {
        val stampPopupWindow = StampPopupWindow(this)
        stampPopupWindow.setStampList(stampList)

        // it is the clicked item's index into stampList; the image loads into iv_picture and its
        // URL becomes the postageUrl sent later.
        stampPopupWindow.setOnItemClickListener {
            fl_stamp_layout.visibility = View.VISIBLE
            iv_stamp_icon.visibility = View.GONE
            Glide.with(applicationContext).load(stampList[it])
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_picture)
            postageUrl = stampList[it]
        }

        // The negative 75dp y offset, converted to pixels, pulls the popup up over the toolbar
        // instead of below it.
        stampPopupWindow.showAsDropDown(custom_toolbar, 0, -DensityUtil.dip2px(this, 75f))
    }

    private fun showChooseDateDialog() {
        val differentDayDialog = ChooseDateDialog(this)
        differentDayDialog.setCurrentDate(date)
        differentDayDialog.setOnConfirmListener {
            date = it
            tv_receive_time_down.text = getDateText(date!!)
            tv_receive_time.text = "收信时间：" + getDateText(date!!)
            // Date.time gives epoch milliseconds, the unit sent to the server and passed on to
            // FutureSuccessActivity.
            sendTime = date!!.time
        }
        differentDayDialog.show()
    }

    private fun getDateText(date: Date): String {
        // The pattern has only year, month and day, so the time of day in date is never shown.
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        return sdf.format(date)
    }

    private fun getStampList() {
        disposables.add(
            ApiClient.apiService.stampList().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // A non-ok response leaves the old list in place; an error only shows a
                        // toast.
                        if (it.isOk) {
                            stampList.clear()
                            stampList.addAll(it.`var`)
                        }
                    },
                    {
                        Toast.makeText(this, "邮票获取失败", Toast.LENGTH_SHORT).show()
                    }
                )
        )
    }

    private fun send() {
        showProgress()
        val item = hashMapOf<String, Any>()
        item["isDeleteDraft"] = false
        item["content"] = content
        item["subject"] = subject
        // When no stamp was chosen, postageUrl is sent as an empty string.
        item["postageUrl"] = postageUrl
        item["sendTime"] = sendTime
        item["isPublish"] = isPublish

        disposables.add(
            ApiClient.apiService.mailFuture(RequestBodyUtil.getBody(item)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                    {

                        hideProgress()

                        if (it.isOk) {
                            FutureSuccessActivity.launch(this@FutureSettingActivity, sendTime)
                            RxBus.get().post(FutureMailSuccessEvent())
                            finish()
                        } else if (!TextUtils.isEmpty(it.message)) {
                            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                        }
                    },
                    {
                        hideProgress()
                        Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                    }
                )
        )
    }

    companion object {
        @JvmField
        var postageUrl = ""

        @JvmStatic
        fun launch(activity: Activity?) {
            val intent = Intent(activity, FutureSettingActivity::class.java)
            // A null activity makes this a no-op, because startActivity is only called through the
            // safe call.
            activity?.startActivity(intent)
        }
    }
}
