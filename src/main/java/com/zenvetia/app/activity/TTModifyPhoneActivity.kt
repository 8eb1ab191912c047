/*
 * Lets the user change the account's phone number. The screen collects the original number, a new
 * number, an SMS code, an optional picture captcha and a consent checkbox, and setNextBtnStatus
 * enables the next button only when all of them are valid. Tapping the code label requests an SMS
 * for the new number, verifying the picture captcha first once the server has asked for one. A
 * successful request starts SmsHandler's countdown, which shares count with onClick to block
 * repeats until it returns to 60. Submitting may pass through a confirmation dialog and ends by
 * opening TTNameIdInfoActivity with the returned mobileToken.
 */
package com.zenvetia.app.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.dialog.ModifyPhoneConfirmDialog
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.BitmapUtils
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTToastUtil

import org.json.JSONObject

/**
 * 变更手机号
 */
class TTModifyPhoneActivity : BaseActivity(), View.OnClickListener {
    private lateinit var phoneEdt: EditText
    private lateinit var codeEdt: EditText
    private lateinit var picCodeEdt: EditText
    private lateinit var codeTv: TextView
    internal lateinit var picCodeIv: ImageView
    /**
     * Countdown seconds shared with SmsHandler. Exactly 60 means no countdown is running, and
     * onClick refuses SMS requests for any other value.
     */
    private var count = 60
    /**
     * Created in onCreate and nulled in onDestroy, so an SMS callback that arrives after
     * destruction reaches it through a safe call and does nothing.
     */
    private var handler: SmsHandler? = null
    private lateinit var nextBtn: Button
    private lateinit var originPhoneEdt: EditText
    private lateinit var checkBox: CheckBox
    /**
     * Set when the SMS request answers 150008 and cleared whenever the new-number text changes.
     * While it is true, the picture code is a required field for the next button, and the code
     * label goes through verifyPicCode first.
     */
    internal var showPicCode = false
    internal lateinit var picCodeLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_modify_phone_activity)
        mToolBarHelper!!.setToolbarTitle("变更手机号")

        phoneEdt = findViewById(R.id.phone_edt)
        codeEdt = findViewById(R.id.code_edt)
        picCodeEdt = findViewById(R.id.pic_code_edt)
        codeTv = findViewById(R.id.code_tv)
        picCodeLayout = findViewById(R.id.pic_code_layout)
        picCodeIv = findViewById(R.id.pic_code_iv)
        checkBox = findViewById(R.id.check_box)
        nextBtn = findViewById(R.id.next_btn)
        originPhoneEdt = findViewById(R.id.origin_phone_edt)

        // Span offsets come from indexOf on this same string. The user agreement title sits at
        // characters 8 to 13, so its span covers [8, 14), and the privacy title covers [15, 21) of
        // the 21-character text. Both titles must stay in the wording, since a missing one makes
        // indexOf return -1 and gives an invalid span range.
        val content = "请仔细阅读并同意《用户协议》、《隐私协议》"
        val spannableString = SpannableString(content)
        val userClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Connectivity is checked before the web page opens; when offline, only a toast is
                // shown.
                if (!TTNetWorkUtils.isNetAvailable(this@TTModifyPhoneActivity)) {
                    TTToastUtil.showCustomToast(this@TTModifyPhoneActivity, getString(R.string.no_net))
                    return
                }
                val intent = Intent(this@TTModifyPhoneActivity, TTH5WebViewActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", "https://res.example/docs/user_agreement.html")
                startActivity(intent)
            }

            // super applies the default link style first, then the color and underline it set are
            // overridden, so the link draws in a fixed blue without an underline.
            override fun updateDrawState(paint: TextPaint) {
                super.updateDrawState(paint)
                paint.color = Color.parseColor("#4463E1")
                paint.isUnderlineText = false
            }
        }
        spannableString.setSpan(userClickableSpan, content.indexOf("《用户协议》"), content.indexOf("《用户协议》") + "《用户协议》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val privateClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!TTNetWorkUtils.isNetAvailable(this@TTModifyPhoneActivity)) {
                    TTToastUtil.showCustomToast(this@TTModifyPhoneActivity, getString(R.string.no_net))
                    return
                }
                val intent = Intent(this@TTModifyPhoneActivity, TTH5WebViewActivity::class.java)
                intent.putExtra("title", "隐私协议")
                intent.putExtra("url", "https://res.example/docs/privacy_policy.html")
                startActivity(intent)
            }

            override fun updateDrawState(paint: TextPaint) {
                super.updateDrawState(paint)
                paint.color = Color.parseColor("#4463E1")
                paint.isUnderlineText = false
            }
        }
        spannableString.setSpan(privateClickableSpan, content.indexOf("《隐私协议》"), content.indexOf("《隐私协议》") + "《隐私协议》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val protocolTv = findViewById<TextView>(R.id.protocol_tv)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans. The
        // transparent highlight keeps a tapped span from getting a colored background.
        protocolTv.movementMethod = LinkMovementMethod.getInstance()
        protocolTv.highlightColor = Color.TRANSPARENT
        protocolTv.text = spannableString

        codeTv.setOnClickListener(this)
        picCodeIv.setOnClickListener(this)
        nextBtn.setOnClickListener(this)

        // Built before any click can arrive, because fetchCode's success path sends messages to
        // it.
        handler = SmsHandler()

        phoneEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Any edit to the new number drops the captcha requirement. The next SMS request
                // for the changed number then goes out without a picture code until the server
                // asks again.
                showPicCode = false
                picCodeLayout.visibility = View.GONE
                setNextBtnStatus()
            }
        })

        // All four inputs and the checkbox re-run setNextBtnStatus, so the button state is
        // recomputed on every change, not only at submit.
        codeEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                setNextBtnStatus()
            }
        })

        picCodeEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                setNextBtnStatus()
            }
        })

        originPhoneEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                setNextBtnStatus()
            }
        })

        checkBox.setOnCheckedChangeListener { _, _ -> setNextBtnStatus() }
    }

    /**
     * 设置按钮状态
     */
    private fun setNextBtnStatus() {
        // both numbers must be 11 characters long
        val originPhone = originPhoneEdt.text.toString().trim { it <= ' ' }
        // Trimming only removes leading and trailing characters at or below space. For example, "
        // 13800000000 " passes as 11 characters, while "138 0000 0000" stays 13 characters long
        // and keeps the button off.
        var isEnable = !TextUtils.isEmpty(originPhone) && originPhone.length == 11
        val phone = phoneEdt.text.toString().trim { it <= ' ' }
        isEnable = isEnable and (!TextUtils.isEmpty(phone) && phone.length == 11)
        // The picture code counts only while showPicCode is set. Otherwise, any leftover text in
        // it is ignored.
        if (showPicCode) {
            isEnable = isEnable and !TextUtils.isEmpty(picCodeEdt.text.toString().trim { it <= ' ' })
        }
        isEnable = isEnable and !TextUtils.isEmpty(codeEdt.text.toString().trim { it <= ' ' })
        // Each condition is combined with the non-short-circuit and, so every field is read. The
        // button ends up enabled only when all of the conditions hold.
        isEnable = isEnable and checkBox.isChecked
        nextBtn.isEnabled = isEnable
    }

    /**
     * 获得验证码
     */
    private fun fetchCode(mobile: String, showDialog: Boolean) {
        // An offline request stops here with a toast, before any loading dialog is shown, so there
        // is nothing to dismiss.
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        if (showDialog) {
            showLoadingDialog()
        }
        TTApiImp.getSmsCode(this, mobile, "4",
                object : CallBack {
                    override fun onSuccess(result: String, callUrl: String) {
                        if (showDialog) {
                            // The dialog is dismissed before parsing, so a malformed response
                            // caught below still leaves no dialog on screen.
                            disLoadingDialog()
                        }
                        try {
                            val tempObject = JSONObject(result)
                            val code = tempObject.getInt("code")
                            when (code) {
                                0 -> {
                                    TTToastUtil.showToast(this@TTModifyPhoneActivity, "短信已发送")
                                    // Message 0 starts the countdown, and SmsHandler keeps
                                    // re-sending it each second from here.
                                    handler?.sendEmptyMessage(0)
                                }
                                150008 -> {
                                    // For code 150008 the captcha layout appears and its image is
                                    // decoded from the data string. Clearing the picture code also
                                    // fires its watcher, which keeps the next button off until a
                                    // new code is typed.
                                    showPicCode = true
                                    picCodeLayout.visibility = View.VISIBLE
                                    picCodeIv.setImageBitmap(BitmapUtils.string2Bitmap(tempObject.getString("data")))
                                    picCodeEdt.setText("")
                                }
                                else -> TTToastUtil.showToast(this@TTModifyPhoneActivity, tempObject.getString("msg"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFails(code: String) {
                        if (showDialog) {
                            disLoadingDialog()
                        }
                        TTToastUtil.showToast(this@TTModifyPhoneActivity, this@TTModifyPhoneActivity.resources.getString(R.string.net_error))
                    }
                })
    }

    /**
     * 获取图形验证码
     */
    private fun fetchPicCode(mobile: String, showDialog: Boolean) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        if (showDialog) {
            showLoadingDialog()
        }
        TTApiImp.getPicCode(this, mobile,
                object : CallBack {
                    override fun onSuccess(result: String, callUrl: String) {
                        if (showDialog) {
                            disLoadingDialog()
                        }
                        try {
                            val tempObject = JSONObject(result)
                            // Only code 0 changes the screen. Any other code leaves the old image
                            // in place and shows no message.
                            when (tempObject.getInt("code")) {
                                0 -> {
                                    // Clearing the input after each new image makes the user type
                                    // the code for the picture now shown.
                                    picCodeIv.setImageBitmap(BitmapUtils.string2Bitmap(tempObject.getString("data")))
                                    picCodeEdt.setText("")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFails(code: String) {
                        if (showDialog) {
                            disLoadingDialog()
                        }
                        TTToastUtil.showToast(this@TTModifyPhoneActivity, this@TTModifyPhoneActivity.resources.getString(R.string.net_error))
                    }
                })
    }

    /**
     * 校验图形验证码
     */
    private fun verifyPicCode(mobile: String, picCode: String) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        showLoadingDialog()
        TTApiImp.verifyPicCode(this, mobile, picCode,
                object : CallBack {
                    override fun onSuccess(result: String, callUrl: String) {
                        disLoadingDialog()
                        try {
                            val tempObject = JSONObject(result)
                            when (tempObject.getInt("code")) {
                                // The loading dialog from this call is already dismissed, so the
                                // SMS request shows its own, which keeps the label from a second tap.
                                0 -> fetchCode(mobile, true)
                                else -> {
                                    TTToastUtil.showToast(this@TTModifyPhoneActivity, tempObject.getString("msg"))
                                    // A rejected picture code gets a new image without a second
                                    // loading dialog. fetchPicCode clears the input once that
                                    // image arrives.
                                    fetchPicCode(mobile, false)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFails(code: String) {
                        disLoadingDialog()
                        TTToastUtil.showToast(this@TTModifyPhoneActivity, this@TTModifyPhoneActivity.resources.getString(R.string.net_error))
                    }
                })
    }

    /**
     * 进行下一步
     */
    private fun nextStep() {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        // The same-number check compares the trimmed texts, and the server is not called when they
        // match.
        val originPhone = originPhoneEdt.text.toString().trim()
        val phone = phoneEdt.text.toString().trim()
        if (originPhone == phone) {
            TTToastUtil.showCustomToast(this, "新手机号不能与原手机号相同")
            return
        }
        showLoadingDialog()
        // The first submit passes "false". Code 151104 leads to a confirmation dialog, and
        // agreeing repeats the same request with "true".
        TTApiImp.modifyPhone(this, originPhone, phone, codeEdt.text.toString().trim(), "false",
                object : CallBack {
                    override fun onSuccess(result: String, callUrl: String) {
                        disLoadingDialog()
                        val tempObject = JSONObject(result)
                        when (tempObject.getInt("code")) {
                            0 -> {
                                val jumpIntent = Intent(this@TTModifyPhoneActivity, TTNameIdInfoActivity::class.java)
                                // The mobileToken from data is the only value passed to
                                // TTNameIdInfoActivity, under the extra key "param".
                                jumpIntent.putExtra("param", tempObject.getJSONObject("data").getString("mobileToken"))
                                startActivity(jumpIntent)
                            }
                            151104 -> {
                                val confirmDialog = ModifyPhoneConfirmDialog()
                                confirmDialog.setOnAgreeOrNotListener(object : ModifyPhoneConfirmDialog.OnAgreeOrNotListener {
                                    override fun onAgree() {
                                        showLoadingDialog()
                                        // The two numbers were captured at submit time, but the
                                        // SMS code is read again here. Any edit made to it while
                                        // the dialog was open is what gets sent.
                                        TTApiImp.modifyPhone(this@TTModifyPhoneActivity, originPhone, phone, codeEdt.text.toString().trim(), "true",
                                                object : CallBack {
                                                    override fun onSuccess(result: String, callUrl: String) {
                                                        disLoadingDialog()
                                                        val tempObject = JSONObject(result)
                                                        if (tempObject.getInt("code") == 0) {
                                                            val jumpIntent = Intent(this@TTModifyPhoneActivity, TTNameIdInfoActivity::class.java)
                                                            jumpIntent.putExtra("param", tempObject.getJSONObject("data").getString("mobileToken"))
                                                            startActivity(jumpIntent)
                                                        } else {
                                                            TTToastUtil.showToast(this@TTModifyPhoneActivity, tempObject.getString("msg"))
                                                        }
                                                    }

                                                    override fun onFails(code: String) {
                                                        disLoadingDialog()
                                                        TTToastUtil.showToast(this@TTModifyPhoneActivity, this@TTModifyPhoneActivity.resources.getString(R.string.net_error))
                                                    }
                                                })
                                    }
                                })
                                // Only an agree callback is registered, so declining runs no code
                                // from this screen and leaves the form as it was.
                                confirmDialog.show(supportFragmentManager, "confirmDialog")
                            }
                            else -> {
                                TTToastUtil.showToast(this@TTModifyPhoneActivity, tempObject.getString("msg"))
                            }
                        }
                    }

                    override fun onFails(code: String) {
                        disLoadingDialog()
                        TTToastUtil.showToast(this@TTModifyPhoneActivity, this@TTModifyPhoneActivity.resources.getString(R.string.net_error))
                    }
                })
    }

    /**
     * 隐藏键盘
     */
    private fun hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        val view = currentFocus
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.code_tv -> {
                // Any value other than 60 means the countdown is running. Taps on the label are
                // ignored until SmsHandler resets count.
                if (count != 60) {
                    return
                }
                val phone = phoneEdt.text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(phone) && phone.length == 11) {
                    // While a captcha is pending, the SMS request is made only after verifyPicCode
                    // succeeds, and codeEdt is not cleared on that path.
                    if (showPicCode) {
                        val picCode = picCodeEdt.text.toString().trim { it <= ' ' }
                        if (TextUtils.isEmpty(picCode)) {
                            TTToastUtil.showToast(this, "请输入图形验证码")
                            return
                        }
                        verifyPicCode(phone, picCode)
                        return
                    }
                    fetchCode(phone, true)
                    // The old SMS code is cleared as soon as the request is sent, not when it
                    // succeeds.
                    codeEdt.setText("")

                } else {
                    TTToastUtil.showToast(this, "请输入正确的手机号")
                }
            }
            R.id.pic_code_iv -> {
                val phone = phoneEdt.text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(phone) && phone.length == 11) {
                    // Tapping the image requests a fresh captcha for the current new number, with
                    // a loading dialog shown.
                    fetchPicCode(phone, true)
                } else {
                    TTToastUtil.showToast(this, "请输入正确的手机号")
                }
            }
            R.id.next_btn -> {
                // The keyboard is hidden before nextStep, which may show a toast or a dialog.
                hideSoftKeyboard()
                nextStep()
            }
        }
    }

    /**
     * Drives the resend countdown on the main looper. Each message shows the current count and
     * decrements it, then a runnable one second later sends the next message. From 60 the label runs
     * "60S" down to "1S", and after 60 seconds count hits 0, resets to 60 and restores the label.
     */
    protected inner class SmsHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (count > 0) {
                codeTv.text = "${count--}S"
                this.postDelayed({
                    this.sendEmptyMessage(0)
                }, 1000)
            } else {
                // Resetting count to 60 is what lets onClick accept the next SMS request.
                count = 60
                codeTv.text = "获取验证码"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued what-0 messages are removed and the field is dropped, so a late fetchCode success
        // no longer starts a countdown.
        if (handler != null) {
            handler!!.removeMessages(0)
            handler = null
        }
    }

}
