/*
 * Runs after login to the WbCloudOcrSDK OCR service for one ID card side, chosen by isFront. On
 * login success it opens the SDK scanner. A successful scan loads the full image into a bitmap,
 * shows a thumbnail in place of the camera icon and passes the Base64 image with the SDK order
 * number to uploadTxOcrPhoto, which continues in TxOcrUploadCallback. Failed scans either toast
 * the message or clear the previous image and mark that side failed. Login failures only toast.
 */
package com.zenvetia.app.activity

import android.graphics.BitmapFactory
import android.view.View
import com.bumptech.glide.Glide
import com.zenvetia.app.utils.BitmapUtils
import com.zenvetia.app.utils.TTToastUtil
import com.webank.mbank.ocr.WbCloudOcrSDK

class StartTxOcrLoginListener(private val activity: TTIdAuthActivity, private val isFront: Boolean) : WbCloudOcrSDK.OcrLoginListener {

    override fun onLoginSuccess() {
        activity.disLoadingDialog()
        // The loading dialog is hidden before the scanner opens, so the scanner screen is not
        // covered by it.
        WbCloudOcrSDK.getInstance().startActivityForOcr(activity, object : WbCloudOcrSDK.IDCardScanResultListener {
            override fun onFinish(resultCode: String, resultMsg: String) {
                if ("0" == resultCode) {//扫描成功
                    if (isFront) {
                        // The SDK's shared resultReturn is read directly, so these reads must
                        // happen inside onFinish while the result still belongs to this scan.
                        activity.idCard = WbCloudOcrSDK.getInstance().resultReturn.cardNum
                        activity.idName = WbCloudOcrSDK.getInstance().resultReturn.name
                        activity.etName!!.setText(activity.idName)
                        activity.etCardNum!!.setText(activity.idCard)
                        activity.mCropFrontBitmap = BitmapFactory.decodeFile(WbCloudOcrSDK.getInstance().resultReturn.frontFullImageSrc)
                        Glide.with(activity).load(activity.mCropFrontBitmap).thumbnail(0.1f).apply(activity.options!!).into(activity.cardFront!!)
                        // Only the front side enables the next button; a back scan leaves it in
                        // its current state.
                        activity.btnNext!!.isEnabled = true
                        activity.cameraFront!!.visibility = View.GONE
                        val base64 = BitmapUtils.bitmapToBase64(activity.mCropFrontBitmap)
                        val orderNo = WbCloudOcrSDK.getInstance().resultReturn.orderNo
                        // The SDK order number goes along with the upload so the server-side OCR
                        // call can refer to the same scan.
                        activity.uploadTxOcrPhoto(base64!!, "id_card", "id_card_front.png", orderNo!!, true)
                    } else {
                        activity.mCropBackBitmap = BitmapFactory.decodeFile(WbCloudOcrSDK.getInstance().resultReturn.backFullImageSrc)
                        Glide.with(activity).load(activity.mCropBackBitmap).thumbnail(0.1f).apply(activity.options!!).into(activity.cardBack!!)
                        activity.cameraBack!!.visibility = View.GONE
                        val base64 = BitmapUtils.bitmapToBase64(activity.mCropBackBitmap)
                        val orderNo = WbCloudOcrSDK.getInstance().resultReturn.orderNo
                        activity.uploadTxOcrPhoto(base64!!, "id_card", "id_card_back.png", orderNo!!, false)
                    }
                } else if ("200101" == resultCode || "200100" == resultCode) {
                    //do nothing
                } else if (isFront) {//正面识别失败
                    // If no front image was captured before, the failure is only toasted. If an
                    // earlier image exists, it is cleared and the front is marked failed, so a
                    // stale picture never stays shown beside a failed scan.
                    if (activity.mCropFrontBitmap == null) {
                        TTToastUtil.showToast(activity, resultMsg)
                    } else {
                        activity.cardFront!!.setImageResource(0)
                        activity.setIdCardFailResult(true)
                    }
                } else {//反面识别失败
                    if (activity.mCropBackBitmap == null) {
                        TTToastUtil.showToast(activity, resultMsg)
                    } else {
                        activity.cardBack!!.setImageResource(0)
                        activity.setIdCardFailResult(false)
                    }
                }
            }
        }, if (isFront) WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide else WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide )
    }

    override fun onLoginFailed(errorCode: String, errorMsg: String) {
        activity.disLoadingDialog()
        // Error code -20000 gets its own parameter-error message; every other code is reported as
        // an OCR login failure.
        if ("-20000" == errorCode) {
            TTToastUtil.showToast(activity, "传入参数有误: $errorMsg")
        } else {
            TTToastUtil.showToast(activity, "OCR登录失败: $errorMsg")
        }
    }

}
