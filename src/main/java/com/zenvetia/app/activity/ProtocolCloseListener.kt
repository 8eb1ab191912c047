/*
 * Reacts to the protocol confirmation dialog. Closing it unchecks the agreement checkbox.
 * Confirming stores true in shared preferences under a key that ends with "_" plus currentDate, so
 * agreement is remembered separately for each currentDate value.
 */
package com.zenvetia.app.activity

import com.zenvetia.app.dialog.ProtocolConfirmDialog
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTSPUtils

class ProtocolCloseListener(private val activity: TTIdAuthActivity, private val currentDate: String) : ProtocolConfirmDialog.OnCloseListener {
    override fun onClose() {
        activity.checkBox!!.isChecked = false
    }

    override fun onConfirm() {
        TTSPUtils.put(activity.mContext, TTConstants.HAS_AGREE_PROTOCOL_FOR_AUTH + "_" + currentDate, true)
    }
}
