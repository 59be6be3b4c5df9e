// Stand-in for React Native's ReadableMap: a map that JavaScript passes to Java.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    String getString(String name);
}
