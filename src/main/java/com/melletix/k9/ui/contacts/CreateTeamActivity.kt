/*
 * Collects a team name, an industry, a personnel scale and a team type, then posts them to the
 * server to create a team. On start it loads a dictionary of choices once, and the three pickers
 * build their option lists from that cached result, so until it arrives (or if it fails) the
 * pickers offer nothing. Each pick stores a numeric code in a field where -1 means not chosen, and
 * clears that field's error marking. Pressing create runs isValid, which marks every missing field
 * in one pass and caches the trimmed name. Only then does createTeam send the request and open the
 * success screen on an ok reply.
 */
package com.melletix.k9.ui.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import chihane.jdaddressselector.AddressProvider
import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.model.City
import chihane.jdaddressselector.model.Province

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.DictInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.dialog.AddressBottomDialog
import com.melletix.k9.ui.dialog.CustomTeamSheetDialog
import com.melletix.k9.ui.dialog.DialogBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreateTeamActivity : K9Activity() {

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, CreateTeamActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * Dictionary reply cached by initData; it stays null if the request fails or the reply is not
     * ok, and then every list builder below yields nothing.
     */
    private var dictInfoResult: DictInfoResult? = null
    /**
     * Reused buffers handed to the selector; they are cleared and refilled on each provider call,
     * not rebuilt.
     */
    private val provinces = mutableListOf<Province>()
    private val cities = mutableListOf<City>()

    /**
     * -1 marks that nothing has been chosen yet; isValid and createTeam both test for it.
     */
    private var industryCode = -1
    private var personnelScaleCode = -1
    private var typeCode = -1
    /**
     * Trimmed name written by isValid and later passed to the success screen.
     */
    private var teamName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team)
        setListeners()
        initData()
    }

    private fun initData() {
        showProgress()
        // The request is subscribed on the io scheduler and its result handled on the main thread,
        // so hideProgress and the field write happen on the UI thread.
        disposables.add(ApiClient.apiService.dictInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    hideProgress()
                    // A reply that is not ok is dropped silently and leaves dictInfoResult null.
                    if (it.isOk) {
                        dictInfoResult = it
                    }
                }, {
                    hideProgress()
                }))
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.et_team_trade_type).setOnClickListener {
            showTradeDialog()
        }
        findViewById<TextView>(R.id.et_team_scope).setOnClickListener {
            showScopeDialog()
        }
        findViewById<TextView>(R.id.et_team_type).setOnClickListener {
            showTeamTypeDialog()
        }
        findViewById<TextView>(R.id.tv_create).setOnClickListener {
            // isValid runs first so that every empty field gets marked and teamName is refreshed
            // before the request is built.
            if (isValid()) {
                createTeam()
            }
        }
        // Gives live feedback while typing: a blank or whitespace-only name shows the error text
        // and recolors the underline, and any other text restores both.
        findViewById<EditText>(R.id.et_team_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val teamName = findViewById<EditText>(R.id.et_team_name).text.toString()
                if (TextUtils.isEmpty(teamName.trim())) {
                    findViewById<TextView>(R.id.tv_team_name_error).visibility = View.VISIBLE
                    findViewById<View>(R.id.tv_team_name_line).setBackgroundColor(resources.getColor(R.color.mail_tag_text))
                } else {
                    findViewById<TextView>(R.id.tv_team_name_error).visibility = View.INVISIBLE
                    findViewById<View>(R.id.tv_team_name_line).setBackgroundColor(resources.getColor(R.color.line_bg))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

    }

    private fun createTeam() {
        showProgress()
        val paramMap = hashMapOf<String, Any>()
        paramMap["name"] = findViewById<EditText>(R.id.et_team_name).text.toString().trim()
        // Codes still at -1 are left out of the body; when reached from the create button, isValid
        // has already made sure all three are set.
        if (industryCode != -1) {
            paramMap["industryCode"] = industryCode
        }
        if (typeCode != -1) {
            paramMap["typeCode"] = typeCode
        }
        if (personnelScaleCode != -1) {
            paramMap["personnelScaleCode"] = personnelScaleCode
        }
        disposables.add(ApiClient.apiService.createTeam(RequestBodyUtil.getBody(paramMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    hideProgress()
                    if (it.isOk) {
                        // teamName was cached by isValid just before this request, so it is the
                        // same trimmed name that was sent.
                        CreateTeamSuccessActivity.launch(this, teamName)
                        finish()
                    } else {
                        // On a rejected request the server's own message is shown and the screen
                        // stays open for another try.
                        Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    hideProgress()
                    Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show()
                }))
    }

    private fun isValid(): Boolean {
        // All four checks run with no early return, so every missing field is marked at once; e.g.
        // a name of "  " with nothing picked shows all four errors and returns false.
        var result = true
        teamName = findViewById<EditText>(R.id.et_team_name).text.toString().trim()
        if (TextUtils.isEmpty(teamName)) {
            findViewById<TextView>(R.id.tv_team_name_error).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_team_name_line).setBackgroundColor(resources.getColor(R.color.mail_tag_text))
            result = false
        }
        if (industryCode == -1) {
            findViewById<TextView>(R.id.tv_team_industry_error).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_team_industry_line).setBackgroundColor(resources.getColor(R.color.mail_tag_text))
            result = false
        }
        if (personnelScaleCode == -1) {
            findViewById<TextView>(R.id.tv_team_person_error).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_team_person_line).setBackgroundColor(resources.getColor(R.color.mail_tag_text))
            result = false
        }
        if (typeCode == -1) {
            findViewById<TextView>(R.id.tv_team_type_error).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_team_type_line).setBackgroundColor(resources.getColor(R.color.mail_tag_text))
            result = false
        }
        return result
    }

    private fun showTeamTypeDialog() {
        CustomTeamSheetDialog(this)
                .setData(getTeamTypeData())
                .setOnClickListener { value, name ->
                    findViewById<TextView>(R.id.tv_team_type_error).visibility = View.INVISIBLE
                    findViewById<View>(R.id.tv_team_type_line).setBackgroundColor(resources.getColor(R.color.line_bg))
                    findViewById<TextView>(R.id.et_team_type).text = name
                    // The dialog hands back the code as the string built in getTeamTypeData, so
                    // code 3 round-trips as "3" back to 3.
                    typeCode = value.toInt()
                }.show()
    }

    private fun showScopeDialog() {
        CustomTeamSheetDialog(this)
                .setData(getScopeData())
                .setOnClickListener { value, name ->
                    findViewById<TextView>(R.id.tv_team_person_error).visibility = View.INVISIBLE
                    findViewById<View>(R.id.tv_team_person_line).setBackgroundColor(resources.getColor(R.color.line_bg))
                    findViewById<TextView>(R.id.et_team_scope).text = name
                    // Same string-to-int round trip as the team type, using the codes from
                    // getScopeData.
                    personnelScaleCode = value.toInt()
                }.show()
    }

    private fun showTradeDialog() {
        // Industries are picked with a two-level address selector: provinces stand for top-level
        // industry entries and cities for their children.
        val dialog = AddressBottomDialog(this)
        val selector = AddressSelector(this)
        selector.setAddressProvider(object : AddressProvider {
            override fun provideProvinces(addressReceiver: AddressProvider.AddressReceiver<Province>) {
                addressReceiver.send(getProvinces())
            }

            // provinceId is the code of the top-level entry chosen in the first step.
            override fun provideCitiesWith(provinceId: Int, addressReceiver: AddressProvider.AddressReceiver<City>) {
                addressReceiver.send(getCities(provinceId))
            }
        })
        // Only the province and city levels are used; county and street are ignored.
        selector.setOnAddressSelectedListener { province, city, county, street ->
            findViewById<TextView>(R.id.tv_team_industry_error).visibility = View.INVISIBLE
            findViewById<View>(R.id.tv_team_industry_line).setBackgroundColor(resources.getColor(R.color.line_bg))
            // Label joins both levels, e.g. top "IT " and child "Software" give "IT/Software".
            findViewById<TextView>(R.id.et_team_trade_type).text = "${province.name.trim()}/${city.name}"
            // The stored industry code is the child's code, not the top-level one.
            industryCode = city.id
            dialog.dismiss()
        }
        dialog.setView(selector.view)
        dialog.show()
    }

    private fun getProvinces(): MutableList<Province> {
        // Without a loaded dictionary the list is returned as the last call left it, which is
        // empty at first.
        dictInfoResult?.let { dictInfo ->
            provinces.clear()
            dictInfo.`var`.teamIndustryList.forEach { bean ->
                provinces.add(Province().apply {
                    id = bean.code
                    name = bean.name
                })
            }
        }
        return provinces
    }

    private fun getCities(provinceId: Int): MutableList<City> {
        dictInfoResult?.let { dictInfo ->
            cities.clear()
            dictInfo.`var`.teamIndustryList.forEach { bean ->
                if (bean.code == provinceId) {
                    bean.children.forEach {
                        cities.add(City().apply {
                            id = it.code
                            name = it.name
                        })
                    }
                }
            }
        }

        return cities
    }

    /**
     * Codes are turned into strings for DialogBean and turned back by toInt in the show dialogs.
     */
    private fun getScopeData(): MutableList<DialogBean> {
        val dialogList = mutableListOf<DialogBean>()
        dictInfoResult?.let { dictInfo ->
            dictInfo.`var`.teamScaleList.forEach { bean ->
                dialogList.add(DialogBean(bean.code.toString(), bean.name))
            }
        }
        return dialogList
    }

    private fun getTeamTypeData(): MutableList<DialogBean> {
        val dialogList = mutableListOf<DialogBean>()
        dictInfoResult?.let { dictInfo ->
            dictInfo.`var`.teamTypeList.forEach { bean ->
                dialogList.add(DialogBean(bean.code.toString(), bean.name))
            }
        }
        return dialogList
    }
}
