package org.cocos2dx.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PSCrypto {

    /**
     * AES-256 in ECB mode with PKCS5 padding. The key is the first keyLength characters of key as
     * UTF-8, cut or filled with zero bytes to 32. Encrypting gives Base64 without line breaks;
     * decrypting takes that and gives the UTF-8 text. Any failure gives "".
     */
    static String cryptAES256(boolean isDecrypt, String input, int inputLength, String key, int keyLength)
    {
        try {
            // keyLength counts characters, so multi-byte text can give more than 32 bytes. copyOf
            // cuts that to 32 or zero-fills a short key, e.g. 5 bytes become 5 plus 27 zeros.
            byte[] keyBytes = Arrays.copyOf(key.substring(0, keyLength).getBytes(StandardCharsets.UTF_8), getAES256KeyLength());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(isDecrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            String text = input.substring(0, inputLength);
            if (isDecrypt) {
                return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            }
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Also reached when a length is beyond its string, or the Base64 or padding is
            // malformed.
            return "";
        }
    }
    static int getAES256KeyLength()
    {
        return 32;
    }
}
