/*
 * Response whose data wraps a contact list in ContactData.
 */
package com.zenvetia.app.beans;

public class ContactResponse extends TTBaseResponse {
    public ContactData data;
}
