/*
 * Dictionary entry for a reason choice, with a local selection flag that starts false.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

public class CeaseAuthReasonBean implements Serializable {

    public String dictCode;
    public String dictName;
    public boolean isSelected = false;
}
