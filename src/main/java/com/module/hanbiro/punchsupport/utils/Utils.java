/*
 * Builds a Gson with default settings for the models' JSON strings.
 */
package com.module.hanbiro.punchsupport.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Utils {

    public static Gson createDefaultGson() {
        return new GsonBuilder().create();
    }
}
