/*
 * Shows a switch image for whether the app's notifications are enabled and sends taps to the
 * system settings where the user can change that. onResume reads the current state, picks the on
 * or off drawable and sets the click handler again, so the image updates when the user comes back
 * from settings. If notifications are on, a tap opens settings directly; if they are off, a dialog
 * asks first. openSetting picks a settings screen by API level and falls back through
 * toPermissionSetting to the app details page and then the general settings page.
 */
package com.melletix.k9.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.ui.R
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_notification_switch.*

class NotificationSwitchActivity : K9Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_switch)
    }

    override fun onResume() {
        super.onResume()
        // The click handler below captures this value, so a tap acts on the state read at the
        // latest resume, not at tap time.
        val isEnabled = isNotificationEnabled()
        if(isEnabled){
            iv_switch.setImageResource(R.drawable.ic_switch_on)
        }else{
            iv_switch.setImageResource(R.drawable.ic_switch_off)
        }
        iv_switch.setOnClickListener {
            if(isEnabled){
                openSetting(this)
            }else{
                showNotificationDialog()
            }
        }
    }

    // The negative button's handler is empty, so it only dismisses the dialog; only the positive
    // button goes on to openSetting.
    private fun showNotificationDialog() {
        AlertDialog.Builder(this)
                .setTitle("开启通知")
                .setMessage("请到系统设置中开启新邮件提醒功能")
                .setNegativeButton("取消"){ _, _ ->
                }
                .setPositiveButton("前往开启"){ _, _ ->
                    openSetting(this)
                }
                .show()
    }

    private fun isNotificationEnabled(): Boolean {
        val manager = NotificationManagerCompat.from(applicationContext)
        return manager.areNotificationsEnabled()
    }

    /**
     * 代码跳到app的设置界面，引导用户手动开启通知权限
     */
    private fun openSetting(activity: Activity) {
        // On API 26 and above, the app's own notification settings page is opened by its action
        // string, with the package name as an extra so the page is for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent();
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", activity.applicationInfo.uid);
            activity.startActivity(intent)
        } else {
            // Below API 26 no notification-specific screen is used, and the generic permission
            // path is taken instead.
            toPermissionSetting(activity)
        }
    }

    /**
     * 一般的手机应用权限页面
     */
    private fun toPermissionSetting(activity: Activity) {
        // android 6.0以下跳转到系统设置界面
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toSystemConfig(activity)
        } else {
            // On API 23 and above the app details page is tried first; if starting it throws, the
            // general settings page is opened instead.
            try {
                toApplicationInfo(activity)
            } catch (e: Exception) {
                e.printStackTrace()
                toSystemConfig(activity)
            }
        }

    }

    /**
     * 跳转到系统应用详情界面
     */
    private fun toApplicationInfo(activity: Activity) {
        val localIntent = Intent()
        //设置跳转模式
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The details screen is told which app to show by a URI with the "package" scheme and this
        // app's package name.
        localIntent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(localIntent)
    }

    /**
     * 打开系统设置界面
     */
    private fun toSystemConfig(activity: Activity) {
        // Errors from starting the settings screen are printed and swallowed, so this last
        // fallback never throws to its caller.
        try {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            // No extras are put on the intent; the screen reads its state itself in onResume.
            val intent = Intent(activity, NotificationSwitchActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
