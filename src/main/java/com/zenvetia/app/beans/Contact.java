/*
 * Plain holder of one contact's name, phone and relation code.
 */
package com.zenvetia.app.beans;

public class Contact {
    public String name;
    public String phone;
    public String relationCode;
}
