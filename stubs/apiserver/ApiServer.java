/*
 * Stand-in for the app's API server (the host behind HousesApiClient.apiBaseUrl, checkConnectionUrl and
 * SubscriptionService.baseUrl), which cannot be had: a small JDK HttpServer on 127.0.0.1 that keeps all state
 * in memory, seeded from the class-path resource /apiserver/seed.json (stubs/apiserver/seed.json).
 *
 * Seeded accounts (e-mail / plain password):
 *   ana@example.com   / ana12345    ID 1, activated, free: 3 downloads at most (seed "downloadLimit")
 *   ben@example.com   / ben12345    ID 2, not activated: user/login and user/token answer -1
 *   carla@example.com / carla12345  ID 3, activated, premium (active premium_yearly subscription), no limit
 * Seeded buildings (12, so the app's page size 10 gives 2 pages):
 *   1 Oak Cabin: free, Windows+Android, 2 extra images    2 Stone Cottage: free, Android only
 *   3 Desert Villa: premium, Windows+Android, 1 image     4 Castle Keep: premium, Windows only
 *   7 Snow Lodge, 10 Nether Fort: premium; 5, 6, 8, 9, 11, 12: free; these all Windows+Android.
 * Plans: 1 Premium (SKUs premium_monthly, premium_yearly, premium_family for 4 accounts), 2 Schools (no SKU).
 * Notifications: 1 and 2 for everyone, 3 for user 1 only; read marks are kept per IDDevice.
 *
 * The access token goes in the query (?access_token=...); a token the server never issued counts as none,
 * one older than setTokenLifetimeMillis (default 1 h, counted from the user's last user/token) gets -3 everywhere but on the
 * account endpoints (login, token, sign-up, activation, devices). POST bodies are form-encoded. Success:
 * 1 done, 0 refused, 10 premium needed, 11 download limit reached, -1 not activated, -3 token missing/expired.
 * Passwords are kept as SHA-256 lower-case hex; user/login and user/createaccount get the plain password.
 *   user/token            POST email, password (the hash), deviceid, clientid -> Result {AccessToken}
 *   checkconnection       GET -> 1 (no token or a live one), -3 (expired)
 *   buildings/buy/item    POST ID, TypeDownload -> Windows: Success only; Android: URLToDownload, FileName
 *                         (a small .mcpack zip served at buildings/file/<key>)
 *   buildings/counter     POST IDBuilding, Event -> Result {Count}
 *   user/activate/<code>  GET: the link of the activation mail, printed on standard output
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

    private static final String BASE_PATH = "/api/v1/";
    private static final String[] CARD_FIELDS = {"ID", "Title", "Summary", "File", "Image", "Image2", "YouTubeID", "VideoURL", "Free"};
    /** Marks a request whose token has outlived tokenLifetimeMillis. */
    private static final JSONObject EXPIRED = new JSONObject();

    private record Token(String userId, long issued) {}

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private long tokenLifetimeMillis = 60 * 60 * 1000L;
    private int downloadLimit;
    private int nextId = 100;

    private final List<JSONObject> accounts = new ArrayList<>();
    private final List<JSONObject> buildings = new ArrayList<>();
    private final List<JSONObject> plans = new ArrayList<>();
    private final List<JSONObject> subscriptions = new ArrayList<>();
    private final List<JSONObject> notifications = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();   // user ID -> building IDs
    private final Map<String, Set<String>> readMarks = new HashMap<>();    // IDDevice -> notification IDs
    private final Map<String, Integer> downloads = new HashMap<>();        // user ID -> downloads made
    private final Map<String, String> files = new HashMap<>();             // download key -> building ID
    private final Map<String, String> devices = new HashMap<>();           // device ID -> user
    private final Map<String, String> activationCodes = new HashMap<>();   // code -> account ID
    private final Map<String, Integer> counters = new HashMap<>();         // "building/event" -> count
    private final Set<String> purchaseTokens = new HashSet<>();

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json")) {
            seed(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad seed.json", e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE_PATH, this::handle);
        http.setExecutor(pool);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
    }

    public String getCheckConnectionUrl() {
        return getBaseUrl() + "checkconnection";
    }

    public synchronized void setTokenLifetimeMillis(long ms) {
        tokenLifetimeMillis = ms;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getBaseUrl());
    }

    private void seed(JSONObject seed) throws JSONException {
        downloadLimit = seed.getInt("downloadLimit");
        addAll(accounts, seed.getJSONArray("accounts"));
        for (JSONObject a : accounts) {
            a.put("PassW", sha256(a.getString("Password"))).remove("Password");
        }
        addAll(buildings, seed.getJSONArray("buildings"));
        addAll(plans, seed.getJSONArray("plans"));
        for (JSONObject p : plans) {
            p.put("FeaturesCount", p.getJSONArray("Features").length()).put("SkusCount", p.getJSONArray("Skus").length());
        }
        JSONArray subs = seed.getJSONArray("subscriptions");
        for (int i = 0; i < subs.length(); i++) {
            subscribe(subs.getJSONObject(i).getString("IDUser"), sku(subs.getJSONObject(i).getString("SKU")));
        }
        addAll(notifications, seed.getJSONArray("notifications"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer;
            synchronized (this) {
                try {
                    answer = route(exchange.getRequestURI().getPath().substring(BASE_PATH.length()).split("/"), query, params);
                } catch (JSONException | RuntimeException e) {
                    answer = status(0); // a malformed request (bad number, missing path part) is refused
                }
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/zip" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private Object route(String[] path, Map<String, String> query, Map<String, String> f) throws JSONException {
        String route = path[0] + (path.length > 1 ? "/" + path[1] : "") + (path.length > 2 && path[0].equals("buildings") && path[1].equals("favorites") ? "/" + path[2] : "");
        String arg = path.length > 2 ? path[path.length - 1] : null;
        // Endpoints that need no session: the account's own token is ignored by them.
        switch (route) {
            case "user/token": return token(f);
            case "user/login": return login(f);
            case "user/checkfield": return status(account("Email", f.get("value")) == null ? 1 : 0);
            case "user/createaccount": return createAccount(f);
            case "user/socialaccount": return socialAccount(f);
            case "user/sendactivation": {
                JSONObject a = account("Email", f.get("email"));
                if (a == null || a.getBoolean("Activated")) return status(0);
                sendActivation(a);
                return status(1);
            }
            case "user/activate": {
                JSONObject a = account("ID", activationCodes.remove(arg));
                if (a == null) return status(0);
                a.put("Activated", true);
                return status(1);
            }
            case "user/changepassw": {
                JSONObject a = account("Email", f.get("email"));
                if (a != null) System.out.println("Password reset mail for " + a.getString("Email"));
                return status(a != null ? 1 : 0);
            }
            case "user/registerdevice": {
                if (empty(f.get("deviceid"))) return status(0);
                devices.put(f.get("deviceid"), f.get("userid"));
                return status(1);
            }
            case "user/unregisterdevice": return status(arg != null && devices.remove(arg) != null ? 1 : 0);
            case "buildings/file": return files.containsKey(arg) ? mcpack(building(files.get(arg))) : null;
            case "buildings/counter": return counter(f);
            case "notificationsapps/list": return notifications(f.get("IDDevice"), f.get("IDUser"), arg, false);
            case "notificationsapps/markreaded": return empty(f.get("IDDevice")) ? status(0) : notifications(f.get("IDDevice"), f.get("IDUser"), null, true);
            default: break;
        }
        JSONObject me = caller(query.get("access_token"));
        if (me == EXPIRED) return status(-3);
        switch (route) {
            case "checkconnection": return status(1);
            case "buildings/list": return page(buildings, me, path[2], path[3]);
            case "buildings/view": return view(building(arg), me);
            case "subscriptions/plans": return items(plans);
            case "subscriptions/list": {
                JSONObject plan = find(plans, "ID", path.length > 2 ? path[2] : null);
                return plan == null ? status(0) : items(list(plan.getJSONArray("Skus")));
            }
            default: break;
        }
        if (me == null) {
            return route.matches("user/(me|postedit|deleteaccount)|buildings/(favorites/add|favorites/list|buy)|subscriptions/(order|active)") ? status(-3) : null;
        }
        String id = me.getString("ID");
        switch (route) {
            case "user/me": return status(1).put("Result", new JSONObject().put("Data", profile(me, true)));
            case "user/postedit": return edit(me, f);
            case "user/deleteaccount": {
                accounts.remove(me);
                tokens.values().removeIf(t -> t.userId.equals(id));
                return status(1);
            }
            case "buildings/favorites/add": {
                JSONObject b = building(f.get("IDBuilding"));
                if (b == null) return status(0);
                if ("1".equals(f.get("IsFavorite"))) favourites(id).add(b.getString("ID"));
                else favourites(id).remove(b.getString("ID"));
                return status(1);
            }
            case "buildings/favorites/list": {
                List<JSONObject> favs = new ArrayList<>();
                for (JSONObject b : buildings) if (favourites(id).contains(b.getString("ID"))) favs.add(b);
                return page(favs, me, path[3], path[4]);
            }
            case "buildings/buy": return buy(me, building(f.get("ID")), f.get("TypeDownload"));
            case "subscriptions/order": return order(me, f);
            case "subscriptions/active": {
                JSONObject s = activeSubscription(id);
                return s == null ? status(0) : status(1).put("Result", s);
            }
            default: return null;
        }
    }

    private JSONObject token(Map<String, String> f) throws JSONException {
        JSONObject a = account("Email", f.get("email"));
        if (a == null || !a.getString("PassW").equals(f.get("password"))) return status(0);
        if (!a.getBoolean("Activated")) return status(-1);
        String token = newKey(), id = a.getString("ID");
        long now = Clock.systemUTC().millis();
        // A new token renews the user's older ones too: the app's clients keep the token they were built with.
        tokens.replaceAll((key, t) -> t.userId.equals(id) ? new Token(id, now) : t);
        tokens.put(token, new Token(id, now));
        return status(1).put("Result", new JSONObject().put("AccessToken", token));
    }

    /** The account behind a token; null for no token or one never issued, EXPIRED for one past its life. */
    private JSONObject caller(String token) throws JSONException {
        Token t = token == null ? null : tokens.get(token);
        if (t == null) return null;
        // Wall-clock time: Robolectric swaps System.currentTimeMillis for its paused clock in the classes it loads.
        return Clock.systemUTC().millis() - t.issued > tokenLifetimeMillis ? EXPIRED : account("ID", t.userId);
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        JSONObject a = account("Email", f.get("username"));
        if (a == null || !a.getString("PassW").equals(sha256(f.get("password")))) return status(0);
        if (!a.getBoolean("Activated")) return status(-1);
        return status(1).put("Result", profile(a, false));
    }

    private JSONObject createAccount(Map<String, String> f) throws JSONException {
        String email = f.get("Form_Email");
        if (empty(email) || account("Email", email) != null) return status(0);
        String password = f.get("Form_PassW");
        sendActivation(newAccount(email, f.get("Form_Name"), f.get("Form_LastName"), f.get("Form_Country"), empty(password) ? newKey() : password));
        return status(1);
    }

    private JSONObject socialAccount(Map<String, String> f) throws JSONException {
        String uid = f.get("fb_uid"), email = f.get("email");
        if (empty(uid) || empty(email)) return status(0);
        JSONObject a = account("FbUid", uid);
        if (a == null) a = account("Email", email);
        // The sign-in provider has checked the address, so a social account starts activated.
        if (a == null) a = newAccount(email, f.get("Name"), f.get("LastName"), f.get("Form_Country"), newKey());
        a.put("FbUid", uid).put("Activated", true);
        return status(1).put("Result", profile(a, true));
    }

    private JSONObject newAccount(String email, String name, String lastName, String country, String password) throws JSONException {
        JSONObject a = new JSONObject().put("ID", String.valueOf(nextId++)).put("Email", email).put("Name", name)
                .put("LastName", lastName).put("Country", country).put("PassW", sha256(password)).put("Activated", false);
        accounts.add(a);
        return a;
    }

    private void sendActivation(JSONObject a) throws JSONException {
        String code = newKey();
        activationCodes.put(code, a.getString("ID"));
        System.out.println("Activation mail for " + a.getString("Email") + ": " + getBaseUrl() + "user/activate/" + code);
    }

    private JSONObject profile(JSONObject a, boolean withPassword) throws JSONException {
        JSONObject p = new JSONObject().put("ID", a.getString("ID")).put("UserName", a.getString("Email"));
        for (String key : new String[]{"Name", "LastName", "Street", "ZipCode", "City"}) p.put(key, a.optString(key, ""));
        return withPassword ? p.put("PassW", a.getString("PassW")) : p;
    }

    private JSONObject edit(JSONObject me, Map<String, String> f) throws JSONException {
        if (f.containsKey("Form_PassW") && !me.getString("PassW").equals(f.get("OldPass"))) return status(0);
        JSONObject other = account("Email", f.get("Form_Email"));
        if (other != null && other != me) return status(0);
        String[][] fields = {{"Form_Name", "Name"}, {"Form_LastName", "LastName"}, {"Form_Email", "Email"}, {"Form_Street", "Street"},
                {"Form_City", "City"}, {"Form_ZipCode", "ZipCode"}, {"Form_PassW", "PassW"}};
        for (String[] field : fields) if (f.containsKey(field[0])) me.put(field[1], f.get(field[0]));
        return status(1);
    }

    private JSONObject page(List<JSONObject> list, JSONObject me, String size, String page) throws JSONException {
        int n = Integer.parseInt(size), p = Integer.parseInt(page);
        JSONArray items = new JSONArray();
        for (int i = Math.max(0, (p - 1) * n); i < Math.min(list.size(), p * n); i++) items.put(card(list.get(i), me));
        return status(1).put("Result", new JSONObject().put("ItemsCount", items.length())
                .put("MaxNumPages", Math.max(1, (list.size() + n - 1) / n)).put("Items", items));
    }

    private JSONObject card(JSONObject b, JSONObject me) throws JSONException {
        JSONObject card = new JSONObject();
        for (String key : CARD_FIELDS) if (b.has(key)) card.put(key, b.get(key));
        return card.put("IsFavorite", me != null && favourites(me.getString("ID")).contains(b.getString("ID")));
    }

    private JSONObject view(JSONObject b, JSONObject me) throws JSONException {
        if (b == null) return status(0);
        JSONArray images = b.optJSONArray("XtraImages");
        images = images != null ? images : new JSONArray();
        return status(1).put("Result", card(b, me).put("XtraImagesCount", images.length()).put("XtraImages", images));
    }

    private JSONObject buy(JSONObject me, JSONObject b, String platform) throws JSONException {
        if (b == null || !Arrays.asList(b.getString("Platforms").split(",")).contains(platform)) return status(0);
        String id = me.getString("ID");
        boolean premium = activeSubscription(id) != null;
        if (!b.getBoolean("Free") && !premium) return status(10);
        int used = downloads.getOrDefault(id, 0);
        if (!premium && used >= downloadLimit) return status(11);
        downloads.put(id, used + 1);
        if (!platform.equals("Android")) return status(1);
        // Windows downloads go through the user's PC; Android gets a file to fetch.
        String key = newKey();
        files.put(key, b.getString("ID"));
        return status(1).put("URLToDownload", getBaseUrl() + "buildings/file/" + key).put("FileName", b.getString("File"));
    }

    private byte[] mcpack(JSONObject b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(new JSONObject().put("name", b.getString("Title")).put("id", b.getString("ID")).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private JSONObject counter(Map<String, String> f) throws JSONException {
        JSONObject b = building(f.get("IDBuilding"));
        if (b == null || empty(f.get("Event"))) return status(0);
        int count = counters.merge(b.getString("ID") + "/" + f.get("Event"), 1, Integer::sum);
        return status(1).put("Result", new JSONObject().put("Count", count));
    }

    private JSONObject order(JSONObject me, Map<String, String> f) throws JSONException {
        JSONObject sku = sku(f.get("SKU"));
        String purchaseToken = f.get("PurchaseToken");
        if (sku == null || empty(purchaseToken) || !me.getString("ID").equals(f.get("IDUser")) || !purchaseTokens.add(purchaseToken)) {
            return status(0);
        }
        subscribe(me.getString("ID"), sku);
        return status(1).put("Result", true).put("IsFamiliar", sku.getInt("NumAccountsAllowed") > 1);
    }

    private void subscribe(String userId, JSONObject sku) throws JSONException {
        subscriptions.add(new JSONObject().put("ID", String.valueOf(subscriptions.size() + 1)).put("IDUser", userId)
                .put("SKU", sku.getString("SKU")).put("NumAccountsAllowed", sku.getInt("NumAccountsAllowed"))
                .put("Subcription_DateFinish", LocalDate.now().plusMonths(sku.getInt("Months")).toString())
                .put("Subcription_Status", "ACTIVE"));
    }

    private JSONObject activeSubscription(String userId) throws JSONException {
        JSONObject active = null;
        for (JSONObject s : subscriptions) {
            if (s.getString("IDUser").equals(userId) && s.getString("Subcription_DateFinish").compareTo(LocalDate.now().toString()) >= 0) active = s;
        }
        return active;
    }

    private JSONObject notifications(String device, String userId, String language, boolean markRead) throws JSONException {
        Set<String> read = readMarks.computeIfAbsent(device, k -> new HashSet<>());
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject n : notifications) {
            if ((!n.has("IDUser") || n.getString("IDUser").equals(userId)) && (language == null || language.equals(n.optString("Language", language)))) {
                if (markRead) read.add(n.getString("ID"));
                else items.add(new JSONObject(n.toString()).put("Unreaded", !read.contains(n.getString("ID"))));
            }
        }
        return markRead ? status(1) : items(items);
    }

    private JSONObject items(List<JSONObject> items) throws JSONException {
        return status(1).put("Result", new JSONObject().put("ItemsCount", items.size()).put("Items", new JSONArray(items)));
    }

    private JSONObject sku(String sku) throws JSONException {
        for (JSONObject p : plans) {
            JSONObject s = find(list(p.getJSONArray("Skus")), "SKU", sku);
            if (s != null) return s;
        }
        return null;
    }

    private JSONObject account(String key, String value) throws JSONException {
        return find(accounts, key, value);
    }

    private JSONObject building(String id) throws JSONException {
        return find(buildings, "ID", id);
    }

    private Set<String> favourites(String userId) {
        return favourites.computeIfAbsent(userId, k -> new HashSet<>());
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) throws JSONException {
        for (JSONObject o : list) if (value != null && value.equalsIgnoreCase(o.optString(key, null))) return o;
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        return addAll(new ArrayList<>(), array);
    }

    private static List<JSONObject> addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject status(int code) throws JSONException {
        return new JSONObject().put("Success", code);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null) return map;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
