// Stand-in for the React Native package of rn-fetch-blob. Its native side does not run
// on this host, so it adds no modules, as the empty MainReactPackage.
package com.RNFetchBlob;

import com.facebook.react.shell.MainReactPackage;

public class RNFetchBlobPackage extends MainReactPackage {
}
