/*
 * Returns the device build serial, which GuitarTapp stores as _deviceSN.
 */
package com.pelrimex.guitartapp;

import android.os.Build;

public class InitApi9 {

    public static String init() {
        return Build.SERIAL;
    }
}
