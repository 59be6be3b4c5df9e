// Stand-in for React Native's OkHttpClientProvider (imported by the app, not used).
package com.facebook.react.modules.network;

public class OkHttpClientProvider {
}
