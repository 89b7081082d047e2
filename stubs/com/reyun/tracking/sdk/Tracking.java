package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the install tracking SDK, an ad-attribution service: it reports nothing
 * anywhere and only writes each call, with its values, to the Android log.
 */
public class Tracking {

    private static final String TAG = "Tracking";

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.i(TAG, "initWithKeyAndChannelId appKey=" + appKey + " channelId=" + channelId);
    }

    public static void setRegisterWithAccountID(String account) {
        Log.i(TAG, "setRegisterWithAccountID account=" + account);
    }

    public static void setLoginSuccessBusiness(String account) {
        Log.i(TAG, "setLoginSuccessBusiness account=" + account);
    }
}
