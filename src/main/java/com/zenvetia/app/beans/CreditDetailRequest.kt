/*
 * Paging request for credit details; pages default to ten items.
 */
package com.zenvetia.app.beans

data class CreditDetailRequest(
    val currentPage: Int,
    val pageSize: Int = 10
)
