/*
 * Adapts the permission dialog activity to the Activity Result API: a list of permission reasons
 * becomes its launch intent, and its result intent becomes a map from permission to granted flag.
 */
package com.tortatix.lib.base.permission

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class RequestMyMultiplePermissions : ActivityResultContract<ArrayList<PermissionReason>, Map<String, Boolean>>() {
    override fun createIntent(
        context: Context,
        input: ArrayList<PermissionReason>
    ): Intent {
        return RequestPermissionDialogActivity.getIntent(context, input)
    }

    /**
     * A cancelled activity, or the empty-list case where the activity finishes without an intent,
     * yields an empty map.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        if (resultCode != Activity.RESULT_OK) {
            return mapOf()
        }
        if (intent == null) {
            return mapOf()
        }

        val permissions: Array<out String?> = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS").orEmpty()
        // Grant flags arrive as a serialized Boolean array aligned by index with the names; zip
        // pairs them, and a missing array gives an empty map.
        val grantResults = intent.extras?.get("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS") as? Array<Boolean>
        return grantResults?.toBooleanArray()
            ?.let { permissions.filterNotNull().zip(it.toList()).toMap() }.orEmpty()
    }
}
