// Stand-in for the React Native package of react-native-file-logger. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.betomorrow.rnfilelogger;

import com.facebook.react.shell.MainReactPackage;

public class FileLoggerPackage extends MainReactPackage {
}
