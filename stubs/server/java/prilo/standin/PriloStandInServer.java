/*
 * A STAND-IN for the Prilo app's server (and, through Places, for the Places look-up the app
 * calls). It is NOT the real server: a small in-memory imitation, seeded from seed.json and
 * places.json, written from the app's own callers for local runs and tests.
 */
package prilo.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST {base}/{module}/{service} (JSON body, or the multipart profile form), GET
 * {base}/images/{name}, and the Places look-up under {base}/place/nearbysearch/json and
 * {base}/place/details/json. Answers carry "status" ("200" on success) and "message"; a refusal
 * answers HTTP 200 with another status, except on the services whose app-side success handler
 * ignores the body (see HTTP_REFUSALS), where the HTTP code is that status too.
 * System properties: prilo.stub.dir (folder of seed.json / places.json, default stubs/server,
 * else the classpath root) and prilo.stub.host (address to bind, default loopback).
 */
public class PriloStandInServer {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DDMM = DateTimeFormatter.ofPattern("ddMM");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Set<String> HTTP_REFUSALS = Set.of("offers/favorite", "offers/unfavorite", "user/resend_otp", "redeem/remove");

    private final int requestedPort;
    private HttpServer http;
    private final Seed data;
    private final Places places;
    private final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> lastOtps = new ConcurrentHashMap<>();

    public PriloStandInServer(int port) {
        requestedPort = port;
        String dir = System.getProperty("prilo.stub.dir", "stubs/server");
        data = GSON.fromJson(read(dir, "seed.json"), Seed.class);
        places = new Places(read(dir, "places.json"));
        routes.put("user/login", this::login);
        routes.put("user/logout", this::logout);
        routes.put("user/change_pin", this::changePin);
        routes.put("user/generate_otp", this::generateOtp);
        routes.put("user/verify_otp", this::verifyOtp);
        routes.put("user/resend_otp", this::resendOtp);
        routes.put("consumer/register", this::register);
        routes.put("consumer/otp_verification", this::otpVerification);
        routes.put("consumer/details", r -> ok("", userJson(userById(r.s("user_id")), r.base)));
        routes.put("consumer/update_profile", this::updateProfile);
        routes.put("consumer/notification", this::notification);
        routes.put("business/explore", this::explore);
        routes.put("business/locations", this::locations);
        routes.put("business/activity_history", this::activityHistory);
        routes.put("myplace/list", this::myPlaces);
        routes.put("myplace/create", this::addPlace);
        routes.put("myplace/delete", this::removePlace);
        routes.put("offers/list", r -> offers(r, false));
        routes.put("offers/featured", r -> offers(r, true));
        routes.put("offers/favorite", r -> favorite(r, true));
        routes.put("offers/unfavorite", r -> favorite(r, false));
        routes.put("offers/redeem", this::redeem);
        routes.put("offers/reserved", this::reserved);
        routes.put("redeem/remove", this::removeRedeem);
        routes.put("qrcode/scan", this::scan);
    }

    public synchronized PriloStandInServer start() throws IOException {
        String host = System.getProperty("prilo.stub.host");
        InetAddress bind = host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(bind, requestedPort), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    /** Starts a server on the port (0 = any free port); getPort() tells which. */
    public static PriloStandInServer start(int port) throws IOException {
        return new PriloStandInServer(port).start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The OTP last "sent by SMS" to this mobile number, or null. */
    public String lastOtp(String mobile) {
        return lastOtps.get(mobile);
    }

    /** The push device id last sent at login by this mobile number's user ("" after logout), or null. */
    public String deviceId(String mobile) {
        User u = userByMobile(mobile);
        return u == null ? null : u.device_id;
    }

    public static void main(String[] args) throws IOException {
        PriloStandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Prilo stand-in server (not the real one) on port " + s.getPort());
    }

    // ---- HTTP plumbing

    interface Route { Map<String, Object> handle(Req r) throws IOException; }

    static class Req {
        JsonObject j = new JsonObject();
        Map<String, byte[]> files = new HashMap<>();
        String base;

        String s(String key) {
            JsonElement e = j.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }
    }

    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                byte[] b;
                synchronized (this) { b = images.get(path.substring(8)); }
                if (b == null) send(ex, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, String.valueOf(URLConnection.guessContentTypeFromName(path)), b);
                return;
            }
            if (path.endsWith("/place/nearbysearch/json") || path.endsWith("/place/details/json")) {
                // No key parameter is read here, whereas the Places web service answers
                // REQUEST_DENIED to a request that has none.
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                sendJson(ex, 200, path.contains("nearby") ? places.nearby(q.get("location"), q.get("radius")) : places.details(q.get("placeid")));
                return;
            }
            String key = path.replaceAll("^/+|/+$", "");
            Route route = routes.get(key);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 404, reply("404", "No such service: " + ex.getRequestMethod() + " " + path));
                return;
            }
            Map<String, Object> out;
            int code = 200;
            try {
                Req r = parse(ex);
                synchronized (this) { out = route.handle(r); }
            } catch (Refusal f) {
                out = reply(f.status, f.getMessage());
                if (HTTP_REFUSALS.contains(key)) code = Integer.parseInt(f.status);
            }
            System.out.println("POST " + path + " -> " + out.get("status") + " " + out.get("message"));
            sendJson(ex, code, out);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, reply("500", "Stand-in server error: " + e));
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.j = e.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new Refusal("400", "The request body is not JSON.");
            }
        }
        return r;
    }

    /** Text parts become JSON strings; file parts go to r.files and their name to "<part>_filename". */
    static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep), value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                r.files.put(name.group(1), bytes);
                r.j.addProperty(name.group(1) + "_filename", file.group(1));
            } else {
                r.j.addProperty(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static String read(String dir, String name) {
        try {
            Path p = Paths.get(dir, name);
            if (Files.exists(p)) return Files.readString(p);
            try (InputStream in = PriloStandInServer.class.getResourceAsStream("/" + name)) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException(name + " is neither in " + Paths.get(dir).toAbsolutePath() + " (set -Dprilo.stub.dir) nor on the classpath");
    }

    /** Key/value pairs in order; a null value goes out as "". */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static Map<String, Object> reply(String status, String message) {
        return map("status", status, "message", message);
    }

    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> m = reply("200", message);
        if (data != null) m.put("data", data);
        return m;
    }

    static Refusal refuse(String status, String message) {
        return new Refusal(status, message);
    }

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    // ---- data, as in seed.json

    static class Seed {
        List<City> cities = new ArrayList<>();
        List<Business> businesses = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<Bill> bills = new ArrayList<>();
        List<User> users = new ArrayList<>();
    }

    static class City { String name = "", state_id = "", state_name = "", state_code = "", country_code = ""; }

    static class Location {
        String location_id = "", address1 = "", locality = "", city = "", pincode = "", phone = "", code = "", latitude = "", longitude = "";
    }

    static class Business {
        String business_id, business_code = "", name = "", category_id = "", category_name = "", type_code = "", image = "", logo = "", image_url = "", created_at = "";
        List<Location> locations = new ArrayList<>();
    }

    /** type_code: "regular", "birth_date" or "anniversary"; location_ids set = valid only at those locations. */
    static class Offer {
        String offer_id, business_id, name = "", description = "", terms = "", image = "", type_code = "regular", type_name = "Regular",
                publish_date = "", start_date = "", end_date = "", notification_day = "", created_at = "";
        boolean featured;
        long points;
        List<String> location_ids = new ArrayList<>();
        List<String> member_types = new ArrayList<>();
    }

    static class Bill {
        String code, business_id, location_id = "", bill_number = "", bill_date = "", amount = "0";
        long points, prilo_points;
        boolean used;
    }

    static class Activity { String business_id = "", type = "", point = "", date = "", offer_id = "", offer_name = "", locality = "", city = ""; }

    /** birthdate / anniversary are "ddMM", as the app sends and compares them. */
    static class User {
        String user_id, mobile, pin, first_name = "", last_name = "", email = "", title = "", organization_name = "", organization_id = "",
                location_id = "", city = "", state = "", birthdate = "", anniversary = "", image = "", notify_flag = "1", device_id = "", otp = "";
        boolean active;
        long zoop_points;
        Map<String, Long> business_points = new HashMap<>();
        Map<String, String> last_earned = new HashMap<>();
        Set<String> places = new LinkedHashSet<>();
        Set<String> favorites = new LinkedHashSet<>();
        Map<String, long[]> reserved = new LinkedHashMap<>(); // offer id -> {business points taken, zoop points taken}
        List<Activity> history = new ArrayList<>();
    }

    User auth(Req r) {
        User u = tokens.get(r.s("token"));
        if (u == null) throw refuse("401", "Your session has expired. Please log in again.");
        return u;
    }

    User userById(String id) {
        for (User u : data.users) if (u.user_id.equals(id)) return u;
        throw refuse("404", "No such user.");
    }

    User userByMobile(String mobile) {
        for (User u : data.users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    Business business(String id) {
        for (Business b : data.businesses) if (b.business_id.equals(id)) return b;
        throw refuse("404", "No such business.");
    }

    Offer offer(String id) {
        for (Offer o : data.offers) if (o.offer_id.equals(id)) return o;
        throw refuse("404", "No such offer.");
    }

    City city(String name) {
        for (City c : data.cities) if (c.name.equalsIgnoreCase(name)) return c;
        return new City();
    }

    static boolean current(Offer o) {
        return o.end_date.isEmpty() || LocalDateTime.parse(o.end_date, TS).isAfter(LocalDateTime.now());
    }

    List<Location> offerLocations(Offer o, Business b) {
        if (o.location_ids.isEmpty()) return b.locations;
        List<Location> ls = new ArrayList<>();
        for (Location l : b.locations) if (o.location_ids.contains(l.location_id)) ls.add(l);
        return ls;
    }

    static long points(User u, String businessId) {
        return u.business_points.getOrDefault(businessId, 0L);
    }

    // ---- JSON shapes the app's models read

    Map<String, Object> locationJson(Business b, Location l) {
        City c = city(l.city);
        return map("location_id", l.location_id, "business_id", b.business_id, "location_address1", l.address1, "location_address2", l.locality,
                "location_city", l.city, "state_name", c.state_name, "location_pincode", l.pincode, "location_phone", l.phone,
                "location_state_id", c.state_id, "location_code", l.code, "location_longitude", l.longitude, "location_latitude", l.latitude,
                "status", "1", "soft_delete", "0", "created_at", b.created_at, "updated_at", b.created_at, "state_code", c.state_code,
                "country_code", c.country_code);
    }

    List<Object> locationsJson(Business b, List<Location> ls) {
        List<Object> out = new ArrayList<>();
        for (Location l : ls) out.add(locationJson(b, l));
        return out;
    }

    Map<String, Object> businessJson(Business b, User u) {
        Location first = b.locations.isEmpty() ? new Location() : b.locations.get(0);
        City c = city(first.city);
        long offers = data.offers.stream().filter(o -> o.business_id.equals(b.business_id) && current(o)).count();
        return map("device_id", "", "user_id", u.user_id, "business_id", b.business_id, "location_id", first.location_id,
                "created_at", b.created_at, "updated_at", b.created_at, "status", "1", "soft_delete", "0", "business_code", b.business_code,
                "business_name", b.name, "business_image", b.image, "category_id", b.category_id, "category_name", b.category_name,
                "state_id", c.state_id, "state_code", c.state_code, "state_name", c.state_name, "country_code", c.country_code,
                "image_url", b.image_url, "total_offer", offers, "business_point", String.valueOf(points(u, b.business_id)),
                "user_flag", u.places.contains(b.business_id), "type_code", b.type_code,
                "last_earned_date", u.last_earned.getOrDefault(b.business_id, ""), "business_logo", b.logo,
                "location_data", locationsJson(b, b.locations), "location_count", (long) b.locations.size());
    }

    Map<String, Object> offerJson(Offer o, User u) {
        Business b = business(o.business_id);
        List<Location> ls = offerLocations(o, b);
        Location f = ls.isEmpty() ? new Location() : ls.get(0);
        City c = city(f.city);
        return map("offer_id", o.offer_id, "offer_name", o.name, "offer_image", o.image, "offer_description", o.description,
                "offer_terms", o.terms, "offer_publish_date", o.publish_date, "offer_start_date", o.start_date, "offer_end_date", o.end_date,
                "business_id", b.business_id, "offer_featured", o.featured ? "1" : "0", "offer_point", String.valueOf(o.points),
                "status", "1", "notification_day", o.notification_day, "created_at", o.created_at, "updated_at", o.created_at, "soft_delete", "0",
                "location_id", f.location_id, "location_address1", f.address1, "location_address2", f.locality, "location_city", f.city,
                "location_state_id", c.state_id, "location_pincode", f.pincode, "location_phone", f.phone, "location_code", f.code,
                "location_longitude", f.longitude, "location_latitude", f.latitude, "business_name", b.name, "business_image", b.image,
                "business_logo", b.logo, "state_id", c.state_id, "state_code", c.state_code, "state_name", c.state_name,
                "country_code", c.country_code, "business_points", points(u, b.business_id), "user_flag", u.reserved.containsKey(o.offer_id),
                "favorite_flag", u.favorites.contains(o.offer_id), "myplace_flag", u.places.contains(b.business_id),
                "multi_location", !o.location_ids.isEmpty(), "offer_type_name", o.type_name, "offer_type_code", o.type_code,
                "category_id", b.category_id, "category_name", b.category_name, "location_data", locationsJson(b, ls),
                "location_count", (long) ls.size(), "offer_member_type", o.member_types);
    }

    Map<String, Object> userJson(User u, String base) {
        return map("user_id", u.user_id, "consumer_id", u.user_id, "consumer_firstname", u.first_name, "consumer_lastname", u.last_name,
                "organization_name", u.organization_name, "organization_id", u.organization_id, "user_email", u.email, "user_mobile", u.mobile,
                "consumer_title", u.title, "location_city", u.city, "location_state", u.state, "location_id", u.location_id,
                "consumer_image", u.image.isEmpty() ? "" : base + "/images/" + u.image, "consumer_birthdate", u.birthdate,
                "consumer_anniversary", u.anniversary, "zoop_points", u.zoop_points, "total_offers", String.valueOf(u.reserved.size()),
                "notify_flag", u.notify_flag);
    }

    /** Keeps the items whose key equals the value of a "key=value" filter (e.g. business_id=2, offer_id=5). */
    static List<Object> filter(List<Map<String, Object>> items, String filter) {
        if (!filter.isEmpty()) {
            int eq = filter.indexOf('=');
            if (eq < 1) throw refuse("400", "Unsupported filter: " + filter);
            String key = filter.substring(0, eq).trim(), value = filter.substring(eq + 1).trim().replaceAll("^['\"]|['\"]$", "");
            items.removeIf(m -> !value.equalsIgnoreCase(String.valueOf(m.get(key))));
        }
        return new ArrayList<>(items);
    }

    // ---- user / consumer services

    void sendOtp(User u) {
        u.otp = String.format("%04d", random.nextInt(10000));
        lastOtps.put(u.mobile, u.otp);
        System.out.println("SMS to " + u.mobile + ": your OTP is " + u.otp);
    }

    static void checkOtp(User u, String otp) {
        if (u.otp.isEmpty() || !u.otp.equals(otp)) throw refuse("400", "The OTP is not correct.");
        u.otp = "";
        u.active = true;
    }

    static String newPin(Req r) {
        String pin = r.s("new_pin");
        if (!pin.matches("\\d{4}")) throw refuse("400", "The new PIN must be 4 digits.");
        if (!pin.equals(r.s("confirm_new_pin"))) throw refuse("400", "The new PIN and its confirmation do not match.");
        return pin;
    }

    Map<String, Object> login(Req r) {
        User u = userByMobile(r.s("user_mobile"));
        if (u == null || !u.pin.equals(r.s("user_pin"))) throw refuse("401", "The mobile number or PIN is not correct.");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        u.device_id = r.s("device_id");
        if (!u.active) sendOtp(u);
        System.out.println("Push device id of " + u.mobile + " at login: '" + u.device_id + "'");
        Map<String, Object> m = reply("200", u.active ? "Logged in." : "Please confirm your mobile number with the OTP sent to it.");
        m.put("token", token);
        m.put("user_id", u.user_id);
        m.put("activate_flag", u.active ? "1" : "");
        return m;
    }

    Map<String, Object> logout(Req r) {
        User u = auth(r);
        tokens.remove(r.s("token"));
        System.out.println("Push device id of " + u.mobile + " at logout: '" + r.s("device_id") + "'");
        u.device_id = "";
        return ok("You have been logged out.", null);
    }

    Map<String, Object> changePin(Req r) {
        User u = auth(r);
        if (!u.pin.equals(r.s("old_pin"))) throw refuse("400", "The old PIN is not correct.");
        u.pin = newPin(r);
        return ok("Your PIN has been changed.", null);
    }

    Map<String, Object> generateOtp(Req r) {
        User u = userByMobile(r.s("user_mobile"));
        if (u == null) throw refuse("404", "This mobile number is not registered.");
        sendOtp(u);
        Map<String, Object> m = reply("200", "An OTP has been sent to your registered mobile number.");
        m.put("user_id", u.user_id);
        return m;
    }

    Map<String, Object> verifyOtp(Req r) {
        User u = userById(r.s("user_id"));
        String pin = newPin(r);
        checkOtp(u, r.s("otp"));
        u.pin = pin;
        return ok("Your PIN has been reset. Please log in with the new PIN.", null);
    }

    Map<String, Object> resendOtp(Req r) {
        sendOtp(userById(r.s("user_id")));
        return ok("A new OTP has been sent to your mobile number.", null);
    }

    Map<String, Object> register(Req r) {
        String mobile = r.s("user_mobile"), pin = r.s("user_pin");
        if (!mobile.matches("\\+?\\d{10,15}")) throw refuse("400", "Please enter a valid mobile number.");
        if (!pin.matches("\\d{4}")) throw refuse("400", "The PIN must be 4 digits.");
        if (userByMobile(mobile) != null) throw refuse("409", "This mobile number is already registered.");
        User u = new User();
        long id = 0;
        for (User o : data.users) id = Math.max(id, Long.parseLong(o.user_id));
        u.user_id = String.valueOf(id + 1);
        u.mobile = mobile;
        u.pin = pin;
        updateFields(u, r);
        data.users.add(u);
        sendOtp(u);
        return ok("An OTP has been sent to your mobile number.", map("user_id", u.user_id));
    }

    Map<String, Object> otpVerification(Req r) {
        checkOtp(userById(r.s("user_id")), r.s("otp"));
        return ok("Your mobile number has been confirmed.", null);
    }

    /** Sets each profile field that the request carries with a non-empty value. */
    static void updateFields(User u, Req r) {
        String[] keys = {"consumer_firstname", "consumer_lastname", "user_email", "consumer_title", "organization_name",
                "consumer_birthdate", "consumer_anniversary", "city", "state", "location_id", "organization_id"};
        for (String k : keys) {
            String v = r.s(k);
            if (v.isEmpty()) continue;
            switch (k) {
                case "consumer_firstname": u.first_name = v; break;
                case "consumer_lastname": u.last_name = v; break;
                case "user_email": u.email = v; break;
                case "consumer_title": u.title = v; break;
                case "organization_name": u.organization_name = v; break;
                case "consumer_birthdate": u.birthdate = v; break;
                case "consumer_anniversary": u.anniversary = v; break;
                case "city": u.city = v; break;
                case "state": u.state = v; break;
                case "location_id": u.location_id = v; break;
                default: u.organization_id = v;
            }
        }
    }

    Map<String, Object> updateProfile(Req r) {
        User u = userById(r.s("user_id"));
        String mobile = r.s("user_mobile");
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
            if (userByMobile(mobile) != null) throw refuse("409", "This mobile number is already registered.");
            u.mobile = mobile;
        }
        updateFields(u, r);
        byte[] image = r.files.get("consumer_image");
        if (image != null && image.length > 0) {
            String file = r.s("consumer_image_filename"), ext = file.contains(".") ? file.substring(file.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
            u.image = "consumer_" + u.user_id + "_" + (images.size() + 1) + ext;
            images.put(u.image, image);
        }
        return ok("Your profile has been updated.", userJson(u, r.base));
    }

    Map<String, Object> notification(Req r) {
        User u = auth(r);
        String flag = r.s("status");
        if (!flag.equals("1") && !flag.equals("0")) throw refuse("400", "status must be 1 or 0.");
        u.notify_flag = flag;
        return ok(flag.equals("1") ? "Notifications are on." : "Notifications are off.", map("notify_flag", flag));
    }

    // ---- businesses, places, offers

    Map<String, Object> explore(Req r) {
        User u = auth(r);
        boolean mine = !r.s("myplace_filter").isEmpty();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Business b : data.businesses) if (!mine || u.places.contains(b.business_id)) list.add(businessJson(b, u));
        return ok("", filter(list, r.s("filter")));
    }

    Map<String, Object> locations(Req r) {
        auth(r);
        if (!r.s("offer_id").isEmpty()) {
            Offer o = offer(r.s("offer_id"));
            Business b = business(o.business_id);
            return ok("", locationsJson(b, offerLocations(o, b)));
        }
        Business b = business(r.s("business_id"));
        return ok("", locationsJson(b, b.locations));
    }

    Map<String, Object> myPlaces(Req r) {
        User u = auth(r);
        List<Object> list = new ArrayList<>();
        for (String id : u.places) list.add(businessJson(business(id), u));
        return ok("", list);
    }

    Map<String, Object> addPlace(Req r) {
        User u = auth(r);
        Business b = business(r.s("business_id"));
        if (!u.places.add(b.business_id)) throw refuse("409", b.name + " is already in your places.");
        return ok(b.name + " has been added to your places.", null);
    }

    Map<String, Object> removePlace(Req r) {
        User u = auth(r);
        if (!r.s("user_id").isEmpty() && !r.s("user_id").equals(u.user_id)) throw refuse("403", "That user is not logged in here.");
        Business b = business(r.s("business_id"));
        if (!u.places.remove(b.business_id)) throw refuse("404", b.name + " is not in your places.");
        return ok(b.name + " has been removed from your places.", null);
    }

    Map<String, Object> offers(Req r, boolean featuredOnly) {
        User u = auth(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Offer o : data.offers) if (current(o) && (!featuredOnly || o.featured)) list.add(offerJson(o, u));
        return ok("", filter(list, r.s("filter")));
    }

    Map<String, Object> favorite(Req r, boolean add) {
        User u = auth(r);
        Offer o = offer(r.s("offer_id"));
        if (add && !u.favorites.add(o.offer_id)) throw refuse("409", "This offer is already in your favourites.");
        if (!add && !u.favorites.remove(o.offer_id)) throw refuse("404", "This offer is not in your favourites.");
        return ok(add ? "Added to your favourites." : "Removed from your favourites.", null);
    }

    Map<String, Object> reserved(Req r) {
        User u = auth(r);
        List<Object> list = new ArrayList<>();
        for (String id : u.reserved.keySet()) list.add(offerJson(offer(id), u));
        return ok("", list);
    }

    Map<String, Object> pointsData(User u, String businessId) {
        return map("business_points", String.valueOf(points(u, businessId)), "Zoop_points", String.valueOf(u.zoop_points));
    }

    Map<String, Object> redeem(Req r) {
        User u = auth(r);
        Offer o = offer(r.s("offer_id"));
        if (u.reserved.containsKey(o.offer_id)) throw refuse("409", "You have already reserved this offer.");
        if (!current(o)) throw refuse("400", "This offer has expired.");
        if (o.type_code.equals("birth_date") || o.type_code.equals("anniversary")) {
            boolean birthday = o.type_code.equals("birth_date");
            String day = birthday ? u.birthdate : u.anniversary;
            LocalDate today = LocalDate.now();
            if (!day.equals(today.format(DDMM)) && !day.equals(today.plusDays(1).format(DDMM)))
                throw refuse("400", "This offer can be redeemed only on your " + (birthday ? "birthday" : "anniversary") + " or the day before.");
        }
        long have = points(u, o.business_id);
        if (have + u.zoop_points < o.points) throw refuse("400", "You do not have enough points for this offer.");
        long fromBusiness = Math.min(have, o.points), fromZoop = o.points - fromBusiness;
        u.business_points.put(o.business_id, have - fromBusiness);
        u.zoop_points -= fromZoop;
        u.reserved.put(o.offer_id, new long[]{fromBusiness, fromZoop});
        Business b = business(o.business_id);
        List<Location> ls = offerLocations(o, b);
        Activity a = new Activity();
        a.business_id = o.business_id;
        a.type = "redeem";
        a.point = String.valueOf(o.points);
        a.date = now();
        a.offer_id = o.offer_id;
        a.offer_name = o.name;
        if (!ls.isEmpty()) { a.locality = ls.get(0).locality; a.city = ls.get(0).city; }
        u.history.add(a);
        return ok("The offer has been reserved for you.", pointsData(u, o.business_id));
    }

    Map<String, Object> removeRedeem(Req r) {
        User u = auth(r);
        Offer o = offer(r.s("offer_id"));
        long[] taken = u.reserved.remove(o.offer_id);
        if (taken == null) throw refuse("404", "You have not reserved this offer.");
        u.business_points.merge(o.business_id, taken[0], Long::sum);
        u.zoop_points += taken[1];
        u.history.removeIf(a -> a.type.equals("redeem") && a.offer_id.equals(o.offer_id));
        return ok("Your reservation has been removed and the points given back.", pointsData(u, o.business_id));
    }

    Map<String, Object> activityHistory(Req r) {
        User u = auth(r);
        String businessId = r.s("business_id");
        List<Object> list = new ArrayList<>();
        for (Activity a : u.history) {
            if (businessId.isEmpty() || a.business_id.equals(businessId))
                list.add(map("location_address2", a.locality, "location_city", a.city, "transaction_type", a.type, "point", a.point,
                        "transactions_created_date", a.date, "offer_name", a.offer_name));
        }
        return ok("", list);
    }

    /** A bill's one-time QR code credits its business points and prilo (zoop) points to the caller. */
    Map<String, Object> scan(Req r) {
        User u = auth(r);
        Bill bill = null;
        for (Bill x : data.bills) if (x.code.equalsIgnoreCase(r.s("qr_code"))) bill = x;
        if (bill == null) throw refuse("404", "This QR code is not a Prilo bill.");
        if (bill.used) throw refuse("409", "This bill has already been scanned.");
        bill.used = true;
        Business b = business(bill.business_id);
        Location l = new Location();
        for (Location x : b.locations) if (x.location_id.equals(bill.location_id)) l = x;
        u.business_points.merge(b.business_id, bill.points, Long::sum);
        u.zoop_points += bill.prilo_points;
        u.last_earned.put(b.business_id, now());
        u.places.add(b.business_id);
        Activity a = new Activity();
        a.business_id = b.business_id;
        a.type = "earn";
        a.point = String.valueOf(bill.points);
        a.date = now();
        a.locality = l.locality;
        a.city = l.city;
        u.history.add(a);
        return ok("You have earned " + bill.points + " points at " + b.name + ".", List.of(map("business_name", b.name,
                "business_id", b.business_id, "business_image", b.image, "location_city", l.city, "state_name", city(l.city).state_name,
                "bill_date", bill.bill_date, "bill_number", bill.bill_number, "amount", bill.amount,
                "earned_business_points", String.valueOf(bill.points), "earned_prilo_points", String.valueOf(bill.prilo_points),
                "total_business_points", String.valueOf(points(u, b.business_id)), "total_prilo_points", String.valueOf(u.zoop_points),
                "location_address2", l.locality, "location_address1", l.address1)));
    }
}
