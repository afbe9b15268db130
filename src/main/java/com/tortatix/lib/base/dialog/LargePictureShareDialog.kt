/*
 * Shows a full-screen sheet that renders a FutureBean into a long picture, saves it to the photo
 * album, previews it and offers a grid of share targets. Callers set it up through the chaining
 * setters setData, setFutureBean and setOnClickListener before it is shown, because onViewCreated
 * reads those fields only once. In that step, init builds the grid from mData, and takePicture
 * then calls refreshView to fill the layout and capture it. The captured bitmap is kept in
 * largeBitmap and passed to the listener together with the tapped item's tag.
 */
package com.tortatix.lib.base.dialog

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tortatix.lib.base.R
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.sns.FutureBean
import com.tortatix.lib.base.util.ImageUtils
import com.tortatix.lib.base.util.ZXingUtils
import android.content.DialogInterface

/**
 * @className: com.tortatix.lib.base.dialog.LargePictureShareDialog
 * @packageName: com.tortatix.lib.base.dialog
 * @description: 长图弹框
 */
class LargePictureShareDialog : DialogFragment(){
    /**
     * This is the inflated root, and every view lookup goes through it, so it stays null until
     * onCreateView runs.
     */
    private var contentView: View? = null
    private var mRvList: RecyclerView? = null
    private var dialogAdapter: DialogAdapter? = null
    private var mCancelView: TextView? = null
    /**
     * This is the backing list for the grid. init hands this reference to the adapter, so
     * replacing it through setData after the view exists does not change the grid.
     */
    private var mData: ArrayList<DialogBean> = arrayListOf()
    private var mOnItemClickListener: OnItemClickListener? = null
    private var futureBean:FutureBean? = null

    /**
     * Stays null until the posted capture in refreshView runs; with a postage image, that capture
     * also waits for the image load. A share tap before then passes null to the listener.
     */
    internal var largeBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.ShareDialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x0f000000))
        val attributes = dialog?.window?.attributes
        // Makes the window fill the screen in both directions. The attributes are assigned back so
        // that the window applies the change.
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = attributes
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.base_dialog_large_picture_share_sheet, container)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init must run before takePicture so that the grid exists, and both rely on contentView
        // already being set.
        init()
        takePicture()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    private fun takePicture() {
        contentView?.findViewById<ScrollView>(R.id.scrollView)
        val mImageViewContainer = contentView?.findViewById<ImageView>(R.id.iv_preview)
        // Reads the futureBean field once; if setFutureBean was never called, the texts receive
        // null and the capture path still runs.
        refreshView(futureBean)

        // Tapping the captured preview closes the dialog.
        mImageViewContainer?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Must be called before the view is created, because refreshView reads the field only once
     * from onViewCreated.
     */
    fun setFutureBean(futureBean: FutureBean): LargePictureShareDialog {
        this.futureBean = futureBean
        return this
    }

    private fun refreshView(futureBean: FutureBean?) {
        val scrollView = contentView?.findViewById<ScrollView>(R.id.scrollView)
        val mImageViewContainer = contentView?.findViewById<ImageView>(R.id.iv_preview)
        contentView?.findViewById<TextView>(R.id.tv_subject)?.text = futureBean?.subject
        contentView?.findViewById<TextView>(R.id.tv_content)?.text = futureBean?.content
        contentView?.findViewById<TextView>(R.id.tv_from_email)?.text = futureBean?.senderEmail
        contentView?.findViewById<TextView>(R.id.tv_send_time)?.text = futureBean?.deliverInfo
        // Encodes shareUrl as an 800 by 800 QR bitmap, which becomes part of the captured picture.
        val bitmap = ZXingUtils.createQRImage(futureBean?.shareUrl, 800, 800)
        contentView?.findViewById<ImageView>(R.id.iv_qr_code)?.setImageBitmap(bitmap)
        val iv_post = contentView!!.findViewById<ImageView>(R.id.iv_post)
        // TextUtils.isEmpty treats both null and "" as empty, so a missing postage URL takes the
        // immediate-capture path. The post frame is hidden with INVISIBLE, which keeps its space
        // in the layout.
        if (TextUtils.isEmpty(futureBean?.postageUrl)) {
            contentView?.findViewById<FrameLayout>(R.id.fl_post_layout)?.visibility = View.INVISIBLE
            // Posting delays the capture until after the pending layout pass, so the ScrollView
            // has its measured size when it is drawn into a bitmap.
            scrollView?.post {
                largeBitmap = ImageUtils.getBitmapByView(scrollView)
                val saved = com.blankj.utilcode.util.ImageUtils.save2Album(largeBitmap, Bitmap.CompressFormat.JPEG)
                mImageViewContainer?.setImageBitmap(largeBitmap)
                // After the capture, the source layout is removed with GONE, so only the preview
                // of the captured picture stays visible.
                scrollView.visibility = View.GONE
                // The toast shows only when save2Album returns a non-null result.
                if (saved != null) Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Loads the postage image as a bitmap, and the capture waits for it so that the
            // picture includes the image.
            Glide.with(context).load(futureBean?.postageUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    // A null resource skips the capture entirely, which leaves largeBitmap null.
                    if (resource != null) {
                        iv_post.setImageBitmap(resource)
                        scrollView?.post {
                            largeBitmap = ImageUtils.getBitmapByView(scrollView)
                            val saved = com.blankj.utilcode.util.ImageUtils.save2Album(largeBitmap, Bitmap.CompressFormat.JPEG)
                            mImageViewContainer?.setImageBitmap(largeBitmap)
                            scrollView.visibility = View.GONE
                            // Reads context at callback time and skips the toast when it is null,
                            // for example after the fragment has been detached.
                            val ctx = context
                            if (saved != null && ctx != null) Toast.makeText(ctx, "保存成功", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }
    }

    private fun init() {
        this.isCancelable = true
        mRvList = contentView!!.findViewById(R.id.rv_list)
        mCancelView = contentView!!.findViewById(R.id.tv_cancel)
        mCancelView?.setOnClickListener { dismiss() }

        dialogAdapter = DialogAdapter(R.layout.base_item_share_dialog, mData)
        // A tap acts only when a listener is set: it passes the item's tag and the current
        // largeBitmap, then dismisses. Without a listener, the tap is ignored and the dialog stays
        // open.
        dialogAdapter?.setOnItemClickListener{_, _, position ->
            if (mOnItemClickListener != null) {
                val tag = mData[position].tag
                mOnItemClickListener?.onItemClick(tag, largeBitmap)
                dismiss()
            }
        }
        // Uses three columns, so six targets fill two rows and a seventh starts a third row.
        mRvList!!.layoutManager = GridLayoutManager(context, 3)
        mRvList!!.adapter = dialogAdapter
    }

    /**
     * Replaces the list reference. It must be called before the view is created, because init
     * hands this list to the adapter.
     */
    fun setData(data: ArrayList<DialogBean>): LargePictureShareDialog {
        this.mData = data
        return this
    }

    /**
     * Passing null turns off item handling, so grid taps neither call back nor dismiss.
     */
    fun setOnClickListener(onItemClickListener: OnItemClickListener?): LargePictureShareDialog {
        this.mOnItemClickListener = onItemClickListener
        return this
    }

    class DialogAdapter(layoutResId: Int, data: ArrayList<DialogBean>): BaseQuickAdapter<DialogBean, BaseViewHolder>(layoutResId, data) {
        /**
         * Binds each DialogBean's title and icon resource into one grid cell.
         */
        override fun convert(baseViewHolder: BaseViewHolder, item: DialogBean) {
            baseViewHolder.setText(R.id.tv_title, item.title)
            baseViewHolder.setImageResource(R.id.iv_icon, item.resId)
        }
    }

    interface OnItemClickListener {
        /**
         * tag comes from the tapped DialogBean, and bitmap is null if the capture has not finished
         * yet.
         */
        fun onItemClick(tag: String?, bitmap: Bitmap?)
    }

    companion object {
        /**
         * These are share-target tag constants. The dialog itself never reads them and only passes
         * each item's tag through to the listener.
         */
        const val TAG_WEIBO = "weibo"
        const val TAG_QQ = "qq"
        const val TAG_QQ_ZONE = "qq_zone"
        const val TAG_WEIXIN = "weixin"
        const val TAG_WEIXIN_FRIENDS = "weixin_friends"
        const val TAG_PICTURE = "picture"
    }
}
