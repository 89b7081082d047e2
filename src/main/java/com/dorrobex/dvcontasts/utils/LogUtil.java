/*
 * Wraps android.util.Log so that callers log under one fixed tag and can time the gap between
 * checkpoints. While the debug switch is on, it also appends timestamped lines to a file in
 * external storage. The switch starts from the DEBUG constant, can be changed at run time with
 * setDebug, and is read only by writeToFile.
 */
package com.dorrobex.dvcontasts.utils;

import android.util.Log;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

    private final static boolean DEBUG = true;

    private static final String TAG = "DVContacts";

    public static void log(String TAG, String message) {
        // Appending "" turns a null message into the text "null" before it reaches Log.
        Log.i(TAG, message + "");
    }

    public static void logi(String message) {
        Log.i(TAG, message + "");
    }

    public static void logd(String message) {
        Log.d(TAG, message + "");
    }

    public static void logw(String message) {
        Log.w(TAG, message + "");
    }

    public static void loge(String message) {
        Log.e(TAG, message + "");
    }
    public static void logv(String message) {
        Log.v(TAG, message + "");
    }

    /**
     * Set when the class loads, so the first logTimeCamp call measures from that moment.
     */
    static long sLastTimeCamp = System.currentTimeMillis();

    public static void logTimeCamp(String message) {
        long now = System.currentTimeMillis();
        // The gap is in whole seconds and truncated, so 2,999 ms since the previous call logs as
        // "2s".
        int step = (int)((now - sLastTimeCamp) / 1000);
        sLastTimeCamp = now;
        Log.v(TAG, step + "s, " + message);
    }

    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());

    private static String nowTimeFormatStr() {
        return formatter.format(new Date());
    }

    private static boolean IN_DEBUG = DEBUG;

    public static void setDebug(boolean debug) {
        IN_DEBUG = debug;
    }

    public static final void writeToFile(String msg) {
        if (IN_DEBUG) {
            LogUtil.logv(msg);
            try {
                String sdPath = UZUtility.getExternaStoragePath();
                String path = sdPath + ".timer/";
                File logFile = new File(path, "info.log");
                if (!logFile.getParentFile().exists()) {
                    logFile.getParentFile().mkdirs();
                }
                // The file is opened in append mode, and each entry is one line like "yyyy-MM-dd
                // HH-mm-ss:msg". Any failure is printed and dropped, so a failed write does not
                // reach the caller.
                FileOutputStream fos = new FileOutputStream(logFile, true);
                try {
                    fos.write((nowTimeFormatStr() + ":" + msg + "\n").getBytes());
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
