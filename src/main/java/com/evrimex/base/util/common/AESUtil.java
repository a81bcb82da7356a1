package com.evrimex.base.util.common;

import com.evrimex.base.util.data.AESUtils;

/**
 * Encrypts request text with the report key; the cipher itself is AESUtils.
 */
public final class AESUtil {
    private static final String AES_KEY = "YOUR_REPORT_KEY";

    public static String encrypt(String text) {
        return AESUtils.encrypt(text, AES_KEY);
    }
}
