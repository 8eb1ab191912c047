package com.zenvetia.app.beans

/**
 * Every field is a required non-null string with no default, so callers pass "" for unused ones.
 */
data class LoanMarketAccessRecord(
    val accessType: String,        // 行为类型
    val elementId: String,        // 元素ID
    val elementName: String,    // 元素名称
    val elementProperties: String,    // 元素属性
    val pageId: String,                // 页面ID
    val pageName: String,            // 页面名称
    val remark: String                // 备注
)
