/*
 * Stand-in server (not the real services): one small JDK-only program that answers, on this machine, for the hosts
 * the app names: the publisher API (SERVER_API), its file server (SERVER_FILES), Facebook Graph, YouTube Data and
 * Twitter. Runs and tests point those host names at 127.0.0.1 through -Djdk.net.hosts.file and trust its certificate
 * through -Djavax.net.ssl.trustStore (both made by scripts/android-prepare.sh under target/).
 *
 * Every answer is computed from the request and the data folder given at start; the wire format of each endpoint is
 * stated in PublisherApi and SocialApi.
 *
 * Usage: java standin.StandInServer <data folder> [http port] [https port] [keystore]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final String KEYSTORE_PASSWORD = "standin";

    private final File data;
    private final HttpServer http;
    private final HttpsServer https;

    public StandInServer(File data, int httpPort, int httpsPort, File keystore) throws Exception {
        this.data = data;
        InetAddress address = bindAddress();
        http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        http.createContext("/", this::handle);
        https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        https.createContext("/", this::handle);
    }

    /** Listens where the hosts file points the publisher's host (a loopback address), else on 127.0.0.1. */
    private static InetAddress bindAddress() {
        try {
            return InetAddress.getByName("api.vendor-one.example");
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public StandInServer start() {
        http.start();
        https.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            if (SocialApi.HOSTS.contains(host)) {
                SocialApi.handle(exchange, new File(data, "social"));
            } else {
                PublisherApi.handle(exchange, data);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/standin-data");
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        File keystore = new File(args.length > 3 ? args[3] : "target/standin.p12");
        new StandInServer(data, httpPort, httpsPort, keystore).start();
        System.out.println("stand-in server on " + httpPort + " and " + httpsPort + " from " + data);
    }
}
