/*
 * Stand-in for the gallery's image server, which can't be had here. It serves one folder:
 * GET / answers {"data":[...]}, the folder's file names sorted; GET /<name> answers that file's
 * bytes with an image content type; a missing file gets 404, and a folder that can't be read 500.
 * Start it with: java stubs/imageserver/ImageServer.java <folder> [port]
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ImageServer {

    public static final int DEFAULT_PORT = 8765;

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(1);
                String[] names = folder.list();
                File file = new File(folder, name);
                if (names == null) {
                    send(exchange, 500, "text/plain", ("Cannot read " + folder).getBytes(StandardCharsets.UTF_8));
                } else if (name.isEmpty()) {
                    Arrays.sort(names);
                    StringBuilder json = new StringBuilder("{\"data\":[");
                    for (int i = 0; i < names.length; i++) {
                        json.append(i == 0 ? "\"" : ",\"").append(names[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                    }
                    send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
                } else if (name.contains("/") || !file.isFile()) {
                    send(exchange, 404, "text/plain", ("No " + name).getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(name);
                    send(exchange, 200, type != null && type.startsWith("image/") ? type : "image/jpeg", Files.readAllBytes(file.toPath()));
                }
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("Serving " + args[0]);
    }
}
