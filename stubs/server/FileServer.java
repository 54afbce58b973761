/*
 * Stand-in for the app's content host, which is not reachable from here: the JSON APIs
 * (bayan_api.json, naats_api.json, ...) and the media files their entries name. A loopback static
 * file server over a folder; in every .json file it serves, "{server}" becomes its own address, so
 * the URLs in the data lead back to it. HttpClient is sent here by the "app.server" system property.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileServer implements HttpHandler {
    public final File folder;
    public final HttpServer server;
    public final String address;

    public FileServer(File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(folder.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        String type = "application/octet-stream";
        if (name.endsWith(".json")) {
            type = "application/json; charset=utf-8";
            body = new String(body, StandardCharsets.UTF_8).replace("{server}", address).getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".mp3")) {
            type = "audio/mpeg";
        } else if (name.endsWith(".png")) {
            type = "image/png";
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
