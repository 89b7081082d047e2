package com.uzmap.pkg.uzkit;

import android.os.Environment;

/**
 * Stand-in for the engine's utilities: only the external storage folder.
 */
public class UZUtility {

    public static String getExternaStoragePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }
}
