package com.zenvetia.app.base;

/**
 * Selects whether a screen shows the default toolbar or no toolbar.
 */
public enum ToolBarType {
    Default, // 默认ToolBar
    NO // 不显示ToolBar
}
