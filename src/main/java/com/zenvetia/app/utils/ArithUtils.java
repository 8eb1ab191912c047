package com.zenvetia.app.utils;

import java.math.BigDecimal;

public class ArithUtils {

    /**
     * The number rounded half up to two decimals, always with two digits: 1 gives "1.00".
     */
    public static String round2(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String round2(int value) {
        return round2((double) value);
    }
}
