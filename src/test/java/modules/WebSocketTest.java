/*
 * Checks the WebSocket module against an EchoServer started on a free port before each test. The
 * listener is set before each test so connection events become setListener answers. Because
 * engine.call gathers answers to any context, open returns the listener's Connected event, and
 * send returns both its own success and the echoed ReturnData. After each test the connection is
 * closed before the server stops.
 */
package modules;

import static org.junit.Assert.assertEquals;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Engine;
import standin.EchoServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {

    private static final String CONNECTED = "setListener success {\"status\":true,\"evenType\":\"Connected\"}";
    private static final String CLOSED = "setListener success {\"status\":true,\"evenType\":\"Closed\"}";

    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * Port 0 lets the system pick a free port, read back with getPort. onStart releases the latch
     * so listen waits, at most ten seconds, for the server to be up.
     */
    private final EchoServer server = new EchoServer(0) {
        @Override
        public void onStart() {
            started.countDown();
        }
    };
    private Engine engine;
    private UZModule module;

    @Before
    public void listen() throws Exception {
        server.start();
        started.await(10, TimeUnit.SECONDS);
        engine = new Engine();
        module = engine.load("com.minetix.zhaofei.websocket.WebSocketModule");
        // setListener comes first, since open answers only through the listener's context.
        engine.call(module, "setListener", "{}");
    }

    @After
    public void stopServer() throws Exception {
        engine.call(module, "close", "{}");
        server.stop();
    }

    private List<String> open() throws Exception {
        return engine.call(module, "open", "{'address':'ws://127.0.0.1:" + server.getPort() + "'}");
    }

    @Test
    public void openAnswersConnectedOrTheError() throws Exception {
        assertEquals(List.of(CONNECTED), open());
        engine.call(module, "close", "{}");
        // Nothing listens on local port 1, so the listener gets an error with code 1 followed by a
        // Closed event.
        assertEquals(List.of("setListener error {\"status\":false} {\"code\":1,\"msg\":\"Connection refused\"}", CLOSED),
                engine.call(module, "open", "{'address':'ws://127.0.0.1:1'}"));
    }

    @Test
    public void sentTextComesBack() throws Exception {
        open();
        assertEquals(List.of("send success {\"status\":true}", "setListener success {\"status\":true,\"evenType\":\"ReturnData\",\"data\":\"hi there\"}"),
                engine.call(module, "send", "{'data':'hi there'}"));
    }

    @Test
    public void pingGetsPong() throws Exception {
        open();
        // The pong is answered on the ping call's own context, not on the listener.
        assertEquals(List.of("ping success {\"status\":true,\"evenType\":\"Pong\"}"), engine.call(module, "ping", "{}"));
    }

    @Test
    public void closeEndsTheConnection() throws Exception {
        open();
        assertEquals(List.of(CLOSED), engine.call(module, "close", "{}"));
        // After close, send fails the connection check and answers not connected.
        assertEquals(List.of("send error {\"status\":false} {\"msg\":\"not connected\"}"), engine.call(module, "send", "{'data':'late'}"));
    }

    @Test
    public void engineRunsTheDelegate() throws Exception {
        // The delegate is started before open and does not change the Connected answer. finish
        // then gives it the pause and finish calls.
        engine.startDelegate("com.minetix.zhaofei.websocket.WebSocketDelegate");
        assertEquals(List.of(CONNECTED), open());
        engine.finish();
    }
}
