// Stand-in for the React Native package of react-native-reanimated. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.swmansion.reanimated;

import com.facebook.react.shell.MainReactPackage;

public class ReanimatedPackage extends MainReactPackage {
}
