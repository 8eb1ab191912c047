/*
 * Province entry with nested cities. It implements IPickerViewData, so a picker wheel displays
 * province_name for each entry.
 */
package com.zenvetia.app.beans;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class TTProvinceInfo implements IPickerViewData {
    public String province_name;
    public String province_code;
    public List<TTCityInfo> cites;

    @Override
    public String getPickerViewText() {
        return province_name;
    }
}
