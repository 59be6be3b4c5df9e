// Stand-in for the React Native package of @react-native-community/datetimepicker. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.reactcommunity.rndatetimepicker;

import com.facebook.react.shell.MainReactPackage;

public class RNDateTimePickerPackage extends MainReactPackage {
}
