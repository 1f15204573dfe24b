package com.quavenor.pesni.masha_bear;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Serves one body at every path on a free loopback port, for the app's Volley requests. */
class LoopbackServer implements AutoCloseable {

    private final HttpServer server;

    LoopbackServer(String body) throws Exception {
        // Port 0 lets the system pick a free port. Backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The same bytes go out for every path and method.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        // Any path works, because the context at "/" serves them all.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data.json";
    }

    /** Idles the main looper until the condition holds (Volley answers on the main thread). */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Waits at most about 4 s (200 × 20 ms). It does not fail on timeout; the caller's
        // assertion does.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Volley's network thread posts the reply later, so idling alone may finish before the
            // reply arrives.
            Thread.sleep(20);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        // 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
