package com.module.hanbiro.punchsupport.model;

/**
 * One registered Wi-Fi network of the server's list; name holds the encrypted "mac|name".
 */
public class WifiPunchResponse {
    private String name;

    public String getName() {
        return name;
    }
}
