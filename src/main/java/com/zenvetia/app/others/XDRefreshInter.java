/*
 * Callback interface passing a boolean flag to its implementer through callRefresh.
 */
package com.zenvetia.app.others;

public interface XDRefreshInter {
    void callRefresh(boolean isRefresh);
}
