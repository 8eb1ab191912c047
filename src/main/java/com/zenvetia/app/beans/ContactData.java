/*
 * Wrapper that holds the list of Contact entries under the key list.
 */
package com.zenvetia.app.beans;

import java.util.List;

public class ContactData {
    public List<Contact> list;
}
