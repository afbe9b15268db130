/*
 * Builds a full-screen share sheet that fills a hidden layout from a FutureBean, renders that
 * layout into one large bitmap, saves it, and shows a three-column grid of share targets. Callers
 * chain setFutureBean, setData and setOnClickListener before the view is created, because
 * onViewCreated reads the bean and builds the adapter from the list at that moment. Once the view
 * exists, init wires the grid and the cancel button. takePicture then fills the layout and defers
 * the capture until after layout. Tapping an item hands that item's tag and the captured bitmap to
 * the listener and closes the dialog.
 */
package com.melletix.k9.ui.dialog

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melletix.k9.mail.store.http.FutureBean
import com.melletix.k9.ui.R
import com.melletix.k9.ui.utils.ImageUtils
import com.melletix.k9.ui.utils.ZXingUtils

class LargePictureShareDialog : DialogFragment() {

    companion object {

        /**
         * Tag values a caller may put in DialogBean.tag; this class only forwards the tapped
         * item's tag and compares it against none of them.
         */
        const val TAG_WEIXIN = "weixin"
        const val TAG_WEIXIN_FRIENDS = "weixin_friends"
        const val TAG_QQ = "qq"
        const val TAG_QQ_ZONE = "qq_zone"
        const val TAG_WEIBO = "weibo"
        const val TAG_PICTURE = "picture"
    }

    private var contentView: View? = null
    private var mRvList: RecyclerView? = null
    private var mCancelView: TextView? = null
    /**
     * The adapter is built on this exact list in init, so replacing it through setData after the
     * view exists leaves the grid showing the old list.
     */
    private var mData = ArrayList<DialogBean>()
    private var mOnItemClickListener: OnItemClickListener? = null
    private var dialogAdapter: DialogAdapter? = null
    /**
     * Null until the posted capture in takePicture runs; an item tapped before that passes null to
     * the listener.
     */
    private var largeBitmap: Bitmap? = null
    private var futureBean: FutureBean? = null

    interface OnItemClickListener {
        fun onItemClick(
            tag: String?,
            bitmap: Bitmap?
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.ShareDialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x0F000000))
        // MATCH_PARENT on both axes makes the dialog cover the screen, and the attributes must be
        // written back to the window for the change to apply.
        var attributes = dialog?.window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = attributes
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.dialog_large_picture_share_sheet, container)
        return contentView
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps read contentView from onCreateView, and takePicture also reads futureBean, so
        // setFutureBean must be called before the dialog is shown.
        init()
        takePicture()

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    // Renders the filled-in layout to a bitmap, saves it and then shows only the rendered preview.
    private fun takePicture() {
        val scrollView = contentView?.findViewById<ScrollView>(R.id.scrollView)
        val previewImageView = contentView?.findViewById<ImageView>(R.id.iv_preview)
        refreshView(futureBean)
        // Posting to the view's queue lets the capture run after the text set by refreshView has
        // been laid out, rather than before the new content has a size.
        scrollView?.post(object : Runnable {
            override fun run() {
                largeBitmap = ImageUtils.getBitmapByView(scrollView as FrameLayout)
                ImageUtils.saveLargePic(getContext(), largeBitmap)
                previewImageView?.setImageBitmap(largeBitmap)
                // Once captured, the live layout is hidden so only the bitmap preview is left, and
                // tapping that preview closes the dialog.
                scrollView.visibility = View.GONE
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
            }
        })

        previewImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }

    /**
     * The bean is read once, in onViewCreated, and is not rendered again if it is set later.
     */
    fun setFutureBean(futureBean: FutureBean): LargePictureShareDialog {
        this.futureBean = futureBean
        return this
    }

    private fun refreshView(futureBean: FutureBean?) {
        contentView?.findViewById<TextView>(R.id.tv_subject)?.setText(futureBean?.subject)
        contentView?.findViewById<TextView>(R.id.tv_content)?.setText(futureBean?.content)
        contentView?.findViewById<TextView>(R.id.tv_from_email)?.setText(futureBean?.senderEmail)
        contentView?.findViewById<TextView>(R.id.tv_send_time)?.setText(futureBean?.deliverInfo)
        val ivPostage = contentView!!.findViewById<ImageView>(R.id.iv_post)
        Glide.with(context!!)
            .load(futureBean?.postageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(ivPostage!!)
        // With no postage URL the frame is made INVISIBLE rather than GONE, so it still keeps its
        // space in the captured image.
        if (futureBean?.postageUrl.isNullOrEmpty()) {
            contentView?.findViewById<FrameLayout>(R.id.fl_post_layout)?.visibility = View.INVISIBLE
        }
        // The QR code of the share URL is 800 by 800 pixels and is placed in the layout before the
        // deferred capture reads it.
        var qrCodeBitmap = ZXingUtils.createQRImage(futureBean?.shareUrl, 800, 800)
        contentView?.findViewById<ImageView>(R.id.iv_qr_code)?.setImageBitmap(qrCodeBitmap)
    }

    private fun init() {
        isCancelable = true
        mRvList = contentView!!.findViewById(R.id.rv_list)
        mCancelView = contentView!!.findViewById(R.id.tv_cancel)
        mCancelView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
        dialogAdapter = DialogAdapter(R.layout.item_share_dialog, mData)
        dialogAdapter?.setOnItemClickListener(object :
            com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // With no listener set, tapping an item does nothing and the dialog stays open.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(mData!![position].tag, largeBitmap)
                    dismiss()
                }
            }
        })
        // Three columns: six items fill two rows of three, and seven items make three rows with
        // one item in the last.
        mRvList!!.layoutManager = GridLayoutManager(context, 3)
        mRvList!!.adapter = dialogAdapter
    }

    /**
     * Must be called before the view is created; see mData.
     */
    fun setData(data: ArrayList<DialogBean>): LargePictureShareDialog {
        this.mData = data
        return this
    }

    fun setOnClickListener(onItemClickListener: OnItemClickListener?): LargePictureShareDialog {
        mOnItemClickListener = onItemClickListener
        return this
    }

    class DialogAdapter(layoutId: Int, data: ArrayList<DialogBean>) :
        BaseQuickAdapter<DialogBean, BaseViewHolder>(layoutId, data) {
        override fun convert(
            baseViewHolder: BaseViewHolder,
            item: DialogBean
        ) {
            // Each grid cell shows one DialogBean's title and icon resource; the tag is not bound
            // and is read only on click.
            baseViewHolder.setText(R.id.tv_title, item.title)
            baseViewHolder.setImageResource(R.id.iv_icon, item.resId)

        }
    }
}
