/*
 * Round-trip tests for WifiUtil's string encryption. Encrypted text differs from its input and
 * decrypts back, the same input always encrypts the same way and non-ASCII names survive, and text
 * not made by encryptWifiString decrypts to an empty string.
 */
package com.module.hanbiro.punchsupport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilTest {

    @Test
    public void anEncryptedWifiStringDecryptsBackToMacAndName() {
        String encrypted = WifiUtil.encryptWifiString("a4:2b:b0:01:02:03|Office");
        assertNotEquals("a4:2b:b0:01:02:03|Office", encrypted);
        assertEquals("a4:2b:b0:01:02:03|Office", WifiUtil.decryptWifiString(encrypted));
    }

    @Test
    public void encryptionIsTheSameEveryTimeAndKeepsAnyName() {
        // registered networks are recognised by comparing encrypted strings
        assertEquals(WifiUtil.encryptWifiString("c8:3a:35:0a:0b:0c|Cafe"), WifiUtil.encryptWifiString("c8:3a:35:0a:0b:0c|Cafe"));
        String name = "c8:3a:35:0a:0b:0c|본사 5층 Wi-Fi";
        // A name with Korean characters and spaces must come back unchanged.
        assertEquals(name, WifiUtil.decryptWifiString(WifiUtil.encryptWifiString(name)));
    }

    @Test
    public void textNotMadeByEncryptDecryptsToEmpty() {
        // Plain "mac|name" text is not accepted as ciphertext and yields "".
        assertEquals("", WifiUtil.decryptWifiString("a4:2b:b0:01:02:03|Office"));
        assertEquals("", WifiUtil.decryptWifiString("QUJD"));
    }
}
