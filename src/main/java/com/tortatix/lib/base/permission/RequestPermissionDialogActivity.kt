/*
 * Asks for the permissions one at a time, showing each title and reason while the system request
 * for that single permission runs. On API 23 and up, permissions already granted are recorded as
 * true without a prompt. Results build up in request order, and when the queue is empty the names
 * and flags go back as two parallel extras.
 */
package com.tortatix.lib.base.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.tortatix.lib.base.databinding.ActivityRequestPermissionBinding

import java.io.Serializable

class RequestPermissionDialogActivity : AppCompatActivity() {
    private val binding by lazy { ActivityRequestPermissionBinding.inflate(layoutInflater) }
    /**
     * Read once from the launch intent; removeFirst consumes this same list, so it serves as the
     * queue of remaining permissions.
     */
    private val requestPermissionList by lazy {
        intent.getParcelableArrayListExtra<PermissionReason>(
            PERMISSION_KEY
        ) ?: arrayListOf()
    }

    /**
     * Insertion order keeps the key and value arrays built at the end aligned index by index; a
     * repeated permission keeps one entry holding its latest result.
     */
    private val permissionResultList = LinkedHashMap<String, Boolean>()
    /**
     * Registered during construction because the Activity Result API needs registration before the
     * activity starts; each callback merges one result and moves on to the next item.
     */
    private val requestPermissions: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissionResultList.putAll(it)
            requestNewPermission()
        }

    private fun requestNewPermission() {
        binding.tvReason.text = ""
        binding.tvTitle.text = ""
        if (requestPermissionList.isNotEmpty()) {
            val item = requestPermissionList.removeFirst()
            // For example, with the list [CAMERA (already granted), a location permission], CAMERA
            // is stored as true and the recursion goes straight on to show and request the
            // location item.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(item.permission) == PackageManager.PERMISSION_GRANTED) {
                permissionResultList[item.permission] = true
                requestNewPermission()
                return
            }
            binding.tvReason.text = item.reason
            binding.tvTitle.text = item.title
            binding.tvTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Same test as showReason: the panel is hidden when there is neither a title nor a
            // reason.
            binding.llContent.visibility = if (item.title.isNullOrEmpty() && item.reason.isNullOrEmpty()) View.GONE else View.VISIBLE

            requestPermissions.launch(arrayOf(item.permission))
        } else {
            val intent = Intent()
            intent.putExtra(
                "androidx.activity.result.contract.extra.PERMISSIONS",
                permissionResultList.keys.toTypedArray()
            )
            intent.putExtra(
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                permissionResultList.values.toTypedArray() as Serializable
            )
            setResult(RESULT_OK, intent)
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        if (requestPermissionList.isEmpty()) {
            setResult(RESULT_OK)
            finish()
        } else {
            requestNewPermission()
        }
    }

    companion object {
        private const val PERMISSION_KEY = "PERMISSION_KEY"

        fun getIntent(context: Context, permission: ArrayList<PermissionReason>): Intent {
            val intent = Intent(context, RequestPermissionDialogActivity::class.java)
            intent.putParcelableArrayListExtra(PERMISSION_KEY, permission)
            return intent
        }
    }
}
