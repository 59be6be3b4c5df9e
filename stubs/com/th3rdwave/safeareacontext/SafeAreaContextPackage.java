// Stand-in for the React Native package of react-native-safe-area-context. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.th3rdwave.safeareacontext;

import com.facebook.react.shell.MainReactPackage;

public class SafeAreaContextPackage extends MainReactPackage {
}
