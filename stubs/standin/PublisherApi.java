/*
 * Stand-in for the publisher's API and file server (part of the stand-in server, see StandInServer).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

class PublisherApi {

    static void handle(HttpExchange exchange, File data) throws IOException {
        if (IssueApi.handle(exchange, data)) {
            return;
        }
        StandInServer.send(exchange, 404, "text/plain", new byte[0]);
    }
}
