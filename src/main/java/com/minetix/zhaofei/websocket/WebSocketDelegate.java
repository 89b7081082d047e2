/*
 * Keeps one process-wide WebSocket client in static fields and forwards its events to module
 * callbacks. open builds a client for the given address and starts connecting. The client's
 * callbacks set isConnected and send Connected, ReturnData, Closed or error events to the listener
 * context, and pong frames to the ping context. Callers register moduleListenerContext and
 * modulePingContext before events arrive, because an event with no registered context is dropped.
 */
package com.minetix.zhaofei.websocket;

import android.app.Activity;
import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketDelegate extends ApplicationDelegate {

    /**
     * Replaced on each open and set to null by onClose, so it may be null after a close.
     */
    public static WebSocketClient webSocketClient;

    public static UZModuleContext modulePingContext;
    public static UZModuleContext moduleListenerContext;

    /**
     * True from onOpen until onClose or onError.
     */
    public static boolean isConnected = false;

    @Override
    public boolean supportMulti() {
        return true;
    }

    /**
     * The lifecycle hooks are empty; all state lives in the static fields.
     */
    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {

    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }

    /**
     * connect() returns at once and the handshake runs on the client's own thread, so results
     * arrive only through the callbacks below. A malformed addr throws URISyntaxException before
     * the assignment, leaving webSocketClient at its earlier value, and no event is sent.
     */
    public static void open(String addr) {
        try {
            webSocketClient = new WebSocketClient(new URI(addr), new Draft_6455()) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    isConnected = true;
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "Connected");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Listener events are sent with false, which leaves the callback in place for
                    // the events that follow.
                    sendListenerContext(ret, null);
                }

                @Override
                public void onMessage(String message) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "ReturnData");
                        // The text frame goes out unparsed as the data string.
                        ret.put("data", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendListenerContext(ret, null);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    isConnected = false;
                    try {
                        webSocketClient = null;
                    } catch (Exception e) {
                    }
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "Closed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendListenerContext(ret, null);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    isConnected = false;
                    JSONObject ret = new JSONObject();
                    // Error events carry status false in ret, with code 1 and the exception
                    // message in err.
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("code", 1);
                        err.put("msg", e.getMessage());
                    } catch (JSONException e1) {
                        e.printStackTrace();
                    }
                    sendListenerContext(ret, err);
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "Pong");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Pong replies go only to the ping context, with true, so the pong is the last
                    // answer of that ping's callback.
                    if (modulePingContext != null)
                        modulePingContext.success(ret, true);
                }
            };
            webSocketClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null err selects the error callback instead of success; with no listener registered,
     * nothing is sent.
     */
    public static void sendListenerContext(JSONObject ret, JSONObject err) {
        if (moduleListenerContext != null)
            if (err == null) {
                moduleListenerContext.success(ret, false);
            } else
                moduleListenerContext.error(ret, err, false);
    }
}
