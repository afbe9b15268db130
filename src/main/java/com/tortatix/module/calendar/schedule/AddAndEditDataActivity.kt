/*
 * Lets the user enter or edit one short text, either a schedule location (type 1) or a description
 * (any other type), and hands it back to the caller as an activity result. initData reads the
 * type, an operation code and the existing text from the launching intent. initView then uses the
 * type and text to choose the title and hint and to prefill the field, opens the soft keyboard and
 * wires the buttons. Saving checks the trimmed text and returns it with the type; closing any
 * other way finishes without setting a result.
 */
package com.tortatix.module.calendar.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.module.calendar.R

class AddAndEditDataActivity : BaseActivity() {
    private var mOperateType: Int = 1 //操作类型：1地点，其他为描述
    private var mOperate: Int = 1 //操作：1添加
    /**
     * Empty means adding, so the title says add and the field starts blank; non-empty means
     * editing, so the text is prefilled.
     */
    private var mName: String = "" //原来名称

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_add_edit
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Missing extras fall back to location (1) and add (1); a missing name becomes an empty
        // string.
        mOperateType = intent.getIntExtra(K_OPERATE_TYPE, 1)
        mOperate = intent.getIntExtra(K_OPERATE, 1)
        mName = intent.getStringExtra(K_NAME) ?: ""
    }

    override fun initView() {
        initTitle()
        DeviceUtil.openSoftKeyboard2(this@AddAndEditDataActivity, findViewById<EditText>(R.id.et_name)) //软键盘弹出
        initListener()
    }

    /**
     * 初始化事件监听
     *
     */
    private fun initListener() {
        findViewById<TextView>(R.id.tvComplete).setOnClickListener { //保存
            saveName()
        }

        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener {
            closeActivity()
        }

        findViewById<ImageView>(R.id.iv_clear).setOnClickListener { //清空
            findViewById<EditText>(R.id.et_name).setText("")
        }

        //根据输入内容显示或隐藏清空按钮
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The text is trimmed first, so whitespace-only input hides the clear button the
                // same way empty input does.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_name).text.toString().trim())) {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                }
            }
        })
    }


    /**
     * 保存数据
     *
     */
    private fun saveName() {
        // Local copy of the trimmed input that shadows the field, so the field keeps the text
        // passed in; for example "  Room 3  " is checked and returned as "Room 3".
        val mName = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (TextUtils.isEmpty(mName)) {
            if (1 == mOperateType) showToast("地点不能为空")
            else showToast("描述不能为空")
            return
        }

        // The limit applies to the trimmed text: 50 characters pass, while 51 show a toast and
        // keep the page open.
        if (mName.length > 50) {
            showToast("最多可输入50个字符")
            return
        }

        val intent = Intent()
        // The type is sent back so the caller can tell whether the returned text is a location or
        // a description.
        intent.putExtra(K_OPERATE_TYPE, mOperateType)
        intent.putExtra(K_NAME, mName)
        setResult(Activity.RESULT_OK, intent)
        closeActivity()
    }

    /**
     * 初始化title
     *
     */
    private fun initTitle() {
        // Uses mOperateType and mName, so initData must have read them before initView calls this.
        if (1 == mOperateType) { //地点
            operateLocation()
        } else {//描述
            operateDescription()
        }
    }

    //编辑描述
    private fun operateDescription() {
        findViewById<EditText>(R.id.et_name).hint = "请输入描述"
        if (TextUtils.isEmpty(mName)) {
            findViewById<TextView>(R.id.tv_title).text = "添加描述"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "编辑描述"
            // The prefill is cut to its first 50 characters, so a 60-character stored description
            // shows 50 and can be saved without failing the length check.
            val validName: String = if (mName.length > 50) mName.substring(0, 50) else mName
            findViewById<EditText>(R.id.et_name).setText(validName)
            findViewById<EditText>(R.id.et_name).setSelection(validName.length) //光标置尾
            // The TextWatcher is only added later in initListener, so setText does not toggle the
            // button and it is shown here directly.
            findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
        }
    }

    //编辑地点
    private fun operateLocation() {
        findViewById<EditText>(R.id.et_name).hint = "请输入地点"
        if (TextUtils.isEmpty(mName)) {
            findViewById<TextView>(R.id.tv_title).text = "添加地点"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "编辑地点"
            // Same 50-character truncation as for descriptions.
            val validName: String = if (mName.length > 50) mName.substring(0, 50) else mName
            findViewById<EditText>(R.id.et_name).setText(validName)
            findViewById<EditText>(R.id.et_name).setSelection(validName.length) //光标置尾
            findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        closeActivity()
    }

    private fun closeActivity() {
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom) //从上到下消失动画
    }

    companion object {
        /**
         * Extra keys shared with callers, which put them when launching and read type and name
         * from the result.
         */
        val K_OPERATE_TYPE = "operate_type" //操作类型
        val K_OPERATE = "operate" //操作
        val K_NAME = "name" //名称
    }

}
