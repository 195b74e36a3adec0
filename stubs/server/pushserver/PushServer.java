/*
 * Stand-in for the push registration server. It keeps the registration ids posted to /register
 * (form field regId), drops those posted to /unregister, and lists them, one a line, on a GET.
 * Start it with: java stubs/server/pushserver/PushServer.java [port]   (port 8089 by default,
 * as gcm.server.url in src/main/assets/assets_bauer_relaunch_bk_properties says)
 */
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushServer {

    public static HttpServer start(int port) throws IOException {
        final Set<String> ids = Collections.synchronizedSet(new LinkedHashSet<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                String regId = regId(exchange.getRequestBody());
                if ("/register".equals(path) && regId != null) {
                    ids.add(regId);
                } else if ("/unregister".equals(path) && regId != null) {
                    ids.remove(regId);
                } else {
                    status = 400;
                }
            }
            byte[] body;
            synchronized (ids) {
                body = String.join("\n", ids).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String regId(InputStream in) throws IOException {
        for (String field : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("regId=")) {
                return URLDecoder.decode(field.substring("regId=".length()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Push server stand-in listening on http://localhost:" + port);
    }
}
