// Stand-in for the Google Play licensing client and its server, which are not rebuilt here.
// It always refuses: nothing makes it allow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		// Answers at once and always refuses; the Google Play client asks the licensing server and
		// answers later.
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
