/*
 * Stand-in for the app's update server, which can't be had here: on 127.0.0.1, a POST of the app's
 * version gets {} when it is the release's, else the update (NetVO) that points at this server, and
 * a GET of /app.apk serves the APK file.
 * Run: java -cp GSON_JAR:target/classes updateserver.UpdateServer PORT APK_FILE RELEASE_JSON
 */
package updateserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    public static HttpServer start(int port, File apk, File releaseJson) throws IOException {
        JsonObject release = JsonParser.parseString(Files.readString(releaseJson.toPath())).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        server.createContext("/", exchange -> {
            int status = 200;
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject reply = new JsonObject();
                if (!release.get("version").equals(JsonParser.parseString(request).getAsJsonObject().get("version"))) {
                    JsonObject updateInfo = new JsonObject();
                    updateInfo.add("title", release.get("title"));
                    updateInfo.add("content", release.get("content"));
                    JsonArray buttons = new JsonArray();
                    buttons.add(button("Official site", "website"));
                    buttons.add(button("Download", "download"));
                    updateInfo.add("button", buttons);
                    reply.add("updateInfo", updateInfo);
                    reply.addProperty("apkUrl", apkUrl);
                    reply.add("officialUrl", release.get("officialUrl"));
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if ("/app.apk".equals(exchange.getRequestURI().getPath())) {
                body = Files.readAllBytes(apk.toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static JsonObject button(String text, String type) {
        JsonObject button = new JsonObject();
        button.addProperty("text", text);
        button.addProperty("type", type);
        return button;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Update server on http://127.0.0.1:" + args[0] + "/");
    }
}
