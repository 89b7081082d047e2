package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the engine's application delegate: the engine creates it and tells it of the
 * application's and the activity's life.
 */
public abstract class ApplicationDelegate {

    public abstract boolean supportMulti();

    public abstract void onApplicationCreate(Context context, AppInfo appInfo);

    public abstract void onActivityResume(Activity activity, AppInfo appInfo);

    public abstract void onActivityPause(Activity activity, AppInfo appInfo);

    public abstract void onActivityFinish(Activity activity, AppInfo appInfo);
}
