package com.evrimex.base.util.data;

import com.evrimex.base.util.common.Base64;
import com.evrimex.base.util.common.ZyLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the ciphertext as Base64 text. The key text is taken as UTF-8
 * bytes, cut or zero-padded to 16 bytes, so a 12-character key works.
 */
public final class AESUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Null when the cipher fails.
     */
    public static String encrypt(String text, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encode(data);
        } catch (GeneralSecurityException e) {
            ZyLog.showException("AESUtils#encrypt", e);
            return null;
        }
    }

    /**
     * Null when the text is not a ciphertext of this key.
     */
    public static String decrypt(String text, String key) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text));
            return new String(data, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            ZyLog.showException("AESUtils#decrypt", e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
