// Stand-in for the React Native package of react-native-vector-icons. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.oblador.vectoricons;

import com.facebook.react.shell.MainReactPackage;

public class VectorIconsPackage extends MainReactPackage {
}
