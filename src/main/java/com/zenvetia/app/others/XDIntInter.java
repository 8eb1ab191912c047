/*
 * Callback interface passing an int state to its implementer through callLogin.
 */
package com.zenvetia.app.others;

public interface XDIntInter {
    void callLogin(int state);
}
