/*
 * Stand-in for Facebook Graph, YouTube Data and Twitter (part of the stand-in server, see StandInServer): it answers
 * the requests of the app's feed loaders (feeds/loaders/*) from the data folder "social" (StandInServer passes it),
 * computing each page from the request (limit, cursor, fields, order). http and https answer alike. JSON in and out
 * (MiniJson); every data file is a JSON list of the objects the real service would return, in the real format.
 *
 * Facebook Graph, host graph.facebook.com
 *   GET /v2.0/{id}/photos?fields=album,images&limit=25[&after=C]&access_token=T   (album photos)
 *   GET /v2.0/{id}/feed?fields=id,message,created_time&limit=10&access_token=T     (group posts)
 *   GET /v2.3/{id}/posts?fields=message,picture,created_time,attachments&limit=10&access_token=T (user posts)
 *     Any /v2.x/{id}/{edge} reads facebook/{id}/{edge}.json: a list of Graph objects, each with "id"
 *     (photo: "album":{"id","name"}, "images":[{"source","height","width"}]; post: "message", "picture",
 *     "created_time" "yyyy-MM-dd'T'HH:mm:ss+0000", "attachments":{"data":[{"type","url","target":{"id","url"},
 *     "media":{"image":{"src","height","width"}},"subattachments":{"data":[...]}}]}).
 *     Answer 200 {"data":[up to limit (default 25) objects after the cursor, each cut to "id" plus the named
 *     fields],"paging":{"cursors":{"before":B,"after":A},"next":URL}}; cursors are the base64 of the first and last
 *     object id of the page; "next" (the same request with after=A) only while objects follow; an empty page is
 *     {"data":[]}. No or empty access_token: 400 {"error":{"message","type":"OAuthException","code":104}}; no file:
 *     400 {"error":{... "code":100}}.
 *   GET /{id}/picture?type=square: the bytes of facebook/{id}/picture.jpg (image/jpeg), else 404.
 *
 * YouTube Data v3, host www.googleapis.com (key=K required, else 400 {"error":{"code":400,"message"}})
 *   GET /youtube/v3/playlistItems?part=snippet&maxResults=25&playlistId=P&key=K[&pageToken=T]
 *     reads youtube/playlistItems/{P}.json (playlistItem resources: "kind":"youtube#playlistItem","id",
 *     "snippet":{"publishedAt","channelId","title","description","thumbnails":{"default"|"medium"|"high":{"url",
 *     "width","height"}},"channelTitle","playlistId","position","resourceId":{"kind":"youtube#video","videoId"}}).
 *   GET /youtube/v3/search?part=snippet&order=date&maxResults=25&channelId=C&key=K[&pageToken=T]
 *     reads youtube/search/{C}.json (search results: "kind":"youtube#searchResult","id":{"kind":"youtube#video"|
 *     "youtube#channel"|"youtube#playlist","videoId"|...},"snippet":{...as above, no resourceId}); order=date sorts
 *     by snippet.publishedAt, newest first.
 *     Answer 200 {"kind":"youtube#playlistItemListResponse"|"youtube#searchListResponse","pageInfo":{"totalResults",
 *     "resultsPerPage"},"items":[maxResults (default 5, at most 50) resources, each cut to kind, id and the parts
 *     named in "part"],"nextPageToken":"CAUQAA"-like opaque token, only while resources follow}. An unknown id
 *     gives an empty list (404 only for other paths).
 *
 * Twitter REST 1.1, host api.twitter.com (as twitter4j-core 4.0.7 asks with user OAuth 1.0a credentials; the app
 * never uses application-only auth, so there is no /oauth2/token)
 *   GET /1.1/statuses/user_timeline.json?screen_name=S[&count=N][&since_id=X][&max_id=Y][&include_my_retweet=1...]
 *     needs an "Authorization: OAuth ..." header with a non-empty oauth_consumer_key, else 401
 *     {"errors":[{"code":215,"message":"Bad Authentication data."}]}; reads twitter/{S}.json (status objects:
 *     "id","id_str","created_at" "EEE MMM dd HH:mm:ss Z yyyy","text","source","user":{"id","screen_name","name",
 *     "profile_image_url"},"entities":{"urls":[...],"media":[{"id","media_url","media_url_https","url",
 *     "display_url","expanded_url","type","indices","sizes"}]}); no file: 404 {"errors":[{"code":34,...}]}.
 *     Answer 200 [statuses newest first (by id), since_id < id <= max_id, at most count (default 20, max 200)].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SocialApi {

    static final Set<String> HOSTS = new HashSet<>(Arrays.asList("graph.facebook.com", "www.googleapis.com", "api.twitter.com"));

    static void handle(HttpExchange exchange, File data) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (host.equals("graph.facebook.com")) {
            facebook(exchange, new File(data, "facebook"), path, query);
        } else if (host.equals("www.googleapis.com")) {
            youtube(exchange, new File(data, "youtube"), path, query);
        } else {
            twitter(exchange, new File(data, "twitter"), path, query);
        }
    }

    // ---------------------------------------------------------------- Facebook

    private static void facebook(HttpExchange exchange, File dir, String path, Map<String, String> q) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (parts.length == 2 && parts[1].equals("picture")) {
            File picture = new File(new File(dir, safe(parts[0])), "picture.jpg");
            if (picture.isFile()) {
                StandInServer.send(exchange, 200, "image/jpeg", Files.readAllBytes(picture.toPath()));
            } else {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        if (parts.length != 3 || !parts[0].startsWith("v2.")) {
            json(exchange, 404, fbError("Unknown path components: " + path, 2500));
            return;
        }
        String token = q.get("access_token");
        if (token == null || token.isEmpty()) {
            json(exchange, 400, fbError("An access token is required to request this resource.", 104));
            return;
        }
        File file = new File(new File(dir, safe(parts[1])), safe(parts[2]) + ".json");
        if (!file.isFile()) {
            json(exchange, 400, fbError("Unsupported get request. Object with ID '" + parts[1] + "' does not exist", 100));
            return;
        }
        List<Object> all = MiniJson.readList(file);
        int start = 0;
        String after = q.get("after");
        if (after != null && !after.isEmpty()) {
            String afterId = new String(Base64.getDecoder().decode(after), StandardCharsets.UTF_8);
            start = all.size();
            for (int k = 0; k < all.size(); k++) {
                if (afterId.equals(String.valueOf(((Map<?, ?>) all.get(k)).get("id")))) {
                    start = k + 1;
                    break;
                }
            }
        }
        int limit = intParam(q, "limit", 25);
        int end = Math.min(all.size(), start + limit);
        List<String> fields = q.containsKey("fields") ? Arrays.asList(q.get("fields").split(",")) : null;
        List<Object> page = new ArrayList<>();
        for (Object o : all.subList(start, end)) {
            page.add(cut((Map<?, ?>) o, Arrays.asList("id"), fields));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", page);
        if (!page.isEmpty()) {
            Map<String, Object> cursors = new LinkedHashMap<>();
            cursors.put("before", b64(((Map<?, ?>) page.get(0)).get("id")));
            cursors.put("after", b64(((Map<?, ?>) page.get(page.size() - 1)).get("id")));
            Map<String, Object> paging = new LinkedHashMap<>();
            paging.put("cursors", cursors);
            if (end < all.size()) {
                Map<String, String> next = new LinkedHashMap<>(q);
                next.put("after", (String) cursors.get("after"));
                paging.put("next", "https://graph.facebook.com" + path + "?" + encode(next));
            }
            answer.put("paging", paging);
        }
        json(exchange, 200, answer);
    }

    private static Map<String, Object> fbError(String message, int code) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", message);
        error.put("type", "OAuthException");
        error.put("code", code);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", error);
        return answer;
    }

    private static String b64(Object id) {
        return Base64.getEncoder().encodeToString(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- YouTube

    private static void youtube(HttpExchange exchange, File dir, String path, Map<String, String> q) throws IOException {
        String kind;
        String id;
        File file;
        if (path.equals("/youtube/v3/playlistItems")) {
            kind = "youtube#playlistItemListResponse";
            id = q.get("playlistId");
            file = new File(new File(dir, "playlistItems"), safe(id) + ".json");
        } else if (path.equals("/youtube/v3/search")) {
            kind = "youtube#searchListResponse";
            id = q.get("channelId");
            file = new File(new File(dir, "search"), safe(id) + ".json");
        } else {
            json(exchange, 404, ytError(404, "Not Found"));
            return;
        }
        String key = q.get("key");
        if (key == null || key.isEmpty()) {
            json(exchange, 400, ytError(400, "The request is missing a valid API key."));
            return;
        }
        if (id == null || id.isEmpty() || !q.containsKey("part")) {
            json(exchange, 400, ytError(400, "No filter selected or required parameter missing."));
            return;
        }
        List<Object> all = MiniJson.readList(file);
        if ("date".equals(q.get("order"))) {
            all.sort((a, b) -> String.valueOf(snippet(b).get("publishedAt")).compareTo(String.valueOf(snippet(a).get("publishedAt"))));
        }
        int max = Math.min(50, intParam(q, "maxResults", 5));
        int start = 0;
        String token = q.get("pageToken");
        if (token != null && !token.isEmpty()) {
            start = Integer.parseInt(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
        }
        int end = Math.min(all.size(), start + max);
        List<String> parts = Arrays.asList(q.get("part").split(","));
        List<Object> items = new ArrayList<>();
        for (Object o : all.subList(Math.min(start, end), end)) {
            items.add(cut((Map<?, ?>) o, Arrays.asList("kind", "etag", "id"), parts));
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("totalResults", all.size());
        pageInfo.put("resultsPerPage", max);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("kind", kind);
        if (end < all.size()) {
            answer.put("nextPageToken", Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(end).getBytes(StandardCharsets.UTF_8)));
        }
        answer.put("pageInfo", pageInfo);
        answer.put("items", items);
        json(exchange, 200, answer);
    }

    private static Map<?, ?> snippet(Object resource) {
        Object s = ((Map<?, ?>) resource).get("snippet");
        return s instanceof Map ? (Map<?, ?>) s : new LinkedHashMap<>();
    }

    private static Map<String, Object> ytError(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", error);
        return answer;
    }

    // ---------------------------------------------------------------- Twitter

    private static void twitter(HttpExchange exchange, File dir, String path, Map<String, String> q) throws IOException {
        if (!path.equals("/1.1/statuses/user_timeline.json")) {
            json(exchange, 404, twError(34, "Sorry, that page does not exist."));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ") || auth.contains("oauth_consumer_key=\"\"") || !auth.contains("oauth_consumer_key=")) {
            json(exchange, 401, twError(215, "Bad Authentication data."));
            return;
        }
        String name = q.get("screen_name");
        File file = new File(dir, safe(name) + ".json");
        if (name == null || !file.isFile()) {
            json(exchange, 404, twError(34, "Sorry, that page does not exist."));
            return;
        }
        List<Object> all = MiniJson.readList(file);
        all.sort((a, b) -> Long.compare(id(b), id(a)));
        long sinceId = longParam(q, "since_id", Long.MIN_VALUE);
        long maxId = longParam(q, "max_id", Long.MAX_VALUE);
        int count = Math.min(200, intParam(q, "count", 20));
        List<Object> answer = new ArrayList<>();
        for (Object status : all) {
            long id = id(status);
            if (id > sinceId && id <= maxId && answer.size() < count) {
                answer.add(status);
            }
        }
        json(exchange, 200, answer);
    }

    private static long id(Object status) {
        return ((Number) ((Map<?, ?>) status).get("id")).longValue();
    }

    private static Map<String, Object> twError(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errors", Arrays.asList(error));
        return answer;
    }

    // ---------------------------------------------------------------- shared

    /** The object with only the always-kept keys and the named ones (all keys when names is null). */
    private static Map<String, Object> cut(Map<?, ?> object, List<String> kept, List<String> names) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : object.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (names == null || kept.contains(key) || names.contains(key)) {
                result.put(key, e.getValue());
            }
        }
        return result;
    }

    private static String safe(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9_.\\-]", "_");
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long longParam(Map<String, String> q, String name, long fallback) {
        try {
            return Long.parseLong(q.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String encode(Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        StandInServer.send(exchange, status, "application/json; charset=UTF-8", MiniJson.write(body).getBytes(StandardCharsets.UTF_8));
    }
}
