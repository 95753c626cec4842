/*
 * Stand-in for the Start.io ad SDK, which no registry here serves: it loads and shows no ad.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }
}
