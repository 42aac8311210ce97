/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * if hashing throws.
 */
package com.renririo.lib.mtm;

import java.security.MessageDigest;

public class MD5 {
    public static String encode(String data) {
        String return_value = null;

        try {
            MessageDigest md_object = MessageDigest.getInstance("MD5");
            md_object.reset();
            // getBytes uses the platform default charset, so for non-ASCII text the hash depends
            // on that encoding.
            byte[] buffer = data.getBytes();
            md_object.update(buffer);
            byte[] md5_hash = md_object.digest();
            StringBuffer hex_string = new StringBuffer();
            for (int i = 0; i < md5_hash.length; i++) {
                String hex_digit = Integer.toHexString(0xFF & md5_hash[i]);
                // Pads single hex digits; for example, byte 0x0A gives "a", which becomes "0a".
                if (hex_digit.length() < 2) {
                    hex_digit = "0" + hex_digit;
                }
                hex_string.append(hex_digit);
            }
            return_value = hex_string.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return return_value;
    }
}
