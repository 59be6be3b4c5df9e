package com.module.hanbiro.punchsupport.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.module.hanbiro.punchsupport.model.ListWifiModel;
import com.module.hanbiro.punchsupport.model.WifiModel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WifiUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "hanbiro-punch-wf".getBytes(StandardCharsets.UTF_8);
    /**
     * A fixed IV keeps the encryption deterministic: the server keeps the encrypted "mac|name" of
     * each registered network, and a network is recognised by comparing encrypted strings.
     */
    private static final byte[] IV = new byte[16];

    private static WifiInfo getConnectionInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * The BSSID of the connected access point, as scan results give it; empty when not connected.
     */
    public static String getCurrentMac(Context context) {
        WifiInfo wifiInfo = getConnectionInfo(context);
        if (wifiInfo == null || wifiInfo.getBSSID() == null) {
            return "";
        }
        return wifiInfo.getBSSID();
    }

    public static String getCurrentSsid(Context context) {
        return getCurrentSsid(context, getConnectionInfo(context));
    }

    /**
     * The SSID without the quotes WifiInfo puts around it, as scan results give it; empty when
     * not connected.
     */
    public static String getCurrentSsid(Context context, WifiInfo wifiInfo) {
        if (wifiInfo == null || wifiInfo.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static WifiModel getExistWifiModelByMac(ListWifiModel listWifiModel, String mac) {
        for (WifiModel wifiModel : listWifiModel.getList()) {
            if (wifiModel.getWifiMac() != null && wifiModel.getWifiMac().equals(mac)) {
                return wifiModel;
            }
        }
        return null;
    }

    public static String encryptWifiString(String text) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain text of encryptWifiString's result; empty when the text was not made by it.
     */
    public static String decryptWifiString(String text) {
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
