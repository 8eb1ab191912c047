/*
 * Collects a name and an ID number, then starts a remote check whose reply leads to a web
 * verification screen and, on success, to TTModifyPhoneSuccessActivity. The next button is enabled
 * only while both fields hold valid text. A click hides the keyboard and checks the camera
 * permission, asking for it first if needed. TTApiImp.checkIdCard then receives the trimmed ID,
 * the name and the token from the "param" extra. A reply with code 0 opens TxAuthWebView for
 * request code 199, and onActivityResult reads that screen's JSON result.
 */
package com.zenvetia.app.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.dialog.PermissionGuideDialog
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil
import org.json.JSONObject

class TTNameIdInfoActivity : BaseActivity() {

    private lateinit var nameEdt: EditText
    private lateinit var idEdt: EditText
    private lateinit var nextBtn: Button

    /**
     * Read once in onCreate from the "param" extra, so it is null when the extra is absent, and is
     * passed unchanged to checkIdCard.
     */
    private var mobileToken : String?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_name_id_info_activity)

        mobileToken = intent.getStringExtra("param")

        mToolBarHelper!!.setToolbarTitle("变更手机号")
        
        nameEdt = findViewById(R.id.name_edt)
        idEdt = findViewById(R.id.id_edt)
        nextBtn = findViewById(R.id.next_btn)

        // Both watchers re-run setNextBtnStatus after every edit, so the button always reflects
        // the current contents of both fields.
        nameEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setNextBtnStatus()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        idEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setNextBtnStatus()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        nextBtn.setOnClickListener {
            hideSoftKeyboard()
            // The network request needs the camera permission first; when it is missing, request
            // code 189 hands the flow to onRequestPermissionsResult, which calls fetchTXAuthUrl
            // once the permission is granted.
            if (TTToolsUtil.selfPermissionGranted(
                            Manifest.permission.CAMERA,
                            this
                    )
            ) {
                fetchTXAuthUrl()
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        189
                )
            }
        }
    }

    /**
     * Until the first edit, the button keeps whatever state the layout gives it.
     */
    private fun setNextBtnStatus(){
        // This trim drops leading and trailing characters up to and including the space character,
        // so a name of only spaces counts as empty.
        val nameStr = nameEdt.text.toString().trim { it <= ' ' }
        var enabled = !TextUtils.isEmpty(nameStr)

        val idStr = idEdt.text.toString().trim { it <= ' ' }
        // For example, an ID of 14 characters after trimming keeps the button disabled, while 15
        // or more enables it as long as the name is non-empty.
        enabled = enabled && idStr.isNotEmpty() && (idStr.length >= 15)
        nextBtn.isEnabled = enabled
    }

    /**
     * 隐藏输入法
     */
    private fun hideSoftKeyboard() {
        val view = currentFocus
        // With no focused view there is no window token to use, so nothing is hidden.
        if (view != null) {
            val inputmanger =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun fetchTXAuthUrl(){
        // The offline check runs before showLoadingDialog, so no loading dialog is left open when
        // there is no network.
        if (!TTNetWorkUtils.isNetAvailable(this@TTNameIdInfoActivity)) {
            TTToastUtil.showCustomToast(this@TTNameIdInfoActivity, getString(R.string.no_net))
            return
        }
        // Both callbacks below dismiss this dialog.
        showLoadingDialog()
        TTApiImp.checkIdCard(this@TTNameIdInfoActivity, idEdt.text.toString().trim(), nameEdt.text.toString().trim(), mobileToken, object :
            CallBack {
            override fun onFails(code: String) {
                disLoadingDialog()
                showToast(resources.getString(R.string.net_error))
            }

            override fun onSuccess(result: String, url: String) {
                disLoadingDialog()
                val jsonObject = JSONObject(result)
                // optInt returns 0 when "code" is missing, so such a reply takes the success
                // branch.
                val code = jsonObject.optInt("code")
                if (code == 0) {
                    val txUrl = jsonObject.getJSONObject("data").getString("faceVerifyUrl")
                    val intent = Intent(this@TTNameIdInfoActivity,TxAuthWebView::class.java)
                    intent.putExtra("url", txUrl)
                    // Request code 199 must match the check in onActivityResult.
                    startActivityForResult(intent, 199)
                } else {
                    TTToastUtil.showToast(this@TTNameIdInfoActivity, jsonObject.optString("msg"))
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array gets no reaction, neither a retry nor the guide dialog.
        if (grantResults.isEmpty()) {
            return
        }
        if (requestCode == 189) {
            // Only the first entry is checked because only CAMERA was requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchTXAuthUrl()
            } else {
                PermissionGuideDialog.getInstance("相机授权", getString(R.string.camera_permission_guide)).show(supportFragmentManager, "permissionGuideDialog")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 199 && resultCode == Activity.RESULT_OK){
            // The "photoUrl" extra carries JSON text with "code" and "msg" fields, not a plain
            // address.
            val resultJson = data!!.getStringExtra("photoUrl")
            // Any exception from parsing is caught, and the screen then stays as it is with no
            // message.
            try {
                val json = JSONObject(resultJson)
                val code = json.optInt("code")
                if (code == 0) {

                    val handle = Handler(Looper.getMainLooper())
                    // Runs on the main thread after 150 ms, and finish() removes this screen so
                    // back does not return to it.
                    handle.postDelayed({
                        val intent = Intent(this, TTModifyPhoneSuccessActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, 150)
                    
                }else {
                    TTToastUtil.showToast(this@TTNameIdInfoActivity, json.optString("msg"))
                }
            }catch (e : java.lang.Exception){

            }
        }
    }
}
