/*
 * Stand-in for the Radaee PDF library's com.radaee.pdf.Global (a commercial native SDK that can't be had here):
 * only the member the app calls. Init marks the stand-in ready; the app does not read its result.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {

    private static boolean initialized;

    /** Initialises the library once; returns true when it is ready. */
    public static boolean Init(Context context) {
        initialized = true;
        return initialized;
    }
}
