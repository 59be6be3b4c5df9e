// Stand-in for the React Native package of react-native-image-picker. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}
