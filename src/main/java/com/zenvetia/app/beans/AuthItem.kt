/*
 * One auth entry: its state, name, icon resource and link text.
 */
package com.zenvetia.app.beans

data class AuthItem(
    @JvmField var authState: Int = 0,
    @JvmField val authName: String,
    @JvmField val authIconResId: Int,
    @JvmField val linkContent: String
)
