/*
 * Lets the user create a new net-disc folder or rename an existing one, chosen by the operate
 * extra read in initData. initData resolves the account to act for and prefills the name field,
 * and initView sets the title and wires the listeners. The complete button runs saveFolder, which
 * validates the name and then calls createFolder or updateFolder. Both send a one-item list
 * through the API service built for the resolved account. On success they close the page with
 * refresh set to true, while back closes it with refresh false.
 */
package com.tortatix.module.user.filecenter

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.module.user.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class NetDiscCreateFolderActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra keys that callers use to configure this page; K_FOLDER_OPERATE selects
         * create (1) or edit (2).
         */
        val K_FOLDER_OPERATE = "folder_operate"
        val K_FOLDER_ID = "folder_id"
        val K_FOLDER_NAME = "folder_name"
        val K_FROM_DRAWER = "from_drawer"
        val K_UID = "uid"
        val K_USER_UID = "user_uid"
    }

    private var folderOperate = 1//1代表新建2代表编辑
    /**
     * In create mode this is sent as the parent of the new folder, and in edit mode as the id of
     * the folder being renamed; it defaults to 1 when the extra is absent.
     */
    private var folderId = 1
    private var folderName = ""
    private var isFromDrawer = false
    /**
     * Added to the request body only when non-empty.
     */
    private var uid = ""
    /**
     * Account used to build the API service for both requests; initData falls back to the default
     * account.
     */
    private var mAccount: Account? = null
    private var mUserUid = ""

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_create_folder_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Missing extras fall back to create mode, folder id 1 and an empty name.
        folderOperate = intent.getIntExtra(K_FOLDER_OPERATE, 1)
        folderId = intent.getIntExtra(K_FOLDER_ID, 1)
        folderName = intent.getStringExtra(K_FOLDER_NAME) ?: ""
        isFromDrawer = intent.getBooleanExtra(K_FROM_DRAWER, false)
        uid = intent.getStringExtra(K_UID) ?: ""
        // A non-empty user uid extra selects that stored account; if it is absent or empty, the
        // default account and its uid are used instead.
        if (intent.hasExtra(K_USER_UID) && !TextUtils.isEmpty(intent.getStringExtra(K_USER_UID))) {
            mUserUid = intent.getStringExtra(K_USER_UID) ?: ""
            mAccount = AccountStore.getAccountByUid(mUserUid)
        }
        if (TextUtils.isEmpty(mUserUid)) {
            mUserUid = AccountStore.getDefaultAccount().getUserInfo().uid
            mAccount = AccountStore.getDefaultAccount()
        }
        initFolderName()
    }

    private fun initFolderName() {
        // Only edit mode prefills the field, putting the cursor after the last character; the
        // keyboard is opened in both modes.
        if (2 == folderOperate) {
            findViewById<EditText>(R.id.et_filecenter_folder_name).setText(folderName)
            findViewById<EditText>(R.id.et_filecenter_folder_name).setSelection(folderName.length)
            findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
        }
        DeviceUtil.openSoftKeyboard2(this, this.findViewById<EditText>(R.id.et_filecenter_folder_name))
    }

    override fun initView() {
        initListener()
        if (folderOperate == 1) {
            findViewById<TextView>(R.id.tv_title).text = "新建文件夹"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "编辑文件夹"

        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            saveFolder()
        }
        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_filecenter_folder_name).setText("")
        }

        findViewById<EditText>(R.id.et_filecenter_folder_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The clear icon tracks the trimmed text, so a field holding only spaces hides it.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_filecenter_folder_name).text.toString().trim()))
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                else
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
            }
        })

    }


    /**
     * The name is trimmed before both checks, so "  abc  " is sent as "abc"; a 21-character name
     * shows the limit toast and sends nothing, and showLoading runs only after validation passes.
     */
    private fun saveFolder() {
        val fileName = findViewById<EditText>(R.id.et_filecenter_folder_name).getText().toString().trim()
        if (TextUtils.isEmpty(fileName)) {
            showToast("文件夹名称不能为空")
            return
        } else if (fileName.length > 20) {
            showToast("最多可输入20个字符")
            return
        }
        showLoading()

        // Any operate value other than 1 takes the rename path.
        if (1 == folderOperate) {
            createFolder(fileName)
        } else {
            updateFolder(fileName)
        }
    }


    /**
     * Sends {"items":[{"name":bodyName,"id":folderId}]}, plus "uid" when set.
     */
    private fun updateFolder(bodyName: String) {
        val items = ArrayList<Any>(2)
        items.add(HashMap<String, Any>(4).apply {
            put("name", bodyName)
            put("id", folderId)
        })

        val params = HashMap<String, Any>()
        params["items"] = items
        if (!TextUtils.isEmpty(uid)) {
            params["uid"] = uid
        }
        // The request runs on the IO scheduler and its callbacks on the main thread; the
        // disposable is tracked in mCompositeSubscription with the page's other subscriptions.
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).updateNetDiscUserFolders(RequestBodyUtil.getBody(params)).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {

                // The server's message is preferred; the generic toast covers a null exception or
                // an empty message.
                override fun onFailure(e: CustomException?) {
                    if (TextUtils.isEmpty(e?.msg)) {
                        showToast("更新文件夹失败，请稍后再试！")
                    } else {
                        showToast(e?.msg)
                    }
                    hideLoading()
                }

                // A null or not-ok result keeps the page open with a toast so the user can retry.
                override fun onSuccess(t: BaseResult?) {
                    hideLoading()
                    if (t != null && t.isOk()) {
                        closeActivity(true)
                    } else {
                        showToast("更新文件夹失败，请稍后再试！")
                    }
                }
            }))
    }


    /**
     * Builds the same body as updateFolder, but the item carries "parent" instead of "id", so the
     * new folder is placed under folderId.
     */
    private fun createFolder(bodyName: String) {

        val items = ArrayList<Any>(2)
        items.add(HashMap<String, Any>(4).apply {
            put("parent", folderId)
            put("name", bodyName)
        })
        val params = HashMap<String, Any>()
        params["items"] = items
        if (!TextUtils.isEmpty(uid)) {
            params["uid"] = uid
        }
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).createNetDiscUserFolders(RequestBodyUtil.getBody(params)).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {

                override fun onFailure(e: CustomException?) {
                    if (TextUtils.isEmpty(e?.msg)) {
                        showToast("新建文件夹失败，请稍后再试！")
                    } else {
                        showToast(e?.msg)
                    }
                    hideLoading()
                }

                override fun onSuccess(t: BaseResult?) {
                    hideLoading()
                    if (t != null && t.isOk()) {
                        closeActivity(true)
                    } else {
                        showToast("新建文件夹失败，请稍后再试！")
                    }
                }
            }))
    }

    /**
     * Back goes through closeActivity so the caller still receives a result, with refresh false.
     */
    override fun onBackPressed() {
        closeActivity(false)
    }

    /**
     * The result code is FileCenterActivity.K_REQUEST_CODE, and the caller reads the "refresh"
     * extra to decide whether to reload.
     */
    private fun closeActivity(refresh: Boolean) {
        val intent = Intent()
        intent.putExtra("refresh", refresh)
        setResult(FileCenterActivity.K_REQUEST_CODE, intent)
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }
}
