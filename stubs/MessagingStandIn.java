/*
 * Stand-in for the push messaging server (Firebase Cloud Messaging), which can't be had here:
 * accepts the messages the app posts to fcm_send_url and prints each one's token and text.
 * Run it with: java stubs/MessagingStandIn.java [port]
 */

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MessagingStandIn {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/fcm/send", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                String token = field(body, "\"to\"");
                String text = field(body, "\"body\"");
                System.out.println("message to " + token + ": " + text);
            }
            byte[] answer = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Messaging stand-in listening on port " + port);
    }

    /** The string value that follows a key in the posted JSON. */
    private static String field(String json, String key) {
        int at = json.indexOf(key);
        if (at < 0) {
            return "";
        }
        int start = json.indexOf('"', json.indexOf(':', at) + 1) + 1;
        StringBuilder value = new StringBuilder();
        for (int i = start; i < json.length() && json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\' && i + 1 < json.length()) {
                c = json.charAt(++i);
            }
            value.append(c);
        }
        return value.toString();
    }
}
