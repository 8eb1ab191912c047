/*
 * Runs identity verification: the user adds the front and back of an ID card, either through the
 * camera OCR SDK or from the album, passes a face check, and then submits all three results. Each
 * capture click sets captureType (1 front, 2 back, 3 face) before the dialog and permission chain
 * starts. Permission results and album results later read that value to decide which side to fill.
 * Results build up in shared fields (the bitmaps, frontUrl/backUrl, ocrUuid/backOcrUuid, faceUrl,
 * faceOrderNo), and checkSubmit requires all of them before the confirm popup sends the two OCR
 * ids and the face order number. When authState is 1, the screen only shows stored data from
 * queryUserIdCard and ignores every click except the ID-card help link.
 */
package com.zenvetia.app.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.base.ToolBarType
import com.zenvetia.app.beans.CommonImageUpload
import com.zenvetia.app.beans.UserIdCardResponse
import com.zenvetia.app.dialog.IdCardSelectDialog
import com.zenvetia.app.dialog.ModifyNameDialog
import com.zenvetia.app.dialog.PermissionAlertDialog
import com.zenvetia.app.dialog.PermissionGuideDialog
import com.zenvetia.app.dialog.ProtocolConfirmDialogForAuth
import com.zenvetia.app.dialog.ReplacePhoneFailDialog
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.net.TTRetrofitNetHelper
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.others.OnBackDialogListener
import com.zenvetia.app.others.UserIdCardInterface
import com.zenvetia.app.utils.BitmapUtils
import com.zenvetia.app.utils.GlideBlurTransformer
import com.zenvetia.app.utils.IDCardUtils
import com.zenvetia.app.utils.IntentUtil
import com.zenvetia.app.utils.LogUtil
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTSPUtils
import com.zenvetia.app.utils.TTSharedUtil
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil
import com.zenvetia.app.utils.TTUserUtils
import com.webank.mbank.ocr.WbCloudOcrSDK

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

/**
 * 身份认证界面
 */

class TTIdAuthActivity : BaseActivity(), View.OnClickListener, OnBackDialogListener {

    /**
     * Per-side result overlays. setIdCardSuccessResult, setIdCardFailResult and setFaceResult make
     * them visible and switch their background, text and icon between the success and failure
     * styles.
     */
    private lateinit var frontResultLayout: RelativeLayout
    private lateinit var backResultLayout: RelativeLayout
    private lateinit var faceResultLayout: RelativeLayout
    private lateinit var frontResultTv: TextView
    private lateinit var backResultTv: TextView
    private lateinit var faceResultTv: TextView
    private lateinit var frontResultBottomLayout: LinearLayout
    private lateinit var backResultBottomLayout: LinearLayout
    private lateinit var faceResultBottomLayout: LinearLayout

    /**
     * A non-null bitmap marks a side as picked. onClick and checkSubmit test these for null to
     * block the back side, the face check and submission until the earlier sides exist.
     */
    var mCropFrontBitmap: Bitmap? = null
    var mCropBackBitmap: Bitmap? = null
    lateinit var btnNext: Button
    /**
     * Server file URLs returned by the album uploads, each passed to ocrByApi. The face and submit
     * checks require both to be non-null along with the matching OCR id.
     */
    var frontUrl: String? = null
    var backUrl: String? = null
    /**
     * OCR id for the back side. The submit popup sends it, and setIdCardFailResult(false) clears
     * it so a failed back must be captured again.
     */
    var backOcrUuid: String? = null

    lateinit var checkBox: CheckBox
    lateinit var cardFront: ImageView
    lateinit var cardBack: ImageView
    lateinit var cardFace: ImageView
    lateinit var etName: EditText
    lateinit var etCardNum: EditText

    lateinit var btnLayout: RelativeLayout
    /**
     * Glide options built in onCreate with CenterCrop followed by GlideBlurTransformer. Every card
     * image loaded through it, whether stored or freshly picked, gets the same transformation.
     */
    lateinit var options: RequestOptions

    private lateinit var llUpdateContent: LinearLayout
    lateinit var cameraFront: ImageView
    lateinit var cameraBack: ImageView
    lateinit var cameraFace: ImageView

    /**
     * Views are bound and authState is read before initView runs, because initView branches on
     * authState and touches the bound views. The toolbar helper is used only after setContentView
     * with ToolBarType.Default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pan mode shifts the window so the focused name or number field stays above the keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.tt_id_auth_activity, ToolBarType.Default)

        // Missing extras or a missing key fall back to 0, the editable capture mode. A value of 1
        // switches the screen to read-only display.
        authState = intent?.extras?.getInt("authState") ?: 0

        cardFront = findViewById(R.id.card_front)
        cardBack = findViewById(R.id.card_back)
        cardFace = findViewById(R.id.card_face)
        etName = findViewById(R.id.et_name)
        etCardNum = findViewById(R.id.et_card_num)
        btnNext = findViewById(R.id.btn_next)
        cameraFront = findViewById(R.id.camera_front)
        cameraBack = findViewById(R.id.camera_back)
        cameraFace = findViewById(R.id.camera_face)
        btnLayout = findViewById(R.id.btn_layout)
        llUpdateContent = findViewById(R.id.ll_updateContent)
        checkBox = findViewById(R.id.check_box)

        frontResultLayout = findViewById(R.id.front_result_layout)
        backResultLayout = findViewById(R.id.back_result_layout)
        faceResultLayout = findViewById(R.id.face_result_layout)
        frontResultTv = findViewById(R.id.front_result_tv)
        backResultTv = findViewById(R.id.back_result_tv)
        faceResultTv = findViewById(R.id.face_result_tv)
        frontResultBottomLayout = findViewById(R.id.front_result_bottom_layout)
        backResultBottomLayout = findViewById(R.id.back_result_bottom_layout)
        faceResultBottomLayout = findViewById(R.id.face_result_bottom_layout)

        // The three image views share one rounded-rect outline with radius 5 dp converted to
        // pixels. For example, density 3.0 gives 15 px. clipToOutline makes the loaded photo
        // follow the rounded corners.
        cardFront.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, 5 * resources.displayMetrics.density)
            }
        }
        cardFront.clipToOutline = true
        cardBack.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, 5 * resources.displayMetrics.density)
            }
        }
        cardBack.clipToOutline = true
        cardFace.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, 5 * resources.displayMetrics.density)
            }
        }
        cardFace.clipToOutline = true
        // One sentence carries three agreement titles. Each title gets its own ClickableSpan, so
        // the titles must appear in this string exactly as the indexOf calls search for them.
        var allDocument = "阅读并同意《综合授权书》、 《百行征信授权书》、 《征信公司个人信息授权书》 "
        val document = SpannableString(allDocument)
        // Each span runs from indexOf of a bracketed title to that index plus the title's length
        // including both brackets. Here the length is 7 (5 characters plus 《》), and the next two
        // spans use 9 and 13 the same way. The end is hard-coded, so renaming a title means
        // updating its number too.
        document.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                // Every agreement link checks connectivity first and shows the no-network toast
                // instead of opening a page that cannot load.
                if (!TTNetWorkUtils.isNetAvailable(this@TTIdAuthActivity)) {
                    TTToastUtil.showCustomToast(this@TTIdAuthActivity, getString(R.string.no_net))
                    return
                }
                val bundle = Bundle()
                bundle.putString("url", "https://res.lender.example/agreement/ZHSQS.html")
                bundle.putString("title", "综合授权书")
                // Opens the fixed agreement page in TTH5WebViewActivity, passing its url and title
                // in the bundle.
                IntentUtil.startActivity(this@TTIdAuthActivity, TTH5WebViewActivity::class.java, bundle, false)
            }

            // Draws the link in the accent color without the default underline. super is called
            // first so the remaining paint state comes from the base span.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#415FCD")
                ds.isUnderlineText = false
            }
        }, allDocument.indexOf("《综合授权书》"), allDocument.indexOf("《综合授权书》") + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        document.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                if (!TTNetWorkUtils.isNetAvailable(this@TTIdAuthActivity)) {
                    TTToastUtil.showCustomToast(this@TTIdAuthActivity, getString(R.string.no_net))
                    return
                }
                // This link reads the fields when tapped, so the page gets whatever name and card
                // number are typed at that moment. Blank fields become empty query values.
                val name = etName.text.toString().trim()
                val cardNum = etCardNum.text.toString().trim()
                val bundle = Bundle()
                bundle.putString("url", "https://res.lender.example/agreement/BHZXSQ.html?userName=${(if (TextUtils.isEmpty(name)) "" else name)}&userIdCard=${if (TextUtils.isEmpty(cardNum)) "" else cardNum}")
                bundle.putString("title", "百行征信授权书")
                IntentUtil.startActivity(this@TTIdAuthActivity, TTH5WebViewActivity::class.java, bundle, false)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#415FCD")
                ds.isUnderlineText = false
            }
        }, allDocument.indexOf("《百行征信授权书》"), allDocument.indexOf("《百行征信授权书》") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        document.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                if (!TTNetWorkUtils.isNetAvailable(this@TTIdAuthActivity)) {
                    TTToastUtil.showCustomToast(this@TTIdAuthActivity, getString(R.string.no_net))
                    return
                }
                // Same pattern as the previous link, but only the trimmed name is appended to the
                // page address.
                val name = etName.text.toString().trim()
                val bundle = Bundle()
                bundle.putString("url", "https://res.lender.example/agreement/PDZXSQ.html?userName=${if (TextUtils.isEmpty(name)) "" else name}")
                bundle.putString("title", "征信公司个人信息授权书")
                IntentUtil.startActivity(this@TTIdAuthActivity, TTH5WebViewActivity::class.java, bundle, false)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#415FCD")
                ds.isUnderlineText = false
            }
        }, allDocument.indexOf("《征信公司个人信息授权书》"), allDocument.indexOf("《征信公司个人信息授权书》") + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val protocol = findViewById<TextView>(R.id.protocol_tv)
        // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent highlight
        // color hides the tap highlight on the pressed span.
        protocol.movementMethod = LinkMovementMethod.getInstance()
        protocol.highlightColor = Color.TRANSPARENT
        protocol.text = document
        // The activity is the one click handler for the capture areas, the next button, the
        // name-edit link and the help hint. onClick tells them apart by view id.
        findViewById<View>(R.id.id_front).setOnClickListener(this)
        findViewById<View>(R.id.id_back).setOnClickListener(this)
        findViewById<View>(R.id.rl_face_put).setOnClickListener(this)
        findViewById<View>(R.id.btn_next).setOnClickListener(this)
        findViewById<View>(R.id.tv_update).setOnClickListener(this)
        // Only the trailing action phrase is colored. indexOf finds it at 10 and the span ends at
        // the full length of 14, so characters 10 to 13 get the accent color. The click listener
        // is on the whole TextView, not on the span.
        findViewById<TextView>(R.id.id_card_problem_tv).apply {
            val problemHintText = "身份证不在身边 ? 点我解决"
            val document = SpannableString(problemHintText)
            document.setSpan(ForegroundColorSpan(Color.parseColor("#415FCD")), problemHintText.indexOf("点我解决"), "身份证不在身边 ? 点我解决".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = document
            setOnClickListener(this@TTIdAuthActivity)
        }

        mToolBarHelper!!.setToolbarTitle("身份认证")
        // The toolbar back arrow behaves like the hardware back key in onKeyDown. In capture mode
        // it asks through authBackDialog, and in display mode it closes directly through onClose.
        mToolBarHelper!!.getToolbarBack().setOnClickListener {
            if (authState == 0) {
                authBackDialog().show()
            } else {
                onClose()
            }
        }

        options = RequestOptions().transform(CenterCrop(), GlideBlurTransformer(this, 20, 1))
        initView()

        // Progress defaults to 0 when the extra is missing. It is passed with the fixed header
        // texts and background to setAuthProgress.
        val authProcess = intent.getIntExtra("authProgress", 0)
        setAuthProgress(authProcess, "完成身份认证", "享最长30天免息", "验证本人信息采用银行级安全加密", R.mipmap.encrypt_alert_bg)
    }

    private fun initView() {
        // Display mode loads the stored card data and locks the agreement box as already checked,
        // so the user cannot change it.
        if (authState == 1) {
            queryUserIdCard()
            checkBox.isChecked = true
            checkBox.isEnabled = false
        } else {
            // Capture mode reveals the camera badges, the action button area and the name-edit
            // row, which are otherwise hidden.
            findViewById<TextView>(R.id.loan_alert).visibility = View.VISIBLE
            cameraFront.visibility = View.VISIBLE
            cameraFace.visibility = View.VISIBLE
            cameraBack.visibility = View.VISIBLE
            btnLayout.visibility = View.VISIBLE
            llUpdateContent.visibility = View.VISIBLE
            // The cease-auth reason is fetched only when nothing is cached under
            // CEASE_AUTH_REASON, so a stored reason avoids another request.
            if (TextUtils.isEmpty(TTSharedUtil.getString(this@TTIdAuthActivity, TTConstants.CEASE_AUTH_REASON))) {
                getCeaseAuthReason()
            }

            // Only checking the box can trigger the confirmation dialog. Unchecking does nothing
            // here.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // The flag key ends with today's yyyy-MM-dd date. A stored flag suppresses the
                    // dialog for the rest of that day, and a new day produces a new key, so the
                    // dialog can return.
                    val currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
                    val hasAgreeProtocol = TTSPUtils.get(mContext, TTConstants.HAS_AGREE_PROTOCOL_FOR_AUTH + "_" + currentDate, false)
                    if (hasAgreeProtocol as Boolean) {
                        return@setOnCheckedChangeListener
                    }
                    val confirmDialog = ProtocolConfirmDialogForAuth()

                    // ProtocolCloseListener receives the same date string, so it refers to the
                    // same per-day key that the check above reads.
                    confirmDialog.setOnCloseListener(ProtocolCloseListener(this, currentDate))
                    confirmDialog.show(supportFragmentManager, "protocolConfirmDialog")
                }
            }
        }
    }

    /**
     * Fetches the saved ID data for display mode. A null response only closes the loading dialog,
     * codes 2 and 3 force a new login, 0 fills the screen, and any other code shows the server
     * message.
     */
    private fun queryUserIdCard() {
        showLoadingDialog()
        TTRetrofitNetHelper.getInstance(this@TTIdAuthActivity).queryIdCardInfo(this@TTIdAuthActivity,
                object : UserIdCardInterface {
                    override fun auth(userIdCardInfo: UserIdCardResponse?) {
                        disLoadingDialog()
                        if (userIdCardInfo == null) return
                        when (userIdCardInfo.code) {
                            3, 2 -> {
                                TTToolsUtil.reLogin(this@TTIdAuthActivity, true)
                            }
                            0 -> {
                                updateUI(userIdCardInfo.data)
                            }
                            else -> {
                                TTToastUtil.showCustomToast(this@TTIdAuthActivity, userIdCardInfo.msg)
                            }
                        }
                    }
                })
    }

    /**
     * Fills the fields and loads the front, back and face images through the blur options. Each
     * image uses a 0.1 thumbnail, so a small version appears before the full one.
     */
    private fun updateUI(cardInfo: UserIdCardResponse.Data) {
        etName.setText(cardInfo.name)
        // setText leaves the cursor at the start, so it is moved to the end of the loaded name.
        etName.setSelection(etName.text.toString().length)
        etCardNum.setText(cardInfo.idCard)
        Glide.with(this@TTIdAuthActivity)
                .load(cardInfo.zidCardImgurl)
                .thumbnail(0.1f)
                .apply(options)
                .into(cardFront)

        Glide.with(this@TTIdAuthActivity)
                .load(cardInfo.fidCardImgurl)
                .thumbnail(0.1f)
                .apply(options)
                .into(cardBack)

        Glide.with(this@TTIdAuthActivity)
                .load(cardInfo.shangtangImgUrl)
                .thumbnail(0.1f)
                .apply(options)
                .into(cardFace)

        // Watermark views appear only in display mode, over the stored images.
        findViewById<View>(R.id.front_watermark_iv).visibility = View.VISIBLE
        findViewById<View>(R.id.back_watermark_iv).visibility = View.VISIBLE
        findViewById<View>(R.id.face_watermark_iv).visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        // The help hint is handled before the authState guard, so it works in display mode as
        // well. It needs a network and opens the ID-photo help page.
        if (view.id == R.id.id_card_problem_tv) {
            if (!TTNetWorkUtils.isNetAvailable(this@TTIdAuthActivity)) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, getString(R.string.no_net))
                return
            }
            val bundle = Bundle()
            bundle.putString("url", "https://res.lender.example/static/authentication/index.html")
            bundle.putString("title", "下载身份证照片")
            IntentUtil.startActivity(this@TTIdAuthActivity, TTH5WebViewActivity::class.java, bundle, false)
            return
        }
        // In display mode every other click, including next and name edit, is ignored.
        if (authState == 1) {
            return
        }
        // Front capture has no preconditions. It sets captureType to 1 so later permission and
        // album callbacks know which side they fill.
        if (view.id == R.id.id_front) {
            captureType = 1
            idCardAuth()

        } else if (view.id == R.id.id_back) {
            // The back can be added only after a front bitmap exists.
            if (null == mCropFrontBitmap) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请先添加您的身份证头像面")
                return
            }
            captureType = 2
            idCardAuth()
        } else if (view.id == R.id.rl_face_put) {
            // The trimmed name and number are stored in fields here because the face flow later
            // passes idCardNum and name to getTXAuthUrl.
            name = etName.text.trim().toString()
            idCardNum = etCardNum.text.trim().toString()
            if (null == mCropFrontBitmap) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请先添加您的身份证头像面")
                return
            }
            if (null == mCropBackBitmap) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请先添加您的身份证国徽面")
                return
            }
            // Both sides need an uploaded URL and an OCR id before the face check. An empty
            // ocrUuid or backOcrUuid means that side's recognition failed or never finished.
            if (frontUrl == null || TextUtils.isEmpty(ocrUuid)) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请重新添加您的身份证头像面")
                return
            }
            if (backUrl == null || TextUtils.isEmpty(backOcrUuid)) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请重新添加您的身份证国徽面")
                return
            }
            if (TextUtils.isEmpty(name)) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请输入姓名")
                return
            }
            // The number is validated with IDCardUtils before the face request, so an invalid
            // number stops the flow here without a network call.
            if (!IDCardUtils.isIDCardValidate(idCardNum)) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, "身份证号格式非法")
                return
            }
            captureType = 3
            idCardAuth()
        } else if (view.id == R.id.btn_next) {
            checkSubmit()
        } else if (view.id == R.id.tv_update) {
            // Editing the name requires a name already in the field. The toast wording asks for
            // the front side because that is the usual source of the name.
            if (TextUtils.isEmpty(etName.text.toString().trim())) {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请先添加您的身份证头像面")
                return
            }
            updateDialog()
        }
    }

    /**
     * After the upload, TxOcrUploadCallback asks ocrBySdk for the OCR id under the scan's orderNo.
     */
    fun uploadTxOcrPhoto(fileBase64: String, fileBusType: String, fileName: String, orderNo: String, isFront: Boolean) {
        showLoadingDialog()
        TTApiImp.UploadImage(mContext, fileBase64, fileBusType, fileName, TxOcrUploadCallback(isFront, this, orderNo))
    }

    /**
     * Shows the success overlay on the front (true) or back (false) side. It changes only the
     * visuals and leaves stored ids and bitmaps untouched.
     */
    fun setIdCardSuccessResult(isFront: Boolean) {
        if (isFront) {
            frontResultLayout.visibility = View.VISIBLE
            frontResultBottomLayout.setBackgroundResource(R.drawable.verify_success_bg)
            frontResultTv.text = "核验成功"
            frontResultTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.verify_success_icon, 0, 0, 0)
        } else {
            backResultLayout.visibility = View.VISIBLE
            backResultBottomLayout.setBackgroundResource(R.drawable.verify_success_bg)
            backResultTv.text = "核验成功"
            backResultTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.verify_success_icon, 0, 0, 0)
        }
    }

    /**
     * A failed side clears its OCR id, which makes the face and submit checks ask for that side
     * again. A failed front also empties the name and number fields, so no values from a rejected
     * front remain.
     */
    fun setIdCardFailResult(isFront: Boolean) {
        if (isFront) {
            frontResultLayout.visibility = View.VISIBLE
            frontResultBottomLayout.setBackgroundResource(R.drawable.verify_fail_bg)
            frontResultTv.text = "核验失败，重新上传"
            frontResultTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.verify_fail_icon, 0, 0, 0)
            ocrUuid = null
            etName.setText("")
            etCardNum.setText("")
        } else {
            backResultLayout.visibility = View.VISIBLE
            backResultBottomLayout.setBackgroundResource(R.drawable.verify_fail_bg)
            backResultTv.text = "核验失败，重新上传"
            backResultTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.verify_fail_icon, 0, 0, 0)
            backOcrUuid = null
        }
    }

    /**
     * A failed face result also clears faceUrl and the face image, so checkSubmit asks for face
     * recognition again. The success branch leaves faceUrl as set by onActivityResult.
     */
    private fun setFaceResult(isSuccess: Boolean) {
        faceResultLayout.visibility = View.VISIBLE
        if (isSuccess) {
            faceResultBottomLayout.setBackgroundResource(R.drawable.verify_success_bg)
            faceResultTv.text = "核验成功"
            faceResultTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.verify_success_icon, 0, 0, 0)
        } else {
            faceResultBottomLayout.setBackgroundResource(R.drawable.verify_fail_bg)
            faceResultTv.text = "核验失败，重新识别"
            faceResultTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.verify_fail_icon, 0, 0, 0)
            faceUrl = null
            cardFace.setImageResource(0)
        }
    }

    /**
     * Asks the server for the OCR SDK's signed start parameters, then starts the SDK with
     * StartTxOcrLoginListener for the chosen side. Only non-zero codes, parse failures and onFails
     * close the loading dialog here. On code 0 it stays open while the SDK starts.
     */
    private fun startTxOcr(isFront: Boolean) {
        showLoadingDialog()
        TTApiImp.getTXOcrSign(this@TTIdAuthActivity, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                try {
                    val json = JSONObject(result)
                    when (json.optInt("code")) {
                        0 -> {
                            val jsonObject = json.getJSONObject("data")
                            val bundle = Bundle()
                            // All six start values must be present in data. A missing key throws a
                            // JSONException, which the catch below turns into closing the loading
                            // dialog with no message.
                            val inputData = WbCloudOcrSDK.InputData(jsonObject.getString("orderNo"),
                                    jsonObject.getString("openApiAppId"),
                                    jsonObject.getString("openApiAppVersion"),
                                    jsonObject.getString("openApiNonce"),
                                    jsonObject.getString("openApiUserId"),
                                    jsonObject.getString("openApiSign"))
                            bundle.putSerializable("inputData", inputData)
                            bundle.putString("title_bar_color", "#ffffff")
                            bundle.putString("water_mask_text", "仅供本次业务使用")
                            bundle.putLong("scan_time", 20 * 1000L)
                            WbCloudOcrSDK.getInstance().init(this@TTIdAuthActivity, bundle, StartTxOcrLoginListener(this@TTIdAuthActivity, isFront))
                        }
                        3, 2 -> {
                            disLoadingDialog()
                            TTToolsUtil.reLogin(this@TTIdAuthActivity, true)
                        }
                        else -> {
                            disLoadingDialog()
                            TTToastUtil.showToast(this@TTIdAuthActivity, json.optString("msg"))
                        }
                    }
                } catch (e: Exception) {
                    disLoadingDialog()
                }
            }

            override fun onFails(code: String) {
                disLoadingDialog()
            }
        })
    }

    /**
     * Set by onClick to 1 (front), 2 (back) or 3 (face) and read after the permission or album
     * round trip. It is not reset afterwards, so the last capture click decides where a late
     * result goes.
     */
    private var captureType: Int = 0
    lateinit var mPopWindow: PopupWindow
    /**
     * Starts as an empty string, so the isEmpty checks in onClick and checkSubmit block the flow
     * until front OCR stores an id.
     */
    var ocrUuid: String? = ""
    var idCard: String = ""
    var idName: String = ""
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult. The album
     * permission uses 29 instead.
     */
    private val cameraRequestCode = 127
    private var name: String? = null
    private var idCardNum: String? = null
    private var faceUrl: String? = null
    /**
     * 0 is the editable capture flow and 1 is read-only display. It is set once from the intent
     * extras in onCreate.
     */
    private var authState: Int = 0
    /**
     * Order number returned with the face result. It is sent on submit in place of the face image
     * itself.
     */
    private var faceOrderNo: String? = null

    /**
     * Camera OCR needs the network for the signed start request, so going offline stops here with
     * a toast.
     */
    private fun startGetLicense(isFront: Boolean) {
        if (!TTNetWorkUtils.isNetAvailable(this@TTIdAuthActivity)) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, getString(R.string.no_net))
            return
        }
        startTxOcr(isFront)
    }

    /**
     * The name chosen in ModifyNameDialog overwrites the name field. checkSubmit and the face
     * request read that field, so the edited name is what gets sent.
     */
    private fun updateDialog() {
        ModifyNameDialog().apply {
            setOnSureListener {
                this@TTIdAuthActivity.etName.setText(it)
            }
        }.show(supportFragmentManager, "modifyNameDialog")
    }

    /**
     * Shows an explanation alert before the system camera prompt. Agreement is stored per account
     * under the user's mobile plus a suffix, or under the bare suffix when the user info or mobile
     * is missing, since the thrown exception falls back to it.
     */
    fun checkIfPermission() {
        val permissionKey: String
        permissionKey = try {
            val userInfo = TTUserUtils.getUserInfo(this@TTIdAuthActivity)
            userInfo.mobile!! + "hasAgreeCamera"
        } catch (e: Exception) {
            "hasAgreeCamera"
        }
        // The alert appears only when this key has no stored agreement and SHOW_PROTOCOL_DIALOG is
        // not 0, with 1 as its default. Otherwise the flow goes straight to requestCamera.
        if (!(TTSPUtils.get(mContext, permissionKey, false) as Boolean) && TTSPUtils.get(mContext, TTConstants.SHOW_PROTOCOL_DIALOG, 1) as Int != 0) {
            PermissionAlertDialog.getInstance(R.mipmap.camera_permission_icon, R.layout.camera_permission_content).apply {
                setOnAgreeOrNotListener(object : PermissionAlertDialog.OnAgreeOrNotListener {
                    override fun onAgree() {
                        TTSPUtils.put(mContext, permissionKey, true)
                        requestCamera()
                    }

                    // Declining stores nothing and does not continue, so the alert appears again
                    // on the next attempt.
                    override fun onDisagree() {

                    }

                })
            }.show(supportFragmentManager, "permissionAlertDialog")
        } else {
            requestCamera()
        }
    }

    /**
     * The face check (captureType 3) always uses the camera. Card sides first offer camera or
     * album through IdCardSelectDialog.
     */
    private fun idCardAuth() {
        if (captureType == 3) {
            checkIfPermission()
        } else {
            IdCardSelectDialog().apply {
                setOnCameraOrAlbumListener(object : IdCardSelectDialog.OnCameraOrAlbumListener {
                    override fun onCamera() {
                        checkIfPermission()
                    }

                    override fun onAlbum() {
                        // The album needs the explanation and storage permission only for the one
                        // channel value checked in needAlbumPermission. Every other channel opens
                        // the picker directly.
                        if (needAlbumPermission()) {
                            checkAlbumPermission()
                        } else {
                            albumSelect()
                        }
                    }
                })
            }.show(supportFragmentManager, "idCardSelectDialog")

        }
    }

    /**
     * With the camera already granted it continues straight away, either to face detection or to
     * OCR for the front (captureType 1) or back. Otherwise it asks the system, and
     * onRequestPermissionsResult resumes the same choice.
     */
    private fun requestCamera() {
        if (TTToolsUtil.selfPermissionGranted(Manifest.permission.CAMERA, this@TTIdAuthActivity)) {
            if (captureType == 3) {
                faceDetect()
            } else {
                startGetLicense(captureType == 1)
            }
        } else {
            ActivityCompat.requestPermissions(
                    this@TTIdAuthActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    cameraRequestCode)
        }
    }

    /**
     * True only when TTToolsUtil.getChannel returns exactly this fixed channel string.
     */
    private fun needAlbumPermission(): Boolean {
        val channelStr = TTToolsUtil.getChannel(this@TTIdAuthActivity)
        return "40012" == channelStr
    }

    /**
     * Same flow as checkIfPermission, but with the album icon and layout and a separate
     * per-account key, so agreeing to one does not count as agreeing to the other.
     */
    private fun checkAlbumPermission() {
        val permissionKey: String
        permissionKey = try {
            val userInfo = TTUserUtils.getUserInfo(this@TTIdAuthActivity)
            userInfo.mobile!! + "hasAgreeAlbum"
        } catch (e: Exception) {
            "hasAgreeAlbum"
        }
        if (!(TTSPUtils.get(mContext, permissionKey, false) as Boolean) && TTSPUtils.get(mContext, TTConstants.SHOW_PROTOCOL_DIALOG, 1) as Int != 0) {
            PermissionAlertDialog.getInstance(R.mipmap.album_permission_icon, R.layout.album_permission_content).apply {
                setOnAgreeOrNotListener(object : PermissionAlertDialog.OnAgreeOrNotListener {
                    override fun onAgree() {
                        TTSPUtils.put(mContext, permissionKey, true)
                        requestAlbum()
                    }

                    override fun onDisagree() {

                    }

                })
            }.show(supportFragmentManager, "permissionAlertDialog")
        } else {
            requestAlbum()
        }
    }

    /**
     * Storage read access is needed before picking. Without it the system prompt uses request code
     * 29, handled in onRequestPermissionsResult.
     */
    private fun requestAlbum() {
        if (TTToolsUtil.selfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, this@TTIdAuthActivity)) {
            albumSelect()
        } else {
            ActivityCompat.requestPermissions(
                    this@TTIdAuthActivity,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    29)
        }
    }

    /**
     * Opens the system document picker limited to images. The result comes back in
     * onActivityResult under request code 299.
     */
    private fun albumSelect() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(intent, 299)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The arrays are empty when the permission request is interrupted, so there is no result
        // to read and the flow simply stops.
        if (grantResults.isEmpty()) {
            return
        }
        // 127 is the camera request. It resumes the capture chosen by captureType. Denial shows a
        // guide to the settings.
        if (cameraRequestCode == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (captureType == 1) {
                    startGetLicense(true)
                } else if (captureType == 2) {
                    startGetLicense(false)
                } else {
                    faceDetect()
                }
            } else {
                PermissionGuideDialog.getInstance("相机授权", getString(R.string.camera_permission_guide)).show(supportFragmentManager,"permissionGuideDialog")
            }
        } else if (requestCode == 29) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                albumSelect()
            } else {
                PermissionGuideDialog.getInstance("相册授权", getString(R.string.album_permission_guide)).show(supportFragmentManager,"permissionGuideDialog")
            }
        }
    }

    /**
     * Checks run in a fixed order: both bitmaps, the face URL, both upload URLs with their OCR
     * ids, name, number presence, number format, then the agreement box. The first failure shows
     * its toast and returns, and only a full pass opens the confirm popup.
     */
    private fun checkSubmit() {
        name = etName.text.trim().toString()
        idCardNum = etCardNum.text.trim().toString()
        if (null == mCropFrontBitmap) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请先添加您的身份证头像面")
            return
        }
        if (null == mCropBackBitmap) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请先添加您的身份证国徽面")
            return
        }
        if (TextUtils.isEmpty(faceUrl)) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请先进行人脸识别")
            return
        }

        if (frontUrl == null || TextUtils.isEmpty(ocrUuid)) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请重新添加您的身份证头像面")
            return
        }
        if (backUrl == null || TextUtils.isEmpty(backOcrUuid)) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请重新添加您的身份证国徽面")
            return
        }
        if (TextUtils.isEmpty(name)) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请输入姓名")
            return
        }
        if (TextUtils.isEmpty(idCardNum)) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请输入身份证号")
            return
        }
        if (!IDCardUtils.isIDCardValidate(idCardNum)) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "身份证号格式非法")
            return
        }
        if (!checkBox.isChecked) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, "请先同意协议即可为您提供服务")
            return
        }
        showEnsurePop()
    }

    /**
     * Builds a full-screen focusable popup that shows the name and number about to be submitted.
     * The confirm button's click listener is set now, but the timer below keeps it inactive for
     * about three seconds.
     */
    private fun showEnsurePop() {

        val baseView = LayoutInflater.from(this@TTIdAuthActivity).inflate(R.layout.view_pop_statues_verify, null)
        mPopWindow = PopupWindow(baseView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        mPopWindow.setContentView(baseView)
        popCardNum = baseView.findViewById(R.id.pop_card_num)
        popName = baseView.findViewById(R.id.pop_name)
        btnEnsure = baseView.findViewById(R.id.btn_ensure)
        popBack = baseView.findViewById(R.id.pop_back)
        popName.text = name
        popCardNum.text = idCardNum

        val view = LayoutInflater.from(this@TTIdAuthActivity).inflate(R.layout.tt_id_auth_activity, null)
        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0)

        popBack.setOnClickListener {
            mPopWindow.dismiss()
        }

        // Submits the front and back OCR ids and the face order number. The response goes to
        // EnsurePopAuthCallback, and this method does not dismiss the popup.
        btnEnsure.setOnClickListener {
            if (TTNetWorkUtils.isNetAvailable(this@TTIdAuthActivity)) {
                showLoadingDialog()
                TTRetrofitNetHelper.getInstance(this@TTIdAuthActivity).commitUserDataIdCard(this@TTIdAuthActivity,
                        ocrUuid,
                        backOcrUuid,
                        faceOrderNo,
                        EnsurePopAuthCallback(this@TTIdAuthActivity))
            } else {
                TTToastUtil.showCustomToast(this@TTIdAuthActivity, getString(R.string.no_net))
            }
        }
        // The timer counts down over 3000 ms in 1000 ms ticks and shows the remaining whole
        // seconds rounded up. For example, 2,400 ms left gives 2 + 1 = "3S". onFinish restores the
        // plain label and makes the button clickable.
        object : CountDownTimer(3000, 1000) {
            override fun onFinish() {
                btnEnsure.isClickable = true
                btnEnsure.text = "确定"
                btnEnsure.setTextColor(Color.parseColor("#4463E1"))
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                btnEnsure.isClickable = false
                btnEnsure.text = "确定 " + (millisUntilFinished / 1000 + 1) + "S"
                btnEnsure.setTextColor(Color.parseColor("#C5C6C7"))
            }
        }
                .start()
        // setOnClickListener above made the button clickable again, so it is blocked here right
        // away, before the timer's first tick arrives.
        btnEnsure.isClickable = false
    }

    /**
     * Popup views are bound again every time showEnsurePop runs, so they always refer to the popup
     * currently shown.
     */
    private lateinit var popCardNum: TextView
    private lateinit var popName: TextView
    private lateinit var btnEnsure: Button
    private lateinit var popBack: ImageView

    /**
     * Sends the current idCardNum for a mobile change. Code 0 reports success, returns RESULT_OK,
     * opens TTAuthCenterActivity and finishes. Code 14801 shows ReplacePhoneFailDialog with the
     * mobile and text from data, and any other code shows the server message. Parse failures are
     * ignored after the loading dialog closes.
     */
    fun changeMobile() {
        showLoadingDialog()
        TTApiImp.changeMobile(this@TTIdAuthActivity, idCardNum, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                disLoadingDialog()
                try {
                    val data = JSONObject(result)
                    val code = data.getInt("code")
                    if (code == 0) {
                        TTToastUtil.showCustomToast(this@TTIdAuthActivity, "认证成功")
                        setResult(Activity.RESULT_OK)
                        IntentUtil.startActivity(this@TTIdAuthActivity, TTAuthCenterActivity::class.java, null, false)
                        finish()
                    } else if (code == 14801) {
                        val errData = data.getJSONObject("data")
                        ReplacePhoneFailDialog.getInstance(errData.getString("mobile"), errData.getString("text")).show(supportFragmentManager, "replacePhoneFailDialog")
                    } else
                        TTToastUtil.showToast(this@TTIdAuthActivity, data.getString("msg"))

                } catch (e: Exception) {

                }
            }

            override fun onFails(code: String) {
                disLoadingDialog()
                TTToastUtil.showToast(this@TTIdAuthActivity, resources.getString(R.string.net_error))
            }

        })

    }

    /**
     * Result code 2 marks leaving without finishing verification, as opposed to RESULT_OK after a
     * successful change.
     */
    override fun onClose() {
        setResult(2)
        finish()
    }

    /**
     * Choosing to continue in the back dialog only logs and keeps the screen open.
     */
    override fun onContinue() {
        LogUtil.error(javaClass, "继续填写....")
    }

    /**
     * Requests the face-verification page for the current number and name and opens it in
     * TxAuthWebView under request code 199. Codes 2 and 3 force a new login, and other codes show
     * the message. No loading dialog is shown, and onFails does nothing.
     */
    private fun fetchTXAuthUrl() {
        TTApiImp.getTXAuthUrl(this@TTIdAuthActivity, idCardNum, name, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                try {
                    val root = JSONObject(result)
                    when (root.optInt("code")) {
                        0 -> {
                            val data = root.getJSONObject("data")
                            val faceVerifyUrl = data?.optString("faceVerifyUrl")
                            val intent = Intent(this@TTIdAuthActivity, TxAuthWebView::class.java)
                            intent.putExtra("url", faceVerifyUrl)
                            startActivityForResult(intent, 199)
                        }
                        3, 2 ->
                            TTToolsUtil.reLogin(this@TTIdAuthActivity, true)
                        else ->
                            TTToastUtil.showToast(this@TTIdAuthActivity, root.optString("msg"))
                    }
                } catch (e: Exception) {

                }
            }

            override fun onFails(code: String) {
            }

        })
    }

    /**
     * Face detection needs the network for the URL request, so going offline stops here with a
     * toast.
     */
    private fun faceDetect() {
        if (!TTNetWorkUtils.isNetAvailable(this@TTIdAuthActivity)) {
            TTToastUtil.showCustomToast(this@TTIdAuthActivity, getString(R.string.no_net))
            return
        }
        fetchTXAuthUrl()
    }

    /**
     * Handles two results. 199 brings back the face check and 299 brings back an album image for
     * the side chosen by captureType. Canceled results and other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 199 && resultCode == Activity.RESULT_OK) {
            // The photoUrl extra carries a JSON string. getDataH5Url becomes the face image URL,
            // and faceOrderNo is kept for submission.
            val resultJson = data?.getStringExtra("photoUrl")
            val json = JSONObject(resultJson)
            faceUrl = json.optString("getDataH5Url")
            faceOrderNo = json.optString("faceOrderNo")
            // 加载图片到界面
            Glide.with(this)
                    .load(faceUrl)
                    .apply(options)
                    .into(cardFace)

            // Hiding the camera badge and showing the success overlay marks the face step as done.
            cameraFace.visibility = View.GONE
            setFaceResult(true)
        } else if (requestCode == 299 && resultCode == Activity.RESULT_OK) {
            // A result without a URI returns quietly and leaves the side unchanged.
            val uri = data?.data ?: return
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                // Any value of captureType other than 1 is treated as the back side here.
                if (captureType == 1) {
                    mCropFrontBitmap = bitmap
                    Glide.with(this)
                            .load(bitmap)
                            .thumbnail(0.1f)
                            .apply(options)
                            .into(cardFront)
                    // Only an album front enables the next button. The image is then shown
                    // blurred, converted to Base64 and uploaded for OCR.
                    btnNext.isEnabled = true
                    cameraFront.visibility = View.GONE
                    val frontBase64 = BitmapUtils.bitmapToBase64(mCropFrontBitmap)
                    uploadAlbumFrontPhoto(frontBase64)
                } else {
                    mCropBackBitmap = bitmap
                    Glide.with(this)
                            .load(bitmap)
                            .thumbnail(0.1f)
                            .apply(options)
                            .into(cardBack)

                    cameraBack.visibility = View.GONE
                    val backBase64 = BitmapUtils.bitmapToBase64(mCropBackBitmap)
                    uploadAlbumBackPhoto(backBase64)
                }

            } catch (e: IOException) {
                e.printStackTrace()
                // A decode failure marks the side chosen by captureType as failed, which also
                // clears its OCR id.
                setIdCardFailResult(captureType == 1)
            }
        }
    }

    /**
     * Album path: upload the picture, then run OCR on its server URL with "1" for the front. The
     * loading dialog stays open until the OCR call ends. Codes 2 and 3 log in again; any other OCR
     * failure marks the side as failed.
     */
    private fun uploadAlbumFrontPhoto(fileBase64: String) {
        showLoadingDialog()
        TTApiImp.UploadImage(mContext, fileBase64, "id_card", "id_card_front.png",
                object : CallBack {
                    override fun onSuccess(result: String, url: String) {
                        val response = Gson().fromJson(result, CommonImageUpload::class.java)
                        frontUrl = response.data.fileUrl
                        TTApiImp.ocrByApi(mContext, frontUrl, "1", AlbumFrontUploadCallback(this@TTIdAuthActivity))
                    }

                    override fun onFails(code: String) {
                        disLoadingDialog()
                        setIdCardFailResult(true)
                    }

                })
    }

    /**
     * Mirrors the front upload for the back side. It stores backUrl, runs OCR with "2" through
     * AlbumBackUploadCallback, and on upload failure marks the back side as failed.
     */
    private fun uploadAlbumBackPhoto(fileBase64: String) {
        showLoadingDialog()
        TTApiImp.UploadImage(mContext, fileBase64, "id_card", "id_card_back.png",
                object : CallBack {
                    override fun onSuccess(result: String, url: String) {
                        val response = Gson().fromJson(result, CommonImageUpload::class.java)
                        backUrl = response.data.fileUrl
                        TTApiImp.ocrByApi(mContext, backUrl, "2", AlbumBackUploadCallback(this@TTIdAuthActivity))
                    }

                    override fun onFails(code: String) {
                        disLoadingDialog()
                        setIdCardFailResult(false)
                    }

                })
    }

    /**
     * Only the first key-down of a back press is handled, so holding the key does not stack
     * dialogs. Returning true consumes it, so the activity finishes only through onClose.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (authState == 0) {
                authBackDialog().show()
            } else {
                onClose()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Holds four nullable strings. As an inner class, each instance keeps a reference to the
     * activity.
     */
    inner class Protocol() {
        var mobile: String? = null
        var userName: String? = null
        var idCardNo: String? = null
        var signature: String? = null
    }
}
