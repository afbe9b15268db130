/*
 * Hosts the onboarding navigation graph in a nav host, with the welcome screen as its top-level
 * destination and the toolbar hidden. The static launch method opens it as the root of a new task.
 * Each instance stores itself in the static instance during onCreate so other code can reach it.
 * Reading instance before any onCreate has run throws, because it is lateinit.
 */
package com.melletix.k9.ui.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController

import com.melletix.k9.activity.K9Activity
import com.melletix.k9.ui.findNavController
import com.melletix.k9.ui.R

class OnboardingActivity : K9Activity() {
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setLayout sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.statusBarColor = resources.getColor(R.color.white)
        setLayout(R.layout.activity_onboarding)

        initializeActionBar()
        instance = this
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A clear-top relaunch closes this screen
        if (intent!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            finish()
        }
    }

    private fun initializeActionBar() {
        // Makes the welcome screen top-level, so it shows no Up arrow; the fallback returns false,
        // so it does not handle Up itself.
        val appBarConfiguration = AppBarConfiguration.Builder(R.id.welcomeScreen)
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        navController = findNavController(R.id.nav_host_fragment)
        // The action bar follows the navigation destinations even though the toolbar is hidden
        // just below.
        setupActionBarWithNavController(navController, appBarConfiguration)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.visibility = View.GONE
    }

    /**
     * Up first pops the navigation graph and only falls back to the default handling when nothing
     * can be popped.
     */
    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, OnboardingActivity::class.java).apply {
                // Clears every activity already in the task, so Back cannot return to the caller.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        /**
         * Set again by each new instance in onCreate, so it always points at the most recently
         * created one.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var instance: OnboardingActivity
    }
}
