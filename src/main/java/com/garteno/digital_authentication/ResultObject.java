package com.garteno.digital_authentication;

/**
 * Tells which digital login produced a result. Fingerprint is the only one.
 */
public enum ResultObject {
    fingerPrint
}
