// Stand-in for the Google Play licensing client, which is not rebuilt here: the reasons it answers with.
package com.google.android.vending.licensing;

public interface Policy {
	int NOT_LICENSED = 1;
	int RETRY = 2;
}
