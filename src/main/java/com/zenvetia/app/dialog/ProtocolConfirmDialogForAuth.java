/*
 * Same buttons and callbacks as ProtocolConfirmDialog, only inflating the identity-auth agreement
 * layout.
 */
package com.zenvetia.app.dialog;

import com.zenvetia.app.R;

/**
 * 身份认证页的授权书确认
 */
public class ProtocolConfirmDialogForAuth extends ProtocolConfirmDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.protocol_confirm_dialog_for_auth;
    }
}
