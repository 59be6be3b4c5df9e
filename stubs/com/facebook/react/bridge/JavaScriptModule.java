// Stand-in for React Native's JavaScriptModule: an interface that Java calls into JavaScript by.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
