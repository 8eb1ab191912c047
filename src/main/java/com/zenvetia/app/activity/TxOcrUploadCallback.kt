/*
 * Chains two requests after an SDK scan. First the image upload reply gives a file URL, which is
 * saved as frontUrl or backUrl. That URL, the side and the SDK order number are then sent to
 * ocrBySdk. The nested reply stores the OCR id on success, forces a new login on codes 2 or 3, and
 * otherwise marks the side failed.
 */
package com.zenvetia.app.activity

import com.google.gson.Gson
import com.zenvetia.app.beans.CommonImageUpload
import com.zenvetia.app.beans.PeopleData
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.TTToolsUtil

class TxOcrUploadCallback(private val isFront: Boolean, private val activity: TTIdAuthActivity, private val orderNo: String) : CallBack {


    override fun onSuccess(result: String, url: String) {
        val commonImageUpload = Gson().fromJson(result, CommonImageUpload::class.java)
        if (isFront) {
            activity.frontUrl = commonImageUpload.data.fileUrl
        } else {
            activity.backUrl = commonImageUpload.data.fileUrl
        }
        // The side goes to ocrBySdk as "1" for the front and "2" for the back; for example, a back
        // scan sends backUrl with "2".
        TTApiImp.ocrBySdk(activity.mContext, if (isFront) activity.frontUrl else activity.backUrl, if (isFront) "1" else "2", orderNo, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                // The loading dialog stays up across both requests. It is hidden only here, in the
                // nested failure handler, or when the upload itself fails.
                activity.disLoadingDialog()
                val peopleData = Gson().fromJson(result, PeopleData::class.java)
                if (peopleData.code == 0) {//认证成功
                    if (isFront) {
                        activity.ocrUuid = peopleData.data.ocrUuid
                    } else {
                        activity.backOcrUuid = peopleData.data.ocrUuid
                    }
                    activity.setIdCardSuccessResult(isFront)
                } else if (peopleData.code == 2 || peopleData.code == 3) {//token失效
                    TTToolsUtil.reLogin(activity, true)
                } else {//认证失败
                    // Unlike the album upload callbacks, a rejected OCR shows no toast; the side
                    // is only marked failed.
                    activity.setIdCardFailResult(isFront)
                }
            }

            override fun onFails(code: String) {
                activity.disLoadingDialog()
                //失败处理
                activity.setIdCardFailResult(isFront)
            }
        })
    }

    override fun onFails(code: String) {
        activity.disLoadingDialog()
        //失败处理
        activity.setIdCardFailResult(isFront)
    }

}
