package com.zenvetia.app.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.utils.TTToolsUtil

/**
 * The runtime permissions the app asks for (camera: ID and face; location: basic info; storage:
 * album) and whether each is granted. A row opens the app's system settings.
 */
class TTPermissionManageActivity : BaseActivity() {

    private val rows = arrayOf(
            Triple(R.id.camera_layout, R.id.camera_status_tv, Manifest.permission.CAMERA),
            Triple(R.id.location_layout, R.id.location_status_tv, Manifest.permission.ACCESS_FINE_LOCATION),
            Triple(R.id.storage_layout, R.id.storage_status_tv, Manifest.permission.READ_EXTERNAL_STORAGE))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_permission_manage_activity)
        mToolBarHelper!!.setToolbarTitle("权限管理")
        for (row in rows) {
            findViewById<View>(row.first).setOnClickListener {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            }
        }
    }

    /** Re-read on every return, e.g. from the system settings. */
    override fun onResume() {
        super.onResume()
        for (row in rows) {
            findViewById<TextView>(row.second).text = if (TTToolsUtil.selfPermissionGranted(row.third, this)) "已开启" else "未开启"
        }
    }
}
