/*
 * Holds process-wide singletons: the application instance, a SharedPreferenceUtility and the
 * external folder where downloaded images are saved. onCreate sets mInstance, so getInstance
 * returns null until the application has been created.
 */
package com.galvorix.crush.priyaprakashvarrier.app;

import android.app.Application;
import android.os.Environment;

import com.galvorix.crush.priyaprakashvarrier.utils.SharedPreferenceUtility;
import com.galvorix.crush.priyaprakashvarrier.utils.StaticDataUtility;

import java.io.File;

public class MyApplication extends Application {

    private SharedPreferenceUtility preferenceUtility;
    private File mediaStorageDir;
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        preferenceUtility = new SharedPreferenceUtility(mInstance);
        // A folder named "Universal Crush" at the root of external storage; failing to create it
        // is only logged.
        mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Universal Crush");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            System.out.println(StaticDataUtility.APP_TAG + " failed to create directory");
        }
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }


    public synchronized SharedPreferenceUtility getPreferenceUtility() {
        return preferenceUtility;
    }

    public synchronized File getMediaStorageDir() {
        // Recreates the folder if it was removed after startup; the File is returned even when
        // mkdirs fails, and writes into it then fail.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            System.out.println(StaticDataUtility.APP_TAG + " failed to create directory");
        }
        return mediaStorageDir;
    }
}
