/*
 * Shows a fixed palette of ten colours in a five-column grid and returns the colour name the user
 * picks. initData reads the incoming name from the intent, marks the matching entry as selected
 * and creates the adapter. initView then attaches the grid, hands it the list and wires the
 * listeners, so it depends on initData having set the lateinit adapter first. A tap moves the
 * selection and records its name. Complete returns that name with RESULT_OK, while back and the
 * left button just finish with a slide-down animation.
 */
package com.tortatix.module.calendar.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.group.adapter.GroupColorAdapter
import com.tortatix.module.calendar.group.adapter.GroupColorBean

import java.util.Arrays

class GroupSetColorActivity : BaseActivity() {

    private var mAccount: Account? = null

    /**
     * The same list is passed to the adapter, so the isSeleted flags set in setDefaultColor and
     * changeState are what the grid draws; each name is a "#RRGGBB" string matched
     * case-insensitively.
     */
    private val mTagColorBeanList: MutableList<GroupColorBean> =
            ArrayList<GroupColorBean>(Arrays.asList(
                    GroupColorBean("#5124E8", false, 0x5124E8, 0x5124E8, 0xEFEAFF),
                    GroupColorBean("#C25827", false, 0xc25827, 0x822900, 0xFCE5DA),
                    GroupColorBean("#53A0B8", false, 0x53a0b8, 0x6787,  0xDDECF1),
                    GroupColorBean("#59B739", false, 0x59B739, 0x1B6800, 0xE0F3DA),
                    GroupColorBean("#F0BF33", false, 0xF0BF33, 0x8E6A02, 0xFDF4DA),
                    GroupColorBean("#A53E5F", false, 0xA53E5F, 0x910C35, 0xF3E4E9),
                    GroupColorBean("#E8685E", false, 0xE8685E, 0xBF2215, 0xFAE1DF),
                    GroupColorBean("#D34297", false, 0xD34297, 0xB50E70, 0xFAE6F2),
                    GroupColorBean("#9E3EC3", false, 0x9E3EC3, 0x751D97, 0xF3E4F8),
                    GroupColorBean("#1A7DBC", false, 0x1A7DBC, 0x0264A2, 0xDEE6F9)))

    private lateinit var createTagAdapter: GroupColorAdapter
    /**
     * Index of the selected entry. setDefaultColor resets it to -1 when nothing matches, so the
     * first tap on any entry passes changeState's early return.
     */
    private var tagIndex = 2
    private var tagColor = R.drawable.tag_circle_0
    private var tagOperate = 1
    /**
     * Returned on Complete; it stays empty when no extra was given and nothing was tapped.
     */
    private var colorName = ""  //颜色名字

    companion object {
        /**
         * Key for both the incoming extra and the result extra.
         */
        val K_COLOR_NAME = "color_name"


    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_group_set_color
    }


    override fun initData(savedInstanceState: Bundle?) {
        // An empty extra is treated like a missing one, leaving colorName unchanged.
        if (intent != null&& intent.hasExtra(K_COLOR_NAME)&& !TextUtils.isEmpty(intent.getStringExtra(K_COLOR_NAME))) {
            colorName = intent.getStringExtra(K_COLOR_NAME) ?: ""
        }

        setDefaultColor(colorName)
        createTagAdapter = GroupColorAdapter()
    }

    /**
     * 默认选择的颜色
     */
    private fun setDefaultColor(color: String){
        // For example, "#c25827" matches "#C25827" at index 1, so that entry is flagged and
        // tagIndex becomes 1; an unknown name leaves every entry unselected and tagIndex at -1.
        tagIndex = -1
        for ((index, bean) in mTagColorBeanList.withIndex()) {
            val selected = bean.name.compareTo(color, true) == 0
            bean.isSeleted = selected
            if (selected) {
                tagIndex = index
            }
        }
    }

    override fun initView() {

        // Five columns lay the ten entries out as two rows.
        val layoutManager = GridLayoutManager(this, 5)
        layoutManager.spanSizeLookup
        findViewById<RecyclerView>(R.id.rv_tag_color).layoutManager = layoutManager
        createTagAdapter.addTagColorList(mTagColorBeanList)
        findViewById<RecyclerView>(R.id.rv_tag_color).adapter = createTagAdapter
        initListener()
    }


    private fun initListener() {
        findViewById<TextView>(R.id.tvComplete).setOnClickListener { saveTag() }
        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener { closeActivity() }
        createTagAdapter.onTagItemClickListener = OnItemClickListener { view, position, item ->
            changeState(view, position, item)
        }
    }


    private fun saveTag() {
        val intent = Intent()
        intent.putExtra(K_COLOR_NAME, colorName)
        setResult(Activity.RESULT_OK, intent)
        closeActivity()
    }

    override fun onBackPressed() {
        closeActivity()
    }

    private fun closeActivity() {
        // The transition override runs after finish so the exit uses the slide-down animation;
        // paths that skip setResult return the default RESULT_CANCELED.
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    //修改选中状态
    private fun changeState(view: View?, position: Int, item: GroupColorBean?) {
        // Tapping the entry that is already selected changes nothing and skips the redraw.
        if (tagIndex == position) {
            return
        }
        // A null item throws here.
        colorName = item?.name!!
        tagIndex = position

        // The post-increment compares position with the current index before advancing, so only
        // the tapped entry ends up true and all others are cleared, leaving exactly one selected.
        var i = 0
        for (bean in createTagAdapter.getTagColorList()) {
            if (position == i++) {
                bean.isSeleted = true
            } else {
                bean.isSeleted = false
            }
        }
        createTagAdapter.notifyDataSetChanged()
    }
}
