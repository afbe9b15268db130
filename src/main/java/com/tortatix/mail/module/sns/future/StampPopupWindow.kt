/*
 * Shows a full-screen popup with a horizontal row of stamp images loaded from URL strings, and
 * reports which one the user taps. The constructor inflates the layout, sizes it to the display,
 * builds the list and adapter in initView, then wires the close icon. Callers register an
 * OnItemClickListener and push URLs through setStampList, which refills the one list instance the
 * adapter was built with. Tapping a stamp sends its position to the listener and closes the popup,
 * and tapping the close icon or the area around the stamps also closes it.
 */
package com.tortatix.mail.module.sns.future

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.mail.module.sns.R

class StampPopupWindow(private val context: Context) : PopupWindow(context) {

    private var onItemClickListener: OnItemClickListener? = null
    private var chooseStampLayout: LinearLayout? = null
    private var recycler_view: RecyclerView? = null
    private var mAdapter: ChooseStampAdapter? = null
    private var stampList: ArrayList<String> = ArrayList()

    init {
        setOutsideTouchable(true)
        setFocusable(true)

        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.sns_fragment_choose_stamp, null, false)
        // Setting the minimum size to the display width and height makes the content fill the
        // screen, so taps beside the stamps land on the surrounding layout, which dismisses the
        // popup.
        contentView.minimumWidth = DeviceUtil.getDisplayWidth(context)
        contentView.minimumHeight = DeviceUtil.getDisplayHeight(context)
        setContentView(contentView)
        initView(contentView)

        setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.future_stamp_bg)))
        setListeners(contentView)
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
    }

    private fun initView(contentView: View) {
        chooseStampLayout = contentView.findViewById(R.id.ll_choose_stamp_layout)
        recycler_view = contentView.findViewById(R.id.recycler_view)
        // The adapter keeps a reference to stampList, so setStampList has to change this same list
        // in place; assigning a new list to the field would leave the adapter showing the old
        // data.
        mAdapter = ChooseStampAdapter(R.layout.sns_item_choose_stamp, stampList)
        recycler_view!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler_view!!.adapter = mAdapter

        // The listener is called before dismiss, so it gets the tapped position while the popup is
        // still showing.
        mAdapter?.setOnItemClickListener { _, _, position ->
            onItemClickListener?.onClick(position)
            dismiss()
        }

        // Tapping the area around the stamps closes the popup
        chooseStampLayout?.setOnClickListener { dismiss() }
    }

    override fun dismiss() {
        super.dismiss()
    }

    private fun setParentAlpha(alpha: Float) {
        if (context is Activity) {
            val mLayoutParams = context.window.attributes
            mLayoutParams.alpha = alpha
            context.window.attributes = mLayoutParams
        }
    }

    fun setListeners(contentView: View) {
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The new URLs replace the current ones in the shared list, and notifyDataSetChanged redraws
     * every row; passing an empty list clears the row.
     */
    fun setStampList(stampList: ArrayList<String>) {
        this.stampList?.clear()
        this.stampList?.addAll(stampList)
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Each row loads its URL with Glide, caching on disk, and gets the selected background only
     * when the URL equals FutureSettingActivity.postageUrl. The check runs at bind time, so
     * changing postageUrl shows only after the rows are bound again.
     */
    class ChooseStampAdapter(layoutResId: Int, data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(holder: BaseViewHolder, item: String) {
            Glide.with(context)
                    .load(item)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.getView<ImageView>(R.id.iv_picture))
            if (item == FutureSettingActivity.postageUrl) {
                holder.setBackgroundResource(R.id.iv_stamp_bg, R.drawable.ic_future_stamp_bg_selected)
            } else {
                holder.setBackgroundResource(R.id.iv_stamp_bg, R.drawable.ic_future_stamp_bg_unselected)
            }
        }
    }
}
