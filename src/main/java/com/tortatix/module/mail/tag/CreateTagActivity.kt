/*
 * Lets the user create a new mail tag, or rename and recolor an existing one, and sends the change
 * through SelectTagPresenter. initData reads the account uid, operation mode, color, name and key
 * from the intent. It turns the color into a palette index and builds one CreateTagColorBean per
 * palette entry, which initView hands to CreateTagAdapter in a five-column grid. Tapping a swatch
 * runs changeState, which keeps tagIndex and the beans' isSeleted flags in step. Tapping complete
 * runs saveTag, which checks the trimmed name, shows loading and calls createTag or updateTag;
 * their callbacks hide loading and close the screen only on an OK result.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.manager.MessageTagManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.lib.base.util.JsonUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.util.msgtag.TagIconUtil
import com.tortatix.module.mail.R

class CreateTagActivity : BaseActivity() {
    private var mAccount: Account? = null
    private val mTagColorBeanList = ArrayList<CreateTagColorBean>()
    /**
     * Palette position of the chosen color: derived from the incoming color in initData, changed
     * by changeState, and sent as the color in both create and update requests.
     */
    private var tagIndex = 0
    /**
     * Overwritten in initData by the K_TAG_INDEX extra, which defaults to 0 there; it is only used
     * to derive tagIndex.
     */
    private var tagColor = R.drawable.tag_circle_0
    /**
     * A value of 1 selects create mode; any other value is treated as edit, both for the title and
     * in saveTag.
     */
    private var tagOperate = 1 //新建
    private var tagName = ""
    /**
     * Identifies the existing tag in edit mode and goes into the update JSON; it stays empty when
     * the extra is absent.
     */
    private var tagKey = ""

    private var mUid = ""

    private lateinit var createTagAdapter: CreateTagAdapter
    private lateinit var presenter: SelectTagPresenter

    companion object {
        val K_TAG_INDEX = "tag_index"
        val K_TAG_OPERATE = "tag_operate"
        val K_TAG_NAME = "tag_name"
        val K_TAG_KEY = "tag_key"
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.mail_create_manage_tag_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The uid is used only when it is present and non-empty; otherwise mAccount stays null and
        // getCurrentAccount falls back to the default account.
        if (intent != null && intent.hasExtra("k_uid") && !TextUtils.isEmpty(
                intent.getStringExtra(
                    "k_uid"
                ).orEmpty()
            )
        ) {
            mUid = intent.getStringExtra("k_uid").orEmpty()
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        this.presenter = SelectTagPresenter(mCompositeSubscription)
        tagColor = intent.getIntExtra(K_TAG_INDEX, 0)
        tagOperate = intent.getIntExtra(K_TAG_OPERATE, 1)
        tagName = intent.getStringExtra(K_TAG_NAME) ?: ""
        tagKey = intent.getStringExtra(K_TAG_KEY) ?: ""

        // Maps the passed color back to its palette position so orangeData can mark the matching
        // swatch, so this must run before orangeData.
        tagIndex = TagIconUtil.getTagColorIndexByColor(tagColor)

        orangeData()
        if (tagOperate == 1) {
            findViewById<TextView>(R.id.tv_title).text = "新建标签"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "编辑标签"
        }
        // A prefilled name puts the cursor at its end and shows the clear button straight away,
        // since the user has not typed anything that would toggle it.
        if (!TextUtils.isEmpty(tagName)) {
            findViewById<EditText>(R.id.et_tag_name).setText(tagName)
            findViewById<EditText>(R.id.et_tag_name).setSelection(tagName.length)
            findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
        }
        DeviceUtil.openSoftKeyboard2(this, findViewById<EditText>(R.id.et_tag_name))

        // The adapter is created here but filled in initView; because createTagAdapter is
        // lateinit, initView must run after initData or the access throws.
        createTagAdapter = CreateTagAdapter()
    }

    /**
     * Resolves the account lazily: if no account came from the uid, the default account is fetched
     * on the first call and cached in mAccount for later calls.
     */
    private fun getCurrentAccount(): Account? {
        if (null == mAccount) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    /**
     * Builds one bean per palette entry in palette order, so a bean's list position equals the
     * index used by tagIndex and TagIconUtil.getTagColorByIndex; only the entry at tagIndex starts
     * selected.
     */
    private fun orangeData() {
        val tagColorArr = TagIconUtil.getTagColorArr()
        val length = tagColorArr.size
        for (i in 0 until length) {
            val drawable = tagColorArr[i]
            val colorBean = CreateTagColorBean()
            colorBean.isSeleted = i == tagIndex
            colorBean.colorDrawableRes = drawable
            mTagColorBeanList.add(colorBean)
        }
    }

    override fun initView() {
        val gridLayoutManager = GridLayoutManager(this, 5)
        gridLayoutManager.spanSizeLookup

        findViewById<RecyclerView>(R.id.rv_tag_color).layoutManager = gridLayoutManager

        // The adapter keeps its own list holding the same bean objects, so selection flags changed
        // later through getTagColorList are visible in both lists.
        createTagAdapter.addTagColorList(mTagColorBeanList)

        findViewById<RecyclerView>(R.id.rv_tag_color).adapter = createTagAdapter

        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            saveTag()
        }
        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener { closeActivity() }

        findViewById<ImageView>(R.id.iv_clear).setOnClickListener { findViewById<EditText>(R.id.et_tag_name).setText("") }

        createTagAdapter.onTagItemClickListener = OnItemClickListener<CreateTagColorBean> { view, position, item -> changeState(view, position, item) }

        findViewById<EditText>(R.id.et_tag_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Because the text is trimmed, a name made only of spaces hides the clear button,
                // which matches saveTag rejecting such a name.
                val toString = findViewById<EditText>(R.id.et_tag_name).text.toString().trim().toString()
                if (TextUtils.isEmpty(toString)) {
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

    /**
     * Checks run in order and stop at the first failure: empty after trimming, more than 20
     * characters, a prefix rejected by StringUtil.validPrefix, and, in create mode only, a name
     * the account already has. For example, " abc " is saved as "abc".
     */
    private fun saveTag() {
        val tagName = findViewById<EditText>(R.id.et_tag_name).text.toString().trim()
        if (TextUtils.isEmpty(tagName)) {
            showToast("请输入正确的标签名称")
            return
        }
        if (tagName.length > 20) {
            showToast("最多可输入20个字符")
            return
        }
        if (!StringUtil.validPrefix(tagName)) {
            showToast("请不要以特殊符号开头")
            return
        }
        if (1 == tagOperate && MessageTagManager.getInstance().hasTag(getCurrentAccount()?.userInfo?.email, tagName)) {
            showToast("同名标签已存在")
            return
        }
        // Loading stays shown until the presenter callback runs, and every branch of both
        // callbacks hides it.
        showLoading()
        if (1 == tagOperate) {
            //新建
            createTag(tagName)
        } else {
            updateTag(tagName)
        }
    }

    private fun updateTag(name: String) {
        // Sends the stored key with the new name and the current tagIndex, so changing only the
        // color still updates the tag.
        val jsonArr = JsonUtil.formatUpdateTagJson(name, tagKey, tagIndex)
        val account = getCurrentAccount()
        presenter.updateTag(account, jsonArr, object : OnNetResultListener<BaseResult> {

            override fun onFailure(e: CustomException?) {
                super.onFailure(e)
                hideLoading()
                // The server message is preferred; the fixed text is shown only when the exception
                // or its msg is null.
                if (null != e?.msg) {
                    showToast(e.msg)
                } else {
                    showToast("标签更新失败,请重试")
                }

            }

            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                hideLoading()
                // A null result, or one that is not OK, counts as failure and keeps the screen
                // open so the user can retry.
                if (null != result && result.isOk) {
                    showToast("标签已更新")
                    closeActivity()
                } else {
                    showToast("标签更新失败,请重试")
                }
            }
        })
    }

    private fun createTag(name: String) {
        // Creation sends only the name and the palette index, because no tag key exists yet.
        presenter.addTag(getCurrentAccount(), name, tagIndex, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                hideLoading()
                if (null != result && result.isOk) {
                    showToast("标签新建成功")
                    closeActivity()
                } else {
                    showToast("创建标签失败,请重试")
                }
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                if (null != e?.msg) {
                    showToast(e.msg)
                } else {
                    showToast("创建标签失败,请重试")
                }
            }
        })
    }

    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * Back press, the back arrow and a successful save all exit here, so the same closing
     * animation is always applied.
     */
    private fun closeActivity() {
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    private fun changeState(view: View, position: Int, item: CreateTagColorBean) {
        // Tapping the swatch that is already selected does nothing, which avoids a needless
        // redraw.
        if (tagIndex == position) {
            return
        }
        tagIndex = position
        var i = 0
        // Leaves exactly one bean selected, the one at the tapped position; the full redraw lets
        // each cell switch between its plain drawable and the tinted selected icon.
        for (bean in createTagAdapter.getTagColorList()) {
            bean.isSeleted = position == i
            i += 1
        }
        createTagAdapter.notifyDataSetChanged()
    }
}
