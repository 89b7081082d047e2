/*
 * Exposes three script-callable methods that pass an app key and channel id, or an account id, to
 * the Tracking SDK. Each method reads its arguments from the call context, answers the script with
 * a fixed JSON object, and only then calls the SDK. The code enforces no call order between
 * initialization and the register or login reports.
 */
package com.lorletia.ledu.moduleReyun;

import com.reyun.tracking.sdk.Tracking;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleReyun extends UZModule {

    public ModuleReyun(UZWebView webView) {
        super(webView);
    }


    /**
     * Replies with the channel id under the key success, so the script gets back the value it
     * passed in.
     */
    public void jsmethod_reyun(UZModuleContext uzModuleContext) {
        String appkey = uzModuleContext.optString("appkey");
        String channelID = uzModuleContext.optString("channel_id");
        JSONObject ret = new JSONObject();
        try {
            ret.put("success", channelID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes out before Tracking is initialized, so the script receives it whatever
        // the SDK call then does.
        uzModuleContext.success(ret, true);
        Tracking.initWithKeyAndChannelId(uzModuleContext.getContext(),appkey,channelID);
    }


    /**
     * Reports an account registration. The reply is the constant register_success and does not
     * depend on the SDK call that follows.
     */
    public void jsmethod_reyunRegister(UZModuleContext uzModuleContext) {
        String account = uzModuleContext.optString("account_id");
        JSONObject ret = new JSONObject();
        try {
            ret.put("register_success", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);
        Tracking.setRegisterWithAccountID(account);
    }


    /**
     * Reports a login for the given account id, with the same reply-then-call order as the other
     * two methods.
     */
    public void jsmethod_reyunLogin(UZModuleContext uzModuleContext) {
        String account = uzModuleContext.optString("account_id");
        JSONObject ret = new JSONObject();
        try {
            ret.put("login_success", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.success(ret, true);
        Tracking.setLoginSuccessBusiness(account);
    }


}
