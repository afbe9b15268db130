/*
 * Shows a full-screen share sheet that previews a mail message in a web view, captures the
 * scrolled preview as one bitmap saved to the album, and lists share targets in a three-column
 * grid. Callers set the items, the message and the listener before the view is created, because
 * init reads mData and mMessageContent once, in onViewCreated. init wires the views, loads the
 * message HTML, then schedules takeLongPicture. The captured largeBitmap is state shared with the
 * grid's click handler, which passes it, with the tapped item's tag, to the listener.
 */
package com.tortatix.lib.base.dialog

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tortatix.lib.base.R
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.mail.MessageContent
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.util.ImageUtils
import com.tortatix.lib.base.util.WebViewUtil
import com.tortatix.lib.base.widget.webview.BaseWebView

/**
 * The constructor's account is kept in mAccount; init passes it to the web view's configure and to
 * the HTML wrapper.
 */
class MessagePictureShareDialog(currentAccount: Account) : DialogFragment() {
    private var mData = ArrayList<DialogBean>()
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mRvList: RecyclerView? = null
    private var mCancelView: TextView? = null
    private var dialogAdapter: DialogAdapter? = null
    private var contentView: View? = null
    private var webView: BaseWebView? = null
    private var mMessageContent: MessageContent? = null
    /**
     * Set only inside takeLongPicture's posted runnable, so it stays null until the capture has
     * run, and an earlier tap hands the listener null.
     */
    private var largeBitmap:Bitmap? = null
    private var mAccount: Account? = currentAccount


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.ShareDialog)
    }

    override fun onStart() {
        super.onStart()
        // Translucent background and a full-screen window
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(0x0F000000))
        }
        // The window exists only once the dialog is created, so the size is set here; the changed
        // attributes must be assigned back to take effect.
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = layoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.base_dialog_message_picture_share_sheet, container)
        return contentView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    // Renders the whole preview into one bitmap and saves it to the album
    private fun takeLongPicture() {
        val scrollview = contentView?.findViewById<ScrollView>(R.id.preview_scrollview);
        val webView = contentView?.findViewById<BaseWebView>(R.id.webView);

        // Posting defers the capture until the scroll view's queued layout work is done, so it is
        // drawn at its measured size on a white background.
        scrollview?.post(Runnable {
            largeBitmap = ImageUtils.getBitmapByView(scrollview, "#FFFFFF");
            val saved = com.blankj.utilcode.util.ImageUtils.save2Album(largeBitmap, Bitmap.CompressFormat.JPEG);
            // save2Album gives null when saving fails, so the toast appears only after a
            // successful save.
            if (saved != null) {
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        webView?.setOnClickListener {
            dismiss()
        }
    }

    private fun init() {
        setCancelable(true)
        this.webView = this.contentView!!.findViewById(R.id.iv_preview)
        this.webView!!.configure(mAccount)
        this.mRvList = this.contentView!!.findViewById(R.id.rv_list)
        mCancelView = this.contentView!!.findViewById(R.id.tv_cancel)
        mCancelView?.setOnClickListener { v: View? -> dismiss() }
        dialogAdapter = DialogAdapter(R.layout.base_item_share_dialog, mData)
        // The position indexes mData, the same list the adapter was built with, so rows and tags
        // line up.
        dialogAdapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            if (mOnItemClickListener != null) {
                val tag: String? = mData[position].tag
                mOnItemClickListener?.onItemClick(tag,largeBitmap)
                // Dismissal happens only when a listener is set; without one, a tap does nothing.
                dismiss()
            }
        }
        // Three share targets per row.
        mRvList!!.layoutManager = GridLayoutManager(context, 3)
        mRvList!!.adapter = dialogAdapter


        this.webView = this.contentView?.findViewById(R.id.iv_preview)
        this.webView?.setInitialScale(1);

        // Uses the HTML part when the message has one, otherwise its plain text; the last argument
        // tells the wrapper which it received, e.g. a text-only message gives text.content and
        // false.
        val html = WebViewUtil.wrapMessageContent(
            context,
            mAccount,
            if(mMessageContent?.html == null) mMessageContent?.text?.content else mMessageContent!!.html!!.content,
            mMessageContent?.html != null
        )
        this.webView?.loadHtmlContent(html)
        this.webView?.setInitialScale(1);


        val view = this.contentView?.findViewById<TextView>(R.id.subject);
        // A null message leaves the subject empty.
        view?.text=this.mMessageContent?.subject;

        val scrollview = contentView?.findViewById<View>(R.id.preview_scrollview)
        // Waits 100 ms, and takeLongPicture then posts again, so the capture comes after at least
        // one more turn of the message queue following the HTML load.
        scrollview?.postDelayed({
           takeLongPicture()
        }, 100L)
    }

    /**
     * Replaces the list reference; the adapter keeps the list it got in init, so this must be
     * called before the view is created.
     */
    fun setData(data: ArrayList<DialogBean>): MessagePictureShareDialog {
        mData = data
        return this
    }

    /**
     * Read only in init, so it must be called before the view is created.
     */
    fun setViewData( messageContent: MessageContent){
        mMessageContent = messageContent

    }

    fun setOnClickListener(onItemClickListener: OnItemClickListener?): MessagePictureShareDialog {
        mOnItemClickListener = onItemClickListener
        return this
    }

    internal class DialogAdapter(ayoutResId: Int, data: ArrayList<DialogBean>?) :
        BaseQuickAdapter<DialogBean, BaseViewHolder>(ayoutResId, data) {
        /**
         * Binds each item's title text and icon resource to its row.
         */
        override fun convert(baseViewHolder: BaseViewHolder, translateBean: DialogBean) {
            baseViewHolder.setText(R.id.tv_title, translateBean.title)
            baseViewHolder.setImageResource(R.id.iv_icon, translateBean.resId)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(tag: String?, largeBitmap: Bitmap?)
    }


    /**
     * Tag values callers can give their DialogBean items; the dialog only passes the tag through
     * to the listener.
     */
    companion object {
        const val TAG_WEIXIN = "weixin"
        const val TAG_WEIXIN_FRIENDS = "weixin_friends"
        const val TAG_WEIBO = "weibo"
        const val TAG_QQ = "qq"
        const val TAG_QQ_ZONE = "qq_zone"
        const val TAG_PRINT = "print"
        const val TAG_PICTURE = "picture"
    }

}
