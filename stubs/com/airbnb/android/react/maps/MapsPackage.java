// Stand-in for the React Native package of react-native-maps. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.airbnb.android.react.maps;

import com.facebook.react.shell.MainReactPackage;

public class MapsPackage extends MainReactPackage {
}
