/*
 * Feeds a ViewPager with one page per stamp, each page showing the stamp image and a selected or
 * normal marker taken from its isSelected flag. setList and addItem fill mData and add one null
 * entry to mViews for each item, so the two lists keep the same length for getCardViewAt and
 * destroyItem. A tap on a page's root layout passes that stamp and its position to the
 * OnRootItemClickListener. Because getItemPosition always returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every page, and that is how changed selection flags reach the
 * screen.
 */
package com.tortatix.mail.module.sns.future.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tortatix.lib.base.model.sns.StampListResult
import com.tortatix.mail.module.sns.R

class CardPagerAdapter(context: Context) : PagerAdapter(), CardAdapter {
    private var mContext: Context? = null
    private var mData: ArrayList<StampListResult.StampResult>? = null
    /**
     * Runs in step with mData by index, one entry per item; destroyItem writes null at a page's
     * position.
     */
    private val mViews: ArrayList<CardView?>?
    private var mBaseElevation = 0f
    private var onRootItemClickListener: OnRootItemClickListener? = null
    fun setOnRootItemClickListener(listener: OnRootItemClickListener) {
        onRootItemClickListener = listener
    }

    fun addItem(item: StampListResult.StampResult) {
        mViews?.add(null)
        mData?.add(item)
    }

    /**
     * An empty list is ignored and the current items stay. For three items, mData is replaced by
     * those three, mViews becomes three nulls, and getCount returns 3.
     */
    fun setList(data: ArrayList<StampListResult.StampResult>) {
        if (data.isEmpty()) {
            return
        }
        mData?.clear()
        mData?.addAll(data)
        mViews?.clear()
        for (i in data.indices) {
            mViews?.add(null)
        }

    }

    override fun getBaseElevation(): Float {
        return mBaseElevation
    }

    override fun getCardViewAt(position: Int): CardView? {
        return mViews?.get(position)
    }

    override fun getCount(): Int {
        return mData?.size!!
    }

    /**
     * The page is inflated without attaching to the container and then added by hand, and the view
     * itself is returned as the page key that isViewFromObject compares by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context)
                .inflate(R.layout.sns_item_select_postage, container, false)
        container.addView(view)
        bind(mData?.get(position)!!, view, position)
        return view
    }

    private fun bind(s: StampListResult.StampResult, view: View, position: Int) {
        val layout = view.findViewById<RelativeLayout>(R.id.rl_postage_root)
        val stampIv = view.findViewById<ImageView>(R.id.iv_postage)
        val selectIv = view.findViewById<ImageView>(R.id.iv_select)
        Glide
                .with(mContext!!)
                .load(s?.imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(stampIv)
        if (s?.isSelected!!) {
            selectIv.background = mContext?.getDrawable(R.drawable.ic_future_select_stamp_selected)
        } else {
            selectIv.background = mContext?.getDrawable(R.drawable.ic_future_select_stamp_normal)
        }
        // The click sends the position this page had when it was bound, which stays correct
        // because every notifyDataSetChanged rebuilds the pages.
        layout.setOnClickListener {
            if (onRootItemClickListener != null) {
                onRootItemClickListener?.onRootItemClick(s, position)
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        mViews?.set(position, null)
    }

    interface OnRootItemClickListener {
        fun onRootItemClick(bean: StampListResult.StampResult, position: Int)
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(view: View, any: Any) = view === any

    init {
        mContext = context
        mData = ArrayList()
        mViews = ArrayList()
    }
}
