/*
 * City entry with a name, a code and its list of areas.
 */
package com.zenvetia.app.beans;

import java.util.List;

public class TTCityInfo {

    public String city_name;
    public String city_code;
    public List<TTAreaInfo> areas;
}
