/*
 * Serializable contact with one name and any number of mobile numbers, starting from an empty
 * list.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContactBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public List<String> mobiles = new ArrayList<>();

    /**
     * Equality and hash use only the name. Two entries with the same name but different numbers
     * therefore count as duplicates in sets and maps. Two null names are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ContactBean) {
            ContactBean bean = (ContactBean) o;
            return Objects.equals(name, bean.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
