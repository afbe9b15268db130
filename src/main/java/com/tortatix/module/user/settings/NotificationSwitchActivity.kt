/*
 * Shows two switches that reflect the system notification permission and the calendar permissions,
 * and sends the user to system settings to change either one. Each onResume reads both states
 * fresh, sets the switches to match, and reattaches click listeners that capture the state just
 * read, so coming back from settings refreshes the screen. A tap on a switch whose permission is
 * on opens settings directly. A tap on one that is off first shows a dialog, and the flag passed
 * to showNotificationDialog decides which settings page its positive button opens.
 */
package com.tortatix.module.user.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat

import com.tortatix.lib.base.dialog.CustomSimpleDialog
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.PermissionUtil
import com.tortatix.lib.base.util.SettingUtil
import com.tortatix.lib.base.widget.SwitchButton
import com.tortatix.module.user.R

import kotlinx.android.synthetic.main.user_activity_notification_switch.*

class NotificationSwitchActivity : BaseActivity() {
    // These are passed together to PermissionUtil.hasPermissions, and the result decides the
    // calendar switch state.
    private val permissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

    override fun getLayoutId(): Int = R.layout.user_activity_notification_switch

    override fun onResume() {
        super.onResume()
        // This is read once per resume. The click listener below closes over this value, so it
        // holds the state from the last resume, not from the moment of the tap.
        val isNotificationEnabled = isNotificationEnabled()
        if (isNotificationEnabled) {
            switchButton.toggleSwitch(true)
        } else {
            switchButton.toggleSwitch(false)
        }
        switchButton.setOnClickListener {
            // When notifications are already enabled, the tap goes straight to settings. When they
            // are disabled, the dialog explains first and gets true, so its positive button opens
            // the same settings page.
            if (isNotificationEnabled) {
                SettingUtil.openSetting(this)
            } else {
                val msg = getString(R.string.msg_mail_show_notification_alert)
                showNotificationDialog(msg,true)
            }
        }
        switchButton.setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
            override fun toggleToOn(view: SwitchButton) {
            }

            override fun toggleToOff(view: SwitchButton) {
            }
        })
        // The calendar switch follows the same read-and-bind pattern and runs after the
        // notification switch on every resume.
        judgeCalendarEnable()
        // This runs on every resume so that a skin changed elsewhere shows when the user returns.
        changeSkin()
    }

    override fun initView() {

    }

    private fun changeSkin(){
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        custom_toolbar.setTitleColor(currentSkinThemeBlackColor)
        custom_toolbar.setLeftImageColor(currentSkinThemeBlackColor)
        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)
        val currentSkinThemeMainHexColor = ChangeSkinManager.getInstance().currentSkinThemeMainHexColor
        // Both colors passed to each switch are the skin's main color.
        switchButton.setColor(currentSkinThemeMainHexColor,currentSkinThemeMainHexColor)
        iv_calendar_switch.setColor(currentSkinThemeMainHexColor,currentSkinThemeMainHexColor)

    }
    private fun judgeCalendarEnable() {
        val calendarEnabled = isCalendarEnabled()
        if (calendarEnabled) {
            iv_calendar_switch.toggleSwitch(true)
        } else {
            iv_calendar_switch.toggleSwitch(false)

        }
        iv_calendar_switch.setOnClickListener {
            // The captured calendarEnabled picks the path. If granted, the tap goes to the app
            // permission page. If not, the dialog is shown with false, so its positive button
            // opens that same permission page.
            if (calendarEnabled) {
                SettingUtil.toPermissionSetting(this)
            } else {
                showNotificationDialog("请到系统设置中开启日历权限",false)
            }
        }
        iv_calendar_switch.setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
            override fun toggleToOn(view: SwitchButton) {
            }

            override fun toggleToOff(view: SwitchButton) {
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    // isNotification true sends the positive button to SettingUtil.openSetting, and false sends it
    // to SettingUtil.toPermissionSetting. Both buttons dismiss the dialog, and the title is the
    // notification tip even for the calendar prompt.
    private fun showNotificationDialog(msg: String, isNotification: Boolean) {
        val dialog = CustomSimpleDialog(mContext)
        dialog.setTitle(getString(R.string.tip_open_notification))
                .setNegtive("不用了")
                .setPositive("前往开启")
                .setMessage(msg)
                .setOnClickBottomListener(object : CustomSimpleDialog.OnClickBottomListener {
                    override fun onPositiveClick() {
                        if(isNotification){
                            SettingUtil.openSetting(this@NotificationSwitchActivity)
                        }else{
                            SettingUtil.toPermissionSetting(this@NotificationSwitchActivity)
                        }
                        dialog.dismiss()
                    }

                    override fun onNegtiveClick() {
                        dialog.dismiss()
                    }
                })
                .show()
    }

    private fun isNotificationEnabled(): Boolean {
        // This uses the application context and reports whether notifications are blocked for the
        // whole app, not for single channels.
        return NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
    }

    private fun isCalendarEnabled(): Boolean {
        return PermissionUtil.hasPermissions(this, permissions)
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            // No extras are passed, because every state is read from the system in onResume.
            val intent = Intent(activity, NotificationSwitchActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
