/*
 * Stand-in for Facebook Graph, YouTube Data and Twitter (part of the stand-in server, see StandInServer).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class SocialApi {

    static final Set<String> HOSTS = new HashSet<>(Arrays.asList("graph.facebook.com", "www.googleapis.com", "api.twitter.com"));

    static void handle(HttpExchange exchange, File data) throws IOException {
        StandInServer.send(exchange, 404, "text/plain", new byte[0]);
    }
}
