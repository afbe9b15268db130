/*
 * Shows a full-screen share sheet that turns a message into one long image. The message's web view
 * is captured to a bitmap and placed under the subject in a preview layout, and then that whole
 * preview is captured again and saved. The view setup runs in onViewCreated, but the capture
 * starts only when setScrollView is called, 200 ms later on the passed ScrollView. The grid of
 * share targets comes from setData, and a tap hands the item's tag and the current bitmap to the
 * listener before the dialog closes.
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melletix.k9.ui.R
import com.melletix.k9.ui.utils.ImageUtils
import com.melletix.k9.view.MessageWebView

class MessagePictureShareDialog : DialogFragment() {

    companion object {

        /**
         * Tag values a caller may put in DialogBean.tag; they are forwarded on click and never
         * compared here.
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
    private var mData = ArrayList<DialogBean>()
    private var mOnItemClickListener: OnItemClickListener? = null
    private var dialogAdapter: DialogAdapter? = null
    /**
     * After takePicture's first step this holds the body-only capture. The posted runnable then
     * replaces it with the full preview capture, and it is null until setScrollView's delay has
     * elapsed.
     */
    private var largeBitmap: Bitmap? = null

    interface OnItemClickListener {
        fun onItemClick(tag: String?, largeBitmap: Bitmap?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.ShareDialog);
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x0F000000))
        var attributes = dialog?.window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = attributes
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.dialog_message_picture_share_sheet, container)
        return contentView
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Only the grid is built here; the preview stays empty until setScrollView triggers
        // takePicture.
        init()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    // Renders the message body into the preview, then captures and saves the whole preview layout.
    private fun takePicture(messageScrollView: ScrollView, subject: String) {
        // These lookups go through contentView, so the dialog's view must exist when the delayed
        // call fires; if it does not, the safe calls skip the preview steps.
        val previewScrollView = contentView?.findViewById<ScrollView>(R.id.preview_scrollview)
        val previewImageView = contentView?.findViewById<ImageView>(R.id.iv_preview)
        val tvSubject = contentView?.findViewById<TextView>(R.id.subject)
        // The body is taken from the passed message layout, not from this dialog's own view.
        val content = messageScrollView.findViewById<MessageWebView>(R.id.message_content)
        tvSubject?.setText(subject)
        // The first capture holds the message body alone and is shown in the preview, so the
        // second capture includes it.
        largeBitmap = ImageUtils.getBitmapByView(content)
        previewImageView?.setImageBitmap(largeBitmap)
        // Posted so that the preview is laid out with the new subject and image before the whole
        // preview, subject included, is captured and saved.
        previewScrollView?.post(object : Runnable {
            override fun run() {
                largeBitmap = ImageUtils.getBitmapByView(previewScrollView as FrameLayout)
                ImageUtils.saveLargePic(getContext(), largeBitmap)
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
            }
        })

        previewImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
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
        // The adapter is built on the current mData reference, so setData must be called before
        // the view is created.
        dialogAdapter = DialogAdapter(R.layout.item_share_dialog, mData)
        dialogAdapter?.setOnItemClickListener(object :
            com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // With no listener set, a tap neither reports anything nor closes the dialog.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(mData!![position].tag, largeBitmap)
                    dismiss()
                }
            }
        })
        // Three columns per row: five items fill one row of three and a second row of two.
        mRvList!!.layoutManager = GridLayoutManager(context, 3)
        mRvList!!.adapter = dialogAdapter
    }

    fun setData(data: ArrayList<DialogBean>): MessagePictureShareDialog {
        this.mData = data
        return this
    }

    /**
     * The capture runs 200 ms later on the passed view's queue, and by then the dialog's view must
     * exist because takePicture reads contentView. This setter returns Unit, unlike the others, so
     * it ends a call chain.
     */
    fun setScrollView(scrollView: ScrollView, subject: String) {
        scrollView.postDelayed(object : Runnable {
            override fun run() {
                takePicture(scrollView, subject)
            }
        }, 200)
    }

    fun setOnClickListener(onItemClickListener: OnItemClickListener?): MessagePictureShareDialog {
        mOnItemClickListener = onItemClickListener
        return this
    }

    /**
     * Binds each DialogBean's title and icon into one grid cell; the tag is read only in the click
     * handler.
     */
    class DialogAdapter(layoutId: Int, data: ArrayList<DialogBean>) : BaseQuickAdapter<DialogBean, BaseViewHolder>(layoutId, data) {
        override fun convert(
            baseViewHolder: BaseViewHolder,
            item: DialogBean
        ) {
            baseViewHolder.setText(R.id.tv_title, item.title)
            baseViewHolder.setImageResource(R.id.iv_icon, item.resId)

        }

    }
}
