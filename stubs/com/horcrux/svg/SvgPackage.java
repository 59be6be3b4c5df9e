// Stand-in for the React Native package of react-native-svg. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.horcrux.svg;

import com.facebook.react.shell.MainReactPackage;

public class SvgPackage extends MainReactPackage {
}
