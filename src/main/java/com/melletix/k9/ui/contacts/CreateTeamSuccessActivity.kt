/*
 * Shows a confirmation once a team is created, putting the team name passed to launch into the
 * success label, and offers a button that opens the invite screen. On opening it also fetches the
 * team info from the server and, when the reply is ok, stores it on the default account. Failures
 * leave the account unchanged.
 */
package com.melletix.k9.ui.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.melletix.k9.DI
import com.melletix.k9.Preferences
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.ui.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreateTeamSuccessActivity : K9Activity() {

    companion object {
        /**
         * Extra key shared by launch, which writes it, and onCreate, which reads it.
         */
        private const val TEAM_NAME = "teamName"
        @JvmStatic
        fun launch(context: Context?, name: String?) {
            val intent = Intent(context, CreateTeamSuccessActivity::class.java)
            intent.putExtra(TEAM_NAME, name)
            context?.startActivity(intent)
        }
    }
    private val preferences = DI.get(Preferences::class.java)
    private var teamName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team_success)
        teamName = intent.getStringExtra(TEAM_NAME)
        // The label text holds a "###" placeholder for the team name
        val successLabel = findViewById<TextView>(R.id.tv_success_label).text.toString().replace("###",teamName)
        findViewById<TextView>(R.id.tv_success_label).text = successLabel
        setListeners()
        getTeamInfo()
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            InviteActivity.launch(this)
        }

    }

    private fun getTeamInfo(){
        disposables.add(ApiClient.apiService.teaminfo()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe({
            // The result is stored only when the reply is ok and a default account exists;
            // otherwise it is discarded.
            if(it.isOk && preferences.getDefaultAccount() != null){
                preferences.getDefaultAccount().setUserTeamInfo(it.`var`)
            }
        }, {
            // Errors are ignored
        }))
    }
}
