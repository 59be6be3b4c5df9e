// Stand-in for the React Native package of react-native-snackbar. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.azendoo.reactnativesnackbar;

import com.facebook.react.shell.MainReactPackage;

public class SnackbarPackage extends MainReactPackage {
}
