/*
 * Drives the update check against local endpoints: an HTTP server answering a newer version, a
 * closed port, and the default config's blank URL. startWithUrl writes a config that holds only
 * update_checker_url, enables the plug-in, and waits for async tasks, so the check's log lines
 * exist before any assertion. The first test also checks that only an operator who joins later is
 * told about the new version.
 */
package dev.calriro;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandInPlayer;

class UpdateCheckerTest extends ServerTest {
    boolean logged(String text) { return server.log().stream().anyMatch(l -> l.contains(text)); }

    void startWithUrl(String url) throws Exception {
        start("update_checker_url: \"" + url + "\"\n");
        server.awaitAsync();
    }

    @Test
    void newerVersionAnnouncedToConsoleAndAdmins() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers every path with 9.9.9 plus
        // a newline, and the logged message shows the version without that newline.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] body = "9.9.9\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            startWithUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/version");
        } finally {
            // Stopping the HTTP server at once is enough, because startWithUrl has already waited
            // for the async check.
            http.stop(0);
        }
        String running = plugin.getDescription().getVersion();
        assertTrue(logged("A new version is available: 9.9.9 (running " + running + ")."), server.log().toString());
        StandInPlayer steve = server.join("Steve"), admin = server.join("Admin");
        admin.setOp(true);
        // Admin was made an operator only after joining, so the join event is fired again by hand
        // to produce the notice.
        server.callEvent(new PlayerJoinEvent(admin));
        assertEquals("§6[CalriRo] §eA new version is available: §a9.9.9 §7(running " + running + ")", admin.lastMessage());
        assertTrue(steve.messages().isEmpty());
    }

    @Test
    void unreachableUrlWarns() throws Exception {
        int port;
        // Binding a socket and then closing it yields a local port with nothing listening, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        startWithUrl("http://127.0.0.1:" + port + "/version");
        assertTrue(logged("WARNING [CalriRo] [CalriRo] Update check failed: java.net.ConnectException"), server.log().toString());
    }

    @Test
    void blankUrlSkipsCheck() throws Exception {
        // With null, the bundled default config is used, and its update_checker_url is expected to
        // be blank.
        start(null);
        assertTrue(logged("[CalriRo] update_checker_url is blank; update check skipped."));
    }
}
