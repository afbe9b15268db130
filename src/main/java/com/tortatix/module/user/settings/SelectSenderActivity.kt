/*
 * Shows the sender addresses passed in the launching intent as a list, and when a row is tapped it
 * sends that address to the server as the account's default sender. The list arrives in initData
 * under the "k_sender_list" extra and is copied into the adapter in initView. Each tap records
 * currentPosition before the request is made. On success, only the tapped row keeps isDefault set,
 * and a ChangeSenderEmailEvent is posted on RxBus for any subscriber. A loading indicator is shown
 * before the request and hidden on success, on failure, or if building the request throws.
 */
package com.tortatix.module.user.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.event.ChangeSenderEmailEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R
import com.tortatix.module.user.settings.adapter.SelectSenderAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class SelectSenderActivity : BaseActivity() {
    /**
     * Index of the most recently tapped row; the click listener writes it and onSuccess reads it
     * to choose which row becomes the default.
     */
    var currentPosition = 0
    override fun getLayoutId(): Int {
        return R.layout.user_activity_select_sender
    }

    private var mSenderList: ArrayList<SenderSelectDialogBean> = arrayListOf()

    /**
     * Runs on every return to the foreground, so status bar and toolbar colors follow the skin
     * currently held by ChangeSkinManager.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(currentSkinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(currentSkinThemeBlackColor)

        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(currentTitleBarBackgroundColor)
    }

    private var senderAdapter: SelectSenderAdapter? = null

    override fun initData(savedInstanceState: Bundle?) {
        if (intent != null) {
            // initView reads mSenderList, so it sees this list only if initData has run first;
            // with a null intent the empty default list is kept.
            mSenderList = intent.getSerializableExtra("k_sender_list") as ArrayList<SenderSelectDialogBean>
        }
    }

    override fun initView() {
        senderAdapter = SelectSenderAdapter(R.layout.activity_sender_item)
        findViewById<RecyclerView>(R.id.rv_select_sender).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_select_sender).adapter = senderAdapter
        // Clears and refills the adapter data, then redraws, so row positions match the indices of
        // mSenderList.
        senderAdapter?.data?.clear()
        senderAdapter?.data?.addAll(mSenderList)
        senderAdapter?.notifyDataSetChanged()

        senderAdapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            val bean = senderAdapter?.data?.get(position)
            setDefaultSenderAddress(bean)
        }
    }

    private fun setDefaultSenderAddress(bean: SenderSelectDialogBean?) {
        showLoading(false)
        val defaultPopSenderAddress = bean?.defaultPopSenderAddress
        // A non-empty defaultPopSenderAddress takes priority; only when it is empty is the bean's
        // mail sent.
        val mail: String = if (defaultPopSenderAddress!!.isEmpty()) bean!!.mail else defaultPopSenderAddress!!
        try {
            // The request body is a JSON string with the chosen address under
            // attrs.default_sender_address.
            val s = "{\"attrs\":{\"default_sender_address\":\"$mail\"}}"
            // The call runs on the io scheduler and its result is handled on the main thread; the
            // subscription is held in mCompositeSubscription.
            mCompositeSubscription.add(
                ApiClient.getApiService().setDefaultAddress(RequestBodyUtil.getBodyFromJson(s))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : ResultCallback<BaseResult>() {
                        override fun onFailure(e: CustomException) {
                            showToast(e.msg)
                            hideLoading()
                        }

                        override fun onSuccess(result: BaseResult) {
                            hideLoading()
                            // The posted event carries bean.mail, even when
                            // defaultPopSenderAddress was the value sent to the server.
                            changeState(currentPosition)
                            val event = ChangeSenderEmailEvent()
                            event.email = bean!!.mail
                            RxBus.get().post(event)
                        }
                    })
            )
        } catch (e: Exception) {
            // An exception while building the request only hides the loader; no toast is shown.
            hideLoading()
        }
    }

    /**
     * 点击item,更新默认发件地址的选中状态
     */
    private fun changeState(position: Int) {
        // Example: with 3 rows and position 1, the isDefault flags become false, true, false; a
        // null or empty list returns without redrawing.
        val list = senderAdapter?.data
        if (list == null || list.isEmpty()) {
            return
        } else {
            val size = list.size
            for (i in 0 until size) {
                if (position == i) {
                    list[position].isDefault = true
                } else {
                    list[i].isDefault = false
                }
            }
            senderAdapter?.notifyDataSetChanged()
        }
    }
}
