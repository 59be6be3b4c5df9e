// Stand-in for the React Native package of react-native-splash-screen. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package org.devio.rn.splashscreen;

import com.facebook.react.shell.MainReactPackage;

public class SplashScreenReactPackage extends MainReactPackage {
}
