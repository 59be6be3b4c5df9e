/*
 * Builds an AES/CBC/PKCS7 cipher whose key lives in the Android Keystore and needs user
 * authentication, for use as a fingerprint CryptoObject. It also offers a fallback that opens the
 * device credential screen. initCipher generates the key under a fixed alias, reads it back from
 * the keystore and starts the cipher for encryption. Every checked crypto failure is wrapped in
 * FingerprintException so callers catch one type.
 */
package com.garteno.digital_authentication;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class FingerprintUtils {

    /**
     * Every call to generateKeyStore generates a key under this same alias, and getSecretKey reads
     * it back by the same name.
     */
    private static final String KEYSTORE_ALIAS = "com.miraria.fingerprint";

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static KeyStore generateKeyStore() throws FingerprintException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The keystore must be loaded before getKey can be called on it; the Android Keystore
            // takes a null parameter here.
            keyStore.load(null);
            // Because user authentication is required, the key can be used for encryption only
            // once the user has authenticated, which the fingerprint scan provides through the
            // CryptoObject.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();
            keyGenerator.init(spec);
            keyGenerator.generateKey();
            return keyStore;
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            e.printStackTrace();
            throw new FingerprintException(e);
        }
    }

    private static SecretKey getSecretKey(KeyStore keyStore) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        // Android Keystore entries have no password, hence null; the cast holds because the alias
        // was just filled with an AES key.
        return (SecretKey) keyStore.getKey(KEYSTORE_ALIAS, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static Cipher initCipher() throws FingerprintException {
        KeyStore keyStore = generateKeyStore();
        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // No IV is given, so in encrypt mode the cipher picks its own.
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(keyStore));
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | UnrecoverableKeyException | KeyStoreException e) {
            e.printStackTrace();
            throw new FingerprintException(e);
        }
    }

    /**
     * Returns true only when the credential screen was launched; the outcome comes back to
     * onActivityResult under requestCode. It returns false below LOLLIPOP, without a secure lock
     * screen, or on any exception.
     */
    public static boolean startAuthenticatePINCode(Activity activity, int requestCode, String title, String description) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                KeyguardManager manager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (manager != null && manager.isKeyguardSecure()) {
                    Intent intent = manager.createConfirmDeviceCredentialIntent(title, description);
                    activity.startActivityForResult(intent,requestCode);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A single checked type that wraps the keystore and cipher exceptions so FingerprintHandler
     * needs one catch.
     */
    static class FingerprintException extends Exception {
        FingerprintException(Exception e) {
            super(e);
        }
    }
}
