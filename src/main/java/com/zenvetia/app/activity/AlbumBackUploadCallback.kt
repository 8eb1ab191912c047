/*
 * Handles the server reply to uploading an album photo of the ID card's back. The JSON is parsed
 * into PeopleData and its code picks the outcome: 0 stores the back OCR id and marks the back side
 * done, 2 or 3 forces a new login, and any other code marks the back failed and toasts the server
 * message.
 */
package com.zenvetia.app.activity

import com.google.gson.Gson
import com.zenvetia.app.beans.PeopleData
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil

class AlbumBackUploadCallback(private val activity: TTIdAuthActivity) : CallBack {
    override fun onSuccess(result: String, url: String) {
        activity.disLoadingDialog()
        val peopleData = Gson().fromJson(result, PeopleData::class.java)
        if (peopleData.code == 0) {
            activity.backOcrUuid = peopleData.data.ocrUuid
            activity.setIdCardSuccessResult(false)
        } else if (peopleData.code == 2 || peopleData.code == 3) {
            TTToolsUtil.reLogin(activity, true)
        } else {
            activity.setIdCardFailResult(false)
            TTToastUtil.showToast(activity, peopleData.msg)
        }
    }

    /**
     * A request failure shows no toast; it only marks the back side failed.
     */
    override fun onFails(code: String) {
        activity.disLoadingDialog()
        //失败处理
        activity.setIdCardFailResult(false)
    }


}
