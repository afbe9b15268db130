/*
 * Edits the subject of a schedule being created and switches between an editable field inside
 * rl_subject_root and tv_hint, a read-only label that mirrors the trimmed text. Typing toggles the
 * clear button and updates the label. Losing focus with text collapses to the label, and tapping
 * the label reopens the editor with the cursor near the end and the keyboard up. setSubjectName
 * fills both views, and getSubjectName reads the trimmed text back.
 */
package com.tortatix.module.calendar.schedule.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.CreateScheduleActivity
import kotlinx.android.synthetic.main.schedule_add_subject.view.*

class AddSubjectView : LinearLayout{

    private lateinit var mCreateScheduleActivity: CreateScheduleActivity
    private lateinit var mContext: Context


    constructor(context: Context) : super(context){
        mContext = context
        // The cast throws ClassCastException unless the view lives inside CreateScheduleActivity.
        mCreateScheduleActivity = context as CreateScheduleActivity
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        // The two-argument form is the only one that inflates the layout and wires listeners,
        // which the synthetic references need.
        LayoutInflater.from(context).inflate(R.layout.schedule_add_subject, this)
        mContext = context
        mCreateScheduleActivity = context as CreateScheduleActivity
        initListener()
    }

    private fun initListener() {
        iv_clear.setOnClickListener{ v ->
            et_schedule_name.setText("")
        }

        et_schedule_name.addTextChangedListener(
            object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // Whitespace-only text counts as empty, so the clear button hides.
                    if (TextUtils.isEmpty(et_schedule_name.text.toString().trim())) {
                        iv_clear.visibility = View.GONE
                    } else{
                        iv_clear.visibility = View.VISIBLE
                    }

                    //赋值hint
                    tv_hint.text = et_schedule_name.text.toString().trim()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            }
        )
        // On focus the field is rewritten to its trimmed text. The cursor goes to the end, but
        // never past index 50; for example, a 60-character subject puts it at 50.
        et_schedule_name.setOnFocusChangeListener{ v, hasFocus ->
            val trim = et_schedule_name.text.toString().trim()
            if (hasFocus) {
                et_schedule_name.setText(trim)
                if (!TextUtils.isEmpty(trim)){
                    if (trim.length > 50) {
                        et_schedule_name.setSelection(50)
                    } else {
                        et_schedule_name.setSelection(trim.length)
                    }
                }
            } else {
                // The editor collapses only when there is text, so an empty subject keeps the
                // input visible.
                if (!TextUtils.isEmpty(trim)){
                    rl_subject_root.visibility = View.GONE
                    tv_hint.visibility = View.VISIBLE
                }
            }
        }
        tv_hint.setOnClickListener{
            val trim = et_schedule_name.text.toString().trim()
            et_schedule_name.setText(trim)
            rl_subject_root.visibility = View.VISIBLE
            tv_hint.visibility = View.GONE
            // Making the field focusable and focusing it first lets openSoftKeyboard2 target it.
            et_schedule_name.isFocusable = true
            et_schedule_name.isFocusableInTouchMode = true
            et_schedule_name.requestFocus()

            if (!TextUtils.isEmpty(trim)){
                if (trim.length > 50) {
                    et_schedule_name.setSelection(50)
                } else {
                    et_schedule_name.setSelection(trim.length)
                }
            }
            DeviceUtil.openSoftKeyboard2(et_schedule_name)
        }
    }

    fun setSubjectName(action : Int, name : String){
        et_schedule_name.setText(name)
        tv_hint.text = name
        if (!TextUtils.isEmpty(name)){
            rl_subject_root.visibility = View.GONE
            tv_hint.visibility = View.VISIBLE
        }
        // Only action 1 raises the keyboard, after a 300 ms delay; other values leave it closed.
        if (action == 1) {
            et_schedule_name.postDelayed({
                DeviceUtil.openSoftKeyboard2(et_schedule_name)
            }, 300)
        }
    }

    fun getSubjectName() : String{
        // Trimmed, so a whitespace-only subject comes back as "".
        return et_schedule_name.text.toString().trim()
    }

}
