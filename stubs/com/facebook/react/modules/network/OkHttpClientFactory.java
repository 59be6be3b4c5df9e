// Stand-in for React Native's OkHttpClientFactory (imported by the app, not used).
package com.facebook.react.modules.network;

public interface OkHttpClientFactory {
}
