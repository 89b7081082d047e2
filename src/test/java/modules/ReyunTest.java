/*
 * Checks that each of the Reyun module's three calls answers once with a fixed success JSON. Each
 * call also logs one line under the tag Tracking, naming the tracking step with the key, channel
 * or account taken from the params.
 */
package modules;

import static org.junit.Assert.assertEquals;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import example.Engine;

@RunWith(RobolectricTestRunner.class)
public class ReyunTest {

    private Engine engine;
    private UZModule module;

    @Before
    public void load() throws Exception {
        engine = new Engine();
        module = engine.load("com.lorletia.ledu.moduleReyun.ModuleReyun");
    }

    private String tracked() {
        // Only the first Tracking entry is read. Robolectric's log is empty at the start of each
        // test, so that entry comes from the call just made.
        return ShadowLog.getLogsForTag("Tracking").get(0).msg;
    }

    @Test
    public void trackingStartsWithKeyAndChannel() throws Exception {
        // The success answer carries back the channel_id that was passed in.
        assertEquals(List.of("reyun success {\"success\":\"ch7\"}"), engine.call(module, "reyun", "{'appkey':'k1','channel_id':'ch7'}"));
        assertEquals("initWithKeyAndChannelId appKey=k1 channelId=ch7", tracked());
    }

    @Test
    public void registerIsTracked() throws Exception {
        assertEquals(List.of("reyunRegister success {\"register_success\":\"success\"}"), engine.call(module, "reyunRegister", "{'account_id':'u1'}"));
        assertEquals("setRegisterWithAccountID account=u1", tracked());
    }

    @Test
    public void loginIsTracked() throws Exception {
        assertEquals(List.of("reyunLogin success {\"login_success\":\"success\"}"), engine.call(module, "reyunLogin", "{'account_id':'u2'}"));
        assertEquals("setLoginSuccessBusiness account=u2", tracked());
    }
}
