/*
 * Turns the web server's Base64 DES ciphertext back into UTF-8 text in one call, and returns null
 * instead of throwing on any failure.
 */
package com.lorvezo.vpn.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Reads the web server's replies: Base64 text of DES/ECB/PKCS5Padding with the key's first 8 bytes.
 */
public class DesBase64 {
    public static String decrypt(String key, String content) {
        try {
            // DESKeySpec reads only the first 8 bytes and throws when the UTF-8 key is shorter,
            // which ends in the null return.
            DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            byte[] data = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
