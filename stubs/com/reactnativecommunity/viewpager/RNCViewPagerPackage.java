// Stand-in for the React Native package of @react-native-community/viewpager. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.reactnativecommunity.viewpager;

import com.facebook.react.shell.MainReactPackage;

public class RNCViewPagerPackage extends MainReactPackage {
}
