/*
 * Round-trips text through PSCrypto.cryptAES256, which takes a decrypt flag, the input and key
 * with their lengths, and gives text back. The key length it reports is 32, yet a longer key and a
 * shorter one both work in each direction.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSCryptoTest {
    private static final String KEY = "a key of the game's scripts, longer than 32 bytes";

    private static String crypt(boolean isDecrypt, String input, String key) {
        return PSCrypto.cryptAES256(isDecrypt, input, input.length(), key, key.length());
    }

    @Test
    public void encryptThenDecryptGivesTheInputBack() {
        assertEquals(32, PSCrypto.getAES256KeyLength());
        String secret = "coins=120;gems=3 ü";
        String cipher = crypt(false, secret, KEY);
        assertNotEquals(secret, cipher);
        assertEquals(secret, crypt(true, cipher, KEY));
        assertEquals(secret, crypt(true, crypt(false, secret, "short"), "short"));
    }

    @Test
    public void anotherKeyOrBadInputDoesNotDecrypt() {
        String cipher = crypt(false, "coins=120", KEY);
        assertNotEquals("coins=120", crypt(true, cipher, "another key"));
        // Input that cannot be decoded gives an empty string rather than an exception.
        assertEquals("", crypt(true, "not base64 !", KEY));
    }
}
