package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for one JavaScript call: its JSON params and its callback. An answer given with
 * false leaves the callback in place; true makes that answer its last one.
 */
public class UZModuleContext {

    /** Receives each answer as JSON text; err is null for a success. */
    public interface Callback {
        void answer(String ret, String err);
    }

    private final UZWebView webView;
    private final JSONObject params;
    private final Callback callback;
    private boolean ended;

    public UZModuleContext(UZWebView webView, JSONObject params, Callback callback) {
        this.webView = webView;
        this.params = params;
        this.callback = callback;
    }

    public Context getContext() {
        return webView.getContext();
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public String optString(String key, String fallback) {
        return params.optString(key, fallback);
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return params.optInt(key, fallback);
    }

    public JSONArray optJSONArray(String key) {
        return params.optJSONArray(key);
    }

    public void success(JSONObject ret, boolean last) {
        answer(ret, null, last);
    }

    public void error(JSONObject ret, JSONObject err, boolean last) {
        answer(ret, err, last);
    }

    private synchronized void answer(JSONObject ret, JSONObject err, boolean last) {
        if (ended) {
            return;
        }
        ended = last;
        callback.answer(String.valueOf(ret), err == null ? null : err.toString());
    }
}
