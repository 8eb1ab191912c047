/*
 * Loan market request body; scene defaults to "1" when not given.
 */
package com.zenvetia.app.beans

data class LoanMarketRequest(
    val scene: String = "1"
)
