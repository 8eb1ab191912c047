/*
 * Pairs the nullable home page data with a login flag, which defaults to true.
 */
package com.zenvetia.app.beans

data class TTLoanProductBean(val data: TTHomePageResponse.Data?,

                               var isLogin: Boolean = true)
