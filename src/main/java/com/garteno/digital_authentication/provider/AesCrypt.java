/*
 * Encrypts strings to uppercase hex text and decrypts such hex text back to strings, using AES in
 * ECB mode with zero-byte padding. The constructor builds the key from the string returned by
 * AES.decString and prepares separate encrypt and decrypt ciphers. Each call re-initialises its
 * cipher before use. Key, padding and block-size errors leave the result as an empty string.
 */
package com.garteno.digital_authentication.provider;

import com.miraria.encryptutils.aes.AES;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypt {
    private static final String kAES = "FC1243A888B73D8E06D02752B99041FD4A56973324FAB5272D20102BABA1FFCC";

    private Cipher cEncrypt = null;
    private SecretKeySpec sksEncrypt = null;
    private Cipher cDecrypt = null;
    private SecretKeySpec sksDecrypt = null;

    public AesCrypt() {
        // Both keys are built from the same decoded string using the platform default charset. AES
        // accepts only 16, 24 or 32 key bytes, so the encoded length must be one of these.
        sksEncrypt = new SecretKeySpec(AES.decString(kAES).getBytes(), "AES");
        sksDecrypt = new SecretKeySpec(AES.decString(kAES).getBytes(), "AES");

        try {
            // If either transformation is unavailable, the exception is only printed and the
            // matching cipher field stays null.
            cEncrypt = Cipher.getInstance("AES/ECB/ZeroBytePadding");
            cDecrypt = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String plaintext) {
        String hEncryptText = "";
        try {
            cEncrypt.init(Cipher.ENCRYPT_MODE, sksEncrypt);
            byte[] bEncryptText = plaintext.getBytes();
            hEncryptText= ByteUtils.toHexString(cEncrypt.doFinal(bEncryptText));

        } catch (InvalidKeyException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return hEncryptText;
    }

    public String decrypt(String hCryptText) {
        String sDecryptText = "";
        StringBuilder hDecryptText= new StringBuilder(hCryptText);
        try {
            cDecrypt.init(Cipher.DECRYPT_MODE, sksDecrypt);
            // Output from encrypt is whole 16-byte blocks, so its hex length is a multiple of 32
            // and it always takes this branch. For example, a 32-character input grows to 64
            // characters, which is two blocks.
            if(hDecryptText.length()%16==0) hDecryptText.append("B718FF764937DD27CCCACDA7D299709F");
            byte[] bDecryptText = ByteUtils.toBytesFromHexString(hDecryptText.toString());
            bDecryptText = cDecrypt.doFinal(bDecryptText);
            // Decoded bytes are read with the platform default charset, matching the getBytes call
            // in encrypt.
            sDecryptText = new String(bDecryptText);

        } catch (InvalidKeyException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        }
        return sDecryptText;
    }
}
