/*
 * Area entry with a code and name; it is the lowest level under a city.
 */
package com.zenvetia.app.beans;

public class TTAreaInfo {
    public String area_code;
    public String area_name;
}
