/*
 * Handles the result of the final identity submission made from the confirm popup. A null response
 * only hides the loading dialog. Codes 2 or 3 force a new login. Code 0 may refresh the stored
 * tokens, reports success and moves on to TTAuthCenterActivity. Code 14804 swaps the popup for a
 * ReplacePhoneAlertDialog, and any other code closes the popup and toasts the message. Every
 * non-login branch dereferences mPopWindow with !!, so the popup must exist when this runs.
 */
package com.zenvetia.app.activity

import android.app.Activity
import android.text.TextUtils
import com.zenvetia.app.beans.UserIdCardResponse
import com.zenvetia.app.dialog.ReplacePhoneAlertDialog
import com.zenvetia.app.others.UserIdCardInterface
import com.zenvetia.app.utils.IntentUtil
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTGUserUtils
import com.zenvetia.app.utils.TTJsonUtils
import com.zenvetia.app.utils.TTSPUtils
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil

class EnsurePopAuthCallback(private val activity: TTIdAuthActivity) : UserIdCardInterface {

    override fun auth(userIdCardInfo: UserIdCardResponse?) {
        activity.disLoadingDialog()
        if (userIdCardInfo != null) {
            if (userIdCardInfo.code == 3 || userIdCardInfo.code == 2) {

                TTToolsUtil.reLogin(activity, true)
            } else if (userIdCardInfo.code == 0) {
                // The saved tokens are replaced only when the response carries a non-empty
                // accessTokenHst; otherwise the stored ones are kept.
                if (!TextUtils.isEmpty(userIdCardInfo.data.accessTokenHst)) {
                    val userInfo = TTGUserUtils.getUserInfo(activity)
                    userInfo.accessTokenHst = userIdCardInfo.data.accessTokenHst
                    userInfo.refreshTokenHst = userIdCardInfo.data.refreshTokenHst
                    // The whole user record is written back as JSON under USER_INFO, so later
                    // reads of the user info pick up the new token pair.
                    TTSPUtils.put(activity, TTConstants.USER_INFO, TTJsonUtils.objectToStr(userInfo))
                }
                TTToastUtil.showCustomToast(activity, "认证成功")
                // RESULT_OK is set before finish() so the caller receives it; the activity closes
                // right after the auth center is started.
                activity.setResult(Activity.RESULT_OK)
                activity.mPopWindow!!.dismiss()
                IntentUtil.startActivity(activity, TTAuthCenterActivity::class.java, null, false)
                activity.finish()
            } else if (userIdCardInfo.code == 14804) {
                activity.mPopWindow!!.dismiss()
                val replacePhoneAlertDialog = ReplacePhoneAlertDialog.getInstance(userIdCardInfo.msg)
                // Confirming the dialog hands control to the activity's changeMobile; the identity
                // submission is not retried here.
                replacePhoneAlertDialog.setOnSureListener { activity.changeMobile() }
                replacePhoneAlertDialog.show(activity.supportFragmentManager, "replacePhoneAlertDialog")
            } else {
                activity.mPopWindow!!.dismiss()
                TTToastUtil.showCustomToast(activity, userIdCardInfo.msg)
            }
        }
    }


}
