/*
 * Opens the app's private preferences file, named by the app tag constant, and keeps it in a
 * field.
 */
package com.galvorix.crush.priyaprakashvarrier.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtility {

    private final SharedPreferences sharedPreferences;

    public SharedPreferenceUtility(Context context) {
        sharedPreferences = context.getSharedPreferences(StaticDataUtility.APP_TAG, Context.MODE_PRIVATE);
    }
}
