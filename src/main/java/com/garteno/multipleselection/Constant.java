/*
 * Holds a single string constant shared as a key across the package.
 */
package com.garteno.multipleselection;

public class Constant {
    public static final String FILES_KEY = "files";
}
