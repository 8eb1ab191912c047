/*
 * Runs a password reset screen where the user enters an 11-character phone number, requests an SMS
 * code, types a new password twice and submits it. onClick routes each tap. The code button calls
 * fetchCode directly, or goes through verifyPicCode first once the server has asked for a picture
 * code, and the submit button passes modifyPassword's checks before reaching phoneReset. Each
 * network method checks connectivity, shows a loading dialog and reads a JSON reply whose "code"
 * field is 0 on success. count and SmsHandler share a countdown that locks the code button for
 * about sixty seconds after an SMS is sent, while showPicCode tracks whether the picture-code row
 * is in use.
 */
package com.zenvetia.app.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.BitmapUtils
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener for the two eye icons, the picture, the code button and
 * the submit button. Every view field is used with !!, so initView must run before any listener or
 * callback touches them.
 */
class TTModifyPswActivity : BaseActivity(), View.OnClickListener {
    private var phoneEdt: EditText? = null
    private var codeEdt: EditText? = null
    private var codeTv: TextView? = null
    private var pswEdt: EditText? = null
    private var againEdt: EditText? = null
    private var eyeIv1: ImageView? = null
    private var eyeIv2: ImageView? = null

    var picCodeLayout: LinearLayout? = null
    var picCodeIv: ImageView? = null
    var picCodeEdt: EditText? = null
    /**
     * Becomes true only when fetchCode gets reply code 150008, and goes back to false on any edit
     * of the phone field. A picture code therefore never carries over to a different number.
     */
    var showPicCode = false

    /**
     * Each flag tracks whether its password field shows plain text. Both start false, so the first
     * tap on an eye icon switches that field to visible.
     */
    private var showPsw1 = false
    private var showPsw2 = false

    /**
     * A value of 60 marks the code button as idle. onClick ignores code-button taps whenever count
     * differs from 60, which holds from the first countdown tick until SmsHandler resets it.
     */
    private var count = 60
    protected var handler: SmsHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_modify_psw_activity)
        mToolBarHelper!!.setToolbarTitle("重置密码")
        mToolBarHelper!!.hideBottomLine()
        initView()

        // The handler is created here, but nothing is sent to it until an SMS request succeeds.
        handler = SmsHandler()
        phoneEdt!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // This runs on every change, deletions included, so changing even one character of the
            // number hides the picture-code row and makes the next code request skip
            // verifyPicCode.
            override fun afterTextChanged(s: Editable) {
                showPicCode = false
                picCodeLayout!!.visibility = View.GONE
            }
        })
    }

    /**
     * Binds every view field and wires the click listeners. onCreate calls it before adding the
     * text watcher, which needs phoneEdt and picCodeLayout.
     */
    private fun initView() {
        phoneEdt = findViewById(R.id.jf_psw_phone_edt)
        picCodeEdt = findViewById(R.id.jf_psw_pic_edt)
        picCodeIv = findViewById(R.id.jf_psw_pic_iv)
        picCodeLayout = findViewById(R.id.jf_psw_pic_layout)
        codeEdt = findViewById(R.id.jf_psw_code_edt)
        codeTv = findViewById(R.id.jf_psw_code_tv)
        pswEdt = findViewById(R.id.jf_psw_psw_edt)
        againEdt = findViewById(R.id.jf_psw_again_edt)
        eyeIv1 = findViewById(R.id.jf_psw_eye_iv1)
        eyeIv2 = findViewById(R.id.jf_psw_eye_iv2)

        picCodeIv!!.setOnClickListener(this)
        codeTv!!.setOnClickListener(this)
        eyeIv1!!.setOnClickListener(this)
        eyeIv2!!.setOnClickListener(this)
        // The submit button is not kept in a field; only its click is wired.
        findViewById<View>(R.id.jf_psw_sure_btn).setOnClickListener(this)
    }

    /**
     * 重置
     */
    private fun modifyPassword() {
        // The number is trimmed, as for the SMS request, before it is checked and sent.
        val phone = phoneEdt!!.text.toString().trim()
        // Only emptiness and a length of exactly 11 are tested here. For example, a trimmed entry
        // of 10 characters is rejected with a toast and nothing is sent.
        if (TextUtils.isEmpty(phone) || phone.length != 11) {
            TTToastUtil.showToast(this, "请输入正确的手机号")
            return
        }
        // The checks run in field order and stop at the first failure, so each tap shows at most
        // one toast.
        val code = codeEdt!!.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            TTToastUtil.showToast(this, "请输入短信验证码")
            return
        }
        val psw = pswEdt!!.text.toString().trim()
        if (TextUtils.isEmpty(psw)) {
            TTToastUtil.showToast(this, "请输入新密码")
            return
        }
        val psw2 = againEdt!!.text.toString().trim()
        if (TextUtils.isEmpty(psw2)) {
            TTToastUtil.showToast(this, "请确认新密码")
            return
        }
        // Both entries were trimmed first, so "abc " and "abc" count as equal.
        if (psw != psw2) {
            TTToastUtil.showToast(this, "两次密码输入不一致")
            return
        }

        hideSoftKeyboard()
        // The confirmation is passed on as well, and phoneReset encrypts it separately from the
        // first entry.
        phoneReset(phone, code, psw, psw2)
    }

    /**
     * 获取图形验证码
     */
    private fun fetchPicCode(phone: String, showDialog: Boolean) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        // showDialog controls both showing and dismissing the loading dialog, so the two always
        // stay paired.
        if (showDialog) {
            showLoadingDialog()
        }
        TTApiImp.getPicCode(this, phone, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                if (showDialog) {
                    disLoadingDialog()
                }
                try {
                    val obj = JSONObject(result)
                    // Any non-zero code is ignored without a message, and the previous image stays
                    // on screen.
                    if (obj.getInt("code") == 0) {
                        // The new image is decoded by BitmapUtils.string2Bitmap from the "data"
                        // field. The entry box is then cleared so an answer typed for the old
                        // image is not sent with the new one.
                        picCodeIv!!.setImageBitmap(BitmapUtils.string2Bitmap(obj.getString("data")))
                        picCodeEdt!!.setText("")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFails(code: String) {
                if (showDialog) {
                    disLoadingDialog()
                }
                TTToastUtil.showToast(this@TTModifyPswActivity, this@TTModifyPswActivity.resources.getString(R.string.net_error))
            }
        })
    }

    /**
     * 获取验证码
     */
    private fun fetchCode(phone: String, showDialog: Boolean) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        if (showDialog) {
            showLoadingDialog()
        }
        TTApiImp.getSmsCode(this, phone, "3", object : CallBack {
            override fun onSuccess(result: String, url: String) {
                if (showDialog) {
                    disLoadingDialog()
                }
                try {
                    val obj = JSONObject(result)
                    // A reply of 0 starts the countdown. A reply of 150008 reveals the
                    // picture-code row with the image from "data". Any other code shows the
                    // server's "msg" text.
                    when (obj.getInt("code")) {
                        0 -> {
                            TTToastUtil.showToast(this@TTModifyPswActivity,"短信已发送")
                            // Message 0 reaches SmsHandler at once. The first tick shows 60S and
                            // leaves count at 59, which from then on blocks further taps in
                            // onClick.
                            handler!!.sendEmptyMessage(0)
                        }
                        150008 -> {
                            // With this flag set, the next tap on the code button goes through
                            // verifyPicCode instead of calling fetchCode directly.
                            showPicCode = true
                            picCodeLayout!!.visibility = View.VISIBLE
                            picCodeIv!!.setImageBitmap(BitmapUtils.string2Bitmap(obj.getString("data")))
                            picCodeEdt!!.setText("")
                        }
                        else -> TTToastUtil.showToast(this@TTModifyPswActivity, obj.getString("msg"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFails(code: String) {
                if (showDialog) {
                    disLoadingDialog()
                }
                TTToastUtil.showToast(this@TTModifyPswActivity, this@TTModifyPswActivity.resources.getString(R.string.net_error))
            }
        })
    }

    /**
     * 修改密码
     */
    private fun phoneReset(phone: String, code: String, psw: String, psw2: String) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        showLoadingDialog()
        // The phone number and SMS code are sent as trimmed. The password arguments are the
        // results of TTUtils.encryptByPublicKey, not the typed text.
        TTApiImp.modifyPassword(this, phone, code, TTUtils.encryptByPublicKey(psw), TTUtils.encryptByPublicKey(psw2), object : CallBack {
            override fun onSuccess(result: String, url: String) {
                disLoadingDialog()
                try {
                    val obj = JSONObject(result)
                    if (obj.getInt("code") == 0) {
                        TTToastUtil.showToast(this@TTModifyPswActivity, "重置密码成功")
                        // Only a reply code of 0 closes the screen. Any other code shows the
                        // server's "msg" text, and the entered values stay in place for another
                        // try.
                        this@TTModifyPswActivity.finish()
                    } else {
                        TTToastUtil.showToast(this@TTModifyPswActivity, obj.getString("msg"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onFails(code: String) {
                disLoadingDialog()
                TTToastUtil.showToast(this@TTModifyPswActivity, this@TTModifyPswActivity.resources.getString(R.string.net_error))
            }
        })
    }

    /**
     * 验证图形码
     */
    private fun verifyPicCode(phone: String, code: String) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        showLoadingDialog()
        TTApiImp.verifyPicCode(this, phone, code, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                disLoadingDialog()
                try {
                    val obj = JSONObject(result)
                    // Only a code of 0 chains into fetchCode, and it uses the same phone number
                    // that was just verified.
                    if (obj.getInt("code") == 0) {
                        // The loading dialog was already dismissed above, so the follow-up SMS
                        // request shows its own, which keeps the code button from a second tap.
                        fetchCode(phone, true)
                    } else {
                        TTToastUtil.showToast(this@TTModifyPswActivity, obj.getString("msg"))
                        // After a rejection a new picture is fetched without a dialog, and
                        // fetchPicCode clears the entry box for the new answer.
                        fetchPicCode(phone, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFails(code: String) {
                disLoadingDialog()
                TTToastUtil.showToast(this@TTModifyPswActivity, this@TTModifyPswActivity.resources.getString(R.string.net_error))
            }
        })
    }

    private fun hideSoftKeyboard() {
        // currentFocus is null when no view holds focus, and in that case nothing is done.
        val view = currentFocus
        if (view != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.jf_psw_pic_iv -> {
                val phone = phoneEdt!!.text.toString().trim()
                if (TextUtils.isEmpty(phone) || phone.length != 11) {
                    TTToastUtil.showToast(this@TTModifyPswActivity, "请输入正确的手机号")
                    return
                }
                fetchPicCode(phone, true)
            }
            R.id.jf_psw_code_tv -> {
                // This guard blocks taps while the countdown runs, because count only returns to
                // 60 in SmsHandler's final step.
                if (count != 60) {
                    return
                }
                val phone = phoneEdt!!.text.toString().trim()
                if (TextUtils.isEmpty(phone) || phone.length != 11) {
                    TTToastUtil.showToast(this, "请输入正确的手机号")
                    return
                }
                // showPicCode picks the route. Once the server has asked for a picture code, every
                // SMS request from this number must first pass verifyPicCode.
                if (showPicCode) {
                    if (TextUtils.isEmpty(picCodeEdt!!.text.toString())) {
                        TTToastUtil.showToast(this@TTModifyPswActivity, "请输入图形验证码")
                        return
                    }
                    verifyPicCode(phone, picCodeEdt!!.text.toString().trim())
                } else {
                    fetchCode(phone, true)
                    // The SMS code field is cleared as soon as the request starts, whatever the
                    // reply turns out to be.
                    codeEdt!!.setText("")
                }
            }
            R.id.jf_psw_eye_iv1 -> {
                if (showPsw1) {
                    showPsw1 = false
                    eyeIv1!!.setImageResource(R.mipmap.eye_close_icon)
                    // After the input type changes, the cursor is placed back after the last
                    // character, so typing continues at the end.
                    pswEdt!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                    val spanText1 = pswEdt!!.text
                    if (spanText1 != null)
                        Selection.setSelection(spanText1, spanText1.length)
                } else {
                    showPsw1 = true
                    eyeIv1!!.setImageResource(R.mipmap.eye_open_icon)
                    pswEdt!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

                    val spanText1 = pswEdt!!.text
                    if (spanText1 != null)
                        Selection.setSelection(spanText1, spanText1.length)
                }
            }
            // This branch mirrors the first eye icon, using showPsw2 and the confirmation field.
            R.id.jf_psw_eye_iv2 -> {
                if (showPsw2) {
                    showPsw2 = false
                    eyeIv2!!.setImageResource(R.mipmap.eye_close_icon)
                    againEdt!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                    val spanText2 = againEdt!!.text
                    if (spanText2 != null)
                        Selection.setSelection(spanText2, spanText2.length)
                } else {
                    showPsw2 = true
                    eyeIv2!!.setImageResource(R.mipmap.eye_open_icon)
                    againEdt!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

                    val spanText2 = againEdt!!.text
                    if (spanText2 != null)
                        Selection.setSelection(spanText2, spanText2.length)
                }
            }
            R.id.jf_psw_sure_btn ->
                modifyPassword()
        }
    }

    // Counts down once per second on the code button, then restores its label
    protected inner class SmsHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Each pass shows the current count and decrements it at once, then re-posts one second
            // later. The label runs 60S, 59S … 1S. When count reaches 0 the else branch runs, so a
            // full cycle takes about 60 seconds.
            if (count > 0) {
                codeTv!!.text = (count--).toString() + "S"
                // The next tick is posted as a Runnable on this same handler, which sends message
                // 0 again one second later.
                postDelayed(Runnable {
                    this@SmsHandler.sendEmptyMessage(0)
                },1000)
            } else {
                // Restoring 60 is what lets onClick accept the code button again.
                count = 60
                codeTv!!.text = "验证码"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending countdown step, which would keep this screen and re-post every second.
        handler?.removeMessages(0)
    }
}
