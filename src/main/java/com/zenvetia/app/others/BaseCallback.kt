/*
 * Callback that receives a TTBaseResponse, which may be null.
 */
package com.zenvetia.app.others

import com.zenvetia.app.beans.TTBaseResponse

interface BaseCallback {
    fun call(response: TTBaseResponse?)
}
