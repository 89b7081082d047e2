/*
 * Lets script calls open, use and close the WebSocket client kept in WebSocketDelegate's static
 * fields, so every module instance works on the same connection. setListener and ping hand their
 * call contexts to static fields of the delegate. send and ping first check for a client with
 * isConnected set, and answer an error otherwise. open and close give no answer of their own here.
 */
package com.minetix.zhaofei.websocket;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives WebSocketDelegate's one shared connection; its events reach the listener callback.
 */
public class WebSocketModule extends UZModule {

    public WebSocketModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_setListener(UZModuleContext moduleContext) {
        // The listener context must be stored before open, since open's outcome, Connected or an
        // error, reaches this context rather than open's.
        WebSocketDelegate.moduleListenerContext = moduleContext;
    }

    public void jsmethod_open(UZModuleContext moduleContext) {
        WebSocketDelegate.open(moduleContext.optString("address"));
    }

    public void jsmethod_send(UZModuleContext moduleContext) {
        if (connected(moduleContext)) {
            // The success answer goes out right after the text is handed to the client. Any reply
            // arrives later through the listener.
            WebSocketDelegate.webSocketClient.send(moduleContext.optString("data"));
            answer(moduleContext, true, null);
        }
    }

    public void jsmethod_ping(UZModuleContext moduleContext) {
        if (connected(moduleContext)) {
            // The context is stored before sendPing, so it is already in place when the pong
            // answer comes back.
            WebSocketDelegate.modulePingContext = moduleContext;
            WebSocketDelegate.webSocketClient.sendPing();
        }
    }

    public void jsmethod_close(UZModuleContext moduleContext) {
        // Close does nothing when no client was ever made. The resulting Closed event reaches the
        // listener, not this call.
        if (WebSocketDelegate.webSocketClient != null) {
            WebSocketDelegate.webSocketClient.close();
        }
    }

    /**
     * Answers an error when there is no open connection.
     */
    private boolean connected(UZModuleContext moduleContext) {
        if (WebSocketDelegate.webSocketClient == null || !WebSocketDelegate.isConnected) {
            // The answer is status false with msg "not connected", and returning false makes send
            // and ping stop there.
            answer(moduleContext, false, "not connected");
            return false;
        }
        return true;
    }

    private void answer(UZModuleContext moduleContext, boolean status, String msg) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", status);
            if (status) {
                moduleContext.success(ret, true);
            } else {
                JSONObject err = new JSONObject();
                err.put("msg", msg);
                moduleContext.error(ret, err, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
