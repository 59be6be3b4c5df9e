// Stand-in for the encryptutils library's AES, where the app's hidden strings would be decoded. It
// decodes nothing: decString hands back its argument unchanged.
package com.miraria.encryptutils.aes;

public class AES {
    public static String decString(String text) {
        return text;
    }
}
