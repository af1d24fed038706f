/*
 * Stand-in for the update server (www.update.example), which cannot be had here. Started with a
 * port, the version to offer and an APK file, it answers /mjsons/Update with
 * {"success":…,"ver":…,"url":…}, success being whether the APK file is there and the url naming
 * a path on the same host, where it serves that file's bytes. The JVM's http.proxyHost and
 * http.proxyPort point the app's URLs at it.
 *
 * java stubs/update/UpdateServer.java PORT VERSION APK
 */
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

    public static HttpServer start(int port, final String version, final File apk) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mjsons/Update", exchange -> {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + apk.getName();
            String json = "{\"success\":" + apk.isFile() + ",\"ver\":\"" + version + "\",\"url\":\"" + url + "\"}";
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/" + apk.getName(), exchange -> {
            if (apk.isFile()) {
                send(exchange, 200, Files.readAllBytes(apk.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("update server on port " + server.getAddress().getPort() + ", version " + args[1] + ", " + args[2]);
    }
}
