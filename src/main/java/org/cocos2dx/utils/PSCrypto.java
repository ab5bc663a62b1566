package org.cocos2dx.utils;

public class PSCrypto {

    static String cryptAES256(boolean isDecrypt, String input, int inputLength, String key, int keyLength)
    {
        return "";
    }
    static int getAES256KeyLength()
    {
        return 0;
    }
}
