/*
 * Checks an 18-character ID number's format, province range, birth date and weighted check
 * character, failing on the first check that does not hold.
 */
package com.zenvetia.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mainland resident ID number: 17 digits (region, birth date, sequence) and a check character.
 */
public class IDCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * True for 18 characters with a valid province, birth date and ISO 7064 check digit.
     */
    public static boolean isIDCardValidate(String idCard) {
        // Lowercase x is allowed here and upper-cased for the final comparison.
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int province = Integer.parseInt(idCard.substring(0, 2));
        if (province < 11 || province > 91) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Non-lenient parsing rejects dates such as 19990230 instead of rolling them into
            // March.
            format.setLenient(false);
            Date birth = format.parse(idCard.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(idCard.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum of digits times weights, mod 11, picks the check character: e.g. 2 gives X and 0
        // gives 1.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
