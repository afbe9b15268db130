/*
 * Shows a QR code and a link that invite people to the current user's team, and offers four ways
 * to share them. onCreate starts three requests. getInfo fills userName. getTeamInfo fills team
 * and, only when teamId is positive, calls getCodeUrl, whose result passes through refreshView to
 * set qrCodeUrl and qrBitmap. The share actions read this state whenever they are tapped, so their
 * effect depends on which responses have arrived: copying waits for both team and URL, saving
 * waits for the bitmap, and the two app shares send qrCodeUrl even while it is empty. Each
 * subscription is added to disposables.
 */
package com.melletix.k9.ui.contacts

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.baselib.GlobalConfig
import com.example.baselib.store.UserInfoStore
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.InviteUrlResult
import com.melletix.k9.mail.store.http.ShareBean
import com.melletix.k9.mail.store.http.TeamInfoResult
import com.melletix.k9.mail.store.http.UserInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.ShareAdapter
import com.melletix.k9.ui.utils.FileUtil
import com.melletix.k9.ui.utils.ZXingUtils
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InviteActivity : K9Activity() {

    /**
     * Set only when the team lookup succeeds with a teamId above 0. copyUrlLink does nothing while
     * it is null.
     */
    private var team:TeamInfoResult.TeamBean? = null
    /**
     * Null until refreshView runs, and savePicture does nothing until then.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Empty until getCodeUrl succeeds. It is both the content of the QR code and the text that the
     * share actions send.
     */
    private var qrCodeUrl = ""
    /**
     * Filled by getInfo and used in the copied invite text. If that response has not arrived, the
     * text starts with an empty name.
     */
    private var userName =""
    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, InviteActivity::class.java)
            // With a null context the safe call skips startActivity, so nothing is launched.
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_person)

        initView()
        getInfo()
        getTeamInfo()
        initShareView()
    }

    private fun initView(){
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
    }

    private fun initShareView(){
        findViewById<RecyclerView>(R.id.rv_share_list).layoutManager = GridLayoutManager(this, 4)
        // The adapter receives the four entries from getShareData, and their order fixes the
        // positions that share dispatches on.
        val adapter = ShareAdapter(R.layout.item_share, getShareData())
        findViewById<RecyclerView>(R.id.rv_share_list).adapter = adapter

        adapter.setOnItemClickListener { adapter, view, i ->
            share(i)
        }
    }

    private fun getShareData(): List<ShareBean> {
        val list: MutableList<ShareBean> = ArrayList()
        list.add(ShareBean("分享至微信", R.drawable.ic_share_weixin))
        list.add(ShareBean("分享至QQ", R.drawable.ic_share_qq))
        list.add(ShareBean("保存至相册", R.drawable.ic_share_save_picture))
        list.add(ShareBean("复制链接邀请", R.drawable.ic_share_copy))
        return list
    }

    /**
     * Positions follow the order in getShareData. 0 and 1 send the link to the two chat apps, 2
     * saves the QR image, and 3 copies the invite text. Any other position does nothing.
     */
    private fun share(position: Int) {
        when (position) {
            0 -> {
                shareWeixin()
            }
            1 -> {
                shareQQ()
            }
            2 -> {
                savePicture()
            }
            3 -> {
               copyUrlLink()
            }
        }
    }

    private fun shareQQ(){
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, qrCodeUrl)
        intent.type = "text/plain"
        try {
            // setClassName names one exact activity in another app. If that app is absent,
            // startActivityForResult throws, and the catch shows a toast asking the user to
            // install it instead of crashing.
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
            startActivityForResult(intent, 1)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "请安装QQ", Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareWeixin(){
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, qrCodeUrl)
        intent.type = "text/plain"
        try {
            // Targets another app's share activity by explicit class name, as shareQQ does. The
            // plain-text extra carries only the invite URL.
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
            startActivityForResult(intent, 1)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show()
        }
    }

    private fun savePicture(){
        if (qrBitmap != null) {
            // The bitmap is inserted into the media store. It is also written to a file through
            // FileUtil, and that file's URI is broadcast for a media scan before the success toast
            // appears.
            MediaStore.Images.Media.insertImage(contentResolver, qrBitmap, "二维码", "团队二维码")
            val uri = Uri.fromFile(FileUtil.getFile(this, qrBitmap))
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            sendBroadcast(intent)
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        }
    }

    private fun copyUrlLink(){
        // Until team info and the URL have loaded, nothing is copied.
        if (team == null || qrCodeUrl.isEmpty()) return
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The message is built from userName, the team name and the URL, so its completeness
        // depends on both getInfo and getTeamInfo having returned.
        val msg = "${userName} 邀请你加入【${team?.teamName}】团队，通过这个专属链接加入我们吧！" + qrCodeUrl

        cmb.setPrimaryClip(ClipData.newPlainText("Label",msg))
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun refreshView(url:String){
        this.qrCodeUrl = url
        // The URL is encoded into an 800 by 800 bitmap, which is shown here and later exported by
        // savePicture.
        qrBitmap = ZXingUtils.createQRImage(url, 800, 800)
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(qrBitmap)
    }

    private fun getTeamInfo(){
        showProgress()
        val disposable = ApiClient.getApiService().teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result: TeamInfoResult ->
                    hideProgress()
                    // Both isOk and a positive teamId are required. Otherwise no team is stored
                    // and no invite URL is requested, so the QR code stays blank.
                    if (result.isOk && result.`var`.teamId>0) {
                        this.team = result.`var`
                        findViewById<TextView>(R.id.tv_team_name).text = team?.teamName
                        getCodeUrl(result.`var`.teamId,result.`var`.teamName)
                    }
                },
                { throwable: Throwable? ->
                   hideProgress()
                    Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                })
        disposables.add(disposable)
    }

    private fun getCodeUrl(teamId:Int,teamName:String){
        showProgress()
        val inviteParams = HashMap<String, Any?>()
        // The inviter's name and email, the API domain and the team identify the invitation the
        // server builds a URL for.
        inviteParams["inviter"] = UserInfoStore.getUserFullName()
        inviteParams["inviterEmail"] = UserInfoStore.getEmail()
        inviteParams["domain"] = GlobalConfig.getAPIDomain()
        inviteParams["teamId"] = teamId
        inviteParams["teamName"] = teamName
        // The invite fields are serialized into one JSON string and sent as the single "param"
        // value. The body therefore holds that JSON nested inside a string, not as top-level
        // fields.
        val param = Gson().toJson(inviteParams)
        val requestMap: MutableMap<String, Any> = HashMap()
        requestMap["param"] = param
        val disposable = ApiClient.getApiService().inviteUrl(RequestBodyUtil.getBody(requestMap))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result: InviteUrlResult ->
                    hideProgress()
                    // A response that is not ok leaves the URL and the bitmap unchanged and shows
                    // no message.
                    if (result.isOk) {
                        refreshView(result.`var`)
                    }
                },
                { throwable: Throwable? ->
                    hideProgress()
                    Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                })
        disposables.add(disposable)
    }

    private fun getInfo(){
        showProgress()
        // An empty map still goes through RequestBodyUtil, so this request's body is built the
        // same way as the other requests'.
        val map = HashMap<String, Any>()
        val disposable = ApiClient.getApiService().getInfo(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result: UserInfoResult ->
                    if (result.isOk) {
                        // The name is kept only for the copied invite text.
                        this.userName = result.`var`.name
                        hideProgress()
                    }
                }
            ) { e: Throwable? ->
                Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT)
                    .show()
                hideProgress()
            }
        disposables.add(disposable)
    }
}
