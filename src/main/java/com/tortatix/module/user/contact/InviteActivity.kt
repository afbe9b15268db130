/*
 * Builds a team invitation screen with a QR code, a share grid and a copy-link action. initData
 * picks the account from the "uid" extra or falls back to the default account. It then starts
 * three independent requests. getInfo stores the user's full name. getTeamInfo shows the team name
 * and, for a positive teamId, chains to getCodeUrl. That call's result goes through refreshView,
 * which stores the invite URL and renders it as a QR bitmap. The share actions read the state
 * these callbacks fill in, so each one does nothing or sends empty text until its data has
 * arrived.
 */
package com.tortatix.module.user.contact

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.config.EnvConfig
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.InviteUrlResult
import com.tortatix.lib.base.model.user.ShareBean
import com.tortatix.lib.base.model.user.UserInfoResult
import com.tortatix.lib.base.permission.RequestPermissionWrapper
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.ImageUtils
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.lib.base.util.ZXingUtils
import com.tortatix.module.user.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.HashMap

class InviteActivity: BaseActivity(){

    private var mAccount : Account? = null
    /**
     * Set only by refreshView; savePicture uses it as a sign that a QR code is on screen.
     */
    private var qrBitmap : Bitmap? = null
    /**
     * Non-null only after a team with a positive teamId was returned; copyUrlLink needs it.
     */
    private var team : TeamInfoResult.TeamBean? = null
    private var qrCodeUrl = ""
    private var userName = ""
    private var mUid = ""
    private val requestPermissionWrapper: RequestPermissionWrapper = addRequestPermissionWrapper(this)
    /**
     * Re-applies the skin status-bar colour and the back-arrow tint on every resume, so a theme
     * change made elsewhere shows on return.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val color = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        ChangeSkinManager.getInstance().changeImageColor(
            color,
            findViewById<ImageView>(R.id.iv_left)
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Falls back in two steps: a non-empty uid extra selects that account, and an empty or
        // missing one selects the default account and its uid.
        if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))){
            mUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        if (TextUtils.isEmpty(mUid)){
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
        getInfo()
        getTeamInfo()
        initShareView()
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_invite_person
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        // The logo is chosen from the default account's email, whichever account the uid extra
        // selected.
        if (MailUtil.is88Email(AccountStore.getDefaultAccount().userInfo.email)){
            findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.ic_88_brand)
        }else{
            findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.ic_brand)
        }
    }

    private fun initShareView(){
        findViewById<RecyclerView>(R.id.rv_share_list).layoutManager = GridLayoutManager(this, 4)
        val adapter = ShareAdapter(R.layout.base_item_share, getShareData())
        findViewById<RecyclerView>(R.id.rv_share_list).adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            share(position)
        }
    }

    /**
     * List order must match the position switch in share: save-to-album is index 2 and copy-link
     * is index 3.
     */
    private fun getShareData() : List<ShareBean>{
        var dataList = arrayListOf<ShareBean>()
        dataList.add(ShareBean("分享至微信", R.drawable.ic_share_weixin))
        dataList.add(ShareBean("分享至QQ", R.drawable.ic_share_qq))
        dataList.add(ShareBean("保存至相册", R.drawable.ic_share_save_picture))
        dataList.add(ShareBean("复制链接邀请", R.drawable.ic_share_copy))
        return dataList
    }

    /**
     * Positions outside 0 to 3 are ignored.
     */
    private fun share(position: Int){
        when(position){
            0 ->shareWeixin()
            1 ->shareQQ()
            2 ->savePicture()
            3 ->copyUrlLink()
            else ->{}
        }
    }
    /**
     * Sends the invite URL as plain text straight to a fixed external package and activity. If
     * that app is missing, starting the activity throws ActivityNotFoundException, which leads to
     * the install toast.
     */
    private fun shareQQ(){
        var intent =  Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT,qrCodeUrl)
        intent.setType("text/plain")
        try {
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
            // Before the invite URL arrives, qrCodeUrl is still "" and an empty text is sent.
            startActivityForResult(intent,1)
        }catch (e:Exception){
            e.printStackTrace()
            Toast.makeText(this, "请安装QQ", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same direct-intent approach as shareQQ, aimed at another fixed package and activity, with
     * its own install toast on failure.
     */
    private fun shareWeixin(){
        var intent =  Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT,qrCodeUrl)
        intent.setType("text/plain")
        try {
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
            startActivityForResult(intent,1)
        }catch (e:Exception){
            e.printStackTrace()
            Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show()
        }
    }

    private fun savePicture(){
        // Captures the whole fl_root layout on a white background, not just the QR bitmap, so the
        // saved image includes the logo and team name.
        qrBitmap?.let {
            val bitmapResource = ImageUtils.getBitmapByView(findViewById<FrameLayout>(R.id.fl_root), "#FFFFFF")
            requestPermissionWrapper.savePhoto2Album(bitmapResource, true)
        }
    }

    private fun copyUrlLink(){
       // Returns silently until both the team and the invite URL have loaded. userName may still
       // be "" if getInfo has not returned yet.
       if (team == null || TextUtils.isEmpty(qrCodeUrl)) return
       val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
       val text = "$userName 邀请你加入【${team?.teamName}】团队，通过这个专属链接加入我们吧！"  + qrCodeUrl
       cm.setPrimaryClip(ClipData.newPlainText("Label", text))
       Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
   }

    private fun refreshView(data : String){
        this.qrCodeUrl = data
        // The QR image is generated at 800 by 800 from the same URL that is shared and copied.
        qrBitmap = ZXingUtils.createQRImage(data, 800, 800)
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(qrBitmap)
    }

    private fun getTeamInfo() {
        mCompositeSubscription.add(ApiClient.createApiService(mAccount)
            .teaminfo().observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()
            ).subscribeWith(object : ResultCallback<TeamInfoResult>() {
                override fun onSuccess(data: TeamInfoResult?) {
                    // A missing, not-ok or non-positive teamId response leaves team null, so no
                    // invite URL is requested and copy-link stays inactive.
                    if (data != null && data.isOk && data.`var`.teamId > 0){
                        team = data.`var`
                        findViewById<TextView>(R.id.tv_team_name).text = team?.teamName
                        getCodeUrl(data.`var`.teamId, data.`var`.teamName)
                    }
                }

                override fun onFailure(e: CustomException?) {}
            })
        )
    }

    private fun getCodeUrl(teamId : Int, teamName : String){
        // The inviter fields come from values cached under kv_user_name and kv_user_email, not
        // from the getInfo response.
        var map = HashMap<String, Any?>()
        WMKV.getString("kv_user_name")
        map["inviter"] = WMKV.getString("kv_user_name", "")
        map["inviterEmail"] = WMKV.getString("kv_user_email", "") //邀请人邮箱
        map["domain"] =  EnvConfig.getAPIDomain()
        map["teamId"] = teamId
        map["teamName"] = teamName
        // The map is encoded to a JSON string and then nested as a string value. The body
        // therefore looks like {"param":"{\"teamId\":5,...}"}, not like a flat object.
        val param = Gson().toJson(map)
        var params : HashMap<String, Any?> = HashMap()
        params["param"] = param
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount)
                .inviteUrl(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object: ResultCallback<InviteUrlResult>(){
                    override fun onSuccess(data: InviteUrlResult?) {
                        if (data != null && data.isOk){
                            // The only path that sets qrCodeUrl and qrBitmap; a failure or a
                            // not-ok response leaves both unset.
                            refreshView(data.`var`)
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                    }
                })
        )
    }
    private fun getInfo() {
        val params: HashMap<String, Any> = HashMap()
        mCompositeSubscription.add(
            com.tortatix.lib.base.http.ApiClient.createApiService(mAccount)
                .getInfo(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<UserInfoResult>() {
                    // Fills userName for the copied invite text; it stays "" on failure.
                    override fun onSuccess(data: UserInfoResult?) {
                        if (data != null && data.isOk){
                            userName = data.`var`.fullName
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                    }
                })
        )
    }
    companion object{
        @JvmStatic
        fun launch(context: Context?, uid: String){
            val intent = Intent(context, InviteActivity::class.java)
            intent.putExtra("uid", uid)
            context?.startActivity(intent)
        }
    }
}
