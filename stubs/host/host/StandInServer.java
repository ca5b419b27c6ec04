// Stand-in for the app's two web services, on loopback: /translate (no served package translates)
// answers the text tagged with the target language, e.g. "[fr] hello"; /ocr answers the text that
// Debian's tesseract reads in the posted image. start() publishes both addresses as remote config.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StandInServer {

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                query.put(pair.replaceAll("=.*", ""), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), "UTF-8"));
            }
            reply(exchange, "[" + query.get("tl") + "] " + query.get("q"));
        });
        server.createContext("/ocr", exchange -> {
            File image = File.createTempFile("ocr", ".img");
            Files.copy(exchange.getRequestBody(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            image.delete();
            reply(exchange, text);
        });
        server.start();

        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Properties config = new Properties();
        config.setProperty("TRANSLATE_GOOGLE", base + "/translate");
        config.setProperty("getDataParam", "q");
        config.setProperty("OCR_URL", base + "/ocr");
        File file = File.createTempFile("remoteconfig", ".properties");
        try (OutputStream out = new FileOutputStream(file)) {
            config.store(out, null);
        }
        System.setProperty("remoteconfig.file", file.getPath());
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
