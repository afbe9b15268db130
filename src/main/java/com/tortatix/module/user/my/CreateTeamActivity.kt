/*
 * Lets the user create a team. On start it resolves the account from the "uid" extra, falling back
 * to the default account, and fetches a dictionary of industries, team scales and team types for
 * that account. The three pickers build their options from that cached dictionary, and each choice
 * stores a numeric code and clears that field's error styling. Pressing create first runs isValid,
 * which also captures the trimmed name into teamName. Only if that passes does createTeam post the
 * name and codes; on success it broadcasts a team-space refresh event, opens the success screen
 * with the captured name and finishes.
 */
package com.tortatix.module.user.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils.isEmpty
import android.text.TextWatcher
import android.view.View

import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.AddressBottomDialog
import com.tortatix.lib.base.dialog.CustomTeamSheetDialog
import com.tortatix.lib.base.event.RefreshTeamSpaceEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.team.CreateTeamResult
import com.tortatix.lib.base.model.team.DictInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.selectorview.AddressProvider
import com.tortatix.lib.base.widget.selectorview.AddressSelector
import com.tortatix.lib.base.widget.selectorview.model.City
import com.tortatix.lib.base.widget.selectorview.model.Province
import com.tortatix.module.user.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_activity_create_team.*

/**
 * 创建团队
 */
class CreateTeamActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun launch(context: Context?, uid: String) {
            val intent = Intent(context, CreateTeamActivity::class.java)
            intent.putExtra("uid", uid)
            context?.startActivity(intent)
        }
    }


    // Stays null until the dictionary request returns isOk, and until then every picker shows an
    // empty list.
    private var dictInfoResult: DictInfoResult? = null
    private var mAccount: Account? = null
    // Reused buffers for the industry picker: provinces holds top-level industries and cities
    // holds the children of one industry. Both are cleared and refilled on each request from the
    // selector.
    private val provinces = arrayListOf<Province>()
    private val cities = arrayListOf<City>()
    // -1 means nothing has been picked yet. isValid rejects -1, and createTeam leaves such keys
    // out of the request body.
    private var industryCode = -1
    private var personnelScaleCode = -1
    private var typeCode = -1
    // Written by isValid and read in the success callback, so it holds the name that was actually
    // submitted.
    private var teamName = ""
    private var mUid: String = ""

    // Reapplies the current skin colours to the status bar and toolbar each time the screen comes
    // back to the foreground.
    override fun onResume() {
        super.onResume()

        ChangeSkinManager.getInstance().setStatusColors(this)

        val color = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        custom_toolbar.setTitleColor(color)
        custom_toolbar.setLeftImageColor(color)

        val bgColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(bgColor)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A non-empty uid extra selects that account. Otherwise mUid stays empty and the check
        // below falls back to the default account.
        if (intent.hasExtra("uid") && !isEmpty(intent.getStringExtra("uid"))) {
            mUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        // Also covers an extra that was present but empty.
        if (isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }

        // The dictionary is fetched once per creation, so a picker opened before the response
        // arrives has no options.
        fetchDictInfo()
    }

    override fun getLayoutId() = R.layout.user_activity_create_team

    override fun initView() {
        setListeners()


        tv_create.isEnabled = true

    }

    private fun fetchDictInfo() {
        // The request runs on the io scheduler and its callbacks on the main thread. It is added
        // to the activity's mCompositeSubscription.
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).dictInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<DictInfoResult>() {
                    override fun onSuccess(result: DictInfoResult?) {
                        // A failed or not-ok response leaves dictInfoResult unchanged, so the
                        // pickers stay empty.
                        if (result?.isOk == true) {
                            dictInfoResult = result
                        }
                    }

                    override fun onFailure(exception: CustomException?) {

                    }
                }))
    }

    private fun setListeners() {
        et_team_trade_type.setOnClickListener { showTradeDialog() }

        et_team_scope.setOnClickListener { showScopeDialog() }

        et_team_type.setOnClickListener { showTeamTypeDialog() }

        tv_create.setOnClickListener {
            if (isValid()) {
                createTeam()
            }

        }

        // Gives live feedback for the name only; the industry, scale and type errors are cleared
        // by their pickers.
        et_team_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (isEmpty(et_team_name.text.toString().trim())) {
                    tv_team_name_error.visibility = View.VISIBLE
                    tv_team_name_line.setBackgroundColor(resources.getColor(R.color.mail_tag_text))
                } else {
                    tv_team_name_error.visibility = View.INVISIBLE
                    tv_team_name_line.setBackgroundColor(resources.getColor(R.color.line_bg))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


    }

    private fun createTeam() {
        // Both callbacks call hideLoading, so the indicator ends on success and on failure.
        showLoading()
        val map = hashMapOf<String, Any>()
        map["name"] = et_team_name.text.toString().trim()

        // Because createTeam only runs after isValid passes, all three codes are set here in
        // practice. An unset -1 would be omitted rather than sent.
        if (industryCode != -1)
            map["industryCode"] = industryCode

        if (typeCode != -1)
            map["typeCode"] = typeCode

        if (personnelScaleCode != -1)
            map["personnelScaleCode"] = personnelScaleCode

        mCompositeSubscription.add(ApiClient.createApiService(mAccount).createTeam(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<CreateTeamResult>() {
                    override fun onFailure(exception: CustomException?) {
                        hideLoading()
                    }

                    override fun onSuccess(result: CreateTeamResult?) {
                        hideLoading()
                        if (result?.isOk == true) {
                            RxBus.get().post(RefreshTeamSpaceEvent())
                            // Uses teamName as captured by isValid rather than re-reading the
                            // field.
                            CreateTeamSuccessActivity.launch(this@CreateTeamActivity, teamName, mUid)
                            finish()
                        } else {
                            // A not-ok response keeps the screen open and shows the server's
                            // message.
                            showToast(result?.message)
                        }
                    }
                }))
    }

    // Checks all four fields without stopping at the first failure, so every error shows at once.
    // For example, an empty name and no type chosen turn on two error labels and return false.
    private fun isValid(): Boolean {
        var isValid = true
        // Side effect: this is where teamName gets its value for the success callback.
        teamName = et_team_name.text.toString().trim()
        if (isEmpty(teamName)) {
            tv_team_name_error.visibility = View.VISIBLE
            tv_team_name_line.setBackgroundColor(resources.getColor(R.color.mail_tag_text))
            isValid = false
        }
        if (industryCode == -1) {
            tv_team_industry_error.visibility = View.VISIBLE
            tv_team_industry_line.setBackgroundColor(resources.getColor(R.color.mail_tag_text))
            isValid = false
        }
        if (personnelScaleCode == -1) {
            tv_team_person_error.visibility = View.VISIBLE
            tv_team_person_line.setBackgroundColor(resources.getColor(R.color.mail_tag_text))
            isValid = false
        }
        if (typeCode == -1) {
            tv_team_type_error.visibility = View.VISIBLE
            tv_team_type_line.setBackgroundColor(resources.getColor(R.color.mail_tag_text))
            isValid = false
        }
        return isValid
    }

    private fun showTeamTypeDialog() {
        CustomTeamSheetDialog(this)
                .setData(getTeamTypeData())
                .setOnClickListener { code, type ->
                    tv_team_type_error.visibility = View.INVISIBLE
                    tv_team_type_line.setBackgroundColor(resources.getColor(R.color.line_bg))

                    et_team_type_value.text = type
                    // The code string was built with Int.toString in getTeamTypeData, so toInt
                    // turns it back into the same number.
                    typeCode = code.toInt()
                }.show()
    }

    private fun showScopeDialog() {
        CustomTeamSheetDialog(this)
                .setData(getScopeData())
                .setOnClickListener { code, content ->
                    tv_team_person_error.visibility = View.INVISIBLE
                    tv_team_person_line.setBackgroundColor(resources.getColor(R.color.line_bg))
                    et_team_scope_value.text = content
                    // Same round-trip as the type picker, using codes from getScopeData.
                    personnelScaleCode = code.toInt()
                }.show()

    }

    // Reuses the two-level address selector for industries: "provinces" are top-level industries
    // and "cities" are their sub-industries. Only the sub-industry code is kept, so picking parent
    // A then child B shows "A/B" and sets industryCode to B's code.
    private fun showTradeDialog() {
        val bottomDialog = AddressBottomDialog(this)
        val mAddressSelector = AddressSelector(this)
        mAddressSelector.setAddressProvider(object : AddressProvider {
            override fun provideProvinces(addressReceiver: AddressProvider.AddressReceiver<Province>) {
                addressReceiver.send(getProvinces())
            }

            override fun provideCitiesWith(provinceId: Int, addressReceiver: AddressProvider.AddressReceiver<City>) {
                addressReceiver.send(getCities(provinceId))
            }
        })
        mAddressSelector.setOnAddressSelectedListener { province, city, _, _ ->
            tv_team_industry_error.visibility = View.INVISIBLE
            tv_team_industry_line.setBackgroundColor(resources.getColor(R.color.line_bg))
            et_team_trade_type_value.text = "${province.name.trim()}/${city.name}"
            industryCode = city.id
            bottomDialog.dismiss()
        }

        bottomDialog.setView(mAddressSelector.view)
        bottomDialog.show()
    }

    private fun getProvinces(): List<Province> {
        // With no dictionary, the buffer is returned as it stands, which is empty before the first
        // successful fetch.
        dictInfoResult?.let { result ->
            provinces.clear()
            result.`var`.teamIndustryList.forEach {
                val province = Province()
                province.id = it.code
                province.name = it.name
                provinces.add(province)
            }
        }
        return provinces
    }

    private fun getCities(provinceId: Int): List<City> {
        dictInfoResult?.let { result ->
            cities.clear()
            result.`var`.teamIndustryList.forEach {
                // provinceId is the province.id that getProvinces copied from this same code, so
                // this picks the selected parent's children.
                if (it.code == provinceId) {
                    it.children.forEach {
                        val city = City()
                        city.id = it.code
                        city.name = it.name
                        cities.add(city)
                    }
                }
            }
        }
        return cities
    }

    // Turns team scales into string-coded dialog items, and gives an empty list while the
    // dictionary is missing.
    private fun getScopeData(): List<DialogBean> {
        val dataList = arrayListOf<DialogBean>()

        dictInfoResult?.let { result ->
            result.`var`.teamScaleList.forEach {
                dataList.add(DialogBean(it.code.toString(), it.name))
            }
        }

        return dataList
    }

    private fun getTeamTypeData(): List<DialogBean> {
        val dataList = arrayListOf<DialogBean>()
        dictInfoResult?.let { result ->
            result.`var`.teamTypeList.forEach {
                dataList.add(DialogBean(it.code.toString(), it.name))
            }
        }
        return dataList
    }

}
