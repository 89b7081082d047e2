package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the engine's page that loads modules: it only hands the app's Context on.
 */
public class UZWebView {

    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
