// Stand-in for the React Native package of react-native-gesture-handler. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.swmansion.gesturehandler.react;

import com.facebook.react.shell.MainReactPackage;

public class RNGestureHandlerPackage extends MainReactPackage {
}
