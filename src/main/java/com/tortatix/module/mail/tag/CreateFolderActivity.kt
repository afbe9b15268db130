/*
 * Lets the user create a mail folder or rename an existing one, chosen by the operate extra: 1
 * creates and any other value edits, though the old name is prefilled only for 2. initData reads
 * the extras into fields that initView and saveFolder read, so they see the defaults unless
 * initData has run. Saving checks the trimmed name, shows loading, calls the matching presenter
 * and, on a good result, fetches the full folder list before closing. Every exit goes through
 * closeActivity, which sets the result and plays the closing animation.
 */
package com.tortatix.module.mail.tag

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.event.RefreshDrawerFolderListEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.MailFolderResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.module.mail.R
import com.tortatix.module.mail.receive.ReceiveMessagePresenter
import com.tortatix.module.mail.tag.bean.UpdateFolderItems

class CreateFolderActivity : BaseActivity() {


    companion object {
        /**
         * Keys of the intent extras read in initData.
         */
        val K_FOLDER_OPERATE = "folder_operate"
        val K_FOLDER_ID = "folder_id"
        val K_FOLDER_NAME = "folder_name"
        val K_FROM_DRAWER = "from_drawer"
    }

    /**
     * Both presenters are built in initData with mCompositeSubscription from BaseActivity; using
     * either before that throws UninitializedPropertyAccessException.
     */
    private lateinit var receiveMessagePresenter: ReceiveMessagePresenter
    private lateinit var managerFolderPresenter: ManagerFolderPresenter

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.mail_create_folder_activity
    }

    /**
     * Defaults for missing extras: operate 1 means a launch without extras opens in create mode,
     * and the folderId default is only read by updateFolder.
     */
    private var folderOperate: Int = 1
    private var folderId: Int = 1
    private var folderName: String = ""
    private var isFromDrawer: Boolean = false

    override fun initData(savedInstanceState: Bundle?) {
        receiveMessagePresenter = ReceiveMessagePresenter(mCompositeSubscription)
        managerFolderPresenter = ManagerFolderPresenter(mCompositeSubscription)

        folderOperate = intent.getIntExtra(K_FOLDER_OPERATE, 1)
        folderId = intent.getIntExtra(K_FOLDER_ID, 1)
        // getStringExtra may return null; the elvis keeps folderName non-null so
        // setSelection(folderName.length) below works.
        folderName = intent.getStringExtra(K_FOLDER_NAME) ?: ""
        isFromDrawer = intent.getBooleanExtra(K_FROM_DRAWER, false)

        initFolderName()
    }

    private fun initFolderName() {
        // 2: edit an existing folder
        if (2 == folderOperate) {
            findViewById<EditText>(R.id.et_folder_name).setText(folderName)
            // Puts the cursor after the prefilled name, and the clear button is shown here
            // directly rather than left to the text watcher.
            findViewById<EditText>(R.id.et_folder_name).setSelection(folderName.length)
            findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
        }
        // The keyboard is opened on the name field in both modes.
        DeviceUtil.openSoftKeyboard2(this, findViewById<EditText>(R.id.et_folder_name))
    }

    override fun initView() {
        initListener()

        // 1: create a new folder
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
            closeActivity()
        }
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_folder_name).setText("")
        }
        findViewById<EditText>(R.id.et_folder_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimmed text decides, so a field holding only spaces hides the clear button,
                // matching the trimming in saveFolder.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_folder_name).text.toString().trim())) {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun saveFolder() {
        // This local shadows the folderName field, so the original name from the intent is not
        // used when saving. Example: "  Work  " trims to "Work", 4 chars, which passes both
        // checks; the limit of 20 counts UTF-16 chars.
        val folderName = findViewById<EditText>(R.id.et_folder_name).text.toString().trim()
        if (TextUtils.isEmpty(folderName)) {
            showToast("文件夹名称不能为空")
            return
        }
        if (folderName.length > 20) {
            showToast("最多可输入20个字符")
            return
        }
        // Every path that ends a request calls hideLoading: the failure branches directly, success
        // through getAllFolders.
        showLoading()
        if (1 == folderOperate) {
            createFolder(folderName)
        } else {
            updateFolder(folderName)
        }
    }

    private fun updateFolder(folderName: String) {
        // A rename is sent as a batch update holding one item with this folder's id and the new
        // name, serialized to JSON by Gson.
        val updateFolderItems = UpdateFolderItems()
        val folderItems = ArrayList<UpdateFolderItems.FolderItem>()
        val folderItem = UpdateFolderItems.FolderItem()
        folderItem.id = folderId.toLong()
        folderItem.name = folderName
        folderItems.add(folderItem)
        updateFolderItems.items = folderItems

        val json = Gson().toJson(updateFolderItems)

        managerFolderPresenter.updateFolders(json, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                // A null or not-ok result is treated as a failure; loading is hidden and the
                // screen stays open so the user can try again.
                if (result == null || !result.isOk()) {
                    hideLoading()
                    showToast("更新文件夹失败，请稍后再试！")
                    return
                }
                // Success does not close here; closing waits for the folder list fetch.
                getAllFolders()
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                showToast(e?.msg)
            }
        })
    }

    private fun createFolder(folderName: String) {
        receiveMessagePresenter.createUserFolders(folderName, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                if (result == null || !result.isOk()) {
                    hideLoading()
                    showToast("新建文件夹失败，请稍后再试！")
                    return
                }
                getAllFolders()
                // The drawer event is posted just after the fetch starts, not after it completes,
                // only when opened from the drawer; updateFolder never posts it.
                if (isFromDrawer) {
                    RxBus.get().post(RefreshDrawerFolderListEvent())
                }
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                showToast(e?.msg)
            }
        })
    }

    private fun getAllFolders() {
        managerFolderPresenter.getAllFolders(object : OnNetResultListener<MailFolderResult> {
            // The fetched list is not read; success and failure both close, so the fetch outcome
            // never keeps the user here.
            override fun onSuccess(result: MailFolderResult?) {
                hideLoading()
                closeActivity()
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                closeActivity()
            }
        })
    }

    /**
     * Back goes through closeActivity instead of the default so it sets the same result and
     * animation as the other exits.
     */
    override fun onBackPressed() {
        closeActivity()
    }

    private fun closeActivity() {
        // The same result is set on every exit, including back without saving.
        setResult(ManagerFolderActivity.K_REQUEST_CODE)
        finish()
        // Called right after finish so the exit uses these animations.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }
}
