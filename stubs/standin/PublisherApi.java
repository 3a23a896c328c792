/*
 * Stand-in for the publisher's API (part of the stand-in server, see StandInServer). It is not the publisher's
 * service: IssueApi answers the issue, headline and file endpoints and FeedsListApi the feed list; this part answers
 * the subscriber endpoints of BuGlobals, computing every answer from the request and the data folder.
 *
 * Parameters are read from the query (GET) and from an application/x-www-form-urlencoded body (POST) alike; the app
 * sends lang, pdid (the device id), publication, platform and cv with each call. Answers are text/plain UTF-8,
 * lines separated by "\n". An endpoint whose data file is absent answers 404.
 *
 * Data folder:
 *   subscriber_config.properties  key=value lines: client_eventlog_wait_count, client_eventlog_wait_min,
 *                                 client_eventlog_geo_enabled, headline_ui_type, has_lock_screen, hardcoded_pass ...
 *   redirect.txt                  one line per publication: publication|SERVER_API|SERVER_UPLOAD_PREFIX|
 *                                 SERVER_S3_FILE_BUCKET|SERVER_FILES (the fields after the publication are answered)
 *   subscribers.txt               one line per subscriber: login|password|answer|message|deregistration allowed,
 *                                 answer "yes" or "url:<landing page>", message may be empty, the last field yes/no.
 *                                 The registration code of a subscriber is login-password.
 *   keys.txt                      one line per publication: publication|password|read access key|read secret key
 *                                 (an empty password matches any)
 *   '#' starts a comment line in the .txt files. The server writes:
 *   registrations.txt             pdid|login of each device registered by a successful login
 *   push_tokens.txt               pdid|token of each device registered for push
 *   eventlog.txt                  pdid|event, one line per event received
 *   issue_downloaded.txt          pdid|publication|issue, one line per download reported
 *
 * Endpoints (any host but the file host; the path ends with the name):
 *   GET  /subscriber_config              200 application/json: one object of subscriber_config.properties, values
 *                                        that are integers as numbers, true/false as booleans, others as strings.
 *   GET  /check_server_redirect?publication=P
 *                                        the redirect.txt fields of P, one per line; "no" when P has no line.
 *   GET  /subscrlogin?subscrlogin=L&subscrpassword=W&pdid=D
 *                                        a subscriber L|W: "<answer>\n<message>", and when answer is "yes" device D
 *                                        is registered to L; else "no\nUnknown login or password."
 *   GET  /subscrregistrationstatus?pdid=D           "yes" when D is registered, else "no".
 *   GET  /subscriber_deregistration_allowed?pdid=D  the deregistration field of D's subscriber; "no" when D is
 *                                                   not registered.
 *   POST /subscriber_deregistrate  pdid=D           removes D's registration: "yes"; "no" when D was not registered.
 *   POST /issue_downloaded  pdid, publication, issue  appends to issue_downloaded.txt: "yes"; 400 without issue.
 *   POST /logevents  pdid, events (one event a line: time ms TAB type TAB issue id [TAB latitude,longitude])
 *                                        appends each event to eventlog.txt: "yes"; 400 without events.
 *   POST /register_push_token  pdid, token          stores D's token (replacing an older one): "yes"; "no" without
 *                                                   token.
 *   POST /unregister_push_token  pdid               removes D's token: "yes"; "no" when D had none.
 *   GET  /getkeys?publication=P&pwd=W               "<access key>\n<secret key>" of the keys.txt line of P whose
 *                                                   password is W or empty; an empty answer when there is none.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class PublisherApi {

    static void handle(HttpExchange exchange, File data) throws IOException {
        if (IssueApi.handle(exchange, data)) {
            return;
        }
        if (FeedsListApi.handle(exchange, data)) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = parameters(exchange);
        String device = p.getOrDefault("pdid", "");
        synchronized (PublisherApi.class) {
            switch (name) {
                case "subscriber_config":
                    subscriberConfig(exchange, new File(data, "subscriber_config.properties"));
                    return;
                case "check_server_redirect": {
                    List<String[]> redirects = records(new File(data, "redirect.txt"));
                    if (redirects == null) {
                        break;
                    }
                    String[] line = find(redirects, 0, p.getOrDefault("publication", ""));
                    text(exchange, line == null ? "no" : String.join("\n", List.of(line).subList(1, line.length)));
                    return;
                }
                case "subscrlogin": {
                    List<String[]> subscribers = records(new File(data, "subscribers.txt"));
                    if (subscribers == null) {
                        break;
                    }
                    String[] subscriber = subscriber(subscribers, p.getOrDefault("subscrlogin", ""),
                            p.getOrDefault("subscrpassword", ""));
                    if (subscriber == null) {
                        text(exchange, "no\nUnknown login or password.");
                        return;
                    }
                    if ("yes".equals(field(subscriber, 2))) {
                        put(new File(data, "registrations.txt"), device, field(subscriber, 0));
                    }
                    text(exchange, field(subscriber, 2) + "\n" + field(subscriber, 3));
                    return;
                }
                case "subscrregistrationstatus":
                    text(exchange, registeredLogin(data, device) != null ? "yes" : "no");
                    return;
                case "subscriber_deregistration_allowed": {
                    String login = registeredLogin(data, device);
                    List<String[]> subscribers = records(new File(data, "subscribers.txt"));
                    String[] subscriber = login == null || subscribers == null ? null : find(subscribers, 0, login);
                    text(exchange, subscriber == null ? "no" : field(subscriber, 4));
                    return;
                }
                case "subscriber_deregistrate":
                    text(exchange, remove(new File(data, "registrations.txt"), device) ? "yes" : "no");
                    return;
                case "issue_downloaded":
                    if (!p.containsKey("issue")) {
                        StandInServer.send(exchange, 400, "text/plain", new byte[0]);
                        return;
                    }
                    append(new File(data, "issue_downloaded.txt"),
                            device + "|" + p.getOrDefault("publication", "") + "|" + p.get("issue") + "\n");
                    text(exchange, "yes");
                    return;
                case "logevents": {
                    String events = p.getOrDefault("events", "").trim();
                    if (events.isEmpty()) {
                        StandInServer.send(exchange, 400, "text/plain", new byte[0]);
                        return;
                    }
                    StringBuilder lines = new StringBuilder();
                    for (String event : events.split("\n")) {
                        lines.append(device).append('|').append(event).append('\n');
                    }
                    append(new File(data, "eventlog.txt"), lines.toString());
                    text(exchange, "yes");
                    return;
                }
                case "register_push_token": {
                    String token = p.getOrDefault("token", "");
                    if (!token.isEmpty()) {
                        put(new File(data, "push_tokens.txt"), device, token);
                    }
                    text(exchange, token.isEmpty() ? "no" : "yes");
                    return;
                }
                case "unregister_push_token":
                    text(exchange, remove(new File(data, "push_tokens.txt"), device) ? "yes" : "no");
                    return;
                case "getkeys": {
                    List<String[]> keys = records(new File(data, "keys.txt"));
                    if (keys == null) {
                        break;
                    }
                    String answer = "";
                    for (String[] line : keys) {
                        if (field(line, 0).equals(p.getOrDefault("publication", ""))
                                && (field(line, 1).isEmpty() || field(line, 1).equals(p.getOrDefault("pwd", "")))) {
                            answer = field(line, 2) + "\n" + field(line, 3);
                            break;
                        }
                    }
                    text(exchange, answer);
                    return;
                }
                default:
                    break;
            }
        }
        StandInServer.send(exchange, 404, "text/plain", new byte[0]);
    }

    private static void subscriberConfig(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Properties properties = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        Map<String, Object> config = new LinkedHashMap<>();
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key).trim();
            if (value.matches("-?\\d+")) {
                config.put(key, Long.valueOf(value));
            } else if (value.equals("true") || value.equals("false")) {
                config.put(key, Boolean.valueOf(value));
            } else {
                config.put(key, value);
            }
        }
        StandInServer.send(exchange, 200, "application/json; charset=UTF-8",
                MiniJson.write(config).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        StandInServer.send(exchange, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The subscriber whose login and password are given. */
    private static String[] subscriber(List<String[]> subscribers, String login, String password) {
        for (String[] line : subscribers) {
            if (field(line, 0).equals(login) && field(line, 1).equals(password)) {
                return line;
            }
        }
        return null;
    }

    private static String registeredLogin(File data, String device) throws IOException {
        List<String[]> registrations = records(new File(data, "registrations.txt"));
        String[] line = registrations == null || device.isEmpty() ? null : find(registrations, 0, device);
        return line == null ? null : field(line, 1);
    }

    /** The "|"-separated lines of the file without comments and blank lines; null when the file is absent. */
    private static List<String[]> records(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        List<String[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\\|", -1));
            }
        }
        return records;
    }

    private static String[] find(List<String[]> records, int column, String value) {
        for (String[] line : records) {
            if (field(line, column).equals(value)) {
                return line;
            }
        }
        return null;
    }

    private static String field(String[] line, int index) {
        return index < line.length ? line[index].trim() : "";
    }

    /** Sets the value of the key in a key|value file. */
    private static void put(File file, String key, String value) throws IOException {
        remove(file, key);
        append(file, key + "|" + value + "\n");
    }

    /** Removes the key's line from a key|value file; false when there was none. */
    private static boolean remove(File file, String key) throws IOException {
        List<String[]> lines = records(file);
        if (lines == null || key.isEmpty()) {
            return false;
        }
        StringBuilder kept = new StringBuilder();
        boolean removed = false;
        for (String[] line : lines) {
            if (field(line, 0).equals(key)) {
                removed = true;
            } else {
                kept.append(String.join("|", line)).append('\n');
            }
        }
        Files.write(file.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
        return removed;
    }

    private static void append(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), parameters);
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                decode(body.toString(StandardCharsets.UTF_8), parameters);
            }
        }
        return parameters;
    }

    private static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
