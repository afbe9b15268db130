// Stand-in for navigation-ui-ktx (not served by the registry; navigation-ui 2.3.5 is, and does the work):
// only the members this app calls.
package androidx.navigation.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController

/** Keeps the action bar's title and Up button in step with the controller's current destination. */
fun AppCompatActivity.setupActionBarWithNavController(navController: NavController, configuration: AppBarConfiguration) =
    NavigationUI.setupActionBarWithNavController(this, navController, configuration)
