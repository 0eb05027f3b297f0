/*
 * Static helpers on a Context: one reports whether the active network is connected, and the other
 * loads a bold typeface from the app's assets.
 */
package com.galvorix.crush.priyaprakashvarrier.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonDataUtility {

    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static Typeface typefaceQuicksandBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Bold.ttf");
    }
}
