/*
 * Stand-in for the publisher's feed source list (part of the stand-in server, see StandInServer; PublisherApi hands
 * it every request first).
 *
 *   GET {SERVER_API}/feeds_list   (any path ending in /feeds_list, any host of the publisher)
 *     reads feeds/sources.json from the data folder: a JSON list of feed sources, each an object with the keys of the
 *     app's EnFeedSource (gson @SerializedName): "id" (int), "feed_type" (int, FeedType.getValue()), "title",
 *     "image_url", "pageurl" (Graph id, playlist/channel id, Twitter screen name, video id or web address),
 *     "user_key", "user_secret", "order" (int), "language", "description", "change_ts_image" (int).
 *     Answer 200 application/json: that list sorted by "order", ascending (an absent file: []).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

class FeedsListApi {

    /** Answers the request when it is the feed list; returns false otherwise. */
    static boolean handle(HttpExchange exchange, File data) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/feeds_list")) {
            return false;
        }
        List<Object> sources = MiniJson.readList(new File(new File(data, "feeds"), "sources.json"));
        sources.sort((a, b) -> Long.compare(order(a), order(b)));
        StandInServer.send(exchange, 200, "application/json; charset=UTF-8", MiniJson.write(sources).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static long order(Object source) {
        Object order = ((Map<?, ?>) source).get("order");
        return order instanceof Number ? ((Number) order).longValue() : 0;
    }
}
