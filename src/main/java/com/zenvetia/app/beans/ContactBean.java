package com.zenvetia.app.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public List<String> mobiles = new ArrayList<>();

    /**
     * Equality compares the name only, so beans with the same name but different mobiles are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ContactBean) {
            ContactBean bean = (ContactBean) o;
            return name.equals(bean.name);
        }
        return false;
    }
}
