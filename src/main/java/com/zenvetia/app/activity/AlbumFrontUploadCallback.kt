/*
 * Handles the server reply to uploading an album photo of the ID card's front. On code 0 it stores
 * the recognised ID number, name and OCR id on the activity and copies them into the two input
 * fields. Codes 2 or 3 force a new login, and any other code marks the front failed and toasts the
 * server message.
 */
package com.zenvetia.app.activity

import com.google.gson.Gson
import com.zenvetia.app.beans.PeopleData
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil

class AlbumFrontUploadCallback(private val activity: TTIdAuthActivity) : CallBack {
    override fun onSuccess(result: String, url: String) {
        activity.disLoadingDialog()
        val peopleData = Gson().fromJson(result, PeopleData::class.java)
        if (peopleData.code == 0) {
            activity.idCard = peopleData.data.idCard
            activity.idName = peopleData.data.name
            activity.ocrUuid = peopleData.data.ocrUuid
            // etName and etCardNum must already be bound when this reply arrives, since the !!
            // throws on null.
            activity.etName!!.setText(activity.idName)
            activity.etCardNum!!.setText(activity.idCard)
            activity.setIdCardSuccessResult(true)
        } else if (peopleData.code == 2 || peopleData.code == 3) {
            TTToolsUtil.reLogin(activity, true)
        } else {
            activity.setIdCardFailResult(true)
            TTToastUtil.showToast(activity, peopleData.msg)
        }
    }

    override fun onFails(code: String) {
        activity.disLoadingDialog()
        activity.setIdCardFailResult(true)
    }

}
