/*
 * Lets the user pick a stamp from a horizontal card pager and returns the choice to the caller
 * through setResult. The caller passes a serialized stamp list and a 1-based selected position,
 * where 0 means none. If the list is empty, it is fetched with stampListV2 and the pager is built
 * from the response. fillData builds the adapter, the shadow transformer and the pager; card taps
 * keep mCurrentPosition and mCurrentPostageUrl in step with each stamp's isSelected flag. Both the
 * confirm button and back end in closeActivity, which sends the refresh flag, position and URL
 * back.
 */
package com.tortatix.mail.module.sns.future

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.sns.StampListResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.mail.module.sns.R
import com.tortatix.mail.module.sns.future.adapter.CardAdapter
import com.tortatix.mail.module.sns.future.adapter.CardPagerAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 选择邮票
 */
class SelectPostageActivity : BaseActivity() {
    companion object {
        /**
         * K_POSTAGE_LIST and K_POSTAGE_POSITION are read from the incoming intent. K_REFRESH,
         * K_POSTAGE_POSITION and K_POSTAGE_URL are written into the result intent.
         */
        const val K_POSTAGE_LIST = "postage_list"
        const val K_POSTAGE_POSITION = "postage_position"
        const val K_REFRESH = "refresh"
        const val K_POSTAGE_URL = "postage_url"

        /**
         * Each getter returns the matching constant unchanged.
         */
        fun getK_POSTAGE_LIST(): String {
            return K_POSTAGE_LIST
        }

        fun getK_POSTAGE_POSITION(): String {
            return K_POSTAGE_POSITION
        }

        fun getK_POSTAGE_URL(): String {
            return K_POSTAGE_URL
        }

        fun getK_REFRESH(): String {
            return K_REFRESH
        }
    }

    /**
     * The selected stamp is stampList[mCurrentPosition - 1]; for example, position 3 means index
     * 2.
     */
    private var stampList = ArrayList<StampListResult.StampResult>()
    private var mCardAdapter: CardPagerAdapter? = null
    private var mCardShadowTransformer: ShadowTransformer? = null
    private var mCurrentPosition = 0//当前选择位置 0代表未选中，1以上为选中项
    private var mCurrentPostageUrl = ""//当前样式地址

    override fun onResume() {
        super.onResume()
        changeSkin()
    }

    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)

        val statusTextColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(statusTextColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(statusTextColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(statusTextColor)

        val titleBarColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(titleBarColor)
    }

    override fun getLayoutId(): Int {
        return R.layout.sns_activity_select_postage
    }

    override fun initData(savedInstanceState: Bundle?) {
        mCurrentPosition = intent.getIntExtra(K_POSTAGE_POSITION, 0)
        // An empty list here is the trigger for the network fetch in initView.
        stampList = intent.getSerializableExtra(K_POSTAGE_LIST) as ArrayList<StampListResult.StampResult>
    }

    override fun initView() {
        // Confirm stays disabled until fillData has built the cards, so it cannot be pressed while
        // the list is still loading.
        findViewById<TextView>(R.id.tv_future_confirm).isEnabled = false
        setListener()
        if (stampList.isEmpty()) {
            getStampList()
        } else {
            setView(mCurrentPosition)
            fillData()
            // Done after fillData so the stored URL matches the card marked selected; position 2
            // takes the URL of stampList[1].
            if (mCurrentPosition != 0) {
                mCurrentPostageUrl = stampList[mCurrentPosition - 1].imgUrl
            }
        }
    }

    private fun setListener() {
        findViewById<CustomToolbar>(R.id.custom_toolbar).setBackTitleOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_future_confirm).setOnClickListener {
            // Confirming with no card selected is treated exactly like back, so the caller gets
            // refresh false.
            if (mCurrentPosition == 0) {
                onBackPressed()
            } else {
                closeActivity(true)
            }
        }
    }

    /**
     * Back drops any selection first, so the result always carries position 0, an empty URL and
     * refresh false.
     */
    override fun onBackPressed() {
        mCurrentPostageUrl = ""
        mCurrentPosition = 0
        closeActivity(false)
    }

    private fun closeActivity(refresh: Boolean) {
        val intent = Intent()
        intent.putExtra(K_REFRESH, refresh)
        intent.putExtra(K_POSTAGE_POSITION, mCurrentPosition)
        intent.putExtra(K_POSTAGE_URL, mCurrentPostageUrl)
        // The result code is FutureSettingActivity.REQUEST_CODE_SELECT_POSTAGE rather than
        // RESULT_OK, so the caller receives that value as resultCode.
        setResult(FutureSettingActivity.REQUEST_CODE_SELECT_POSTAGE, intent)
        finish()
        // Called after finish so the exit uses these animations, with this screen sliding down.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    private fun getStampList() {
        // The result is observed on the main thread because onSuccess updates views. The
        // disposable is added to mCompositeSubscription from BaseActivity.
        val disposable = ApiClient.getApiService()
            .stampListV2()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<StampListResult>() {
                override fun onSuccess(t: StampListResult?) {
                    t?.let {
                        // The list is replaced only for an ok response that carries a non-empty
                        // stamp list. Any other response, or a failure, leaves the screen empty
                        // with confirm disabled.
                        if (it.isOk && it.`var` != null && it.`var`.stampList != null && it.`var`.stampList.isNotEmpty()) {
                            stampList.clear()
                            stampList.addAll(it.`var`.stampList)
                            // setView(0) shows the first card's title and counter.
                            // mCurrentPosition from the intent still drives which card fillData
                            // marks as selected.
                            setView(0)
                            fillData()
                        }
                    }
                }

                override fun onFailure(e: CustomException?) {
                }
            })
        mCompositeSubscription.add(disposable)
    }

    /**
     * position is a 1-based card number, and 0 is shown as the first card. Callers reach this only
     * with a non-empty stampList. Both counters are padded to two digits: position 7 shows "07",
     * 12 shows "12", and a list of 5 shows "/05".
     */
    private fun setView(position: Int) {
        if (position < 10) {
            if (position == 0) {
                findViewById<TextView>(R.id.tv_current_count).text = "01"
            } else {
                findViewById<TextView>(R.id.tv_current_count).text = "0$position"
            }
        } else {
            findViewById<TextView>(R.id.tv_current_count).text = "$position"
        }
        if (stampList.isNotEmpty() && stampList.size < 10) {
            findViewById<TextView>(R.id.tv_total_count).text = "/0${stampList.size}"
        } else {
            findViewById<TextView>(R.id.tv_total_count).text = "/${stampList.size}"
        }
        if (position == 0) {
            findViewById<TextView>(R.id.tv_postage_title).text = stampList[position].title
            findViewById<TextView>(R.id.tv_postage_content).text = stampList[position].desc
        } else {
            findViewById<TextView>(R.id.tv_postage_title).text = stampList[position - 1].title
            findViewById<TextView>(R.id.tv_postage_content).text = stampList[position - 1].desc
        }
    }

    private fun fillData() {
        // With no selection, the existing isSelected flags are left as they came in. Otherwise
        // only index mCurrentPosition - 1 is set true.
        if (mCurrentPosition != 0) {
            for ((index, item) in stampList.withIndex()) {
                item.isSelected = index == mCurrentPosition - 1
            }
        }
        findViewById<TextView>(R.id.tv_future_confirm).isEnabled = true
        mCardAdapter = CardPagerAdapter(mContext)
        mCardAdapter!!.setOnRootItemClickListener(object : CardPagerAdapter.OnRootItemClickListener {
            // position is the adapter's 0-based index, which is why 1 is added. Tapping the
            // selected card clears the selection. Tapping any other card selects it and unselects
            // all the rest, so at most one flag stays true.
            override fun onRootItemClick(bean: StampListResult.StampResult, position: Int) {
                if (bean.isSelected) {
                    mCurrentPosition = 0
                    bean.isSelected = false
                    mCurrentPostageUrl = ""
                } else {
                    mCurrentPostageUrl = bean.imgUrl
                    mCurrentPosition = position + 1
                    for ((index, item) in stampList.withIndex()) {
                        item.isSelected = index == position
                    }
                }
                mCardAdapter?.notifyDataSetChanged()
            }
        })
        for (item in stampList) {
            mCardAdapter?.addItem(item)
        }
        // The transformer registers itself as a page change listener in its constructor, and it is
        // also installed as the page transformer below.
        mCardShadowTransformer = ShadowTransformer(findViewById<ViewPager>(R.id.viewPager), mCardAdapter as CardAdapter)
        findViewById<ViewPager>(R.id.viewPager).adapter = mCardAdapter
        findViewById<ViewPager>(R.id.viewPager).setPageTransformer(false, mCardShadowTransformer)
        findViewById<ViewPager>(R.id.viewPager).pageMargin = dp2px(mContext, 6f)
        // Keeps up to three pages on each side of the current one attached.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Pager pages are 0-based, so page 0 is shown as card "01".
                setView(position + 1)
            }

        })
        // Selected position 2 opens on page 1. With no selection the value is -1, which ViewPager
        // clamps to the first page.
        findViewById<ViewPager>(R.id.viewPager).currentItem = mCurrentPosition - 1
    }

    /**
     * The result is truncated by toInt. At a density of 3, 6dp becomes 18px.
     */
    private fun dp2px(context: Context, dpVal: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal, context.resources.displayMetrics
        ).toInt()
    }
}
