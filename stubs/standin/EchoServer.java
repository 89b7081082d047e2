package standin;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the server the WebSocket module talks to: an echo server on 127.0.0.1 that answers
 * each text with the same text (pings are answered by the library). Start it with the port as its
 * argument, 0 or none for any free one; it prints its address once it listens.
 */
public class EchoServer extends WebSocketServer {

    public EchoServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    @Override
    public void onStart() {
        System.out.println("echo server listening on ws://127.0.0.1:" + getPort());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.send(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }

    public static void main(String[] args) {
        new EchoServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
    }
}
