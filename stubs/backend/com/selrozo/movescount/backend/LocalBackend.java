/*
 * Stand-in for the app's backend, for runs and tests on this machine only: a small HTTP server on
 * 127.0.0.1 in plain JDK Java (com.sun.net.httpserver). It serves every path of the app's REST API
 * (rest/MovescountService), the movie service's status and scene data (rest/DramaService), the
 * video service's upload, video list and thumbnails (service/YouTubeService), the heatmap list
 * (manager/MapIdsFetcher), the activity feed's buffers (activityfeed/retrofit/FeedBufferService),
 * the user's own rules (workouts) that the watch's device library (stubs/native) reaches, and the
 * sign-in page that LoginActivity opens, and answers in the JSON shapes the app's model classes
 * read and write.
 * Nothing is canned: accounts, member profiles, rules, routes and heatmaps come from the data file
 * it is started with (accounts.json beside this folder); everything else is what the app posted or put,
 * kept per user key. A request without a valid user key is refused with 401.
 *
 * Start it by hand (from the project folder):
 *   javac -d /tmp/backend stubs/backend/com/selrozo/movescount/backend/*.java
 *   java -cp /tmp/backend com.selrozo.movescount.backend.LocalBackend 8080 stubs/backend/accounts.json [state.json]
 * and point the app at it with -Dapp.backend=http://127.0.0.1:8080. With a state file, what the app
 * stored survives a restart. Tests and the app host start it in-process with LocalBackend.start.
 */
package com.selrozo.movescount.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LocalBackend {

    /** The marker the app reads as "not changed since the watch last synced" (2016-01-01). */
    static final long UNCHANGED = 1451606400L;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private final HttpServer server;
    private final Map<String, Object> data;
    private final Path stateFile;
    /** Prints each request and its status (the command-line server does, and -Dbackend.log=true asks for it). */
    private boolean log = Boolean.getBoolean("backend.log");
    /** Everything the app stored: "Users" by user key, "Shouts", "Thumbs", "Images", "Videos", "NextID". */
    private final Map<String, Object> state;

    private LocalBackend(int port, Map<String, Object> data, Path stateFile) throws IOException {
        this.data = data;
        this.stateFile = stateFile;
        if (stateFile != null && Files.exists(stateFile)) {
            state = map(Json.parse(new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8)));
        } else {
            state = new LinkedHashMap<>();
        }
        state.putIfAbsent("NextID", 1L);
        state.putIfAbsent("Users", new LinkedHashMap<String, Object>());
        state.putIfAbsent("Shouts", new ArrayList<Object>());
        state.putIfAbsent("Thumbs", new ArrayList<Object>());
        state.putIfAbsent("Images", new LinkedHashMap<String, Object>());
        state.putIfAbsent("Videos", new LinkedHashMap<String, Object>());
        for (Object account : list(data.get("Accounts"))) {
            Map<String, Object> user = map(map(state.get("Users")).computeIfAbsent(
                    string(map(account).get("UserKey")), k -> new LinkedHashMap<String, Object>()));
            user.putIfAbsent("Member", new LinkedHashMap<>(map(map(account).get("Member"))));
            user.putIfAbsent("Moves", new LinkedHashMap<String, Object>());
            user.putIfAbsent("Devices", new LinkedHashMap<String, Object>());
            user.putIfAbsent("Media", new LinkedHashMap<String, Object>());
            user.putIfAbsent("Feed", new ArrayList<Object>());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "local-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) with the given data file. */
    public static LocalBackend start(int port, Path accounts) throws IOException {
        return start(port, accounts, null);
    }

    public static LocalBackend start(int port, Path accounts, Path stateFile) throws IOException {
        Map<String, Object> data = map(Json.parse(new String(Files.readAllBytes(accounts), StandardCharsets.UTF_8)));
        return new LocalBackend(port, data, stateFile);
    }

    /** The address to give the app as -Dapp.backend. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path accounts = Paths.get(args.length > 1 ? args[1] : "stubs/backend/accounts.json");
        Path stateFile = args.length > 2 ? Paths.get(args[2]) : null;
        LocalBackend backend = start(port, accounts, stateFile);
        backend.log = true;
        System.out.println("Local backend at " + backend.url() + " (run the app with -Dapp.backend=" + backend.url() + ")");
    }

    // ---------------------------------------------------------------- dispatch

    /** A reply: status, content type and body (null for none). */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;
        String range;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply empty(int status) {
        return new Reply(status, null, null);
    }

    /** A request as the handlers see it. */
    private static final class Call {
        String method;
        String path;
        Map<String, String> query;
        String body;
        byte[] bytes;
        com.sun.net.httpserver.Headers headers;
        String base;
        Map<String, Object> user;
        String userKey;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getRawPath();
            call.query = form(exchange.getRequestURI().getRawQuery());
            call.headers = exchange.getRequestHeaders();
            boolean gzipped = "gzip".equalsIgnoreCase(call.headers.getFirst("Content-Encoding"));
            try (InputStream in = gzipped ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
                call.bytes = in.readAllBytes();
                call.body = new String(call.bytes, StandardCharsets.UTF_8);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            call.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            synchronized (this) {
                reply = route(call);
                if (stateFile != null && !call.method.equals("GET") && reply.status < 300) {
                    Files.write(stateFile, Json.write(state).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IllegalArgumentException | ClassCastException e) {
            reply = text(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = text(500, String.valueOf(e));
        }
        if (log) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " -> " + reply.status);
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        if (reply.range != null) {
            exchange.getResponseHeaders().set("Range", reply.range);
        }
        if (reply.body == null || reply.status == 204) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private static final Pattern AUTH = Pattern.compile("/(?:[a-z]{2}/)?auth");
    private static final Pattern DEVICE = Pattern.compile("/members/private/devices/([^/]+)");
    private static final Pattern DEVICE_SETTINGS = Pattern.compile("/members/private/devices/([^/]+)/settings");
    private static final Pattern FEED_TOKEN = Pattern.compile("/members/([^/]+)/feedtoken");
    private static final Pattern MEMBER_FEED = Pattern.compile("/feedbuffer/(\\d+),(\\d+)_memberfeed");
    private static final Pattern COMMENT_FEED = Pattern.compile("/feedbuffer/move/(\\d+)/moveComment");
    private static final Pattern MOVE = Pattern.compile("/moves/private/(\\d+)");
    private static final Pattern MOVE_PART = Pattern.compile("/moves/private/(\\d+)/(track|samples|marks|mediaresources)");
    private static final Pattern THUMB = Pattern.compile("/thumbs/(\\d+)/(\\d+)");
    private static final Pattern RULE = Pattern.compile("/rules/private/(\\d+)");
    private static final Pattern ROUTE_POINTS = Pattern.compile("/routes/(\\d+)/points");
    private static final Pattern IMAGE = Pattern.compile("/images/([0-9a-f]+)");
    private static final Pattern THUMBNAIL = Pattern.compile("/vi/([\\w-]+)/mqdefault\\.jpg");

    private Reply route(Call call) {
        String path = call.path;
        Matcher m;
        // Served without a user key: the sign-in page, the movie service, public images and the
        // heatmap list.
        if (AUTH.matcher(path).matches()) {
            return call.method.equals("POST") ? signIn(call) : signInPage(call);
        }
        if (path.startsWith("/drama/") && path.endsWith("/drama/status")) {
            return dramaStatus();
        }
        if (path.equals("/drama/drama")) {
            return sceneData(call);
        }
        // The video service takes the video token instead.
        if (path.equals("/upload/youtube/v3/videos")) {
            return call.query.containsKey("upload_id") ? uploadPart(call) : startUpload(call);
        }
        if (path.equals("/youtube/v3/videos")) {
            return videos(call);
        }
        if ((m = THUMBNAIL.matcher(path)).matches()) {
            return thumbnail(m.group(1));
        }
        if ((m = IMAGE.matcher(path)).matches()) {
            return image(m.group(1));
        }
        if (path.equals("/mapids")) {
            return json(200, data.getOrDefault("Heatmaps", new ArrayList<>()));
        }
        // The feed buffers take the feed token instead.
        if (path.startsWith("/feedbuffer/")) {
            return feedBuffer(call);
        }

        if (!signedIn(call)) {
            return text(401, "A valid userkey and email are required");
        }
        String method = call.method;
        if (path.equals("/members/private")) {
            return method.equals("PUT") ? putMember(call) : getMember(call);
        }
        if (path.equals("/members/private/activities")) {
            return json(200, activities(call));
        }
        if (path.equals("/members/private/youtubetoken")) {
            return videoToken(call);
        }
        if (path.equals("/members/private/devices") && method.equals("POST")) {
            return postDevice(call);
        }
        if ((m = DEVICE_SETTINGS.matcher(path)).matches()) {
            return deviceSettingsStatus(call, decode(m.group(1)));
        }
        if ((m = DEVICE.matcher(path)).matches()) {
            return method.equals("PUT") ? putDevice(call, decode(m.group(1))) : getDevice(call, decode(m.group(1)));
        }
        if ((m = FEED_TOKEN.matcher(path)).matches()) {
            return feedToken(call, decode(m.group(1)));
        }
        if (path.equals("/devices/rules")) {
            return displayedRules(call);
        }
        if (path.equals("/rules/private")) {
            return method.equals("POST") ? postRule(call) : userRules(call);
        }
        if ((m = RULE.matcher(path)).matches()) {
            return method.equals("DELETE") ? deleteRule(call, m.group(1)) : userRule(call, m.group(1));
        }
        if (path.equals("/moves/private")) {
            return method.equals("POST") ? postMove(call) : moveHeaders(call);
        }
        if ((m = MOVE.matcher(path)).matches()) {
            String id = m.group(1);
            switch (method) {
                case "PUT": return putMove(call, id);
                case "DELETE": return deleteMove(call, id);
                default: return getMove(call, id);
            }
        }
        if ((m = MOVE_PART.matcher(path)).matches()) {
            return movePart(call, m.group(1), m.group(2));
        }
        if (path.equals("/mediaresources") && method.equals("POST")) {
            return postMedia(call);
        }
        if (path.equals("/shouts") && method.equals("POST")) {
            return postShout(call);
        }
        if (path.equals("/thumbs") && method.equals("POST")) {
            return postThumb(call);
        }
        if ((m = THUMB.matcher(path)).matches() && method.equals("DELETE")) {
            return deleteThumb(call, m.group(1), m.group(2));
        }
        if (path.equals("/routes/search") && method.equals("POST")) {
            return searchRoutes(call);
        }
        if ((m = ROUTE_POINTS.matcher(path)).matches()) {
            return routePoints(m.group(1));
        }
        return text(404, "No such resource: " + method + " " + path);
    }

    /** The user key must belong to an account, and the email (when given) to the same account. */
    private boolean signedIn(Call call) {
        String key = call.query.get("userkey");
        Map<String, Object> account = accountBy("UserKey", key);
        if (account == null) {
            return false;
        }
        String email = call.query.get("email");
        if (email != null && !email.equalsIgnoreCase(string(account.get("Email")))) {
            return false;
        }
        call.userKey = key;
        call.user = map(map(state.get("Users")).get(key));
        return true;
    }

    private Map<String, Object> accountBy(String field, String value) {
        if (value == null) {
            return null;
        }
        for (Object account : list(data.get("Accounts"))) {
            String own = string(map(account).get(field));
            if (field.equals("Email") ? value.equalsIgnoreCase(own) : value.equals(own)) {
                return map(account);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- sign-in page

    private Reply signInPage(Call call) {
        if (isEmpty(call.query.get("client_id"))) {
            return text(400, "client_id is required");
        }
        String action = call.path + "?" + "client_id=" + encode(call.query.get("client_id"))
                + (call.query.containsKey("webview") ? "&webview=" + encode(call.query.get("webview")) : "");
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>\n"
                + "<h1>Sign in</h1>\n"
                + "<form method=\"post\" action=\"" + action.replace("&", "&amp;") + "\">\n"
                + "<label>Email <input type=\"email\" name=\"email\"></label>\n"
                + "<label>Password <input type=\"password\" name=\"password\"></label>\n"
                + "<button type=\"submit\">Sign in</button>\n"
                + "</form>\n</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A right email and password go back to the app with its user key; anything else is denied. */
    private Reply signIn(Call call) {
        Map<String, String> form = form(call.body);
        Map<String, Object> account = accountBy("Email", form.get("email"));
        Reply reply = empty(302);
        if (account != null && Objects.equals(string(account.get("Password")), form.get("password"))) {
            reply.location = "movescount://auth?email=" + encode(string(account.get("Email")))
                    + "&userkey=" + encode(string(account.get("UserKey")));
        } else {
            reply.location = "movescount://auth?error=access_denied";
        }
        return reply;
    }

    // ---------------------------------------------------------------- member

    private Reply getMember(Call call) {
        Map<String, Object> member = new LinkedHashMap<>(member(call));
        // The address is the account's sign-in email: the app keeps it as its credential.
        member.put("EmailAddress", accountBy("UserKey", call.userKey).get("Email"));
        member.put("SelfURI", call.base + "/members/private");
        member.put("ActivitiesURI", call.base + "/members/private/activities");
        // Followers, following, groups and the shout feed are not part of this stand-in, so their
        // URIs stay unset.
        String image = string(member.remove("ImageID"));
        for (String field : new String[] {"ImageURI", "ImageURI128", "ImageURI222", "ImageURIOriginal"}) {
            member.put(field, image != null ? call.base + "/images/" + image : null);
        }
        int moves = 0;
        for (Object move : map(call.user.get("Moves")).values()) {
            if (!Boolean.TRUE.equals(map(map(move).get("Header")).get("IsDeleted"))) {
                moves++;
            }
        }
        int photos = 0;
        for (Object media : map(call.user.get("Media")).values()) {
            if (map(media).get("ImageID") != null) {
                photos++;
            }
        }
        member.put("NumberOfMoves", moves);
        member.put("PhotoCount", photos);
        return json(200, member);
    }

    private static final List<String> READ_ONLY_MEMBER_FIELDS = List.of("MemberID", "SelfURI", "ActivitiesURI",
            "FollowersURI", "FollowingURI", "GroupsURI", "ShoutFeedURI", "ImageURI", "ImageURI128", "ImageURI222",
            "ImageURIOriginal", "NumberOfFollowers", "NumberOfMoves", "PhotoCount", "MaxPhotoCount", "PublicityLevel",
            "ImageID", "EmailAddress");

    private Reply putMember(Call call) {
        Map<String, Object> body = map(Json.parse(call.body));
        Map<String, Object> member = member(call);
        for (Map.Entry<String, Object> field : body.entrySet()) {
            if (field.getKey().equals("ImageBinary")) {
                if (!isEmpty(string(field.getValue()))) {
                    member.put("ImageID", storeImage(string(field.getValue())));
                }
            } else if (!READ_ONLY_MEMBER_FIELDS.contains(field.getKey())) {
                member.put(field.getKey(), field.getValue());
            }
        }
        return empty(204);
    }

    private Map<String, Object> member(Call call) {
        return map(call.user.get("Member"));
    }

    private List<Object> activities(Call call) {
        Object activities = member(call).get("Activities");
        return activities != null ? list(activities) : new ArrayList<>();
    }

    private Reply videoToken(Call call) {
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(
                (call.userKey + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
        videoTokens.put(token, call.userKey);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Token", token);
        return json(200, reply);
    }

    /** The feed token is handed out for the signed-in member only, named by user name or member id. */
    private Reply feedToken(Call call, String name) {
        Map<String, Object> member = member(call);
        if (!name.equals(string(member.get("Username"))) && !name.equals(string(member.get("MemberID")))) {
            return text(403, "Feed token is only given for the signed-in member");
        }
        long now = System.currentTimeMillis() / 1000;
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String payload = "{\"sub\":\"" + member.get("MemberID") + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        Map<String, Object> reply = new LinkedHashMap<>();
        String token = b64.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        feedTokens.put(token, call.userKey);
        reply.put("Token", token);
        Map<String, Object> feedBuffer = new LinkedHashMap<>();
        feedBuffer.put("Key", "ServiceUrlFb");
        feedBuffer.put("Value", call.base + "/feedbuffer/");
        reply.put("ServiceEndpoints", new ArrayList<>(List.of(feedBuffer)));
        return json(200, reply);
    }

    // ---------------------------------------------------------------- devices and rules

    private Reply postDevice(Call call) {
        Map<String, Object> body = map(Json.parse(call.body));
        String serial = string(body.get("SerialNumber"));
        if (isEmpty(serial)) {
            return text(400, "SerialNumber is required");
        }
        Map<String, Object> devices = map(call.user.get("Devices"));
        Map<String, Object> device = map(devices.get(serial));
        boolean known = device != null;
        if (!known) {
            device = new LinkedHashMap<>();
            devices.put(serial, device);
        }
        // The watch is syncing now, so what was changed here has reached it.
        device.put("SyncStatus", syncStatus(UNCHANGED));
        if (known) {
            return text(409, "Device " + serial + " is already registered");
        }
        device.putAll(body);
        return empty(201);
    }

    private Reply getDevice(Call call, String serial) {
        Map<String, Object> device = map(map(call.user.get("Devices")).get(serial));
        if (device == null) {
            return text(404, "No device " + serial);
        }
        Map<String, Object> reply = deviceView(call, serial, device);
        if (!"true".equals(call.query.get("includeSettings"))) {
            reply.remove("Settings");
        }
        return json(200, reply);
    }

    /** Stores the changed device and notes which kinds of setting now differ from the watch. */
    private Reply putDevice(Call call, String serial) {
        Map<String, Object> device = map(map(call.user.get("Devices")).get(serial));
        if (device == null) {
            return text(404, "No device " + serial);
        }
        Map<String, Object> body = map(Json.parse(call.body));
        Map<String, Object> before = map(device.get("Settings"));
        Map<String, Object> after = map(body.get("Settings"));
        Map<String, Object> status = map(device.computeIfAbsent("SyncStatus", k -> syncStatus(UNCHANGED)));
        long now = System.currentTimeMillis() / 1000;
        if (after != null) {
            Map<String, Object> restBefore = before != null ? new LinkedHashMap<>(before) : new LinkedHashMap<>();
            Map<String, Object> restAfter = new LinkedHashMap<>(after);
            for (String part : new String[] {"CustomModes", "CustomModeGroups", "RuleIDs"}) {
                if (!Objects.equals(restBefore.remove(part), restAfter.remove(part))) {
                    status.put("CustomModesAndGroupsChanged", now);
                }
            }
            if (!Objects.equals(restBefore, restAfter)) {
                status.put("SettingsChanged", now);
            }
        }
        if (body.containsKey("POIs") && !Objects.equals(device.get("POIs"), body.get("POIs"))) {
            status.put("POIsChanged", now);
        }
        if ((body.containsKey("Waypoints") && !Objects.equals(device.get("Waypoints"), body.get("Waypoints")))
                || (body.containsKey("RouteURIs") && !Objects.equals(device.get("RouteURIs"), body.get("RouteURIs")))) {
            status.put("RoutesChanged", now);
        }
        body.remove("SelfURI");
        body.put("SerialNumber", serial);
        device.putAll(body);
        return json(200, deviceView(call, serial, device));
    }

    private Reply deviceSettingsStatus(Call call, String serial) {
        Map<String, Object> device = map(map(call.user.get("Devices")).get(serial));
        if (device == null) {
            return text(404, "No device " + serial);
        }
        return json(200, device.getOrDefault("SyncStatus", syncStatus(UNCHANGED)));
    }

    private static Map<String, Object> syncStatus(long time) {
        Map<String, Object> status = new LinkedHashMap<>();
        for (String field : new String[] {"SettingsChanged", "RoutesChanged", "MapsChanged", "POIsChanged",
                "CustomModesAndGroupsChanged"}) {
            status.put(field, time);
        }
        return status;
    }

    private static Map<String, Object> deviceView(Call call, String serial, Map<String, Object> device) {
        Map<String, Object> view = new LinkedHashMap<>(device);
        view.remove("SyncStatus");
        view.put("SelfURI", call.base + "/members/private/devices/" + encode(serial));
        return view;
    }

    /** The rules the user's watches display: those named in their settings' RuleIDs. */
    private Reply displayedRules(Call call) {
        List<Object> ids = new ArrayList<>();
        for (Object device : map(call.user.get("Devices")).values()) {
            Map<String, Object> settings = map(map(device).get("Settings"));
            if (settings != null && settings.get("RuleIDs") != null) {
                for (Object id : list(settings.get("RuleIDs"))) {
                    ids.add(number(id));
                }
            }
        }
        List<Object> rules = new ArrayList<>();
        for (Object rule : list(data.getOrDefault("Rules", new ArrayList<>()))) {
            if (ids.contains(number(map(rule).get("RuleID")))) {
                rules.add(rule);
            }
        }
        return json(200, rules);
    }

    // ---------------------------------------------------------------- the user's own rules

    /** The user's own rules (a workout is a "guidance" rule), which the watch's device library reaches. */
    private static Map<String, Object> rulesOf(Call call) {
        return map(call.user.computeIfAbsent("Rules", k -> new LinkedHashMap<String, Object>()));
    }

    private Reply userRules(Call call) {
        String type = call.query.get("type");
        List<Object> rules = new ArrayList<>();
        for (Object rule : rulesOf(call).values()) {
            if (type == null || type.equals(map(rule).get("Type"))) {
                rules.add(rule);
            }
        }
        return json(200, rules);
    }

    private Reply userRule(Call call, String id) {
        Object rule = rulesOf(call).get(id);
        return rule != null ? json(200, rule) : text(404, "No rule " + id);
    }

    private Reply postRule(Call call) {
        Map<String, Object> rule = map(Json.parse(call.body));
        if (isEmpty(string(rule.get("Name"))) || isEmpty(string(rule.get("Source")))) {
            return text(400, "Name and Source are required");
        }
        long id = nextId();
        rule.put("RuleID", id);
        rule.put("IsPublic", false);
        rule.put("LastModifiedDate", now());
        rule.put("SelfURI", call.base + "/rules/private/" + id);
        rulesOf(call).put(String.valueOf(id), rule);
        return json(201, rule);
    }

    private Reply deleteRule(Call call, String id) {
        return rulesOf(call).remove(id) != null ? empty(204) : text(404, "No rule " + id);
    }

    // ---------------------------------------------------------------- moves

    /**
     * Headers of the user's moves, oldest start first, from startDate on; createdSince resumes a
     * first sync from a start time; modifiedSince asks for changes only, deletions included.
     */
    private Reply moveHeaders(Call call) {
        String startDate = call.query.get("startDate");
        String createdSince = call.query.get("createdSince");
        String modifiedSince = call.query.get("modifiedSince");
        int maxCount = call.query.containsKey("maxCount") ? Integer.parseInt(call.query.get("maxCount")) : Integer.MAX_VALUE;
        List<Map<String, Object>> headers = new ArrayList<>();
        for (Object move : map(call.user.get("Moves")).values()) {
            Map<String, Object> header = map(map(move).get("Header"));
            String start = timeKey(string(header.get("LocalStartTime")));
            if (startDate != null && start.compareTo(timeKey(startDate)) < 0) {
                continue;
            }
            if (createdSince != null && start.compareTo(timeKey(createdSince)) < 0) {
                continue;
            }
            if (modifiedSince != null) {
                if (timeKey(string(header.get("LastModifiedDate"))).compareTo(timeKey(modifiedSince)) < 0) {
                    continue;
                }
            } else if (Boolean.TRUE.equals(header.get("IsDeleted"))) {
                continue;
            }
            headers.add(headerView(call, header));
        }
        headers.sort((a, b) -> timeKey(string(a.get("LocalStartTime"))).compareTo(timeKey(string(b.get("LocalStartTime")))));
        return json(200, new ArrayList<>(headers.subList(0, Math.min(maxCount, headers.size()))));
    }

    private Reply getMove(Call call, String id) {
        Map<String, Object> move = liveMove(call, id);
        if (move == null) {
            return text(404, "No move " + id);
        }
        Map<String, Object> view = headerView(call, map(move.get("Header")));
        String self = call.base + "/moves/private/" + id;
        if (move.get("Track") != null) {
            view.put("TrackURI", self + "/track");
        }
        if (move.get("Samples") != null) {
            view.put("SamplesURI", self + "/samples");
        }
        if (move.get("Marks") != null && !list(move.get("Marks")).isEmpty()) {
            view.put("MarksURI", self + "/marks");
        }
        if (!mediaOf(call, id).isEmpty()) {
            view.put("MediaResourcesURI", self + "/mediaresources");
        }
        String serial = string(view.get("DeviceSerialNumber"));
        if (serial != null && map(call.user.get("Devices")).containsKey(serial)) {
            view.put("UserDeviceURI", call.base + "/members/private/devices/" + encode(serial));
        }
        return json(200, view);
    }

    /** A move starting at the same time on the same device as a kept one is a duplicate (409). */
    private Reply postMove(Call call) {
        Map<String, Object> body = map(Json.parse(call.body));
        if (isEmpty(string(body.get("LocalStartTime")))) {
            return text(400, "LocalStartTime is required");
        }
        for (Map.Entry<String, Object> entry : map(call.user.get("Moves")).entrySet()) {
            Map<String, Object> header = map(map(entry.getValue()).get("Header"));
            if (!Boolean.TRUE.equals(header.get("IsDeleted"))
                    && timeKey(string(header.get("LocalStartTime"))).equals(timeKey(string(body.get("LocalStartTime"))))
                    && Objects.equals(header.get("DeviceSerialNumber"), body.get("DeviceSerialNumber"))) {
                return json(409, moveResult(call, entry.getKey()));
            }
        }
        String id = String.valueOf(nextId());
        Map<String, Object> move = new LinkedHashMap<>();
        move.put("Track", body.remove("Track"));
        move.put("Samples", body.remove("Samples"));
        move.put("Marks", body.remove("Marks"));
        Map<String, Object> header = new LinkedHashMap<>(body);
        header.put("MoveID", Long.valueOf(id));
        header.put("MemberID", member(call).get("MemberID"));
        header.put("IsDeleted", false);
        header.put("LastModifiedDate", now());
        move.put("Header", header);
        map(call.user.get("Moves")).put(id, move);
        feedEvent(call.user, "create", id);
        return json(201, moveResult(call, id));
    }

    private Reply putMove(Call call, String id) {
        Map<String, Object> move = liveMove(call, id);
        if (move == null) {
            return text(404, "No move " + id);
        }
        Map<String, Object> body = map(Json.parse(call.body));
        for (String part : new String[] {"Track", "Samples", "Marks"}) {
            Object value = body.remove(part);
            if (value != null) {
                move.put(part, value);
            }
        }
        for (String fixed : new String[] {"MoveID", "MemberID", "SelfURI", "MemberURI", "IsDeleted"}) {
            body.remove(fixed);
        }
        Map<String, Object> header = map(move.get("Header"));
        header.putAll(body);
        header.put("LastModifiedDate", now());
        feedEvent(call.user, "update", id);
        return json(200, moveResult(call, id));
    }

    /** A deleted move stays as a marker, so that changes-only header requests report it. */
    private Reply deleteMove(Call call, String id) {
        Map<String, Object> move = liveMove(call, id);
        if (move == null) {
            return text(404, "No move " + id);
        }
        Map<String, Object> header = map(move.get("Header"));
        header.put("IsDeleted", true);
        header.put("LastModifiedDate", now());
        move.remove("Track");
        move.remove("Samples");
        move.remove("Marks");
        feedEvent(call.user, "delete", id);
        return empty(204);
    }

    private Reply movePart(Call call, String id, String part) {
        Map<String, Object> move = liveMove(call, id);
        if (move == null) {
            return text(404, "No move " + id);
        }
        switch (part) {
            case "track":
                return move.get("Track") != null ? json(200, move.get("Track")) : text(404, "Move " + id + " has no track");
            case "samples":
                return move.get("Samples") != null ? json(200, move.get("Samples")) : text(404, "Move " + id + " has no samples");
            case "marks":
                return json(200, move.get("Marks") != null ? move.get("Marks") : new ArrayList<>());
            default:
                return json(200, mediaOf(call, id));
        }
    }

    private Map<String, Object> liveMove(Call call, String id) {
        Map<String, Object> move = map(map(call.user.get("Moves")).get(id));
        if (move == null || Boolean.TRUE.equals(map(move.get("Header")).get("IsDeleted"))) {
            return null;
        }
        return move;
    }

    private Map<String, Object> headerView(Call call, Map<String, Object> header) {
        Map<String, Object> view = new LinkedHashMap<>(header);
        view.put("SelfURI", call.base + "/moves/private/" + header.get("MoveID"));
        // The member's path, relative, as the app takes the name after its slash.
        view.put("MemberURI", "members/" + member(call).get("Username"));
        return view;
    }

    private static Map<String, Object> moveResult(Call call, String id) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("MoveID", Long.valueOf(id));
        result.put("SelfURI", call.base + "/moves/private/" + id);
        return result;
    }

    // ---------------------------------------------------------------- media

    /**
     * A photo (Binary) or a video link (ExternalID) linked to exactly one of the user's moves.
     * Malformed: 400; the linked move is not the user's: 406; the same media on the same move: 409.
     */
    private Reply postMedia(Call call) {
        Map<String, Object> body = map(Json.parse(call.body));
        List<Object> links = body.get("MediaResourceLinks") != null ? list(body.get("MediaResourceLinks")) : new ArrayList<>();
        String binary = string(body.get("Binary"));
        String external = string(body.get("ExternalID"));
        if (links.size() != 1 || map(links.get(0)).get("ObjectID") == null || (isEmpty(binary) && isEmpty(external))) {
            return text(400, "A media resource needs Binary or ExternalID and exactly one link");
        }
        String moveId = String.valueOf(number(map(links.get(0)).get("ObjectID")));
        if (liveMove(call, moveId) == null) {
            return text(406, "No move " + moveId + " to link to");
        }
        String imageId = isEmpty(binary) ? null : imageId(binary);
        for (Object value : map(call.user.get("Media")).values()) {
            Map<String, Object> media = map(value);
            if (!moveId.equals(String.valueOf(number(map(list(media.get("MediaResourceLinks")).get(0)).get("ObjectID"))))) {
                continue;
            }
            if ((imageId != null && imageId.equals(media.get("ImageID")))
                    || (external != null && external.equals(media.get("ExternalID")))) {
                return text(409, "This media is already linked to move " + moveId);
            }
        }
        long id = nextId();
        Map<String, Object> media = new LinkedHashMap<>(body);
        media.remove("Binary");
        media.put("MediaResourceID", id);
        media.put("CreatedDate", now());
        if (imageId != null) {
            media.put("ImageID", storeImage(binary));
        }
        Map<String, Object> link = new LinkedHashMap<>(map(links.get(0)));
        link.put("MediaResourceID", id);
        link.put("MediaResourceLinkID", id);
        media.put("MediaResourceLinks", new ArrayList<>(List.of(link)));
        map(call.user.get("Media")).put(String.valueOf(id), media);
        return empty(201);
    }

    private List<Map<String, Object>> mediaOf(Call call, String moveId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object value : map(call.user.get("Media")).values()) {
            Map<String, Object> media = map(value);
            Map<String, Object> link = map(list(media.get("MediaResourceLinks")).get(0));
            if (moveId.equals(String.valueOf(number(link.get("ObjectID"))))) {
                Map<String, Object> view = new LinkedHashMap<>(media);
                String image = string(view.remove("ImageID"));
                if (image != null) {
                    view.put("URIOriginal", call.base + "/images/" + image);
                    view.put("URI128", call.base + "/images/" + image);
                    view.put("URI222", call.base + "/images/" + image);
                }
                found.add(view);
            }
        }
        return found;
    }

    private String storeImage(String base64) {
        String id = imageId(base64);
        map(state.get("Images")).put(id, base64);
        return id;
    }

    private static String imageId(String base64) {
        return UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private Reply image(String id) {
        String base64 = string(map(state.get("Images")).get(id));
        if (base64 == null) {
            return text(404, "No image " + id);
        }
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new Reply(200, png ? "image/png" : "image/jpeg", bytes);
    }

    // ---------------------------------------------------------------- shouts and thumbs

    private Reply postShout(Call call) {
        Map<String, Object> body = map(Json.parse(call.body));
        if (body.get("ObjectID") == null || body.get("ObjectType") == null || isEmpty(string(body.get("Message")))) {
            return text(400, "A shout needs ObjectID, ObjectType and Message");
        }
        Map<String, Object> member = member(call);
        long id = nextId();
        Map<String, Object> shout = new LinkedHashMap<>(body);
        shout.put("ShoutID", id);
        shout.put("CreatedDate", now());
        shout.put("ShouterUsername", member.get("Username"));
        shout.put("MemberID", member.get("MemberID"));
        list(state.get("Shouts")).add(shout);
        moveChanged(body.get("ObjectType"), body.get("ObjectID"));
        return empty(201);
    }

    /** One thumb per member and object: a second one is a conflict (409). */
    private Reply postThumb(Call call) {
        Map<String, Object> body = map(Json.parse(call.body));
        if (body.get("ObjectID") == null || body.get("ObjectType") == null) {
            return text(400, "A thumb needs ObjectID and ObjectType");
        }
        String type = String.valueOf(number(body.get("ObjectType")));
        String object = String.valueOf(number(body.get("ObjectID")));
        if (thumbOf(call, type, object) != null) {
            return text(409, "Already thumbed");
        }
        Map<String, Object> thumb = new LinkedHashMap<>();
        thumb.put("ObjectType", Long.valueOf(type));
        thumb.put("ObjectID", Long.valueOf(object));
        thumb.put("MemberID", member(call).get("MemberID"));
        thumb.put("CreatedDate", now());
        list(state.get("Thumbs")).add(thumb);
        moveChanged(type, object);
        return empty(201);
    }

    private Reply deleteThumb(Call call, String type, String object) {
        Map<String, Object> thumb = thumbOf(call, type, object);
        if (thumb == null) {
            return text(404, "No thumb to remove");
        }
        list(state.get("Thumbs")).remove(thumb);
        moveChanged(type, object);
        return empty(204);
    }

    private Map<String, Object> thumbOf(Call call, String type, String object) {
        for (Object value : list(state.get("Thumbs"))) {
            Map<String, Object> thumb = map(value);
            if (type.equals(String.valueOf(number(thumb.get("ObjectType"))))
                    && object.equals(String.valueOf(number(thumb.get("ObjectID"))))
                    && Objects.equals(thumb.get("MemberID"), member(call).get("MemberID"))) {
                return thumb;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- activity feed

    /** The events on a page of a feed buffer. */
    private static final int FEED_PAGE = 20;

    /** The feed tokens handed out since the start, with the user key of the member each is for. */
    private final Map<String, String> feedTokens = new HashMap<>();

    /** Adds an event about one of the user's moves to the user's feed; it keeps the move's first created time. */
    private void feedEvent(Map<String, Object> user, String type, String moveId) {
        String now = now() + "Z";
        String created = now;
        for (Object value : list(user.get("Feed"))) {
            if (moveId.equals(map(value).get("eventObjectId"))) {
                created = string(map(value).get("eventCreated"));
                break;
            }
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("eventId", String.valueOf(nextId()));
        event.put("eventType", type);
        event.put("eventObjectType", "move");
        event.put("eventObjectId", moveId);
        event.put("eventCreated", created);
        event.put("eventUpdated", now);
        list(user.get("Feed")).add(event);
    }

    /** A shout or thumb on a move (object type 2) changes the move's event in its owner's feed. */
    private void moveChanged(Object objectType, Object objectId) {
        String moveId = String.valueOf(number(objectId));
        Map<String, Object> owner = number(objectType) == 2 ? ownerOf(moveId) : null;
        if (owner != null) {
            feedEvent(owner, "update", moveId);
        }
    }

    /** The user whose live move this is, or null. */
    private Map<String, Object> ownerOf(String moveId) {
        for (Object user : map(state.get("Users")).values()) {
            Map<String, Object> move = map(map(map(user).get("Moves")).get(moveId));
            if (move != null && !Boolean.TRUE.equals(map(move.get("Header")).get("IsDeleted"))) {
                return map(user);
            }
        }
        return null;
    }

    /**
     * A feed buffer for the holder of a feed token (else 401): the member's own feed
     * (ID,ID_memberfeed, the events of their moves) or the shouts on a move (move/ID/moveComment).
     */
    private Reply feedBuffer(Call call) {
        call.userKey = feedTokens.get(call.query.get("token"));
        if (call.userKey == null) {
            return text(401, "A valid feed token is required");
        }
        call.user = map(map(state.get("Users")).get(call.userKey));
        String uri = call.base + call.path;
        Matcher m;
        if ((m = MEMBER_FEED.matcher(call.path)).matches()) {
            String own = String.valueOf(member(call).get("MemberID"));
            if (!m.group(1).equals(own) || !m.group(2).equals(own)) {
                return text(403, "Only the member's own feed is served");
            }
            List<Map<String, Object>> events = new ArrayList<>();
            for (Object entry : list(call.user.get("Feed"))) {
                events.add(moveEvent(call, map(entry)));
            }
            return json(200, page(uri, call.query, events, FEED_PAGE));
        }
        if ((m = COMMENT_FEED.matcher(call.path)).matches()) {
            Map<String, Object> owner = ownerOf(m.group(1));
            if (owner == null) {
                return text(404, "No move " + m.group(1));
            }
            Map<String, Object> buffer = page(uri, call.query, shoutEvents(owner, m.group(1)), FEED_PAGE);
            buffer.put("type", "moveComment");
            return json(200, buffer);
        }
        return text(404, "No such feed: " + call.path);
    }

    /** An event of the member's feed with its move's figures, thumbs and latest shout as they are now. */
    private Map<String, Object> moveEvent(Call call, Map<String, Object> entry) {
        Map<String, Object> event = new LinkedHashMap<>(entry);
        Map<String, Object> member = member(call);
        event.put("eventAuthor", member.get("Username"));
        event.put("eventAuthorId", String.valueOf(member.get("MemberID")));
        if (member.get("ImageID") != null) {
            event.put("eventAuthorImageUrl", call.base + "/images/" + member.get("ImageID"));
        }
        String moveId = string(entry.get("eventObjectId"));
        Map<String, Object> header = map(map(map(call.user.get("Moves")).get(moveId)).get("Header"));
        for (String field : new String[] {"ActivityID", "AvgHR", "AvgTemp", "Duration", "Distance", "LocalStartTime", "Notes"}) {
            event.put(field, header.get(field));
        }
        List<Object> thumbAuthors = new ArrayList<>();
        for (Object value : list(state.get("Thumbs"))) {
            Map<String, Object> thumb = map(value);
            if (number(thumb.get("ObjectType")) == 2 && moveId.equals(String.valueOf(number(thumb.get("ObjectID"))))) {
                thumbAuthors.add(String.valueOf(thumb.get("MemberID")));
            }
        }
        event.put("thumbCount", thumbAuthors.size());
        event.put("thumbAuthorIds", thumbAuthors);
        List<Map<String, Object>> shouts = shoutEvents(call.user, moveId);
        event.put("ShoutCount", shouts.size());
        event.put("moveCommentFeed", page(call.base + "/feedbuffer/move/" + moveId + "/moveComment", Map.of(), shouts, 1));
        return event;
    }

    /** The shouts on the owner's move, oldest first, as comment events. */
    private List<Map<String, Object>> shoutEvents(Map<String, Object> owner, String moveId) {
        Map<String, Object> receiver = map(owner.get("Member"));
        Map<String, Object> header = map(map(map(owner.get("Moves")).get(moveId)).get("Header"));
        List<Map<String, Object>> events = new ArrayList<>();
        for (Object value : list(state.get("Shouts"))) {
            Map<String, Object> shout = map(value);
            if (number(shout.get("ObjectType")) != 2 || !moveId.equals(String.valueOf(number(shout.get("ObjectID"))))) {
                continue;
            }
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("eventId", String.valueOf(shout.get("ShoutID")));
            event.put("eventType", "create");
            event.put("eventObjectType", "moveComment");
            event.put("eventObjectId", String.valueOf(shout.get("ShoutID")));
            event.put("parentEventObjectId", moveId);
            event.put("parentEventObjectType", "move");
            event.put("eventAuthor", shout.get("ShouterUsername"));
            event.put("eventAuthorId", String.valueOf(shout.get("MemberID")));
            event.put("eventCreated", shout.get("CreatedDate") + "Z");
            event.put("DateCommented", shout.get("CreatedDate") + "Z");
            event.put("Message", shout.get("Message"));
            event.put("ShoutReceiverId", receiver.get("MemberID"));
            event.put("ShoutReceiverName", receiver.get("Username"));
            event.put("ActivityID", header.get("ActivityID"));
            events.add(event);
        }
        return events;
    }

    /**
     * A page of a feed buffer, oldest event first between its previous and next instructions: with
     * since=N the events after event N; else the newest (with before=N, those older than event N),
     * the latest event of each object only and none deleted.
     */
    private static Map<String, Object> page(String uri, Map<String, String> query, List<Map<String, Object>> events, int size) {
        long last = 0;
        for (Map<String, Object> event : events) {
            last = Math.max(last, number(event.get("eventId")));
        }
        List<Object> shown = new ArrayList<>();
        int more = 0;
        if (query.containsKey("since")) {
            for (Map<String, Object> event : events) {
                if (number(event.get("eventId")) > number(query.get("since"))) {
                    shown.add(event);
                }
            }
        } else {
            long before = query.containsKey("before") ? number(query.get("before")) : Long.MAX_VALUE;
            Set<Object> seen = new HashSet<>();
            for (int i = events.size() - 1; i >= 0; i--) {
                Map<String, Object> event = events.get(i);
                if (seen.add(event.get("eventObjectId")) && !"delete".equals(event.get("eventType"))
                        && number(event.get("eventId")) < before) {
                    if (shown.size() < size) {
                        shown.add(event);
                    } else {
                        more++;
                    }
                }
            }
        }
        String next = more > 0 ? uri + "?before=" + map(shown.get(shown.size() - 1)).get("eventId") : "";
        if (!query.containsKey("since")) {
            Collections.reverse(shown);
        }
        shown.add(0, instruction("previous", 0, uri + "?since=" + last));
        shown.add(instruction("next", more, next));
        Map<String, Object> buffer = new LinkedHashMap<>();
        buffer.put("uri", uri);
        buffer.put("updateUrl", uri + "?since=" + last);
        buffer.put("objects", shown);
        return buffer;
    }

    private static Map<String, Object> instruction(String which, int count, String url) {
        Map<String, Object> instruction = new LinkedHashMap<>();
        instruction.put("eventType", "instruction");
        instruction.put("instruction", which);
        instruction.put("count", count);
        instruction.put("url", url);
        return instruction;
    }

    // ---------------------------------------------------------------- routes

    /** Routes of the data file that start inside bounds [miny, minx, maxy, maxx], of the activities and term asked. */
    private Reply searchRoutes(Call call) {
        Map<String, Object> filter = map(Json.parse(call.body));
        List<Object> bounds = filter.get("bounds") != null ? list(filter.get("bounds")) : null;
        List<Object> activities = filter.get("activity") != null ? list(filter.get("activity")) : new ArrayList<>();
        List<Long> activityIds = new ArrayList<>();
        for (Object activity : activities) {
            activityIds.add(number(activity));
        }
        String term = string(filter.get("term"));
        List<Object> routes = new ArrayList<>();
        for (Object value : list(data.getOrDefault("Routes", new ArrayList<>()))) {
            Map<String, Object> route = map(value);
            double[][] points = points(string(route.get("Points")));
            if (points.length == 0) {
                continue;
            }
            if (bounds != null && (points[0][0] < decimal(bounds.get(0)) || points[0][1] < decimal(bounds.get(1))
                    || points[0][0] > decimal(bounds.get(2)) || points[0][1] > decimal(bounds.get(3)))) {
                continue;
            }
            if (!activityIds.isEmpty() && !activityIds.contains(number(route.get("ActivityID")))) {
                continue;
            }
            if (!isEmpty(term) && !string(route.get("Name")).toLowerCase().contains(term.toLowerCase())) {
                continue;
            }
            double distance = 0;
            for (int i = 1; i < points.length; i++) {
                distance += metres(points[i - 1], points[i]);
            }
            Map<String, Object> view = new LinkedHashMap<>(route);
            view.remove("Points");
            view.put("Distance", Math.round(distance));
            view.put("RoutePointsCount", points.length);
            view.put("StartLatitude", points[0][0]);
            view.put("StartLongitude", points[0][1]);
            view.put("RoutePointsURI", call.base + "/routes/" + route.get("RouteID") + "/points");
            routes.add(view);
        }
        return json(200, routes);
    }

    private Reply routePoints(String id) {
        for (Object value : list(data.getOrDefault("Routes", new ArrayList<>()))) {
            Map<String, Object> route = map(value);
            if (id.equals(String.valueOf(number(route.get("RouteID"))))) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("RouteID", route.get("RouteID"));
                reply.put("Points", route.get("Points"));
                return json(200, reply);
            }
        }
        return text(404, "No route " + id);
    }

    private static double[][] points(String text) {
        if (isEmpty(text)) {
            return new double[0][];
        }
        String[] pairs = text.split(";");
        double[][] points = new double[pairs.length][];
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split(",");
            points[i] = new double[] {Double.parseDouble(pair[0]), Double.parseDouble(pair[1])};
        }
        return points;
    }

    private static double metres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- movie service

    /** 200 while the data file offers the movie service, 410 once it says it was withdrawn. */
    private Reply dramaStatus() {
        return "withdrawn".equals(data.get("Drama")) ? text(410, "The movie service has been withdrawn") : json(200, new LinkedHashMap<>());
    }

    /**
     * The scene data of a move's movie (asked for without a user key, like the status): a zip with
     * the ground's heights around the track, elevation/zones.json and the grids elevation/zone0.hgt
     * to zone2.hgt (big-endian 16-bit metres, row by row from the top-left corner), and, when the
     * move's samples measured it, the temperature in weather/weather.json. Zone 2 spans the asked box
     * (top-left and bottom-right corners), zone 1 twice and zone 0 four times that, each in zone2 x
     * zone2 points. This server knows the ground only where the moves it holds went: a point takes
     * the altitude of the nearest point of the move's track that has one, else 0.
     */
    private Reply sceneData(Call call) {
        Map<String, String> query = call.query;
        double north = Double.parseDouble(query.get("topleftlat"));
        double west = Double.parseDouble(query.get("topleftlon"));
        double south = Double.parseDouble(query.get("bottomrightlat"));
        double east = Double.parseDouble(query.get("bottomrightlon"));
        int size = Integer.parseInt(query.getOrDefault("zone2", "20"));
        if (size < 2 || size > 500 || north < south || east < west) {
            return text(400, "A box from north-west to south-east and a zone size of 2 to 500 are required");
        }
        List<double[]> ground = new ArrayList<>();
        double temperatures = 0;
        int measured = 0;
        Map<String, Object> owner = query.get("moveid") != null ? ownerOf(query.get("moveid")) : null;
        if (owner != null) {
            Map<String, Object> move = map(map(owner.get("Moves")).get(query.get("moveid")));
            for (Object value : unpacked(move.get("Track"), "CompressedTrackPoints")) {
                Map<String, Object> point = map(value);
                if (point.get("Latitude") != null && point.get("Longitude") != null && point.get("Altitude") != null) {
                    ground.add(new double[] {decimal(point.get("Latitude")), decimal(point.get("Longitude")), decimal(point.get("Altitude"))});
                }
            }
            for (Object value : unpacked(move.get("Samples"), "CompressedSampleSets")) {
                if (map(value).get("Temperature") != null) {
                    temperatures += decimal(map(value).get("Temperature"));
                    measured++;
                }
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            double latitude = (north + south) / 2;
            double longitude = (west + east) / 2;
            double latitudeSpan = Math.max((north - south) / 2, 0.005);
            double longitudeSpan = Math.max((east - west) / 2, 0.005);
            Map<String, Object> zones = new LinkedHashMap<>();
            for (int z = 0; z < 3; z++) {
                int factor = 4 >> z;
                Map<String, Object> zone = new LinkedHashMap<>();
                zone.put("topleftlat", latitude + latitudeSpan * factor);
                zone.put("topleftlon", longitude - longitudeSpan * factor);
                zone.put("bottomrightlat", latitude - latitudeSpan * factor);
                zone.put("bottomrightlon", longitude + longitudeSpan * factor);
                zone.put("rows", size);
                zone.put("columns", size);
                zones.put("zone" + z, zone);
                ByteBuffer heights = ByteBuffer.allocate(size * size * 2);
                for (int row = 0; row < size; row++) {
                    for (int column = 0; column < size; column++) {
                        double pointLatitude = latitude + latitudeSpan * factor * (1 - 2.0 * row / (size - 1));
                        double pointLongitude = longitude + longitudeSpan * factor * (2.0 * column / (size - 1) - 1);
                        double nearest = Double.MAX_VALUE;
                        double height = 0;
                        for (double[] point : ground) {
                            double distance = Math.pow(point[0] - pointLatitude, 2) + Math.pow(point[1] - pointLongitude, 2);
                            if (distance < nearest) {
                                nearest = distance;
                                height = point[2];
                            }
                        }
                        heights.putShort((short) Math.round(height));
                    }
                }
                zip.putNextEntry(new ZipEntry("elevation/zone" + z + ".hgt"));
                zip.write(heights.array());
            }
            zip.putNextEntry(new ZipEntry("elevation/zones.json"));
            zip.write(Json.write(zones).getBytes(StandardCharsets.UTF_8));
            if (measured > 0) {
                Map<String, Object> weather = new LinkedHashMap<>();
                weather.put("Temperature", Math.round(temperatures / measured * 10) / 10.0);
                zip.putNextEntry(new ZipEntry("weather/weather.json"));
                zip.write(Json.write(weather).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "application/zip", zipped.toByteArray());
    }

    /** The rows of a compressed track or sample part as the app stores them (base64 of gzipped JSON), or none. */
    private static List<Object> unpacked(Object part, String field) {
        if (!(part instanceof Map) || map(part).get(field) == null) {
            return new ArrayList<>();
        }
        byte[] gzipped = Base64.getMimeDecoder().decode(string(map(part).get(field)));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            return list(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalArgumentException("A compressed part that does not unpack", e);
        }
    }

    // ---------------------------------------------------------------- video service

    /** The video tokens handed out since the start, with the user key of the member each is for. */
    private final Map<String, String> videoTokens = new HashMap<>();

    /** Uploads begun and not yet whole, by upload id: the owner's user key, the video's metadata and the bytes so far. */
    private final Map<String, Object[]> uploads = new HashMap<>();

    /** The member whose video token the request carries (Authorization: Bearer TOKEN), or null. */
    private String videoOwner(Call call) {
        String authorization = call.headers.getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? videoTokens.get(authorization.substring(7)) : null;
    }

    private static Reply videoError(int status, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", status);
        error.put("message", message);
        return json(status, Map.of("error", error));
    }

    /** Begins a resumable upload (uploadType=resumable) of a video with the body's metadata; the Location answered takes its parts. */
    private Reply startUpload(Call call) {
        String owner = videoOwner(call);
        if (owner == null) {
            return videoError(401, "A valid video token is required");
        }
        // Only uploadType=resumable is taken here, and any other type gives 400. The YouTube Data
        // API's videos.insert also accepts media and multipart uploads.
        if (!"resumable".equals(call.query.get("uploadType")) || !call.method.equals("POST")) {
            return videoError(400, "Only resumable uploads are taken");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> metadata = call.body.isEmpty() ? new LinkedHashMap<>() : map(Json.parse(call.body));
        uploads.put(id, new Object[] {owner, metadata, new ByteArrayOutputStream()});
        Reply reply = empty(200);
        reply.location = call.base + "/upload/youtube/v3/videos?uploadType=resumable&upload_id=" + id;
        return reply;
    }

    /**
     * A part of an upload (Content-Range: bytes FIRST-LAST/TOTAL): 308 with the Range held so far
     * until the video is whole, then the new video. The same member's video again is kept but
     * rejected as a duplicate.
     */
    private Reply uploadPart(Call call) {
        Object[] upload = uploads.get(call.query.get("upload_id"));
        if (upload == null || !upload[0].equals(videoOwner(call))) {
            return videoError(404, "No such upload");
        }
        ByteArrayOutputStream received = (ByteArrayOutputStream) upload[2];
        Matcher range = CONTENT_RANGE.matcher(String.valueOf(call.headers.getFirst("Content-Range")));
        if (!range.matches()) {
            return videoError(400, "Content-Range is required");
        }
        if (range.group(1) != null && Long.parseLong(range.group(1)) == received.size()) {
            received.write(call.bytes, 0, call.bytes.length);
        }
        long total = range.group(3).equals("*") ? -1 : Long.parseLong(range.group(3));
        if (received.size() != total) {
            Reply reply = empty(308);
            reply.range = received.size() > 0 ? "bytes=0-" + (received.size() - 1) : null;
            return reply;
        }
        uploads.remove(call.query.get("upload_id"));
        byte[] video = received.toByteArray();
        String hash = UUID.nameUUIDFromBytes(video).toString();
        boolean duplicate = false;
        for (Object value : map(state.get("Videos")).values()) {
            duplicate |= upload[0].equals(map(value).get("Owner")) && hash.equals(map(value).get("Hash"));
        }
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("Owner", upload[0]);
        stored.put("Hash", hash);
        stored.put("Size", video.length);
        stored.put("Uploaded", now());
        stored.put("Metadata", upload[1]);
        stored.put("Rejected", duplicate ? "duplicate" : null);
        byte[] frame = firstFrame(video);
        stored.put("Thumbnail", frame != null ? Base64.getEncoder().encodeToString(frame) : null);
        String id = "video" + nextId();
        map(state.get("Videos")).put(id, stored);
        return json(200, video(id, stored));
    }

    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    /** The first picture of a movie of JPEG frames, or null for another kind of video. */
    private static byte[] firstFrame(byte[] video) {
        if (video.length < 4 || (video[0] & 0xFF) != 0xFF || (video[1] & 0xFF) != 0xD8) {
            return null;
        }
        for (int i = 2; i < video.length - 1; i++) {
            if ((video[i] & 0xFF) == 0xFF && (video[i + 1] & 0xFF) == 0xD9) {
                return Arrays.copyOf(video, i + 2);
            }
        }
        return null;
    }

    /** A video as the video service shows it: its metadata, its status, that its processing succeeded once taken, and its size. */
    private static Map<String, Object> video(String id, Map<String, Object> stored) {
        Map<String, Object> video = new LinkedHashMap<>(map(stored.get("Metadata")));
        video.put("kind", "youtube#video");
        video.put("id", id);
        Map<String, Object> status = new LinkedHashMap<>(video.get("status") != null ? map(video.get("status")) : Map.of());
        boolean rejected = stored.get("Rejected") != null;
        // A whole upload is reported as processed, with processing succeeded, at once. On YouTube
        // a new video first shows uploadStatus "uploaded" and processingStatus "processing" until
        // its processing ends.
        status.put("uploadStatus", rejected ? "rejected" : "processed");
        if (rejected) {
            status.put("rejectionReason", stored.get("Rejected"));
        }
        video.put("status", status);
        video.put("processingDetails", Map.of("processingStatus", rejected ? "failed" : "succeeded"));
        video.put("fileDetails", Map.of("fileSize", String.valueOf(stored.get("Size"))));
        return video;
    }

    /** The videos named by id (comma-separated), for the holder of a video token. */
    private Reply videos(Call call) {
        if (videoOwner(call) == null) {
            return videoError(401, "A valid video token is required");
        }
        List<Object> items = new ArrayList<>();
        // Only id is read, so every part of each video comes back whatever the part parameter
        // names. YouTube's videos.list requires part and returns only the parts it names.
        for (String id : call.query.getOrDefault("id", "").split(",")) {
            Map<String, Object> stored = map(map(state.get("Videos")).get(id));
            if (stored != null) {
                items.add(video(id, stored));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("kind", "youtube#videoListResponse");
        reply.put("items", items);
        return json(200, reply);
    }

    /** A video's thumbnail, its first picture; public, as thumbnails are. */
    private Reply thumbnail(String id) {
        Map<String, Object> stored = map(map(state.get("Videos")).get(id));
        // A thumbnail exists here only when firstFrame could cut a picture from the uploaded
        // bytes, and it is served at that picture's own size. YouTube makes thumbnails for every
        // processed video, and serves mqdefault at 320 by 180.
        if (stored == null || stored.get("Thumbnail") == null) {
            return text(404, "No thumbnail for " + id);
        }
        return new Reply(200, "image/jpeg", Base64.getDecoder().decode(string(stored.get("Thumbnail"))));
    }

    // ---------------------------------------------------------------- helpers

    private long nextId() {
        long id = number(state.get("NextID"));
        state.put("NextID", id + 1);
        return id;
    }

    private static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(TIME);
    }

    /** The digits of a date or time, padded to yyyyMMddHHmmssSSS, so that any of the app's forms compare. */
    static String timeKey(String time) {
        StringBuilder digits = new StringBuilder(time == null ? "" : time.replaceAll("\\D", ""));
        while (digits.length() < 17) {
            digits.append('0');
        }
        return digits.substring(0, 17);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals < 0) {
                    values.put(decode(pair), "");
                } else {
                    values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return values;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        if (value != null && !(value instanceof Map)) {
            throw new IllegalArgumentException("expected a JSON object");
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        if (!(value instanceof List)) {
            throw new IllegalArgumentException("expected a JSON array");
        }
        return (List<Object>) value;
    }

    private static String string(Object value) {
        return value == null ? null : value.toString();
    }

    private static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.parseLong(String.valueOf(value));
    }

    private static double decimal(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }
}
