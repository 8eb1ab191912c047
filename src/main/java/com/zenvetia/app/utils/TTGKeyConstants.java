/*
 * Holds two fixed string constants, a product code and an internal version value.
 */
package com.zenvetia.app.utils;

public class TTGKeyConstants {
    public final static String productCode = "ttgame";
    public static final String VERSION = "24";
}
