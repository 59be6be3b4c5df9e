// Stand-in for React Native's ReactApplication (no React Native build runs on this host).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
