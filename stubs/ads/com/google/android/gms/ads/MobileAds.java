// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls,
// with no ad network behind them.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
