/*
 * Shows the common settings screen with one switch backed by the st_conversation key in WMKV.
 * initData sets the switch from the stored value. Each toggle uploads the same click event and
 * writes the new state back, and onResume tints the back arrow and the switch with the current
 * skin colors.
 */
package com.tortatix.module.user.settings

import android.os.Bundle
import android.widget.ImageView

import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.SwitchButton
import com.tortatix.module.user.R
import com.wpsdk.dfga.sdk.DfgaPlatform

class CommonActivity : BaseActivity() {

    private val map: MutableMap<String, String> = HashMap()


    override fun getLayoutId(): Int = R.layout.user_activity_common

    override fun initView() {
        setListener()
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeBlackColor, findViewById<ImageView>(R.id.iv_left))
        val mainColor = ChangeSkinManager.getInstance().currentSkinThemeMainHexColor
        // The main hex color is passed as both of setColor's colors.
        findViewById<SwitchButton>(R.id.switchButton).setColor(mainColor,mainColor)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Defaults to true, so with nothing stored the switch starts on.
        val booleanValue = WMKV.getBoolean("st_conversation", true)
        findViewById<SwitchButton>(R.id.switchButton).toggleSwitch(booleanValue)
    }

    private fun setListener(){

        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
           finish()
        }

        findViewById<SwitchButton>(R.id.switchButton).setOnStateChangedListener(object :SwitchButton.OnStateChangedListener{
            override fun toggleToOn(view: SwitchButton?) {
                DfgaPlatform.getInstance().uploadEvent("mine_set_chat_click", map, 1)
                // The switch is moved explicitly and the value saved, so initData shows the same
                // state on the next visit.
                view?.toggleSwitch(true)
                WMKV.setBoolean("st_conversation",true)
            }

            override fun toggleToOff(view: SwitchButton?) {
                DfgaPlatform.getInstance().uploadEvent("mine_set_chat_click", map, 1)
                view?.toggleSwitch(false)
                WMKV.setBoolean("st_conversation",false)
            }
        })
    }


}
