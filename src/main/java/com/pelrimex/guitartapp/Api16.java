/*
 * Gives a static init hook for Jelly Bean and later, whose body does nothing.
 */
package com.pelrimex.guitartapp;

import android.annotation.TargetApi;

public class Api16 {

	@TargetApi(11)
	public static void init(GuitarTapp gap) {
	}
}
