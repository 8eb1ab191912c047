/*
 * A login screen that signs a user in by phone number with either an SMS code or a password, both
 * typed into the same input field. onCreate binds the views, reads the starting mode from the
 * intent, builds the agreement text with three tappable links and routes every tap to onClick.
 * onClick checks the input and calls one of five network methods; each checks connectivity,
 * usually shows a loading dialog and reads a JSON answer whose "code" is 0 on success. The SMS
 * countdown lives in the shared count field, which SmsHandler steps down and the code button reads
 * as a gate. A successful login stores the answer's "data" string, opens the home page and
 * finishes this screen.
 */
package com.zenvetia.app.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.base.ToolBarType
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.BitmapUtils
import com.zenvetia.app.utils.JFUtils
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTSPUtils
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTUtils

import org.json.JSONObject

/**
 * One onClick serves every tappable view that onCreate registers, and it dispatches on the view
 * id.
 */
class TTLoginActivity : BaseActivity(), View.OnClickListener {
    private lateinit var phoneEdt: EditText
    private lateinit var codeEdt: EditText
    /**
     * Holds the picture code the user types; its trimmed text is what verifyPicCode sends.
     */
    internal lateinit var picCodeEdt: EditText
    private lateinit var codeTv: TextView


    /**
     * Seconds left in the SMS countdown, where 60 means no countdown is running; the code button
     * does nothing unless the value is exactly 60.
     */
    private var count = 60

    /**
     * True in password mode; codeEdt then takes the password instead of the SMS code, and
     * resetLoginType restyles the screen from this flag.
     */
    private var isPswLogin = false
    /**
     * Whether the password is shown in plain text; entering password mode always resets it to
     * hidden.
     */
    private var showPsw = false
    /**
     * Set when the server answers an SMS request with 150008; while true, the code button sends
     * the picture code through verifyPicCode instead of asking for an SMS directly.
     */
    internal var showPicCode = false

    private lateinit var codeLoginTv: TextView
    private lateinit var forgetPswTv: TextView
    private lateinit var eyeIv: ImageView
    private lateinit var pswLoginTv: TextView
    private lateinit var picCodeLayout: LinearLayout
    internal lateinit var picCodeIv: ImageView
    private lateinit var checkBox: CheckBox
    /**
     * Assigned near the end of onCreate, so no countdown message can be sent before then.
     */
    private lateinit var handler: SmsHandler

    /**
     * Decides whether the agreement checkbox is visible, which prompt text is used and the text
     * gravity; onCreate sets it to true before any of these reads.
     */
    private var showCheckBox = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.tt_login_activity, ToolBarType.Default)

        phoneEdt = findViewById(R.id.phone_edt)
        codeEdt = findViewById(R.id.code_edt)
        picCodeEdt = findViewById(R.id.pic_code_edt)
        codeTv = findViewById(R.id.code_tv)
        picCodeLayout = findViewById(R.id.pic_code_layout)
        picCodeIv = findViewById(R.id.pic_code_iv)
        eyeIv = findViewById(R.id.eye_iv)
        checkBox = findViewById(R.id.check_box)
        codeLoginTv = findViewById(R.id.code_login_tv)
        pswLoginTv = findViewById(R.id.psw_login_tv)
        forgetPswTv = findViewById(R.id.forget_psw_tv)

        mToolBarHelper!!.hideBottomLine()

        // A missing extra means SMS mode; the companion startActivity is one caller that sets it.
        isPswLogin = intent.getBooleanExtra("isPswLogin", false)
        // Must run after all the findViewById calls above, because it restyles the tabs, the code
        // button, the eye icon and codeEdt.
        resetLoginType()

        showCheckBox = true
        checkBox.visibility = if (showCheckBox) View.VISIBLE else View.GONE
        val text = if (showCheckBox)
            "请仔细阅读并同意通通分期平台《用户协议》、 《隐私协议》、 《个性化推荐授权书》 "
        else
            "点击登录表示您已阅读并同意通通平台《用户协议》、《隐私协议》、《个性化推荐授权书》 "
        val protocolSpan = SpannableString(text)
        // Each of the three link spans checks the network first, then opens TTH5WebViewActivity
        // with a title and a URL extra.
        val recommendSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!TTNetWorkUtils.isNetAvailable(this@TTLoginActivity)) {
                    TTToastUtil.showCustomToast(this@TTLoginActivity, getString(R.string.no_net))
                    return
                }
                val intent = Intent(this@TTLoginActivity, TTH5WebViewActivity::class.java)
                intent.putExtra("title", "个性化推荐授权书")
                    .putExtra(
                        "url",
                        "https://docs.example/terms/recommend.html"
                    )
                startActivity(intent)
            }

            // Draws the link in the blue app colour with no underline, so it looks different from
            // the surrounding prompt.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@TTLoginActivity, R.color.blue_color)
                ds.isUnderlineText = false //去掉下划线
            }
        }
        // Both prompt texts contain all three markers; if one were missing, indexOf would return
        // -1 and setSpan would throw.
        val recommendStart = text.indexOf("《个性化推荐授权书》")
        // The span covers the whole marker including its brackets: end is start plus the marker
        // length, and the end index is exclusive.
        protocolSpan.setSpan(
            recommendSpan,
            recommendStart,
            recommendStart + "《个性化推荐授权书》".length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val userAgreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!TTNetWorkUtils.isNetAvailable(this@TTLoginActivity)) {
                    TTToastUtil.showCustomToast(this@TTLoginActivity, getString(R.string.no_net))
                    return
                }
                val intent = Intent(this@TTLoginActivity, TTH5WebViewActivity::class.java)
                intent.putExtra("title", "用户协议")
                    .putExtra(
                        "url",
                        "https://docs.example/terms/user.html"
                    )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@TTLoginActivity, R.color.blue_color)
                ds.isUnderlineText = false
            }
        }
        // The same indexOf and setSpan steps, this time for the user agreement marker.
        val userAgreementStart = text.indexOf("《用户协议》")
        protocolSpan.setSpan(
            userAgreementSpan,
            userAgreementStart,
            userAgreementStart + "《用户协议》".length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!TTNetWorkUtils.isNetAvailable(this@TTLoginActivity)) {
                    TTToastUtil.showCustomToast(this@TTLoginActivity, getString(R.string.no_net))
                    return
                }
                val intent = Intent(this@TTLoginActivity, TTH5WebViewActivity::class.java)
                intent.putExtra("title", "隐私协议")
                    .putExtra(
                        "url",
                        "https://docs.example/terms/privacy.html"
                    )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@TTLoginActivity, R.color.blue_color)
                ds.isUnderlineText = false
            }
        }
        // The same indexOf and setSpan steps, this time for the privacy marker.
        val privacyStart = text.indexOf("《隐私协议》")
        protocolSpan.setSpan(
            privacySpan,
            privacyStart,
            privacyStart + "《隐私协议》".length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val tv = findViewById<TextView>(R.id.protocol_tv)
        if (showCheckBox) {
            // With the checkbox shown, the prompt is aligned left, presumably to sit beside the
            // box.
            tv.gravity = Gravity.LEFT
        }
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the coloured block drawn on press.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.highlightColor = Color.TRANSPARENT
        tv.text = protocolSpan
        picCodeIv.setOnClickListener(this)
        eyeIv.setOnClickListener(this)
        findViewById<View>(R.id.login_btn).setOnClickListener(this)
        // This is the same view as codeTv, so taps on the SMS button reach the code_tv branch of
        // onClick.
        findViewById<View>(R.id.code_tv).setOnClickListener(this)
        forgetPswTv.setOnClickListener(this)
        codeLoginTv.setOnClickListener(this)
        pswLoginTv.setOnClickListener(this)
        handler = SmsHandler()

        // Any edit to the phone number hides the picture code row and clears showPicCode, so the
        // next code request for the new number is a plain SMS request; the typed picture code text
        // stays in its field.
        phoneEdt.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                showPicCode = false
                picCodeLayout.visibility = View.GONE
            }

        })
    }

    /**
     * Restyles the two mode tabs and turns codeEdt into either the password field or the code
     * field. Both branches clear codeEdt. Password mode allows up to 16 characters of hidden text
     * and shows the eye icon and the forgot-password link. SMS mode allows 4 digits and shows the
     * code button.
     */
    private fun resetLoginType() {
        if (isPswLogin) {
            pswLoginTv.setBackgroundResource(R.drawable.white_corner_twenty)
            pswLoginTv.setTextColor(ContextCompat.getColor(this, R.color.blue_color))

            codeLoginTv.setBackgroundResource(0)
            codeLoginTv.setTextColor(ContextCompat.getColor(this, R.color.white))
            forgetPswTv.visibility = View.VISIBLE
            codeTv.visibility = View.GONE
            eyeIv.visibility = View.VISIBLE

            codeEdt.hint = "请输入密码"
            codeEdt.setText("")
            // Assigning filters replaces any filter set before, so the length limit switches
            // cleanly between 16 and 4.
            codeEdt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
            codeEdt.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            showPsw = false
            eyeIv.setImageResource(R.mipmap.eye_close_icon)
        } else {
            pswLoginTv.setBackgroundResource(0)
            pswLoginTv.setTextColor(ContextCompat.getColor(this, R.color.white))

            codeLoginTv.setBackgroundResource(R.drawable.white_corner_twenty)
            codeLoginTv.setTextColor(ContextCompat.getColor(this, R.color.blue_color))
            // INVISIBLE rather than GONE keeps the link's space in the layout, so switching mode
            // does not shift the other views.
            forgetPswTv.visibility = View.INVISIBLE
            codeTv.visibility = View.VISIBLE
            eyeIv.visibility = View.GONE

            codeEdt.hint = "请输入验证码"
            codeEdt.setText("")
            codeEdt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))
            codeEdt.inputType = InputType.TYPE_CLASS_NUMBER
        }
    }


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may update codeTv
     * directly.
     */
    protected inner class SmsHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // Counts down one step per second: shows "60S" and decrements at once, so the code
            // button ignores taps from the first second; the delayed task re-sends message 0. On
            // reaching 0 the count returns to 60, which the code button treats as idle.
            if (count > 0) {
                // Post-decrement traced: the first message shows "60S" and leaves 59; the sixtieth
                // shows "1S" and leaves 0; the next message resets the count to 60, about sixty
                // seconds after the start.
                codeTv.text = "${count--}S"
                postDelayed({
                    sendEmptyMessage(0)
                }, 1000)
            } else {
                count = 60
                codeTv.text = "获取验证码"
            }
        }
    }


    /**
     * SMS-code login. The loading dialog is dismissed before parsing, so it closes whatever the
     * answer is. A non-zero code shows the server's "msg" text, and a transport failure shows the
     * generic network error.
     */
    private fun login(phone: String, code: String) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        showLoadingDialog()
        TTApiImp.loginBySmsCode(this@TTLoginActivity, phone, code, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                disLoadingDialog()
                try {
                    val jsonObject = JSONObject(result)
                    if (jsonObject.getInt("code") == 0) {
                        //登录成功
                        TTSPUtils.put(
                            this@TTLoginActivity,
                            TTConstants.USER_INFO,
                            jsonObject.getString("data")
                        )
                        val intent = Intent(this@TTLoginActivity, TTHomePageActivity::class.java)
                        // The home page receives a flag asking it to show its dialog after a fresh
                        // login.
                        intent.putExtra("showHomeDialog", true)
                        startActivity(intent)
                        JFUtils.showToast(this@TTLoginActivity, "登录成功",Toast.LENGTH_SHORT,true)
                        // Stops the countdown before the screen finishes.
                        handler.removeMessages(0)
                        finish()
                    } else
                        TTToastUtil.showToast(this@TTLoginActivity, jsonObject.getString("msg"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFails(code: String) {
                disLoadingDialog()
                TTToastUtil.showToast(this@TTLoginActivity, resources.getString(R.string.net_error))
            }

        })
    }

    /**
     * Password login, with the same success and failure handling as login; the password goes
     * through TTUtils.encryptByPublicKey before it reaches a different API call.
     */
    private fun loginByPassword(phone: String, password: String) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        showLoadingDialog()
        TTApiImp.login(this@TTLoginActivity, phone,
            TTUtils.encryptByPublicKey(password), object : CallBack {
                override fun onSuccess(result: String, url: String) {
                    disLoadingDialog()
                    try {
                        val jsonObject = JSONObject(result)
                        if (jsonObject.getInt("code") == 0) {
                            //登录成功
                            TTSPUtils.put(
                                this@TTLoginActivity,
                                TTConstants.USER_INFO,
                                jsonObject.getString("data")
                            )
                            val intent =
                                Intent(this@TTLoginActivity, TTHomePageActivity::class.java)
                            intent.putExtra("showHomeDialog", true)
                            startActivity(intent)
                            JFUtils.showToast(this@TTLoginActivity, "登录成功",Toast.LENGTH_SHORT,true)
                            handler.removeMessages(0)
                            finish()
                        } else
                            TTToastUtil.showToast(
                                this@TTLoginActivity,
                                jsonObject.getString("msg")
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFails(code: String) {
                    disLoadingDialog()
                    TTToastUtil.showToast(
                        this@TTLoginActivity,
                        resources.getString(R.string.net_error)
                    )
                }
            })
    }


    /**
     * Requests an SMS code for the phone number; showDialog decides whether a loading dialog wraps
     * the request. There are three outcomes: 0 starts the countdown, 150008 switches to picture
     * code mode, and any other code shows the server's "msg".
     */
    private fun fetchCode(phone: String, showDialog: Boolean) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        // The loading dialog covers the screen until the answer, so the code button takes no tap
        // while the request is pending.
        if (showDialog)
            showLoadingDialog()
        TTApiImp.getSmsCode(this@TTLoginActivity,
            phone,
            "2",
            object : CallBack {
                override fun onSuccess(result: String, url: String) {
                    if (showDialog)
                        disLoadingDialog()
                    try {
                        val jsonObject = JSONObject(result)
                        when (jsonObject.getInt("code")) {
                            0 -> {
                                TTToastUtil.showToast(this@TTLoginActivity, "短信已发送")
                                // Starts the countdown; count is 60 here, because the code button
                                // only calls this path when it is.
                                handler.sendEmptyMessage(0)
                            }
                            150008 -> {
                                showPicCode = true
                                // The "data" field is turned into the picture by
                                // BitmapUtils.string2Bitmap, and the old picture code input is
                                // cleared so the new image needs fresh input.
                                picCodeLayout.visibility = View.VISIBLE
                                picCodeIv.setImageBitmap(
                                    BitmapUtils.string2Bitmap(
                                        jsonObject.getString(
                                            "data"
                                        )
                                    )
                                )
                                picCodeEdt.setText("")
                            }
                            else -> TTToastUtil.showToast(
                                this@TTLoginActivity,
                                jsonObject.getString("msg")
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFails(code: String) {
                    if (showDialog)
                        disLoadingDialog()
                    TTToastUtil.showToast(
                        this@TTLoginActivity,
                        resources.getString(R.string.net_error)
                    )
                }

            })
    }

    /**
     * Loads a new picture code image. A tap on the image calls it with a dialog, and a failed
     * verification calls it without one. A non-zero answer is ignored with no message.
     */
    private fun fetchPicCode(phone: String, showDialog: Boolean) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        if (showDialog)
            showLoadingDialog()
        TTApiImp.getPicCode(this@TTLoginActivity,
            phone, object : CallBack {
                override fun onSuccess(result: String, url: String) {
                    if (showDialog)
                        disLoadingDialog()
                    try {
                        val jsonObject = JSONObject(result)
                        if (jsonObject.getInt("code") == 0) {
                            picCodeIv.setImageBitmap(
                                BitmapUtils.string2Bitmap(
                                    jsonObject.getString(
                                        "data"
                                    )
                                )
                            )
                            picCodeEdt.setText("")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFails(code: String) {
                    if (showDialog)
                        disLoadingDialog()
                    TTToastUtil.showToast(
                        this@TTLoginActivity,
                        resources.getString(R.string.net_error)
                    )
                }

            })
    }

    /**
     * Checks the typed picture code on the server. On success it asks for the SMS again; on
     * failure it shows the server message and loads a new picture, so each wrong guess gets a new
     * image.
     */
    private fun verifyPicCode(phone: String, picCode: String) {
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        showLoadingDialog()
        TTApiImp.verifyPicCode(this@TTLoginActivity,
            phone, picCode, object : CallBack {
                override fun onSuccess(result: String, url: String) {
                    disLoadingDialog()
                    try {
                        val jsonObject = JSONObject(result)
                        if (jsonObject.getInt("code") == 0) {
                            // The picture code passed, so request the SMS again, under its own
                            // loading dialog.
                            fetchCode(phone, true)
                        } else {
                            TTToastUtil.showToast(this@TTLoginActivity, jsonObject.getString("msg"))
                            // No dialog here, because this method's own dialog was just dismissed
                            // and the user already sees the error toast.
                            fetchPicCode(phone, false)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFails(code: String) {
                    disLoadingDialog()
                    TTToastUtil.showToast(
                        this@TTLoginActivity,
                        resources.getString(R.string.net_error)
                    )
                }

            })
    }


    /**
     * Does nothing when no view has focus; otherwise it hides the keyboard using the focused
     * view's window token.
     */
    private fun hideSoftKeyboard() {
        val view = currentFocus
        if (view != null) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.code_login_tv -> {
                if (isPswLogin) {
                    isPswLogin = false
                    resetLoginType()
                }

            }
            R.id.code_tv -> {
                // Ignores taps while a countdown is running, so only one SMS request can start per
                // countdown.
                if (count != 60)
                    return
                val phone: String = phoneEdt.text.toString()
                // The number must be non-empty with a trimmed length of exactly 11; a 10-digit
                // entry, for example, is rejected.
                if (TextUtils.isEmpty(phone) || phone.trim().length != 11) {
                    TTToastUtil.showToast(this, "请输入正确的手机号")
                    return
                }
                if (showPicCode) {
                    if (TextUtils.isEmpty(picCodeEdt.text.toString())) {
                        TTToastUtil.showToast(this, "请输入图形验证码")
                        return
                    } else {
                        // The SMS request happens only after verifyPicCode succeeds, so the code
                        // is not cleared at this point.
                        verifyPicCode(phone, picCodeEdt.text.toString().trim())
                    }
                } else {
                    fetchCode(phone, true)
                    // Clears any earlier code, so the user types the one from the new SMS.
                    codeEdt.setText("")
                }
            }
            R.id.eye_iv -> {
                // Toggles between hidden and visible password input. After each input type change
                // the selection is set to the end, so the cursor sits after the last character.
                if (showPsw) {
                    showPsw = false
                    eyeIv.setImageResource(R.mipmap.eye_close_icon)
                    codeEdt.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    val spanText = codeEdt.text
                    if (spanText != null)
                        Selection.setSelection(spanText, spanText.length)
                } else {
                    showPsw = true
                    eyeIv.setImageResource(R.mipmap.eye_open_icon)
                    codeEdt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    val spanText = codeEdt.text
                    if (spanText != null)
                        Selection.setSelection(spanText, spanText.length)
                }
            }

            R.id.forget_psw_tv -> {
                startActivity(Intent(this, TTModifyPswActivity::class.java))
            }
            R.id.login_btn -> {
                val phone = phoneEdt.text.toString()
                if (TextUtils.isEmpty(phone) || phone.trim().length != 11) {
                    TTToastUtil.showToast(this, "请输入正确的手机号")
                    return
                }
                if (showPicCode) {
                    // The picture code is required only in SMS mode; password login ignores the
                    // picture code row.
                    if (TextUtils.isEmpty(picCodeEdt.text.toString()) && !isPswLogin) {
                        TTToastUtil.showToast(this, "请输入图形验证码")
                        return
                    }
                }
                // Depending on the mode, this is the password or the SMS code, taken from the same
                // field and trimmed.
                val code = codeEdt.text.toString().trim()
                if (TextUtils.isEmpty(code)) {
                    TTToastUtil.showToast(
                        this,
                        if (isPswLogin) "请输入密码" else "请输入验证码"
                    )
                    return
                }
                hideSoftKeyboard()
                // The agreement must be checked only while the checkbox is visible; the keyboard
                // is already hidden by the time this toast can show.
                if (checkBox.visibility == View.VISIBLE) {
                    if (!checkBox.isChecked) {
                        TTToastUtil.showToast(this, "请先同意协议即可为您提供服务")
                        return
                    }
                }
                if (isPswLogin) {
                    loginByPassword(phone, code)
                } else
                    login(phone, code)
            }
            // Tapping the picture loads a new one for the current number, after the same phone
            // length check.
            R.id.pic_code_iv -> {
                val phone = phoneEdt.text.toString()
                if (TextUtils.isEmpty(phone) || phone.trim().length != 11) {
                    TTToastUtil.showToast(this, "请输入正确的手机号")
                    return
                }
                fetchPicCode(phone, true)
            }
            // Switching to the mode that is already active does nothing, so the typed input is
            // kept.
            R.id.psw_login_tv -> {
                if (!isPswLogin) {
                    isPswLogin = true
                    resetLoginType()
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending countdown step, which would keep this screen and re-post every second.
        handler.removeMessages(0)
    }

    companion object {

        /**
         * Launches this screen in the chosen mode; JvmStatic lets Java callers use it as a plain
         * static method.
         */
        @JvmStatic
        fun startActivity(context: Context, isPswLogin: Boolean) {
            val intent = Intent(context, TTLoginActivity::class.java)
            intent.putExtra("isPswLogin", isPswLogin)
            context.startActivity(intent)
        }
    }
}
