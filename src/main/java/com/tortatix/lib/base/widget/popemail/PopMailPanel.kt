/*
 * Builds a compound view for typing an email address under one of three domains, 88.com, 111.com
 * or email.cn, or their test names in the dev environment, each with its own name field,
 * underline, checkmark and next-button style. The constructor inflates the layout, reads the XML
 * attributes, sets visibility, wires listeners and then selects the first domain through doClick.
 * doClick, setEmail and setEnv write mCurrentDomain, and nearly every other method switches on
 * that string to pick which field to read, which line to color and how to enable the next button.
 * Typing flows through internal watchers and focus listeners that refresh the button and then
 * forward to the optional public listener properties. getCurrentAccountName, getCurrentUserName
 * and getPrefix read the entered address back out.
 */
package com.tortatix.lib.base.widget.popemail

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortatix.lib.base.R
import com.tortatix.lib.base.config.EnvConfig
import com.tortatix.lib.base.util.StringUtil

import unnamed.setSafeSelection

/**
 * Throughout the class the integer index 0, 1 and 2 stands for the 88, 111 and email.cn tab
 * respectively; onClick, doClick, hideDomainPanelAndArrow and showAndHideDomainPanel all use that
 * same mapping.
 */
class PopMailPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
        View.OnClickListener {
    /**
     * This must already hold "88.com" before init runs, because initView calls
     * updateNextButtonBackground, which switches on it. In the dev environment it holds the
     * matching test name instead: yxd.tortatix.net, 111.88dev.cn or email.88dev.cn.
     */
    private var mCurrentDomain = "88.com"

    /**
     * These five colors are read only by showErrorLine, showNormalLine and showActiveLine; the
     * focus listeners and doClick pass their own color literals, so changing a field here does not
     * change the underline seen while typing.
     */
    var lineColor = Color.parseColor("#E6E6E6")
    var line88ActiveColor = Color.parseColor("#5124e8")
    var line111ActiveColor = Color.parseColor("#f7d748")
    var lineEmailActiveColor = Color.parseColor("#1e9c6c")
    var lineErrorColor = Color.parseColor("#F56262")

    /**
     * The four flags and texts below start with defaults but are overwritten in init from the
     * PopMailPanel styleable attributes, and initView reads them once, so changing them later has
     * no effect on the views.
     */
    private var showDomainContainer = true
    private var showNextBtn = true
    private var btnText: String? = "下一步"
    private var tipText: String? = ""

    /**
     * Holds the text last typed into whichever of the three name fields changed most recently;
     * doClick hands it to setSafeSelection on the field of the newly chosen tab.
     */
    private var curInputName = ""

    private var showTips = false

    /**
     * Runs after the property initializers above it but before the listener properties declared
     * lower in the class are initialized, so any listener callback reached during construction
     * finds them null.
     */
    init {
        // Inflating with this as root attaches the layout's views to the panel, which every
        // findViewById call below depends on.
        LayoutInflater.from(context).inflate(R.layout.base_pop_mail_panel_layout, this)
        // The attributes must be read before initView, which applies them, and the typed array is
        // recycled straight after the last read because it cannot be used once recycled.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PopMailPanel)
        showNextBtn = ta.getBoolean(R.styleable.PopMailPanel_showNextBtn, true)
        showDomainContainer = ta.getBoolean(R.styleable.PopMailPanel_showDomainContainer, true)
        showTips = ta.getBoolean(R.styleable.PopMailPanel_showTips, false)
        // getString returns null when the attribute is absent, so a missing tipText or btnText
        // replaces the default values declared above.
        tipText = ta.getString(R.styleable.PopMailPanel_tipText)
        btnText = ta.getString(R.styleable.PopMailPanel_btnText)
        ta.recycle()
        // initView comes before initListener so the initial visibility and button state are set
        // without triggering the focus and text callbacks wired next.
        initView()
        initListener()
        //进来看下是不是已经输入了后缀，如果输入了，会在支持的名称那边多一个.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_email_cn_sub_domain).text.toString())) {
            // With a sub-domain such as "team" already present the label reads as a continuation,
            // "team" followed by ".email.cn"; without one the dot is dropped and it reads
            // "email.cn".
            findViewById<TextView>(R.id.tvEmailCnLabel).text = ".email.cn"
        } else {
            findViewById<TextView>(R.id.tvEmailCnLabel).text = "email.cn"
        }
        // Selects the 88 tab at startup, which sets mCurrentDomain from the environment, shows its
        // container and checkmark, and focuses its name field.
        doClick(0)
    }

    /**
     * Applies the XML flags once: the next button's visibility and text, arrow containers versus
     * static labels for each domain, and the shared tip text on all three tips.
     */
    private fun initView() {
        updateNextButtonBackground()
        if (showNextBtn) {
            findViewById<Button>(R.id.btn_next_btn).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btn_next_btn).visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_next_btn).text = btnText
        // When the domain container is shown, each tab gets a tappable arrow that toggles the
        // domain list; otherwise the plain label2 text takes its place and the list cannot be
        // opened.
        if (showDomainContainer) {
            findViewById<LinearLayout>(R.id.ll_111_arrow_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_111_label2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_88_arrow_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_88_label2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_email_arrow_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvEmailCnLabel2).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_111_arrow_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_111_label2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_88_arrow_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_88_label2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_email_arrow_container).visibility = View.GONE
            findViewById<TextView>(R.id.tvEmailCnLabel2).visibility = View.VISIBLE
        }
        // The same tipText is shown under all three tabs; there is no per-domain tip.
        if (showTips) {
            findViewById<TextView>(R.id.tv_88_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_111_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_email_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_88_tip).text = tipText
            findViewById<TextView>(R.id.tv_111_tip).text = tipText
            findViewById<TextView>(R.id.tv_email_tip).text = tipText
        } else {
            findViewById<TextView>(R.id.tv_88_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_111_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_email_tip).visibility = View.GONE
        }
    }

    /**
     * Wires clicks on the three domain rows to onClick, the focus and text callbacks of the four
     * fields, the next button and the three arrow containers.
     */
    private fun initListener() {
        findViewById<RelativeLayout>(R.id.rl_88_com_item).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_111_com_item).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_email_cn_item).setOnClickListener(this)
        findViewById<EditText>(R.id.et_88_name).requestFocus()
        findViewById<EditText>(R.id.et_111_name).requestFocus()
        findViewById<EditText>(R.id.et_email_cn_prefix).requestFocus()

        // Each focus listener follows the same order: color its own underline, re-evaluate the
        // next button, then forward the event to the matching public listener if one is set.
        findViewById<EditText>(R.id.et_88_name).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<View>(R.id.v88Line).setBackgroundColor(Color.parseColor("#5124e8"))
            } else {
                findViewById<View>(R.id.v88Line).setBackgroundColor(Color.parseColor("#E6E6E6"))
            }
            updateNextButtonBackground()
            on88FocusChangeListener?.onFocusChange(v, hasFocus)
        }

        findViewById<EditText>(R.id.et_111_name).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<View>(R.id.v111Line).setBackgroundColor(Color.parseColor("#f7d748"))
            } else {
                findViewById<View>(R.id.v111Line).setBackgroundColor(Color.parseColor("#E6E6E6"))
            }
            updateNextButtonBackground()
            on111FocusChangeListener?.onFocusChange(v, hasFocus)
        }

        findViewById<EditText>(R.id.et_email_cn_prefix).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<View>(R.id.vEmailPrefixLine).setBackgroundColor(Color.parseColor("#1e9c6c"))
            } else {
                findViewById<View>(R.id.vEmailPrefixLine).setBackgroundColor(Color.parseColor("#E6E6E6"))
            }
            updateNextButtonBackground()
            onEmailCnPrefixFocusChangeListener?.onFocusChange(v, hasFocus)
        }

        // The sub-domain field has its own underline but shares the email.cn active color with the
        // prefix field.
        findViewById<EditText>(R.id.et_email_cn_sub_domain).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<View>(R.id.vEmailSubDomainLine).setBackgroundColor(Color.parseColor("#1e9c6c"))
            } else {
                findViewById<View>(R.id.vEmailSubDomainLine).setBackgroundColor(Color.parseColor("#E6E6E6"))
            }
            updateNextButtonBackground()
            onEmailCnSubDomainFocusChangeListener?.onFocusChange(v, hasFocus)
        }

        // Each name watcher refreshes the button, records curInputName, closes the domain list
        // once the field is non-empty, reports the change, and only then forwards afterTextChanged
        // to the caller's watcher; before and on callbacks are forwarded unchanged.
        findViewById<EditText>(R.id.et_88_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateNextButtonBackground()
                curInputName = s.toString()
                if (curInputName.isNotEmpty()) {
                    //隐藏域名和箭头
                    hideDomainPanelAndArrow(0)
                }
                // For the 88 and 111 tabs the sub-domain argument is always an empty string, since
                // those tabs have no sub-domain field.
                onEmailNameChangedListener?.onEmailContentChanged(findViewById<EditText>(R.id.et_88_name).text.toString(), "")
                on88TextWatcher?.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                on88TextWatcher?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                on88TextWatcher?.onTextChanged(s, start, before, count)
            }
        })
        findViewById<EditText>(R.id.et_111_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateNextButtonBackground()
                curInputName = s.toString()
                if (curInputName.isNotEmpty()) {
                    //隐藏域名和箭头
                    hideDomainPanelAndArrow(1)
                }
                onEmailNameChangedListener?.onEmailContentChanged(findViewById<EditText>(R.id.et_111_name).text.toString(), "")
                on111TextWatcher?.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                on111TextWatcher?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                on111TextWatcher?.onTextChanged(s, start, before, count)
            }
        })
        findViewById<EditText>(R.id.et_email_cn_prefix).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateNextButtonBackground()
                curInputName = s.toString()
                if (curInputName.isNotEmpty()) {
                    //隐藏域名和箭头
                    hideDomainPanelAndArrow(2)
                }
                // Unlike the 88 and 111 watchers, this one reports the current sub-domain text
                // along with the prefix.
                onEmailNameChangedListener?.onEmailContentChanged(findViewById<EditText>(R.id.et_email_cn_prefix).text.toString(), findViewById<EditText>(R.id.et_email_cn_sub_domain).text.toString())
                onEmailCnPrefixTextWatcher?.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                onEmailCnPrefixTextWatcher?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onEmailCnPrefixTextWatcher?.onTextChanged(s, start, before, count)
            }
        })
        // The sub-domain watcher does not call updateNextButtonBackground, because the button's
        // enabled state on the email.cn tab depends only on the prefix field.
        findViewById<EditText>(R.id.et_email_cn_sub_domain).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onEmailNameChangedListener?.onEmailContentChanged(findViewById<EditText>(R.id.et_email_cn_prefix).text.toString(), findViewById<EditText>(R.id.et_email_cn_sub_domain).text.toString())
                // Keeps the label in step with the sub-domain, as in init: non-empty text gives
                // ".email.cn", empty text gives "email.cn".
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<TextView>(R.id.tvEmailCnLabel).text = ".email.cn"
                } else {
                    findViewById<TextView>(R.id.tvEmailCnLabel).text = "email.cn"
                }
                onEmailSubDomainWatcher?.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                onEmailSubDomainWatcher?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onEmailSubDomainWatcher?.onTextChanged(s, start, before, count)
            }
        })
        // The caller's listener receives the button view itself; with no listener set a click does
        // nothing.
        findViewById<Button>(R.id.btn_next_btn).setOnClickListener { onNextBtnClickListener?.onClick(it) }

        findViewById<LinearLayout>(R.id.ll_88_arrow_container).setOnClickListener {
            showAndHideDomainPanel(0)
        }
        findViewById<LinearLayout>(R.id.ll_111_arrow_container).setOnClickListener {
            showAndHideDomainPanel(1)
        }
        findViewById<LinearLayout>(R.id.ll_email_arrow_container).setOnClickListener {
            showAndHideDomainPanel(2)
        }
    }

    /**
     * Closes the shared domain list and turns the arrow of the given tab back from 180 to 0
     * degrees over 150 ms; the animation is skipped when that arrow already sits at 0.
     */
    private fun hideDomainPanelAndArrow(type: Int) {
        // INVISIBLE rather than GONE keeps the list's space in the layout, so the fields below do
        // not jump when it closes.
        findViewById<RelativeLayout>(R.id.rl_domain_container).visibility = View.INVISIBLE
        when (type) {
            0 -> {
                // Guarding on the current rotation avoids replaying the closing animation on every
                // keystroke, since the text watchers call this method for each change of a
                // non-empty field.
                if (findViewById<ImageView>(R.id.iv_88_arrow).rotation != 0.0f) {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_88_arrow), "rotation", 180f, 0f).setDuration(150).start()
                }
            }
            1 -> {
                if (findViewById<ImageView>(R.id.iv_111_arrow).rotation != 0.0f) {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_111_arrow), "rotation", 180f, 0f).setDuration(150).start()
                }
            }
            2 -> {
                if (findViewById<ImageView>(R.id.iv_email_arrow).rotation != 0.0f) {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_email_arrow), "rotation", 180f, 0f).setDuration(150).start()
                }
            }
        }
    }

    /**
     * Toggles the single shared domain list: when hidden it is shown and the tab's arrow turns
     * from 0 to 180 degrees, otherwise it is hidden and the arrow turns back, each over 150 ms.
     */
    private fun showAndHideDomainPanel(type: Int) {
        if (findViewById<RelativeLayout>(R.id.rl_domain_container).visibility != View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_domain_container).visibility = View.VISIBLE
            when (type) {
                0 -> {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_88_arrow), "rotation", 0f, 180f).setDuration(150).start()
                }
                1 -> {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_111_arrow), "rotation", 0f, 180f).setDuration(150).start()
                }
                2 -> {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_email_arrow), "rotation", 0f, 180f).setDuration(150).start()
                }
            }
        } else {
            findViewById<RelativeLayout>(R.id.rl_domain_container).visibility = View.INVISIBLE
            when (type) {
                0 -> {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_88_arrow), "rotation", 180f, 0f).setDuration(150).start()
                }
                1 -> {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_111_arrow), "rotation", 180f, 0f).setDuration(150).start()
                }
                2 -> {
                    ObjectAnimator.ofFloat(findViewById(R.id.iv_email_arrow), "rotation", 180f, 0f).setDuration(150).start()
                }
            }
        }
    }

    /**
     * Forces white button text each time the window gains or loses focus, whatever tab is
     * selected, including the 111 tabs where updateNextButtonBackground sets dark text; the next
     * call to that method sets the tab's color again.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        findViewById<Button>(R.id.btn_next_btn).setTextColor(Color.parseColor("#ffffff"))
    }

    /**
     * Despite its name this sets the button's enabled state, text color and alpha, not its
     * background; the background drawable is set in doClick.
     */
    private fun updateNextButtonBackground() {
        // The button is enabled only when the name field of the selected tab is non-empty; on the
        // email.cn tabs only the prefix counts. For example, on 88.com with an empty name field
        // the button is disabled and drawn at 0.3 alpha.
        when (mCurrentDomain) {
            "88.com" -> {
                findViewById<Button>(R.id.btn_next_btn).isEnabled = findViewById<EditText>(R.id.et_88_name).text.toString().isNotEmpty()
                findViewById<Button>(R.id.btn_next_btn).setTextColor(Color.parseColor("#ffffff"))
            }
            "111.com" -> {
                findViewById<Button>(R.id.btn_next_btn).isEnabled = findViewById<EditText>(R.id.et_111_name).text.toString().isNotEmpty()
                findViewById<Button>(R.id.btn_next_btn).setTextColor(Color.parseColor("#111112"))
            }
            "email.cn" -> {
                findViewById<Button>(R.id.btn_next_btn).isEnabled = findViewById<EditText>(R.id.et_email_cn_prefix).text.toString().isNotEmpty()
                findViewById<Button>(R.id.btn_next_btn).setTextColor(Color.parseColor("#ffffff"))
            }
            "email.88dev.cn" -> {
                findViewById<Button>(R.id.btn_next_btn).isEnabled = findViewById<EditText>(R.id.et_email_cn_prefix).text.toString().isNotEmpty()
                findViewById<Button>(R.id.btn_next_btn).setTextColor(Color.parseColor("#ffffff"))
            }
            "111.88dev.cn" -> {
                findViewById<Button>(R.id.btn_next_btn).isEnabled = findViewById<EditText>(R.id.et_111_name).text.toString().isNotEmpty()
                findViewById<Button>(R.id.btn_next_btn).setTextColor(Color.parseColor("#111112"))
            }
            "yxd.tortatix.net" -> {
                findViewById<Button>(R.id.btn_next_btn).isEnabled = findViewById<EditText>(R.id.et_88_name).text.toString().isNotEmpty()
                findViewById<Button>(R.id.btn_next_btn).setTextColor(Color.parseColor("#ffffff"))
            }
        }
        // Alpha follows isEnabled even when mCurrentDomain matched no branch above, in which case
        // the previous enabled state is kept and only re-drawn.
        if (findViewById<Button>(R.id.btn_next_btn).isEnabled) {
            findViewById<Button>(R.id.btn_next_btn).alpha = 1.0f
        } else {
            findViewById<Button>(R.id.btn_next_btn).alpha = 0.3f
        }
    }

    /**
     * Maps the three domain rows to tab indexes 0, 1 and 2; a null view or any other id is
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_88_com_item -> {
                doClick(0)
            }
            R.id.rl_111_com_item -> {
                doClick(1)
            }
            R.id.rl_email_cn_item -> {
                doClick(2)
            }
        }
    }

    /**
     * Switches to tab i: closes the domain list, sets mCurrentDomain to the production or test
     * name depending on EnvConfig, shows only that tab's container and checkmark, colors its
     * underline, sets the button drawable, moves the cursor and focus, and finally reports the new
     * domain.
     */
    private fun doClick(i: Int) {
        // The arrow rotated back is the one belonging to the newly selected index.
        hideDomainPanelAndArrow(i)
        when (i) {
            0 -> {
                // EnvConfig is read on every call, so a later EnvConfig.setDevEnv switches the
                // stored name the next time a tab is selected.
                mCurrentDomain = if (EnvConfig.isDevEnv()) {
                    "yxd.tortatix.net"
                } else {
                    "88.com"
                }
                findViewById<LinearLayout>(R.id.ll_88_com_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_lll_com_container).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_email_cn_container).visibility = View.GONE
                findViewById<ImageView>(R.id.iv88ComGou).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv111ComGou).visibility = View.GONE
                findViewById<ImageView>(R.id.ivEmailCnGou).visibility = View.GONE

                findViewById<View>(R.id.v88Line).setBackgroundColor(Color.parseColor("#5124e8"))
                findViewById<Button>(R.id.btn_next_btn).setBackgroundResource(R.drawable.btn_next_88_bg)
                findViewById<EditText>(R.id.et_88_name).setSafeSelection(curInputName)
                // doClick does not call updateNextButtonBackground itself; the button is refreshed
                // by the focus listener, which fires only when requestFocus actually moves focus
                // to this field.
                findViewById<EditText>(R.id.et_88_name).requestFocus()
            }
            1 -> {
                mCurrentDomain = if (EnvConfig.isDevEnv()) {
                    "111.88dev.cn"
                } else {
                    "111.com"
                }
                findViewById<LinearLayout>(R.id.ll_88_com_container).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_lll_com_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_email_cn_container).visibility = View.GONE
                findViewById<ImageView>(R.id.iv88ComGou).visibility = View.GONE
                findViewById<ImageView>(R.id.iv111ComGou).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivEmailCnGou).visibility = View.GONE

                findViewById<View>(R.id.v111Line).setBackgroundColor(Color.parseColor("#f7d748"))
                findViewById<Button>(R.id.btn_next_btn).setBackgroundResource(R.drawable.btn_next_111_bg)
                findViewById<EditText>(R.id.et_111_name).setSafeSelection(curInputName)
                findViewById<EditText>(R.id.et_111_name).requestFocus()
            }
            2 -> {
                mCurrentDomain = if (EnvConfig.isDevEnv()) {
                    "email.88dev.cn"
                } else {
                    "email.cn"
                }
                findViewById<LinearLayout>(R.id.ll_88_com_container).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_lll_com_container).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_email_cn_container).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv88ComGou).visibility = View.GONE
                findViewById<ImageView>(R.id.iv111ComGou).visibility = View.GONE
                findViewById<ImageView>(R.id.ivEmailCnGou).visibility = View.VISIBLE

                findViewById<View>(R.id.vEmailPrefixLine).setBackgroundColor(Color.parseColor("#1e9c6c"))
                findViewById<Button>(R.id.btn_next_btn).setBackgroundResource(R.drawable.btn_next_email_cn_bg)
                findViewById<EditText>(R.id.et_email_cn_prefix).setSafeSelection(curInputName)
                // The sub-domain field is focused first and the prefix last, so focus ends on the
                // prefix while the sub-domain's focus listener also runs.
                findViewById<EditText>(R.id.et_email_cn_sub_domain).requestFocus()
                findViewById<EditText>(R.id.et_email_cn_prefix).requestFocus()
            }
        }
        // The reported domain is mCurrentDomain as just set, so listeners receive the test name
        // when the dev environment is active.
        onDomainItemClickListener?.onDomainItemClick(mCurrentDomain)
    }

    /**
     * Renames mCurrentDomain between each production name and its test name; names already in the
     * requested form stay as they are, and no view, button state or listener is touched.
     */
    fun setEnv(isDev: Boolean) {
        if (isDev) {
            when (mCurrentDomain) {
                "88.com" -> mCurrentDomain = "yxd.tortatix.net"
                "111.com" -> mCurrentDomain = "111.88dev.cn"
                "email.cn" -> mCurrentDomain = "email.88dev.cn"
            }
        } else {
            when (mCurrentDomain) {
                "yxd.tortatix.net" -> mCurrentDomain = "88.com"
                "111.88dev.cn" -> mCurrentDomain = "111.com"
                "email.88dev.cn" -> mCurrentDomain = "email.cn"
            }
        }
    }

    /**
     * Fills the panel from a full address: the domain picks the tab through doClick, then the user
     * name is written into that tab's field with the cursor placed at its end. Null or empty
     * input, or a domain matching none of the six names, changes nothing.
     */
    fun setEmail(email: String?) {
        if (email.isNullOrEmpty()) {
            return
        }
        var userName = StringUtil.getUserNameFromEmail(email)
        // In the dev environment the domain is taken with getTestDomainFromEmail, otherwise with
        // getDomainFromEmail, and the result is matched against both production and test names.
        var domain = if (EnvConfig.isDevEnv()) {
            StringUtil.getTestDomainFromEmail(email)
        } else {
            StringUtil.getDomainFromEmail(email)
        }
        when (domain) {
            "88.com" -> {
                // doClick runs before setText so the right container is visible first; setText
                // then fires the tab's watcher, which updates curInputName, the button and the
                // name-change listener.
                doClick(0)
                findViewById<EditText>(R.id.et_88_name).setText(userName)
                findViewById<EditText>(R.id.et_88_name).setSelection(userName.length)
            }
            "111.com" -> {
                doClick(1)
                findViewById<EditText>(R.id.et_111_name).setText(userName)
                findViewById<EditText>(R.id.et_111_name).setSelection(userName.length)
            }
            "yxd.tortatix.net" -> {
                // Setting the dev flag before doClick makes doClick store the test name rather
                // than the production one.
                EnvConfig.setDevEnv(true)
                doClick(0)
                findViewById<EditText>(R.id.et_88_name).setText(userName)
                findViewById<EditText>(R.id.et_88_name).setSelection(userName.length)
            }
            "111.88dev.cn" -> {
                EnvConfig.setDevEnv(true)
                doClick(1)
                findViewById<EditText>(R.id.et_111_name).setText(userName)
                findViewById<EditText>(R.id.et_111_name).setSelection(userName.length)
            }
            "email.cn" -> {
                doClick(2)
                findViewById<EditText>(R.id.et_email_cn_prefix).setText(userName)
                findViewById<EditText>(R.id.et_email_cn_prefix).setSelection(userName.length)
                val subDomainFull = StringUtil.getSubDomainForEmailCn(email)
                // The sub-domain is written only when non-empty, so a value already in the field
                // is kept for an address without one.
                if (subDomainFull.isNotEmpty()) {
                    findViewById<EditText>(R.id.et_email_cn_sub_domain).setText(subDomainFull)
                }
            }
            "email.88dev.cn" -> {
                EnvConfig.setDevEnv(true)
                doClick(2)
                findViewById<EditText>(R.id.et_email_cn_prefix).setText(userName)
                findViewById<EditText>(R.id.et_email_cn_prefix).setSelection(userName.length)
                val subDomainFull = StringUtil.getSubDomainForEmailCn(email)
                if (subDomainFull.isNotEmpty()) {
                    findViewById<EditText>(R.id.et_email_cn_sub_domain).setText(subDomainFull)
                }
            }
        }
    }

    /**
     * Colors the selected tab's underline with lineErrorColor; the email.cn case colors both the
     * prefix and the sub-domain lines. Only the three production names are matched here.
     */
    fun showErrorLine() {
        when (mCurrentDomain) {
            "88.com" -> {
                findViewById<View>(R.id.v88Line).setBackgroundColor(lineErrorColor)
            }
            "111.com" -> {
                findViewById<View>(R.id.v111Line).setBackgroundColor(lineErrorColor)
            }
            "email.cn" -> {
                findViewById<View>(R.id.vEmailPrefixLine).setBackgroundColor(lineErrorColor)
                findViewById<View>(R.id.vEmailSubDomainLine).setBackgroundColor(lineErrorColor)
            }
        }
    }

    /**
     * Same matching as showErrorLine, but restoring lineColor.
     */
    fun showNormalLine() {
        when (mCurrentDomain) {
            "88.com" -> {
                findViewById<View>(R.id.v88Line).setBackgroundColor(lineColor)
            }
            "111.com" -> {
                findViewById<View>(R.id.v111Line).setBackgroundColor(lineColor)
            }
            "email.cn" -> {
                findViewById<View>(R.id.vEmailPrefixLine).setBackgroundColor(lineColor)
                findViewById<View>(R.id.vEmailSubDomainLine).setBackgroundColor(lineColor)
            }
        }
    }

    /**
     * Same matching as showErrorLine, but with each tab's active color field.
     */
    fun showActiveLine() {
        when (mCurrentDomain) {
            "88.com" -> {
                findViewById<View>(R.id.v88Line).setBackgroundColor(line88ActiveColor)
            }
            "111.com" -> {
                findViewById<View>(R.id.v111Line).setBackgroundColor(line111ActiveColor)
            }
            "email.cn" -> {
                findViewById<View>(R.id.vEmailPrefixLine).setBackgroundColor(lineEmailActiveColor)
                findViewById<View>(R.id.vEmailSubDomainLine).setBackgroundColor(lineEmailActiveColor)
            }
        }
    }

    /**
     * Returns the raw text of the selected tab's name field; for the email.cn tabs that is the
     * prefix alone, without the sub-domain. An unmatched domain gives an empty string.
     */
    fun getPrefix(): String {
        return when (mCurrentDomain) {
            "88.com" -> findViewById<EditText>(R.id.et_88_name).text.toString()
            "111.com" -> findViewById<EditText>(R.id.et_111_name).text.toString()
            "yxd.tortatix.net" -> findViewById<EditText>(R.id.et_88_name).text.toString()
            "111.88dev.cn" -> findViewById<EditText>(R.id.et_111_name).text.toString()
            "email.cn" -> {
                findViewById<EditText>(R.id.et_email_cn_prefix).text.toString()
            }
            "email.88dev.cn" -> {
                findViewById<EditText>(R.id.et_email_cn_prefix).text.toString()
            }
            else -> ""
        }
    }

    /**
     * For 88 and 111 this is the name field. For email.cn, prefix "alice" with sub-domain "team"
     * gives "alice@team", prefix alone gives "alice", sub-domain alone gives "team", and both
     * empty give an empty string.
     */
    fun getCurrentUserName(): String {
        //两种情况，一是存在域名，二是只存在前缀
        return when (mCurrentDomain) {
            "88.com" -> findViewById<EditText>(R.id.et_88_name).text.toString()
            "111.com" -> findViewById<EditText>(R.id.et_111_name).text.toString()
            "yxd.tortatix.net" -> findViewById<EditText>(R.id.et_88_name).text.toString()
            "111.88dev.cn" -> findViewById<EditText>(R.id.et_111_name).text.toString()
            "email.cn" -> {
                val prefix = findViewById<EditText>(R.id.et_email_cn_prefix).text.toString()
                val subDomain = findViewById<EditText>(R.id.et_email_cn_sub_domain).text.toString()
                if (prefix.isNotEmpty() && subDomain.isNotEmpty()) {
                    "$prefix@$subDomain"
                } else if (prefix.isNotEmpty()) {
                    prefix
                } else if (subDomain.isNotEmpty()) {
                    subDomain
                } else {
                    ""
                }
            }
            "email.88dev.cn" -> {
                val prefix = findViewById<EditText>(R.id.et_email_cn_prefix).text.toString()
                val subDomain = findViewById<EditText>(R.id.et_email_cn_sub_domain).text.toString()
                if (prefix.isNotEmpty() && subDomain.isNotEmpty()) {
                    "$prefix@$subDomain"
                } else if (prefix.isNotEmpty()) {
                    prefix
                } else if (subDomain.isNotEmpty()) {
                    subDomain
                } else {
                    ""
                }
            }
            else -> ""
        }
    }

    //获取用户输入的前缀和后缀拼接好的邮箱字符串
    fun getCurrentAccountName(): String {
        return when (mCurrentDomain) {
            "88.com" -> {
                "${findViewById<EditText>(R.id.et_88_name).text}@$mCurrentDomain"
            }
            "111.com" -> {
                "${findViewById<EditText>(R.id.et_111_name).text}@$mCurrentDomain"
            }
            "yxd.tortatix.net" -> {
                "${findViewById<EditText>(R.id.et_88_name).text}@$mCurrentDomain"
            }
            "111.88dev.cn" -> {
                "${findViewById<EditText>(R.id.et_111_name).text}@$mCurrentDomain"
            }
            "email.cn" -> {
                val prefix = findViewById<EditText>(R.id.et_email_cn_prefix).text.toString()
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_email_cn_sub_domain).text.toString())) {
                    "$prefix@$mCurrentDomain"
                } else {
                    "${findViewById<EditText>(R.id.et_email_cn_prefix).text}@${findViewById<EditText>(R.id.et_email_cn_sub_domain).text}.$mCurrentDomain"
                }
            }
            "email.88dev.cn" -> {
                val prefix = findViewById<EditText>(R.id.et_email_cn_prefix).text.toString()
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_email_cn_sub_domain).text.toString())) {
                    "$prefix@$mCurrentDomain"
                } else {
                    "${findViewById<EditText>(R.id.et_email_cn_prefix).text}@${findViewById<EditText>(R.id.et_email_cn_sub_domain).text}.$mCurrentDomain"
                }
            }
            else -> ""
        }
    }

    /**
     * The hint is applied only to the email.cn sub-domain field; the other fields keep their
     * layout hints.
     */
    fun setHintString(hintString: SpannableString) {
        findViewById<EditText>(R.id.et_email_cn_sub_domain).hint = hintString
    }

    /**
     * Called at the end of every doClick, including the one in init and those made by setEmail,
     * with either a production or a test domain name.
     */
    interface OnDomainItemClickListener {
        fun onDomainItemClick(domain: String)
    }

    /**
     * This and the following listener properties are read at the moment each event fires, so they
     * may be set or replaced at any time after construction.
     */
    var onDomainItemClickListener: OnDomainItemClickListener? = null

    var onNextBtnClickListener: OnClickListener? = null

    /**
     * Receives the name text and, on the email.cn tabs, the sub-domain text; fired from
     * afterTextChanged of all four fields.
     */
    interface OnEmailNameChangListener {
        fun onEmailContentChanged(username: String, subDomain: String)
    }

    var onEmailNameChangedListener: OnEmailNameChangListener? = null

    /**
     * Each focus listener is called after the panel has recolored the underline and refreshed the
     * button for that field.
     */
    var on88FocusChangeListener: OnFocusChangeListener? = null
    var on111FocusChangeListener: OnFocusChangeListener? = null
    var onEmailCnPrefixFocusChangeListener: OnFocusChangeListener? = null
    var onEmailCnSubDomainFocusChangeListener: OnFocusChangeListener? = null

    /**
     * Each watcher receives all three TextWatcher callbacks; afterTextChanged reaches it only
     * after the panel's own handling of the change.
     */
    var on88TextWatcher: TextWatcher? = null
    var on111TextWatcher: TextWatcher? = null
    var onEmailCnPrefixTextWatcher: TextWatcher? = null
    var onEmailSubDomainWatcher: TextWatcher? = null

    /**
     * Changes made through the returned button to its enabled state, alpha or text color are
     * overwritten the next time updateNextButtonBackground or onWindowFocusChanged runs.
     */
    fun getNextButton(): Button {
        return findViewById<Button>(R.id.btn_next_btn)
    }

    /**
     * Returns the test name rather than the production name while the dev environment is active.
     */
    fun getCurrentDomain(): String {
        return mCurrentDomain
    }

}
