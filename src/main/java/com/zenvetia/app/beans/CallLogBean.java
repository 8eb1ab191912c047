/*
 * Serializable call entry: name, phone, status text, integer type and duration, and time.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

public class CallLogBean implements Serializable {
    public String userName;
    public String status;
    public int duration;
    public int type;
    public String userPhone;
    public String callTime;
}
