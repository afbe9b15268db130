/*
 * Lets the user pick one of up to four skins and applies it at once. getSkinList fills the preview
 * rows from ChangeSkinManager. setSkinConfig then turns the index in skinConfig into a check mark,
 * a loaded SkinCompatManager skin, a title image, a saved account setting and recolored bars. Each
 * tap on a row sets skinConfig and repeats setSkinConfig; the black row only does so for accounts
 * that judgeAccountType accepts, and otherwise shows a toast.
 */
package com.tortatix.module.user.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.Skin
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R

import skin.support.SkinCompatManager

class ChangeSkinActivity : BaseActivity() {
    /**
     * Filled by getSkinList; as a lateinit it must be set before setSkinConfig reads it, or the
     * access throws.
     */
    private lateinit var skinList:ArrayList<Skin>
    /**
     * One-based skin choice: 1 to 3 pick list entries 0 to 2, and any other value picks entry 3.
     * It starts at 1, and initData overwrites it with the manager's current index.
     */
    var skinConfig = 1

    override fun getLayoutId(): Int = R.layout.user_activity_change_skin

    override fun initView() {
        // getSkinList has to come first because setSkinConfig indexes skinList; the setSkinConfig
        // call then marks and reapplies whatever skinConfig holds at this point.
        getSkinList()
        setSkinConfig()
        // The lock icon on the black row shows only for accounts that may not use it.
        if (judgeAccountType()){
            findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_white_root).setOnClickListener {
            skinConfig = 1
            setSkinConfig()
        }
        findViewById<LinearLayout>(R.id.ll_purple_root).setOnClickListener {
            skinConfig = 2
            setSkinConfig()
        }
        findViewById<LinearLayout>(R.id.ll_blue_root).setOnClickListener {
            skinConfig = 3
            setSkinConfig()
        }
        findViewById<LinearLayout>(R.id.ll_black_root).setOnClickListener {
            //黑色皮肤仅限类型为1或2的帐号使用
            if (judgeAccountType()){
                skinConfig = 4
                setSkinConfig()
            }else{
                showToast("该皮肤为收费靓号专属")
            }
        }
    }

    /**
     * True only when the default account's userInfo type is 1 or 2, so both the black skin and the
     * hidden lock icon depend on this check.
     */
    private fun judgeAccountType() : Boolean{
        val defaultAccount = AccountStore.getDefaultAccount()
        return if (1 == AccountStore.getDefaultAccount().userInfo!!.type || 2 == AccountStore.getDefaultAccount().userInfo!!.type){
            true
        }else{
            false
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        skinConfig = ChangeSkinManager.getInstance().currentSkinThemeIndex
    }

    /**
     * With exactly four skins the black row is shown and filled from entry 3; any other size hides
     * it and fills only the first three rows, so the list needs at least three entries.
     */
    private fun getSkinList(){
        skinList = ChangeSkinManager.getInstance().skinList
        if (skinList.size == 4){
            findViewById<LinearLayout>(R.id.ll_black_root).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_write).setBackgroundResource(skinList[0].previewImageRes)
            findViewById<TextView>(R.id.tv_write).text = skinList[0].name
            findViewById<ImageView>(R.id.iv_purple).setBackgroundResource(skinList[1].previewImageRes)
            findViewById<TextView>(R.id.tv_purple).text = skinList[1].name
            findViewById<ImageView>(R.id.iv_blue).setBackgroundResource(skinList[2].previewImageRes)
            findViewById<TextView>(R.id.tv_blue).text = skinList[2].name
            findViewById<ImageView>(R.id.iv_black).setBackgroundResource(skinList[3].previewImageRes)
            findViewById<TextView>(R.id.tv_black).text = skinList[3].name
        }else{
            findViewById<LinearLayout>(R.id.ll_black_root).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_write).setBackgroundResource(skinList[0].previewImageRes)
            findViewById<TextView>(R.id.tv_write).text = skinList[0].name
            findViewById<ImageView>(R.id.iv_purple).setBackgroundResource(skinList[1].previewImageRes)
            findViewById<TextView>(R.id.tv_purple).text = skinList[1].name
            findViewById<ImageView>(R.id.iv_blue).setBackgroundResource(skinList[2].previewImageRes)
            findViewById<TextView>(R.id.tv_blue).text = skinList[2].name
        }
    }
    private fun setSkinConfig(){
        // The else branch serves 4 and any unexpected value by reading skinList[3], so it relies
        // on a four-entry list; for example, skinConfig 2 shows only the purple check and loads
        // skinList[1].
        when (skinConfig) {
            1 -> {
                findViewById<ImageView>(R.id.iv_select_white).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_select_purple).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_blue).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_black).visibility = View.GONE
               val extensionsName = skinList[0].extensionsName
                loadSkin(extensionsName)
                findViewById<ImageView>(R.id.iv_change_skin_title).setBackgroundResource(skinList[0].titleImageRes)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_select_white).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_purple).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_select_blue).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_black).visibility = View.GONE
                val extensionsName = skinList[1].extensionsName
                loadSkin(extensionsName)
                findViewById<ImageView>(R.id.iv_change_skin_title).setBackgroundResource(skinList[1].titleImageRes)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_select_white).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_purple).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_blue).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_select_black).visibility = View.GONE
                val extensionsName = skinList[2].extensionsName
                loadSkin(extensionsName)
                findViewById<ImageView>(R.id.iv_change_skin_title).setBackgroundResource(skinList[2].titleImageRes)
            }
            else -> {
                findViewById<ImageView>(R.id.iv_select_white).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_purple).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_blue).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_select_black).visibility = View.VISIBLE
                val extensionsName = skinList[3].extensionsName
                loadSkin(extensionsName)
                findViewById<ImageView>(R.id.iv_change_skin_title).setBackgroundResource(skinList[3].titleImageRes)
            }
        }
        //把皮肤信息放入账号中
        AccountStore.setAccountSkin(AccountStore.getDefaultAccount(),skinConfig)
        // Recolors the status bar and toolbar in place, since the screen stays open after a pick.
        changeSkin()
    }

    /**
     * An extensionsName of "write" restores SkinCompatManager's default theme instead of loading a
     * named skin; every other name is passed to loadSkin with strategy 1.
     */
    private fun loadSkin(extensionsName:String) {
        if ("write" == extensionsName) {
            SkinCompatManager.getInstance().restoreDefaultTheme()
        } else {
            SkinCompatManager.getInstance().loadSkin(extensionsName, 1)
        }
    }
    /**
     * Reads the toolbar color from ChangeSkinManager after the new skin has been loaded and
     * stored, and tints the title and back icon with it.
     */
    private fun changeSkin(){
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(currentSkinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(currentSkinThemeBlackColor)
    }
}
