/*
 * checkResourceUpdates hands this object to LicenseChecker.checkAccess, and the checker answers
 * through allow, dontAllow or applicationError. Each answer becomes a result string and a success
 * flag for the activity.
 */
package com.pelrimex.guitartapp;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

/**
 * Runs the licence check and reports its answer to GuitarTapp.setResourcesLoadResult.
 */
public class ResourceManagement implements LicenseCheckerCallback {
	private GuitarTapp _gap;
	private LicenseChecker _checker;

	public ResourceManagement(GuitarTapp gap) {
		_gap = gap;
		_checker = new LicenseChecker(gap);
	}

	public void checkResourceUpdates() {
		_checker.checkAccess(this);
	}

	public void onDestroy() {
		_checker.onDestroy();
	}

	@Override
	public void allow(int reason) {
		_gap.setResourcesLoadResult(_gap.getString(R.string.LICENSED), true);
	}

	@Override
	public void dontAllow(int reason) {
		// A Policy.RETRY reason reports "retry"; any other reason, such as Policy.NOT_LICENSED,
		// reports "NOT_LICENSED".
		_gap.setResourcesLoadResult(reason == Policy.RETRY ? "retry" : "NOT_LICENSED", false);
	}

	@Override
	public void applicationError(int errorCode) {
		// The code is wrapped in brackets, so error code 3 reports "[3]".
		_gap.setResourcesLoadResult("[" + errorCode + "]", false);
	}
}
