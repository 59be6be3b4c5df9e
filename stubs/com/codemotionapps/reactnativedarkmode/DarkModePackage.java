// Stand-in for the React Native package of react-native-dark-mode. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.codemotionapps.reactnativedarkmode;

import com.facebook.react.shell.MainReactPackage;

public class DarkModePackage extends MainReactPackage {
}
