/*
 * Outer holder of ItemAuthInfo, a Serializable entry with a name, integer state, icon URL and link
 * content.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

public class XDGroupAuthInfo {

    public class ItemAuthInfo implements Serializable {
        public String authName;
        public int authState;
        public String authIconUrl;
        public String linkContent;
    }
}
