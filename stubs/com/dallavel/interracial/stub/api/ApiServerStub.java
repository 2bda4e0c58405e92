// Stand-in for the app's API server (the host behind net/ApiService): a small in-memory server on
// 127.0.0.1 that answers every ApiService endpoint in the JSON shape of net/Result. Its purchase check
// (googleOrder) always refuses; a test makes a user VIP with makeVip.
package com.dallavel.interracial.stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiServerStub {

    public static final String SEED_EMAIL = "alex@example.com";
    public static final String SEED_PASSWORD = "secret123";
    public static final String SEED_TOKEN = "seed-token-alex";
    public static final String SEED_VIP_EMAIL = "bella@example.com";
    public static final String[] PRODUCT_IDS = {"1.month.vip.membership", "3.months.vip.membership", "6.months.vip.membership"};
    private static final int[] PRODUCT_MONTHS = {1, 3, 6};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] GENDERS = {"male", "female", "couple"};
    private static final String[] ORIENTATIONS = {"straight", "gay", "lesbian", "bisexual"};
    // Index + 1 is the ethnicity code of MarketUtils (white 1, black 2, asian 4 ... other 11).
    private static final String[] ETHNICITIES = {"white", "black", "capoid", "asian", "australoid", "middleEastern",
            "hispanicLatin", "nativeAmerican", "pacificIslander", "india", "other"};
    private static final String[] SLOTS = {"image_one", "image_two", "image_three", "image_four"};
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("POST api/v2/checkEmail", "POST api/v3/register",
            "POST api/login", "GET api/getCountry", "GET api/getState", "GET api/getCity"));
    // Country, ISO code, then "State:City,City".
    private static final String[][] PLACES = {
            {"Austria", "AT", "Salzburg:Salzburg,Hallein", "Tyrol:Innsbruck,Kufstein", "Vienna:Vienna"},
            {"Brazil", "BR", "Rio de Janeiro:Rio de Janeiro,Niteroi", "Sao Paulo:Sao Paulo,Campinas"},
            {"Canada", "CA", "British Columbia:Vancouver,Victoria", "Ontario:Toronto,Ottawa", "Quebec:Montreal,Quebec City"},
            {"Germany", "DE", "Bavaria:Munich,Nuremberg", "Berlin:Berlin", "Hesse:Frankfurt,Wiesbaden"},
            {"United Kingdom", "GB", "England:London,Manchester", "Scotland:Edinburgh,Glasgow", "Wales:Cardiff,Swansea"},
            {"United States", "US", "California:Los Angeles,San Diego,San Francisco", "New York:Buffalo,New York City",
                    "Texas:Austin,Dallas,Houston"}};

    private interface Route {
        Object run(User me, Map<String, String> p, Map<String, Upload> up);
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Upload {
        String filename;
        byte[] data;
    }

    private static final class Place {
        int id, country, state;
        String name, iso;
    }

    private static final class User {
        int id, gender, ethnicity, orientation, locationId, locationType, verify, push = 1, emailNotify = 1;
        String name, mail, password, birthday, declaration = "", message, avatar, certificationImage, ethnicityMatch = "";
        List<String> images = new ArrayList<>();
        Map<String, Integer> filter = new LinkedHashMap<>();
        Set<Integer> blocks = new HashSet<>(), reports = new HashSet<>();
        boolean hidden;
        String vipProduct;
        LocalDateTime vipUntil;

        boolean vip() {
            return vipUntil != null && vipUntil.isAfter(LocalDateTime.now());
        }
    }

    private static final class Msg {
        int id, from, to, type;
        String content;
        LocalDateTime at;
        boolean read;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Place> countries = new ArrayList<>(), states = new ArrayList<>(), cities = new ArrayList<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<int[]> likes = new ArrayList<>();
    private final Map<String, String[]> orders = new LinkedHashMap<>();
    private final List<String> requestLines = new ArrayList<>();
    private int nextUser = 1, nextFile = 1, nextMsg = 1;
    private HttpServer server;

    public ApiServerStub() {
        for (String[] c : PLACES) {
            Place country = place(countries, 0, 0, c[0]);
            country.iso = c[1];
            for (int i = 2; i < c.length; i++) {
                String[] s = c[i].split(":");
                Place state = place(states, country.id, 0, s[0]);
                for (String city : s[1].split(",")) place(cities, country.id, state.id, city);
            }
        }
        routes();
        seed();
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes the user VIP through a paid order of productId, as a verified store purchase would. */
    public synchronized void makeVip(String email, String productId) {
        User u = byEmail(email);
        int plan = Arrays.asList(PRODUCT_IDS).indexOf(productId);
        if (u == null || plan < 0) throw new IllegalArgumentException(email + " / " + productId);
        LocalDateTime from = u.vip() ? u.vipUntil : LocalDateTime.now();
        u.vipUntil = from.plusMonths(PRODUCT_MONTHS[plan]).withNano(0);
        u.vipProduct = productId;
        orders.put("GPA." + (orders.size() + 1), new String[]{String.valueOf(u.id), productId, "paid"});
    }

    /** The request lines served so far ("METHOD /path?query"), as a server's access log keeps them. */
    public synchronized List<String> requestLines() {
        return new ArrayList<>(requestLines);
    }

    /** A new login token of the user of email, as a log-in would give. */
    public synchronized String login(String email) {
        return tokenFor(byEmail(email));
    }

    /** Adds a user with one photo, as a sign-up would (for lists longer than a page). */
    public synchronized void addUser(String name, String email) {
        seedUser(name, email, 2, 1, 1, "1995-01-01", 1, "Canada", null, 0x888888);
    }

    /** The user of fromEmail likes the user of toEmail, as the like button does. */
    public synchronized void addLike(String fromEmail, String toEmail) {
        like(byEmail(fromEmail), byEmail(toEmail));
    }

    /** The user of fromEmail sends an unread text to the user of toEmail, minutesAgo minutes ago. */
    public synchronized void addMessage(String fromEmail, String toEmail, String text, int minutesAgo) {
        seedMsg(send(byEmail(fromEmail), byEmail(toEmail), 1, text), LocalDateTime.now().withNano(0).minusMinutes(minutesAgo), false);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int http = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<>();
            Map<String, Upload> up = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p, up);
            } else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            synchronized (this) {
                requestLines.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                if (ex.getRequestMethod().equals("GET") && files.containsKey(path)) {
                    out = files.get(path);
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                } else {
                    out = result(200, route(ex.getRequestMethod() + " " + path, ex.getRequestHeaders().getFirst("token"), p, up), null);
                }
            }
        } catch (Fail f) {
            http = f.status == 400 ? 200 : f.status;
            out = result(f.status, null, f.getMessage());
        } catch (RuntimeException e) {
            http = 500;
            out = result(500, null, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String key, String token, Map<String, String> p, Map<String, Upload> up) {
        Route r = routes.get(key);
        if (r == null) throw new Fail(404, "Not found: " + key);
        User me = tokens.get(token == null || token.isEmpty() ? p.get("token") : token);
        if (me == null && !OPEN.contains(key)) throw new Fail(403, "Invalid token");
        return r.run(me, p, up);
    }

    private byte[] result(int status, Object data, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("result", status == 200 ? "success" : "fail");
        o.addProperty("error", error);
        o.add("data", gson.toJsonTree(data));
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> up) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start), headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) {
                Upload u = new Upload();
                u.filename = filename;
                u.data = content;
                up.put(name, u);
            } else if (name != null) {
                p.put(name, new String(content, StandardCharsets.UTF_8).trim());
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- fields ----

    private static String text(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "Missing field: " + key);
        return v.trim();
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(text(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid number: " + key);
        }
    }

    private static String email(Map<String, String> p, String key) {
        String e = text(p, key).toLowerCase();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Invalid email address");
        return e;
    }

    private static String date(Map<String, String> p, String key) {
        String d = text(p, key);
        try {
            LocalDate.parse(d);
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid date: " + key);
        }
        return d;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.mail.equalsIgnoreCase(email)) return u;
        return null;
    }

    private void checkFree(String email, User self) {
        User u = byEmail(email);
        if (u != null && u != self) throw new Fail(400, "This email is already registered");
    }

    private User other(User me, Map<String, String> p, String key) {
        User u = users.get(num(p, key));
        if (u == null) throw new Fail(400, "User not found");
        if (u == me) throw new Fail(400, "This is your own profile");
        return u;
    }

    private static boolean blocked(User a, User b) {
        return a.blocks.contains(b.id) || b.blocks.contains(a.id);
    }

    // ---- places ----

    private static Place place(List<Place> list, int country, int state, String name) {
        Place pl = new Place();
        pl.id = list.size() + 1;
        pl.country = country;
        pl.state = state;
        pl.name = name;
        list.add(pl);
        return pl;
    }

    private static JsonObject placeJson(Place pl, int level) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pl.id);
        if (level == 1) {
            o.addProperty("is_hot", 0);
            o.addProperty("iso", pl.iso);
        } else {
            o.addProperty("country_id", pl.country);
        }
        if (level == 3) o.addProperty("state_id", pl.state);
        o.addProperty("is_tag", 0);
        o.addProperty("name", pl.name);
        o.addProperty("initial", pl.name.substring(0, 1));
        return o;
    }

    private List<JsonObject> placeList(List<Place> list, int country, int state, int level) {
        List<JsonObject> out = new ArrayList<>();
        for (Place pl : list)
            if ((level == 1 || pl.country == country) && (level < 3 || pl.state == state)) out.add(placeJson(pl, level));
        return out;
    }

    /** {country, state, city} ids of a location of type 1 country, 2 state or 3 city; null if unknown. */
    private int[] chain(int type, int id) {
        List<Place> list = type == 1 ? countries : type == 2 ? states : type == 3 ? cities : null;
        if (list == null || id < 1 || id > list.size()) return null;
        Place pl = list.get(id - 1);
        return type == 1 ? new int[]{id, 0, 0} : type == 2 ? new int[]{pl.country, id, 0} : new int[]{pl.country, pl.state, id};
    }

    private String locationName(int type, int id) {
        int[] c = chain(type, id);
        if (c == null) return id == 0 ? "Anywhere" : "";
        String s = countries.get(c[0] - 1).name;
        if (c[1] > 0) s = states.get(c[1] - 1).name + ", " + s;
        if (c[2] > 0) s = cities.get(c[2] - 1).name + ", " + s;
        return s;
    }

    private void setLocation(User u, Map<String, String> p) {
        int id = num(p, "location"), type = num(p, "locationType");
        if (chain(type, id) == null) throw new Fail(400, "Unknown location");
        u.locationId = id;
        u.locationType = type;
    }

    // ---- users ----

    private JsonObject userJson(User u, User me, String token) {
        JsonObject o = new JsonObject();
        boolean self = u == me;
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", self ? u.mail : null);
        o.addProperty("birthday", u.birthday);
        o.addProperty("gender", u.gender);
        o.addProperty("ethnicity", u.ethnicity);
        o.addProperty("orientation", u.orientation);
        o.addProperty("locationId", u.locationId);
        o.addProperty("locationType", u.locationType);
        o.addProperty("location", locationName(u.locationType, u.locationId));
        o.add("images", gson.toJsonTree(u.images));
        o.addProperty("declaration", u.declaration);
        o.addProperty("ethnicityMatch", u.ethnicityMatch);
        o.addProperty("verify", u.verify);
        o.addProperty("avatar", u.avatar);
        o.addProperty("is_vip", u.vip());
        o.addProperty("isVip", u.vip());
        o.addProperty("message", u.message);
        o.addProperty("isLike", me != null && liked(me.id, u.id));
        if (self) {
            o.addProperty("token", token);
            JsonObject f = gson.toJsonTree(u.filter).getAsJsonObject();
            f.addProperty("location", locationName(u.filter.get("locationType"), u.filter.get("locationId")));
            o.add("filter", f);
        }
        return o;
    }

    private String tokenFor(User u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u);
        return t;
    }

    private boolean liked(int from, int to) {
        for (int[] l : likes) if (l[0] == from && l[1] == to) return true;
        return false;
    }

    private boolean matches(Map<String, Integer> f, User u) {
        int age = Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
        int[] c = chain(u.locationType, u.locationId);
        int fType = f.get("locationType"), fId = f.get("locationId");
        return any(f, GENDERS, u.gender) && any(f, ORIENTATIONS, u.orientation) && any(f, ETHNICITIES, u.ethnicity)
                && (f.get("minAge") == 0 || age >= f.get("minAge")) && (f.get("maxAge") == 0 || age <= f.get("maxAge"))
                && (fId == 0 || fType < 1 || fType > 3 || (c != null && c[fType - 1] == fId));
    }

    /** True when no flag of the group is set, or the flag of code is. */
    private static boolean any(Map<String, Integer> f, String[] keys, int code) {
        boolean none = true;
        for (int i = 0; i < keys.length; i++) {
            if (f.getOrDefault(keys[i], 0) == 1) {
                if (code == i + 1) return true;
                none = false;
            }
        }
        return none;
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> p, boolean fromEnd) {
        int page = num(p, "page"), size = num(p, "pageSize");
        if (page < 1 || size < 1) throw new Fail(400, "Invalid page");
        long skip = (long) (page - 1) * size;
        int from = (int) Math.min(all.size(), skip), to = (int) Math.min(all.size(), skip + size);
        JsonObject o = new JsonObject();
        o.add("list", gson.toJsonTree(fromEnd ? all.subList(all.size() - to, all.size() - from) : all.subList(from, to)));
        o.addProperty("count", all.size());
        return o;
    }

    private JsonObject likeList(User me, Map<String, String> p, boolean mine) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            int[] l = likes.get(i);
            User u = users.get(mine ? l[1] : l[0]);
            if ((mine ? l[0] : l[1]) == me.id && u != null && !u.hidden && !blocked(me, u)) list.add(userJson(u, me, null));
        }
        return page(list, p, false);
    }

    private String store(Upload up) {
        if (up == null || up.data.length == 0) throw new Fail(400, "Missing photo");
        String name = up.filename == null ? "" : up.filename.toLowerCase();
        String path = "uploads/" + (nextFile++) + (name.endsWith(".png") ? ".png" : ".jpg");
        files.put(path, up.data);
        return path;
    }

    /** Puts the uploads named in slotNames into the four photo slots, compacts them and picks the avatar slot. */
    private void setPhotos(User u, Map<String, Upload> up, String slotNames, String avatarSlot) {
        String[] slots = Arrays.copyOf(u.images.toArray(new String[0]), 4);
        for (String name : slotNames.split(",")) {
            int i = Arrays.asList(SLOTS).indexOf(name.trim());
            if (i >= 0) slots[i] = up.containsKey(name.trim()) ? store(up.get(name.trim())) : null;
        }
        int a = Arrays.asList(SLOTS).indexOf(avatarSlot);
        String avatar = a >= 0 ? slots[a] : null;
        u.images = new ArrayList<>();
        for (String s : slots) if (s != null) u.images.add(s);
        u.avatar = avatar != null ? avatar : u.images.isEmpty() ? null : u.images.get(0);
    }

    // ---- messages ----

    private Msg send(User from, User to, int type, String content) {
        if (blocked(from, to)) throw new Fail(400, "You cannot contact this user");
        Msg m = new Msg();
        m.id = nextMsg++;
        m.from = from.id;
        m.to = to.id;
        m.type = type;
        m.content = content;
        m.at = LocalDateTime.now().withNano(0);
        messages.add(m);
        return m;
    }

    private Msg like(User from, User to) {
        Msg m = send(from, to, 3, "Liked your profile");
        likes.add(new int[]{from.id, to.id});
        return m;
    }

    private JsonObject msgJson(Msg m, int unread) {
        User from = users.get(m.from), to = users.get(m.to);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("fromUserId", m.from);
        o.addProperty("fromUserName", from.name);
        o.addProperty("fromUserAvatar", from.avatar);
        o.addProperty("userId", m.to);
        o.addProperty("userName", to.name);
        o.addProperty("userAvatar", to.avatar);
        o.addProperty("content", m.content);
        o.addProperty("type", m.type);
        o.addProperty("created_at", TIME.format(m.at));
        o.addProperty("noReadNum", unread);
        o.addProperty("isVip", from.vip());
        return o;
    }

    private JsonObject conversations(User me, Map<String, String> p) {
        Map<Integer, Msg> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new HashMap<>();
        for (Msg m : messages) {
            if (m.from != me.id && m.to != me.id) continue;
            User o = users.get(m.from == me.id ? m.to : m.from);
            if (o == null || blocked(me, o)) continue;
            last.remove(o.id);
            last.put(o.id, m);
            if (m.to == me.id && !m.read) unread.merge(o.id, 1, Integer::sum);
        }
        List<JsonObject> list = new ArrayList<>();
        int total = 0;
        for (Map.Entry<Integer, Msg> e : last.entrySet()) {
            int n = unread.getOrDefault(e.getKey(), 0);
            total += n;
            list.add(msgJson(e.getValue(), n));
        }
        Collections.reverse(list);
        JsonObject o = page(list, p, false);
        o.addProperty("noReadNum", total);
        return o;
    }

    private JsonObject conversation(User me, Map<String, String> p) {
        User other = other(me, p, "userId");
        List<JsonObject> list = new ArrayList<>();
        int unread = 0;
        for (Msg m : messages) {
            if (!(m.from == me.id && m.to == other.id) && !(m.from == other.id && m.to == me.id)) continue;
            if (m.to == me.id && !m.read) {
                m.read = true;
                unread++;
            }
            list.add(msgJson(m, 0));
        }
        JsonObject o = page(list, p, true);
        o.addProperty("noReadNum", unread);
        return o;
    }

    // ---- endpoints ----

    private void routes() {
        routes.put("POST api/v2/checkEmail", (me, p, up) -> {
            checkFree(email(p, "email"), null);
            return null;
        });
        routes.put("POST api/v3/register", (me, p, up) -> {
            String mail = email(p, "email");
            checkFree(mail, null);
            User u = new User();
            u.mail = mail;
            u.password = text(p, "password");
            u.name = text(p, "name");
            u.birthday = date(p, "birthday");
            u.gender = num(p, "gender");
            u.ethnicity = num(p, "ethnicity");
            u.orientation = num(p, "orientation");
            u.declaration = p.getOrDefault("declaration", "");
            setLocation(u, p);
            defaultFilter(u);
            List<String> match = new ArrayList<>();
            for (int i = 0; i < ETHNICITIES.length; i++) {
                if (!ETHNICITIES[i].equals("capoid") && !ETHNICITIES[i].equals("australoid")) {
                    int on = num(p, ETHNICITIES[i]) == 1 ? 1 : 0;
                    u.filter.put(ETHNICITIES[i], on);
                    if (on == 1) match.add(String.valueOf(i + 1));
                }
            }
            u.ethnicityMatch = String.join(",", match);
            setPhotos(u, up, String.join(",", SLOTS), p.get("avatar"));
            u.id = nextUser++;
            users.put(u.id, u);
            return userJson(u, u, tokenFor(u));
        });
        routes.put("POST api/login", (me, p, up) -> {
            User u = byEmail(text(p, "email"));
            if (u == null || !u.password.equals(text(p, "password"))) throw new Fail(400, "Incorrect email or password");
            return userJson(u, u, tokenFor(u));
        });
        routes.put("GET api/getCountry", (me, p, up) -> placeList(countries, 0, 0, 1));
        routes.put("GET api/getState", (me, p, up) -> placeList(states, num(p, "country_id"), 0, 2));
        routes.put("GET api/getCity", (me, p, up) -> placeList(cities, num(p, "country_id"), num(p, "state_id"), 3));
        routes.put("POST api/v2/setFilters", (me, p, up) -> {
            Map<String, Integer> f = new LinkedHashMap<>(me.filter);
            for (String k : f.keySet()) {
                if (!k.equals("capoid") && !k.equals("australoid")) f.put(k, num(p, k.equals("locationId") ? "location" : k));
            }
            if (f.get("locationId") != 0 && chain(f.get("locationType"), f.get("locationId")) == null) throw new Fail(400, "Unknown location");
            if (f.get("maxAge") != 0 && f.get("minAge") > f.get("maxAge")) throw new Fail(400, "Invalid age range");
            me.filter = f;
            return null;
        });
        routes.put("GET api/deleteProfile", (me, p, up) -> {
            users.remove(me.id);
            tokens.values().removeIf(u -> u == me);
            return null;
        });
        routes.put("POST api/hideProfile", (me, p, up) -> {
            me.hidden = num(p, "hide") == 1;
            return null;
        });
        routes.put("GET api/list", (me, p, up) -> {
            List<JsonObject> list = new ArrayList<>();
            for (User u : users.values())
                if (u != me && !u.hidden && !blocked(me, u) && matches(me.filter, u)) list.add(userJson(u, me, null));
            return page(list, p, false);
        });
        routes.put("GET api/userInfo", (me, p, up) -> {
            User u = users.get(num(p, "userId"));
            if (u == null) throw new Fail(400, "User not found");
            return userJson(u, me, null);
        });
        routes.put("GET api/v2/selfInfo", (me, p, up) -> userJson(me, me, null));
        routes.put("GET api/v3/getMessageList", (me, p, up) -> conversations(me, p));
        routes.put("GET api/v3/getMessageDetail", (me, p, up) -> conversation(me, p));
        routes.put("GET api/v3/likeMeList", (me, p, up) -> likeList(me, p, false));
        routes.put("GET api/v3/meLikeList", (me, p, up) -> likeList(me, p, true));
        routes.put("POST api/sendMessage", (me, p, up) -> {
            User u = other(me, p, "toUserId");
            if (num(p, "type") != 3) throw new Fail(400, "Unknown type");
            if (!liked(me.id, u.id)) like(me, u);
            return null;
        });
        routes.put("POST api/v3/sendMessage", (me, p, up) -> {
            User u = other(me, p, "toUserId");
            int type = num(p, "type");
            if (type == 2) send(me, u, 2, store(up.get("content")));
            else if (type == 1) send(me, u, 1, text(p, "content"));
            else throw new Fail(400, "Unknown type");
            return null;
        });
        routes.put("POST api/black", (me, p, up) -> {
            me.blocks.add(other(me, p, "userId").id);
            return null;
        });
        routes.put("POST api/report", (me, p, up) -> {
            me.reports.add(other(me, p, "userId").id);
            return null;
        });
        routes.put("POST api/updateEthnicity", (me, p, up) -> {
            List<String> match = new ArrayList<>();
            for (String k : new String[]{"white", "black", "capoid", "asian", "australoid"})
                if (num(p, k) == 1) match.add(String.valueOf(Arrays.asList(ETHNICITIES).indexOf(k) + 1));
            if (match.isEmpty()) throw new Fail(400, "Choose at least one ethnicity");
            me.declaration = text(p, "declaration");
            me.ethnicityMatch = String.join(",", match);
            return null;
        });
        routes.put("POST api/setImages", (me, p, up) -> {
            setPhotos(me, up, p.getOrDefault("update_image", ""), p.get("avatar"));
            return null;
        });
        routes.put("POST api/improveInformation", (me, p, up) -> {
            setLocation(me, p);
            me.gender = num(p, "gender");
            me.ethnicity = num(p, "ethnicity");
            me.orientation = num(p, "orientation");
            me.birthday = date(p, "birthday");
            return null;
        });
        routes.put("POST api/resetPassword", (me, p, up) -> {
            if (!me.password.equals(text(p, "currentPassword"))) throw new Fail(400, "Current password is incorrect");
            me.password = text(p, "password");
            return null;
        });
        routes.put("POST api/resetEmail", (me, p, up) -> {
            String mail = email(p, "email");
            if (!me.password.equals(text(p, "password"))) throw new Fail(400, "Password is incorrect");
            checkFree(mail, me);
            me.mail = mail;
            return null;
        });
        routes.put("GET api/setting", (me, p, up) -> {
            JsonObject o = new JsonObject();
            o.addProperty("push", me.push);
            o.addProperty("email", me.emailNotify);
            return o;
        });
        routes.put("POST api/setting", (me, p, up) -> {
            me.push = num(p, "push");
            me.emailNotify = num(p, "email");
            return null;
        });
        routes.put("POST api/applyCertification", (me, p, up) -> {
            me.certificationImage = store(up.get("certificationImage"));
            me.verify = 1;
            return null;
        });
        routes.put("GET api/getVerifyPhoto", (me, p, up) -> {
            JsonObject o = new JsonObject();
            o.addProperty("verify", me.verify);
            o.addProperty("certificationImage", me.certificationImage);
            return o;
        });
        routes.put("GET api/getGoogleProductId", (me, p, up) -> PRODUCT_IDS);
        routes.put("POST api/googleCreateOrder", (me, p, up) -> {
            String product = text(p, "productId");
            if (!Arrays.asList(PRODUCT_IDS).contains(product)) throw new Fail(400, "Unknown product");
            String id = "GPA." + (orders.size() + 1);
            orders.put(id, new String[]{String.valueOf(me.id), product, "pending"});
            JsonObject o = new JsonObject();
            o.addProperty("orderId", id);
            return o;
        });
        routes.put("POST api/googleOrder", (me, p, up) -> {
            text(p, "productId");
            text(p, "purchaseToken");
            throw new Fail(400, "The purchase could not be verified with the store");
        });
        routes.put("GET api/getLastUserOrder", (me, p, up) -> {
            if (!me.vip()) return null;
            JsonObject o = new JsonObject();
            o.addProperty("productId", me.vipProduct);
            o.addProperty("date", TIME.format(me.vipUntil));
            return o;
        });
    }

    // ---- seed data ----

    private static void defaultFilter(User u) {
        for (String k : GENDERS) u.filter.put(k, 0);
        for (String k : ORIENTATIONS) u.filter.put(k, 0);
        for (String k : ETHNICITIES) u.filter.put(k, 0);
        u.filter.put("locationId", 0);
        u.filter.put("locationType", 0);
        u.filter.put("minAge", 18);
        u.filter.put("maxAge", 99);
    }

    private User seedUser(String name, String mail, int gender, int orientation, int ethnicity, String birthday,
                          int locationType, String place, String message, int... colours) {
        User u = new User();
        u.id = nextUser++;
        u.name = name;
        u.mail = mail;
        u.password = SEED_PASSWORD;
        u.gender = gender;
        u.orientation = orientation;
        u.ethnicity = ethnicity;
        u.birthday = birthday;
        u.locationType = locationType;
        for (Place pl : locationType == 1 ? countries : locationType == 2 ? states : cities)
            if (pl.name.equals(place)) u.locationId = pl.id;
        u.message = message;
        u.declaration = "Hi, I am " + name + ". Happy to meet people of every background.";
        u.ethnicityMatch = "1,2,4";
        defaultFilter(u);
        for (int c : colours) {
            String path = "uploads/" + (nextFile++) + ".png";
            files.put(path, png(c));
            u.images.add(path);
        }
        u.avatar = u.images.get(0);
        users.put(u.id, u);
        return u;
    }

    private void seed() {
        User alex = seedUser("Alex", SEED_EMAIL, 1, 1, 1, "1990-05-12", 3, "Los Angeles", "Coffee, hiking and jazz.", 0x3366cc, 0x223388);
        User bella = seedUser("Bella", SEED_VIP_EMAIL, 2, 1, 2, "1994-02-20", 3, "New York City", "Let's grab dinner.", 0xcc3366, 0xaa2255, 0xff88aa);
        User chloe = seedUser("Chloe", "chloe@example.com", 2, 4, 4, "1988-11-03", 3, "London", "Bookworm and runner.", 0x33aa66, 0x118844);
        User diego = seedUser("Diego", "diego@example.com", 1, 2, 7, "1992-07-15", 3, "Toronto", "Salsa every Friday.", 0xdd8833);
        seedUser("Emma & Noah", "emma.noah@example.com", 3, 1, 11, "1985-01-30", 3, "Vienna", null, 0x8844cc);
        seedUser("Fatima", "fatima@example.com", 2, 3, 6, "1996-09-09", 3, "Berlin", "Art and long walks.", 0xcccc33, 0x999922);
        User grace = seedUser("Grace", "grace@example.com", 2, 1, 8, "1979-04-22", 3, "Houston", null, 0x44cccc);
        seedUser("Hana", "hana@example.com", 2, 1, 9, "1999-12-01", 2, "California", "Surf and sun.", 0x33cc99);
        seedUser("Ivy", "ivy@example.com", 2, 1, 10, "1991-06-18", 1, "Canada", null, 0xcc6633);
        tokens.put(SEED_TOKEN, alex);
        alex.filter.put("female", 1);
        makeVip(bella.mail, PRODUCT_IDS[1]);
        makeVip(diego.mail, PRODUCT_IDS[0]);
        bella.verify = 2;
        bella.certificationImage = bella.images.get(0);
        chloe.verify = 1;
        chloe.certificationImage = chloe.images.get(0);
        // Oldest first, as they would have been sent.
        LocalDateTime now = LocalDateTime.now().withNano(0);
        seedMsg(like(bella, alex), now.minusDays(3), true);
        seedMsg(like(grace, alex), now.minusDays(2).minusHours(1), false);
        seedMsg(send(bella, alex, 1, "Hi Alex! Loved your photos."), now.minusDays(2), true);
        seedMsg(send(alex, bella, 1, "Thanks Bella, yours too!"), now.minusDays(2).plusMinutes(5), true);
        seedMsg(send(diego, alex, 1, "Hey, welcome aboard!"), now.minusDays(1), true);
        seedMsg(send(chloe, bella, 1, "Hello Bella!"), now.minusHours(3), false);
        seedMsg(like(alex, chloe), now.minusHours(2), false);
        seedMsg(send(bella, alex, 1, "Are you free this weekend?"), now.minusMinutes(10), false);
        seedMsg(send(bella, alex, 1, "Let me know :)"), now.minusMinutes(5), false);
    }

    private static void seedMsg(Msg m, LocalDateTime at, boolean read) {
        m.at = at;
        m.read = read;
    }

    /** A valid 8x8 PNG of one RGB colour. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            for (int i = 0; i < 8 * 25; i++) raw.write(i % 25 == 0 ? 0 : rgb >> (16 - 8 * ((i % 25 - 1) % 3)));
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
