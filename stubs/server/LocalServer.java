/*
 * LocalServer: the local replacement for the app's own servers, which can't be had here (the hospital
 * content API, the user API, the image service, the e-mail sign-in service, the health library, the legacy
 * XML sync endpoint) and for the Fitbit OAuth 1.0a API. It listens on 127.0.0.1:8089 and every URL string in
 * res/values/strings_server.xml points at it. Hospital content is read from the data files under
 * stubs/server/data/ (relative to the working directory, the project folder); "{base}" in them stands for
 * http://127.0.0.1:8089. What users send is kept in memory while it runs. E-mail is not sent: the sign-in code
 * is printed and kept in an outbox (GET /mail). start() is idempotent; main() starts it and keeps running.
 *
 * Endpoints (B = bundle, e.g. the bundle_id string; JSON keys are the field names of the app's Gson models):
 *  hospital_uri_format = /api/%1$s/%2$s
 *   GET  /api/B/physicians            [PhysicianSummary] of the physicians not marked "internal": id, name,
 *                                     first_name, last_name, degree, specialties ("; "-separated), membership
 *                                     (absent for non-members), email, phone, phone_ext, fax, url, image_url,
 *                                     practices (HTML string of practice names), physician_practices [practice]
 *   GET  /api/B/internal_physicians   the same for the physicians marked "internal"
 *   GET  /api/physicians/ID           Physician: the summary fields, practices = [practice]; unknown id: 404
 *                                     practice = {id, name, specialties, schedule, url, street_address_1,
 *                                     street_address_2 (absent if none), city, state, postal_code, phone, fax}
 *   GET  /api/B/employees?offset=N&search=TEXT   {count: matches in all, employees: [Employee] (10 a page,
 *                                     from offset, by last name)}; search matches name, title, department, e-mail
 *   GET  /api/employees/ID            Employee {id, first_name, last_name, title, department, email, address,
 *                                     phone}; unknown id: 404
 *   GET  /api/B/locations             [{name, specialty (comma list), phone, website, address, city, state,
 *                                     postal_code, latitude, longitude}]
 *   GET  /api/B/config                {description (HTML), feedback_email}
 *   GET  /api/B/contact               [{name, address, city, state, postal_code, phone}]
 *   GET  /api/B/directory             [{service, phone}] of that bundle (B or ah-employee, ah-overlook,
 *                                     ah-newton, ah-morristown, ah-goryeb, ah-chilton), sorted by service
 *                                     ignoring case; unknown bundle: 404
 *   GET  /api/B/practices             [Practice] = practice fields + physicians: [PhysicianSummary], by name
 *   POST /api/B/appointments          form: service (patient name), address, phone, email, hospital,
 *                                     physician, specialty, preferred_date, preferred_time. 201 {id, status};
 *                                     service, address, phone, email, preferred_date or preferred_time
 *                                     blank: 400 (reason "Bad Request")
 *   GET  /api/B/news/feeds            [{name, url}], url = /rss/FEED (RSS 2.0: item title, link (an HTML
 *                                     page here), description (HTML), pubDate (RFC 822))
 *   GET  /api/B/news?user_token=UID   [NewsArticle {headline, subhead, body (HTML), byline, channel, image,
 *                                     logo, url}]; a user with interests gets the articles whose channel is one
 *                                     of them, and the "General" ones
 *   GET  /api/interests/TYPE          [{id, name, type, sequence}] for TYPE condition or goal; else 404
 *  user_uri_format = /users/%1$s/%2$s (unknown user: 404 with body null)
 *   GET  /users/UID/profile           {first_name, last_name, dob: "d-MMM-yyyy", gender, image_url, email}
 *   PUT  /users/UID/profile           JSON with any of first_name, last_name, dob ("yyyy-MM-dd"), gender,
 *                                     image_url: merged; answers the profile as GET does; bad dob: 400
 *   GET  /users/UID/interests/TYPE    [{name, type}]
 *   PUT  /users/UID/interests/TYPE    [{name}] replaces the set; answers the new set
 *  service_uri_format = /services/%1$s
 *   POST /services/image              multipart, part "file": stored; {image_url} (served at /uploads/N.jpg)
 *  web_uri_format = /web/%1$s (e-mail sign-in; errors are 400/401 with a plain-text body, not JSON)
 *   POST /web/auth_code               JSON {email, app_hash, app_id, first_name?, last_name?} (SignInActivity;
 *                                     SignUpActivity adds the names): makes a 6-digit code for the e-mail,
 *                                     replacing an older one, "sends" it (printed, GET /mail?to=EMAIL);
 *                                     200 {email, status: "sent"}; no valid e-mail: 400
 *   POST /web/auth_code/verify        JSON {email, auth_code, app_hash, app_id} (SignInAuthCodeActivity): code
 *                                     and app_hash must match the last auth_code call for that e-mail (used
 *                                     once); 200 {user_id, email, first_name?, last_name?, new_user}, the user
 *                                     is created at the first sign-in; wrong code, hash or e-mail: 401
 *   GET  /mail?to=EMAIL               the last e-mail "sent" to that address (text); none: 404
 *  health_library_uri_format = /library/%1$s/%2$s (any provider)
 *   GET  /library/P/search?query=Q&offset=N   {count, list: [{path, title, summary}]} (5 a page); every
 *                                     word of Q is in the article; an empty page ends the paging
 *   GET  /library/P/PATH...           {source: {title, summary, body: {sections: [{title, html, media:
 *                                     [{images: [{uri}], previews: [{uri}], videos: [{uri, alt}]}]}]}}}; 404
 *  legacy_sync_uri = /legacy/sync: form POST, answers XML (Content-Length set, no whitespace between
 *   elements) <results><response>Success</response>...</results>; on error the body has no "Success":
 *   <results><response>Error</response><message>why</message></results>. Fields by action:
 *   signup      email, password, appid, name, dob (yyyy-MM-dd), gender -> login reply; e-mail taken: error
 *   signin      email, password (compared as sent, e.g. the SHA-1 hex), appid -> login reply; wrong: error
 *               login reply = response, Userid, listcount (entries of the user's latest backups), firstname,
 *               dob (yyyy-MM-dd), gender, backup_date (latest backup, "yyyy-MM-dd HH:mm:ss", or 0); empty
 *               elements are left out (LoginDefaultHandler)
 *   available   email, appid -> response, available (true when no account uses the e-mail)
 *   editProfile userid, name, dob (yyyy-MM-dd), gender, appid -> merged (blank fields kept); login reply
 *   backup      userid, tracker, xml (the XML generator's output), appid -> stored as the tracker's latest
 *               backup; reply response, backup_date, listcount (as in the login reply: LoginDefaultHandler
 *               reads it). tracker is one of pills, glucose, pressure, weight, cholesterol, migraine, mood,
 *               pregnancy; bad tracker, user or XML: error
 *   restore     userid, tracker, appid -> <results><response>Success</response>COUNTS + the children of the
 *               latest backup's root element, as stored. COUNTS (before any record, in this order):
 *               pills: medications_listcount, patients_listcount, trackers_listcount, reminders_listcount
 *               (medication, patient, tracker, reminder elements); glucose, pressure, weight: listcount
 *               (GlucoseInfo, BloodInfo, WeightInfo); cholesterol: TrackersListCount (Tracker); migraine and
 *               mood: SymptomsListCount, TriggersListCount, TrackerListCount (MigraineSymptom/MoodSymptom,
 *               MigraineTrigger/MoodTrigger, AddMigraine/AddMood); pregnancy: CourseListCount,
 *               TrackersListCount (Course, Progress). No backup: the counts are 0 (the handlers stop there).
 *   listing     userid, tracker (optional), appid -> response, then per stored backup, newest first:
 *               <backup_info><tracker>T</tracker><backup_date>D</backup_date><listcount>N</listcount>
 *               </backup_info>, N = the records counted by the tracker's last count element above
 *  legacy_hospital_uri = /legacy/hospital: floor plans have no caller; every action answers the error body.
 *  fitbit_api_base_url = /fitbit/api, fitbit_site_base_url = /fitbit/www (sign-in is a plain stand-in)
 *   GET {api}/oauth/request_token?oauth_consumer_key=K&oauth_callback=CB  oauth_token=T&oauth_token_secret=S
 *   GET {site}/oauth/authorize?oauth_token=T            302 to CB?oauth_token=T&oauth_verifier=V
 *   GET {api}/oauth/access_token?oauth_token=T&oauth_verifier=V
 *                                     oauth_token=A&oauth_token_secret=AS&encoded_user_id=U; wrong: 401
 *   GET {api}/1/user/-/profile.json   (Authorization: OAuth oauth_token="A") {user: {displayName, fullName,
 *                                     city, encodedId}}; unknown token: 401
 *   GET {api}/1/user/-/activities/date/yyyy-MM-dd.json  {summary: {steps}}: the day's steps from fitbit.json
 *  Files: GET /images/NAME (data/images), /uploads/NAME, /rss/FEED, /pages/... (HTML pages for the links in
 *  the data: news/N, feeds/FEED/N, physicians/ID, practices/ID, locations/N; / and /pages/ are the hospital's
 *  page, for website_url).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalServer {
    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String DATA = "stubs/server/data/";
    private static final int STAFF_PAGE = 10, LIBRARY_PAGE = 5;
    private static final String[] APPOINTMENT_FIELDS = {"service", "address", "phone", "email", "preferred_date", "preferred_time"};
    private static final DateTimeFormatter PROFILE_DOB = DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH);
    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static final Pattern STEPS_PATH = Pattern.compile("api/1/user/-/activities/date/(\\d{4}-\\d{2}-\\d{2})\\.json");
    /** Per tracker: count element, record element, ... in the order the restore handlers need them. */
    private static final Map<String, String[]> TRACKERS = new LinkedHashMap<>();
    static {
        TRACKERS.put("pills", new String[]{"medications_listcount", "medication", "patients_listcount", "patient",
                "trackers_listcount", "tracker", "reminders_listcount", "reminder"});
        TRACKERS.put("glucose", new String[]{"listcount", "GlucoseInfo"});
        TRACKERS.put("pressure", new String[]{"listcount", "BloodInfo"});
        TRACKERS.put("weight", new String[]{"listcount", "WeightInfo"});
        TRACKERS.put("cholesterol", new String[]{"TrackersListCount", "Tracker"});
        TRACKERS.put("migraine", new String[]{"SymptomsListCount", "MigraineSymptom", "TriggersListCount", "MigraineTrigger", "TrackerListCount", "AddMigraine"});
        TRACKERS.put("mood", new String[]{"SymptomsListCount", "MoodSymptom", "TriggersListCount", "MoodTrigger", "TrackerListCount", "AddMood"});
        TRACKERS.put("pregnancy", new String[]{"CourseListCount", "Course", "TrackersListCount", "Progress"});
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();
    private static HttpServer sServer;
    private static boolean sElsewhere;
    private static JsonObject sDoctors, sHospital, sNews, sInterests, sFitbit, sDirectory;
    private static JsonArray sEmployees, sLocations, sLibrary;

    // What users send, kept while the server runs (guarded by LOCK).
    private static final Map<String, User> USERS = new HashMap<>(), USERS_BY_EMAIL = new HashMap<>();
    private static final Map<String, String[]> CODES = new HashMap<>(); // e-mail -> code, app_hash, first, last, e-mail
    private static final Map<String, String> MAIL = new HashMap<>();
    private static final List<Map<String, String>> APPOINTMENTS = new ArrayList<>();
    private static final Map<String, byte[]> UPLOADS = new HashMap<>();
    private static final Map<String, String[]> FITBIT_TEMP = new HashMap<>(); // token -> secret, callback, verifier
    private static final Set<String> FITBIT_ACCESS = new LinkedHashSet<>();
    private static int sNextUser = 10001;

    private static class User {
        String id, email, password, firstName, lastName, gender, imageUrl;
        LocalDate dob;
        final Map<String, List<String>> interests = new HashMap<>();
        final Map<String, List<Backup>> backups = new LinkedHashMap<>();
    }

    private static class Backup {
        String tracker, date, xml;
        int[] counts;
        int entries() { return counts[counts.length - 1]; }
    }

    public static synchronized void start() {
        if (sServer != null || sElsewhere) return;
        try {
            sDoctors = load("physicians.json").getAsJsonObject();
            sHospital = load("hospital.json").getAsJsonObject();
            sNews = load("news.json").getAsJsonObject();
            sInterests = load("interests.json").getAsJsonObject();
            sFitbit = load("fitbit.json").getAsJsonObject();
            sDirectory = load("directory.json").getAsJsonObject();
            sEmployees = load("employees.json").getAsJsonArray();
            sLocations = load("locations.json").getAsJsonArray();
            sLibrary = load("library.json").getAsJsonArray();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", LocalServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "LocalServer");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread so that its dispatcher thread is a daemon too: a JVM that uses
            // the server (a test run, the start command) still ends when its own work is done.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sServer = server;
            System.out.println("LocalServer: listening on " + BASE + "/");
        } catch (BindException e) {
            // Another process (the start command, another test run) already serves the port: use it.
            sElsewhere = true;
            System.out.println("LocalServer: port " + PORT + " is already served by another process");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (sServer == null) System.exit(1);
        Thread.currentThread().join();
    }

    /** The code of the last sign-in e-mail sent to that address (for tests), or null. */
    public static String lastAuthCode(String email) {
        String mail;
        if (sServer != null) {
            synchronized (LOCK) { mail = MAIL.get(email.trim().toLowerCase(Locale.ROOT)); }
        } else {
            try (InputStream in = new URL(BASE + "/mail?to=" + enc(email)).openStream()) {
                mail = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                mail = null;
            }
        }
        Matcher m = Pattern.compile("code is (\\d{6})").matcher(mail == null ? "" : mail);
        return m.find() ? m.group(1) : null;
    }

    /** The appointment requests this process's server has accepted, oldest first (for tests). */
    public static List<Map<String, String>> appointments() {
        synchronized (LOCK) { return new ArrayList<>(APPOINTMENTS); }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = segments(ex.getRequestURI().getRawPath());
            switch (p.length == 0 ? "" : p[0]) {
                case "api": api(ex, p); break;
                case "users": users(ex, p); break;
                case "services": upload(ex, p); break;
                case "web": signIn(ex, p); break;
                case "library": library(ex, p); break;
                case "legacy": legacy(ex, p); break;
                case "fitbit": fitbit(ex, p); break;
                case "images": image(ex, p); break;
                case "uploads": uploaded(ex, p); break;
                case "rss": rss(ex, p); break;
                case "pages": page(ex, p); break;
                case "": page(ex, new String[]{"pages"}); break; // website_url: the hospital's page
                case "mail": mail(ex); break;
                default: text(ex, 404, "Not found");
            }
        } catch (RuntimeException e) { // malformed JSON, number or date in the request
            text(ex, 400, "Bad request: " + e);
        } finally {
            ex.close();
        }
    }

    // ---- hospital content ----

    private static void api(HttpExchange ex, String[] p) throws IOException {
        if (p.length == 3 && p[1].equals("physicians")) {
            JsonObject doctor = find(sDoctors.getAsJsonArray("physicians"), "id", p[2]);
            if (doctor == null) text(ex, 404, "No such physician");
            else json(ex, 200, physician(doctor, true));
        } else if (p.length == 3 && p[1].equals("employees")) {
            JsonObject employee = find(sEmployees, "id", p[2]);
            if (employee == null) text(ex, 404, "No such employee");
            else json(ex, 200, employee);
        } else if (p.length == 3 && p[1].equals("interests")) {
            if (!sInterests.has(p[2])) { text(ex, 404, "No such interest type"); return; }
            JsonArray out = new JsonArray();
            JsonArray names = sInterests.getAsJsonArray(p[2]);
            for (int i = 0; i < names.size(); i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p[2] + "-" + (i + 1));
                o.addProperty("name", names.get(i).getAsString());
                o.addProperty("type", p[2]);
                o.addProperty("sequence", String.valueOf(i + 1));
                out.add(o);
            }
            json(ex, 200, out);
        } else if (p.length < 3) {
            text(ex, 404, "Not found");
        } else {
            String bundle = p[1];
            switch (join(p, 2)) {
                case "physicians": json(ex, 200, physicians(false)); break;
                case "internal_physicians": json(ex, 200, physicians(true)); break;
                case "employees": employees(ex); break;
                case "locations": json(ex, 200, sLocations); break;
                case "config": json(ex, 200, sHospital.get("config")); break;
                case "contact": json(ex, 200, sHospital.get("contact")); break;
                case "directory": directory(ex, bundle); break;
                case "practices": json(ex, 200, practices()); break;
                case "appointments": appointment(ex); break;
                case "news/feeds": feeds(ex); break;
                case "news": news(ex); break;
                default: text(ex, 404, "Not found");
            }
        }
    }

    private static JsonArray physicians(boolean internal) {
        JsonArray out = new JsonArray();
        for (JsonElement e : sDoctors.getAsJsonArray("physicians")) {
            JsonObject d = e.getAsJsonObject();
            if (d.has("internal") == internal) out.add(physician(d, false));
        }
        return out;
    }

    /** A physician as the detail (practices = array) or the summary (practices = HTML names). */
    private static JsonObject physician(JsonObject d, boolean detail) {
        JsonObject o = d.deepCopy();
        o.remove("internal");
        o.remove("image");
        o.addProperty("name", "Dr. " + str(d, "first_name") + " " + str(d, "last_name"));
        o.addProperty("image_url", BASE + "/images/" + str(d, "image"));
        JsonArray practices = new JsonArray();
        StringBuilder names = new StringBuilder();
        for (JsonElement id : d.getAsJsonArray("practices")) {
            JsonObject practice = find(sDoctors.getAsJsonArray("practices"), "id", id.getAsString());
            practices.add(practice);
            names.append(names.length() > 0 ? "<br />" : "").append(escape(str(practice, "name")));
        }
        if (detail) {
            o.add("practices", practices);
        } else {
            o.addProperty("practices", names.toString());
            o.add("physician_practices", practices);
        }
        return o;
    }

    private static JsonArray practices() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : sDoctors.getAsJsonArray("practices")) {
            JsonObject practice = e.getAsJsonObject().deepCopy();
            JsonArray doctors = new JsonArray();
            for (JsonElement d : sDoctors.getAsJsonArray("physicians")) {
                for (JsonElement id : d.getAsJsonObject().getAsJsonArray("practices")) {
                    if (id.getAsString().equals(str(practice, "id"))) doctors.add(physician(d.getAsJsonObject(), false));
                }
            }
            practice.add("physicians", doctors);
            if (doctors.size() > 0) list.add(practice);
        }
        list.sort((a, b) -> str(a, "name").compareToIgnoreCase(str(b, "name")));
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    private static void employees(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        if (offset < 0) { text(ex, 400, "offset must not be negative"); return; }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : sEmployees) {
            JsonObject o = e.getAsJsonObject();
            String text = (str(o, "first_name") + " " + str(o, "last_name") + " " + str(o, "title") + " "
                    + str(o, "department") + " " + str(o, "email")).toLowerCase(Locale.ROOT);
            if (text.contains(search)) hits.add(o);
        }
        hits.sort((a, b) -> (str(a, "last_name") + " " + str(a, "first_name")).compareToIgnoreCase(str(b, "last_name") + " " + str(b, "first_name")));
        JsonObject out = new JsonObject();
        out.addProperty("count", hits.size());
        out.add("employees", GSON.toJsonTree(hits.subList(Math.min(offset, hits.size()), Math.min(offset + STAFF_PAGE, hits.size()))));
        json(ex, 200, out);
    }

    private static void directory(HttpExchange ex, String bundle) throws IOException {
        if (!sDirectory.has(bundle)) { text(ex, 404, "No directory for " + bundle); return; }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : sDirectory.getAsJsonArray(bundle)) list.add(e.getAsJsonObject());
        list.sort((a, b) -> str(a, "service").compareToIgnoreCase(str(b, "service")));
        json(ex, 200, GSON.toJsonTree(list));
    }

    private static void appointment(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) { text(ex, 405, "POST a form"); return; }
        Map<String, String> form = form(new String(body(ex), StandardCharsets.UTF_8));
        for (String field : APPOINTMENT_FIELDS) {
            if (form.getOrDefault(field, "").trim().isEmpty()) { text(ex, 400, "Missing " + field); return; }
        }
        JsonObject out = new JsonObject();
        synchronized (LOCK) {
            APPOINTMENTS.add(form);
            out.addProperty("id", APPOINTMENTS.size());
        }
        out.addProperty("status", "received");
        json(ex, 201, out);
    }

    private static void feeds(HttpExchange ex) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : sNews.getAsJsonArray("feeds")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", str(e.getAsJsonObject(), "name"));
            o.addProperty("url", BASE + "/rss/" + str(e.getAsJsonObject(), "id"));
            out.add(o);
        }
        json(ex, 200, out);
    }

    private static void news(HttpExchange ex) throws IOException {
        Set<String> interests = new LinkedHashSet<>();
        synchronized (LOCK) {
            User user = USERS.get(query(ex).getOrDefault("user_token", ""));
            if (user != null) {
                for (List<String> names : user.interests.values()) {
                    for (String name : names) interests.add(name.toLowerCase(Locale.ROOT));
                }
            }
        }
        JsonArray out = new JsonArray();
        JsonArray articles = sNews.getAsJsonArray("articles");
        for (int i = 0; i < articles.size(); i++) {
            JsonObject o = articles.get(i).getAsJsonObject().deepCopy();
            String channel = str(o, "channel").toLowerCase(Locale.ROOT);
            if (!interests.isEmpty() && !interests.contains(channel) && !channel.equals("general")) continue;
            o.addProperty("image", BASE + "/images/" + str(o, "image"));
            o.addProperty("logo", BASE + "/images/" + str(sNews, "logo"));
            o.addProperty("url", BASE + "/pages/news/" + i);
            out.add(o);
        }
        json(ex, 200, out);
    }

    private static void rss(HttpExchange ex, String[] p) throws IOException {
        JsonObject feed = p.length == 2 ? find(sNews.getAsJsonArray("feeds"), "id", p[1]) : null;
        if (feed == null) { text(ex, 404, "No such feed"); return; }
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(escape(str(feed, "name"))).append("</title><link>").append(BASE).append("/pages/</link><description>")
                .append(escape(str(feed, "name"))).append("</description>\n");
        JsonArray items = feed.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            String link = BASE + "/pages/feeds/" + str(feed, "id") + "/" + i;
            String html = (item.has("image") ? "<img src=\"" + BASE + "/images/" + str(item, "image") + "\" /> " : "")
                    + "<p>" + escape(str(item, "description")) + "</p>";
            Date date = new Date(System.currentTimeMillis() - item.get("days_ago").getAsLong() * 86400000L);
            x.append("<item><title>").append(escape(str(item, "title"))).append("</title><link>").append(link)
                    .append("</link><guid>").append(link).append("</guid><description><![CDATA[").append(html)
                    .append("]]></description><pubDate>").append(rfc822.format(date)).append("</pubDate></item>\n");
        }
        send(ex, 200, "application/rss+xml; charset=utf-8", x.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** HTML pages for the web links in the data (WebViewerActivity shows them). */
    private static void page(HttpExchange ex, String[] p) throws IOException {
        String kind = p.length > 1 ? p[1] : "", title = null, body = null;
        JsonObject o = null;
        if (p.length == 1) {
            title = "Belvarel General Hospital";
            body = str(sHospital.getAsJsonObject("config"), "description");
        } else if (p.length == 3 && kind.equals("news") && p[2].matches("\\d+") && Integer.parseInt(p[2]) < sNews.getAsJsonArray("articles").size()) {
            o = sNews.getAsJsonArray("articles").get(Integer.parseInt(p[2])).getAsJsonObject();
            title = str(o, "headline");
            body = str(o, "body") + "<p><i>" + escape(str(o, "byline")) + "</i></p>";
        } else if (p.length == 4 && kind.equals("feeds") && (o = find(sNews.getAsJsonArray("feeds"), "id", p[2])) != null
                && p[3].matches("\\d+") && Integer.parseInt(p[3]) < o.getAsJsonArray("items").size()) {
            o = o.getAsJsonArray("items").get(Integer.parseInt(p[3])).getAsJsonObject();
            title = str(o, "title");
            body = "<p>" + escape(str(o, "description")) + "</p>";
        } else if (p.length == 3 && kind.equals("physicians") && (o = find(sDoctors.getAsJsonArray("physicians"), "id", p[2])) != null) {
            title = "Dr. " + str(o, "first_name") + " " + str(o, "last_name") + ", " + str(o, "degree");
            body = "<p>" + escape(str(o, "specialties")) + "</p><p>" + physician(o, false).get("practices").getAsString() + "</p>";
        } else if (p.length == 3 && kind.equals("practices") && (o = find(sDoctors.getAsJsonArray("practices"), "id", p[2])) != null) {
            title = str(o, "name");
            body = "<p>" + escape(str(o, "specialties")) + "</p><p>" + escape(str(o, "schedule")) + "</p><p>"
                    + escape(str(o, "street_address_1") + ", " + str(o, "city") + ", " + str(o, "state") + " " + str(o, "postal_code"))
                    + "</p><p>Phone " + escape(str(o, "phone")) + "</p>";
        } else if (p.length == 3 && kind.equals("locations") && p[2].matches("\\d+") && Integer.parseInt(p[2]) < sLocations.size()) {
            o = sLocations.get(Integer.parseInt(p[2])).getAsJsonObject();
            title = str(o, "name");
            body = "<p>" + escape(str(o, "specialty")) + "</p><p>" + escape(str(o, "address") + ", " + str(o, "city") + ", "
                    + str(o, "state") + " " + str(o, "postal_code")) + "</p><p>Phone " + escape(str(o, "phone")) + "</p>";
        }
        if (title == null) { send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>Page not found</h1></body></html>".getBytes(StandardCharsets.UTF_8)); return; }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange ex, String[] p) throws IOException {
        Path file = p.length == 2 && p[1].matches("[\\w.-]+") ? Paths.get(DATA, "images", p[1]) : null;
        if (file == null || !Files.isRegularFile(file)) { text(ex, 404, "No such image"); return; }
        send(ex, 200, p[1].endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
    }

    // ---- health library ----

    private static void library(HttpExchange ex, String[] p) throws IOException {
        if (p.length < 3) { text(ex, 404, "Not found"); return; }
        String path = join(p, 2);
        if (path.equals("search")) {
            Map<String, String> q = query(ex);
            int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            String[] words = q.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : sLibrary) {
                JsonObject a = e.getAsJsonObject();
                StringBuilder text = new StringBuilder(str(a, "title") + " " + str(a, "summary"));
                for (JsonElement section : a.getAsJsonArray("sections")) {
                    text.append(' ').append(str(section.getAsJsonObject(), "title")).append(' ').append(str(section.getAsJsonObject(), "html"));
                }
                String plain = text.toString().replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) all &= plain.contains(w);
                if (!all) continue;
                JsonObject summary = new JsonObject();
                for (String k : new String[]{"path", "title", "summary"}) summary.add(k, a.get(k));
                hits.add(summary);
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", hits.size());
            out.add("list", GSON.toJsonTree(hits.subList(Math.max(0, Math.min(offset, hits.size())), Math.max(0, Math.min(offset + LIBRARY_PAGE, hits.size())))));
            json(ex, 200, out);
            return;
        }
        JsonObject article = find(sLibrary, "path", path);
        if (article == null) { text(ex, 404, "No such article"); return; }
        JsonObject source = new JsonObject(), body = new JsonObject(), out = new JsonObject();
        source.add("title", article.get("title"));
        source.add("summary", article.get("summary"));
        body.add("sections", article.get("sections"));
        source.add("body", body);
        out.add("source", source);
        json(ex, 200, out);
    }

    // ---- users: profile, interests, image, e-mail sign-in ----

    private static void users(HttpExchange ex, String[] p) throws IOException {
        boolean put = ex.getRequestMethod().equals("PUT");
        JsonElement in = put ? JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)) : null;
        JsonElement out;
        synchronized (LOCK) {
            User user = p.length >= 3 ? USERS.get(p[1]) : null;
            if (user == null) {
                send(ex, 404, "application/json", "null".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (p.length == 3 && p[2].equals("profile")) {
                if (put) {
                    JsonObject o = in.getAsJsonObject();
                    LocalDate dob = o.has("dob") ? LocalDate.parse(o.get("dob").getAsString()) : user.dob;
                    user.dob = dob;
                    if (o.has("first_name")) user.firstName = o.get("first_name").getAsString();
                    if (o.has("last_name")) user.lastName = o.get("last_name").getAsString();
                    if (o.has("gender")) user.gender = o.get("gender").getAsString();
                    if (o.has("image_url")) user.imageUrl = o.get("image_url").getAsString();
                }
                out = profile(user);
            } else if (p.length == 4 && p[2].equals("interests") && sInterests.has(p[3])) {
                if (put) {
                    Set<String> names = new LinkedHashSet<>();
                    for (JsonElement e : in.getAsJsonArray()) names.add(e.getAsJsonObject().get("name").getAsString().trim());
                    user.interests.put(p[3], new ArrayList<>(names));
                }
                JsonArray list = new JsonArray();
                for (String name : user.interests.getOrDefault(p[3], new ArrayList<>())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", name);
                    o.addProperty("type", p[3]);
                    list.add(o);
                }
                out = list;
            } else {
                text(ex, 404, "Not found");
                return;
            }
        }
        json(ex, 200, out);
    }

    private static JsonObject profile(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("first_name", user.firstName);
        o.addProperty("last_name", user.lastName);
        if (user.dob != null) o.addProperty("dob", user.dob.format(PROFILE_DOB));
        o.addProperty("gender", user.gender);
        o.addProperty("image_url", user.imageUrl);
        o.addProperty("email", user.email);
        return o;
    }

    private static void upload(HttpExchange ex, String[] p) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (p.length != 2 || !p[1].equals("image") || !ex.getRequestMethod().equals("POST") || type == null || !type.contains("boundary=")) {
            text(ex, 400, "POST multipart/form-data with a part named file");
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] file = null;
        for (String part : new String(body(ex), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !Pattern.compile("(?i)content-disposition:[^\r\n]*[; ]name=\"file\"").matcher(part.substring(0, head)).find()) continue;
            String data = part.substring(head + 4);
            file = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
        }
        if (file == null || file.length == 0) { text(ex, 400, "No file part"); return; }
        String name;
        synchronized (LOCK) {
            name = (UPLOADS.size() + 1) + (file[0] == (byte) 0x89 ? ".png" : ".jpg");
            UPLOADS.put(name, file);
        }
        JsonObject out = new JsonObject();
        out.addProperty("image_url", BASE + "/uploads/" + name);
        json(ex, 200, out);
    }

    private static void uploaded(HttpExchange ex, String[] p) throws IOException {
        byte[] file;
        synchronized (LOCK) { file = p.length == 2 ? UPLOADS.get(p[1]) : null; }
        if (file == null) text(ex, 404, "No such upload");
        else send(ex, 200, p[1].endsWith(".png") ? "image/png" : "image/jpeg", file);
    }

    private static void signIn(HttpExchange ex, String[] p) throws IOException {
        String path = join(p, 1);
        if (!ex.getRequestMethod().equals("POST") || !(path.equals("auth_code") || path.equals("auth_code/verify"))) {
            text(ex, 404, "Not found");
            return;
        }
        JsonObject in = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        String email = in.has("email") ? in.get("email").getAsString().trim() : "";
        String key = email.toLowerCase(Locale.ROOT);
        JsonObject out = new JsonObject();
        synchronized (LOCK) {
            if (path.equals("auth_code")) {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) { text(ex, 400, "A valid e-mail address is needed"); return; }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(key, new String[]{code, opt(in, "app_hash"), opt(in, "first_name"), opt(in, "last_name"), email});
                MAIL.put(key, "To: " + email + "\nSubject: Your sign-in code\n\nYour Belvarel Medical sign-in code is " + code + ".\n");
                System.out.println("LocalServer: sign-in code for " + email + " is " + code);
                out.addProperty("email", email);
                out.addProperty("status", "sent");
            } else {
                String[] code = CODES.get(key);
                String given = opt(in, "auth_code");
                if (code == null || given == null || !code[0].equals(given.trim()) || (code[1] != null && !code[1].equals(opt(in, "app_hash")))) {
                    text(ex, 401, "Wrong or expired code");
                    return;
                }
                CODES.remove(key);
                User user = USERS_BY_EMAIL.get(key);
                out.addProperty("new_user", user == null);
                if (user == null) {
                    user = newUser(code[4]);
                    user.firstName = code[2];
                    user.lastName = code[3];
                }
                out.addProperty("user_id", user.id);
                out.addProperty("email", user.email);
                out.addProperty("first_name", user.firstName);
                out.addProperty("last_name", user.lastName);
            }
        }
        json(ex, 200, out);
    }

    private static void mail(HttpExchange ex) throws IOException {
        String mail;
        synchronized (LOCK) { mail = MAIL.get(query(ex).getOrDefault("to", "").trim().toLowerCase(Locale.ROOT)); }
        if (mail == null) text(ex, 404, "No mail for that address");
        else text(ex, 200, mail);
    }

    private static User newUser(String email) {
        User user = new User();
        user.id = String.valueOf(sNextUser++);
        user.email = email;
        USERS.put(user.id, user);
        USERS_BY_EMAIL.put(email.toLowerCase(Locale.ROOT), user);
        return user;
    }

    // ---- legacy XML sync endpoint ----

    private static void legacy(HttpExchange ex, String[] p) throws IOException {
        Map<String, String> f = form(new String(body(ex), StandardCharsets.UTF_8));
        StringBuilder x = new StringBuilder("<results><response>Success</response>");
        String error;
        synchronized (LOCK) {
            try {
                error = p.length == 2 && p[1].equals("sync") ? sync(f, x) : "Unknown action";
            } catch (RuntimeException e) { // a date or backup that does not parse
                error = e.getMessage();
            }
        }
        if (error != null) x = new StringBuilder("<results><response>Error</response><message>").append(escape(String.valueOf(error))).append("</message>");
        send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x + "</results>").getBytes(StandardCharsets.UTF_8));
    }

    /** Does one legacy action, appending its reply elements to x; answers the error, or null. */
    private static String sync(Map<String, String> f, StringBuilder x) {
        String action = f.getOrDefault("action", ""), email = f.getOrDefault("email", "").trim(), error = null;
        User user = action.equals("signup") || action.equals("signin") || action.equals("available")
                ? USERS_BY_EMAIL.get(email.toLowerCase(Locale.ROOT)) : USERS.get(f.getOrDefault("userid", ""));
        String tracker = f.getOrDefault("tracker", "");
        switch (action) {
            case "signup":
                if (email.isEmpty() || f.getOrDefault("password", "").isEmpty()) error = "E-mail and password are needed";
                else if (user != null) error = "This e-mail is already registered";
                else {
                    LocalDate dob = date(f.get("dob"));
                    user = newUser(email);
                    user.password = f.get("password");
                    edit(user, f, dob);
                    login(x, user);
                }
                break;
            case "signin":
                if (user == null || user.password == null || !user.password.equals(f.get("password"))) error = "Wrong e-mail or password";
                else login(x, user);
                break;
            case "available":
                if (email.isEmpty()) error = "E-mail is needed";
                else x.append("<available>").append(user == null).append("</available>");
                break;
            case "editProfile":
                if (user == null) error = "Unknown user";
                else {
                    edit(user, f, date(f.get("dob")));
                    login(x, user);
                }
                break;
            case "backup":
                if (user == null || !TRACKERS.containsKey(tracker)) error = "Unknown user or tracker";
                else {
                    Backup backup = new Backup();
                    backup.tracker = tracker;
                    backup.xml = f.getOrDefault("xml", "");
                    backup.counts = count(backup.xml, TRACKERS.get(tracker));
                    backup.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                    user.backups.computeIfAbsent(tracker, k -> new ArrayList<>()).add(backup);
                    x.append("<backup_date>").append(backup.date).append("</backup_date><listcount>").append(entries(user)).append("</listcount>");
                }
                break;
            case "restore":
                if (user == null || !TRACKERS.containsKey(tracker)) error = "Unknown user or tracker";
                else {
                    List<Backup> list = user.backups.get(tracker);
                    Backup last = list == null ? null : list.get(list.size() - 1);
                    String[] names = TRACKERS.get(tracker);
                    for (int i = 0; i < names.length; i += 2) {
                        x.append('<').append(names[i]).append('>').append(last == null ? 0 : last.counts[i / 2]).append("</").append(names[i]).append('>');
                    }
                    if (last != null) x.append(inner(last.xml));
                }
                break;
            case "listing":
                if (user == null || !(tracker.isEmpty() || TRACKERS.containsKey(tracker))) error = "Unknown user or tracker";
                else {
                    List<Backup> all = new ArrayList<>();
                    for (List<Backup> list : user.backups.values()) all.addAll(list);
                    all.sort((a, b) -> b.date.compareTo(a.date));
                    for (Backup b : all) {
                        if (!tracker.isEmpty() && !tracker.equals(b.tracker)) continue;
                        x.append("<backup_info><tracker>").append(b.tracker).append("</tracker><backup_date>").append(b.date)
                                .append("</backup_date><listcount>").append(b.entries()).append("</listcount></backup_info>");
                    }
                }
                break;
            default:
                error = "Unknown action";
        }
        return error;
    }

    private static LocalDate date(String text) {
        return text == null || text.trim().isEmpty() ? null : LocalDate.parse(text.trim());
    }

    private static void edit(User user, Map<String, String> f, LocalDate dob) {
        if (!f.getOrDefault("name", "").trim().isEmpty()) user.firstName = f.get("name").trim();
        if (!f.getOrDefault("gender", "").trim().isEmpty()) user.gender = f.get("gender").trim();
        if (dob != null) user.dob = dob;
    }

    private static void login(StringBuilder x, User user) {
        String latest = "0";
        for (List<Backup> list : user.backups.values()) {
            String date = list.get(list.size() - 1).date;
            if (latest.equals("0") || date.compareTo(latest) > 0) latest = date;
        }
        String[][] fields = {{"Userid", user.id}, {"listcount", String.valueOf(entries(user))}, {"firstname", user.firstName},
                {"dob", user.dob == null ? null : user.dob.toString()}, {"gender", user.gender}, {"backup_date", latest}};
        for (String[] field : fields) {
            if (field[1] != null && !field[1].isEmpty()) x.append('<').append(field[0]).append('>').append(escape(field[1])).append("</").append(field[0]).append('>');
        }
    }

    /** Entries of the user's latest backup of each tracker. */
    private static int entries(User user) {
        int n = 0;
        for (List<Backup> list : user.backups.values()) n += list.get(list.size() - 1).entries();
        return n;
    }

    /** Counts the record elements (every second name) of a backup; throws on XML that does not parse. */
    private static int[] count(String xml, String[] names) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList all = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagName("*");
            int[] counts = new int[names.length / 2];
            for (int i = 0; i < all.getLength(); i++) {
                String tag = ((Element) all.item(i)).getTagName();
                for (int j = 1; j < names.length; j += 2) if (tag.equalsIgnoreCase(names[j])) counts[j / 2]++;
            }
            return counts;
        } catch (Exception e) {
            throw new IllegalArgumentException("backup is not XML: " + e.getMessage());
        }
    }

    /** The stored document less its prolog and root element. */
    private static String inner(String xml) {
        int start = xml.indexOf('<');
        while (xml.startsWith("<?", start) || xml.startsWith("<!", start)) start = xml.indexOf('<', xml.indexOf('>', start));
        int open = xml.indexOf('>', start);
        return xml.charAt(open - 1) == '/' ? "" : xml.substring(open + 1, xml.lastIndexOf("</"));
    }

    // ---- Fitbit stand-in ----

    private static void fitbit(HttpExchange ex, String[] p) throws IOException {
        String path = join(p, 1);
        Map<String, String> q = query(ex);
        synchronized (LOCK) {
            if (path.equals("api/oauth/request_token")) {
                if (q.getOrDefault("oauth_consumer_key", "").isEmpty()) { text(ex, 401, "oauth_consumer_key is needed"); return; }
                String token = token(), secret = token();
                FITBIT_TEMP.put(token, new String[]{secret, q.getOrDefault("oauth_callback", "oob"), null});
                text(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret);
            } else if (path.equals("www/oauth/authorize")) {
                String token = q.getOrDefault("oauth_token", "");
                String[] temp = FITBIT_TEMP.get(token);
                if (temp == null) { text(ex, 404, "Unknown request token"); return; }
                temp[2] = token();
                ex.getResponseHeaders().set("Location", temp[1] + (temp[1].contains("?") ? "&" : "?")
                        + "oauth_token=" + enc(token) + "&oauth_verifier=" + temp[2]);
                text(ex, 302, "Signed in; returning to the app");
            } else if (path.equals("api/oauth/access_token")) {
                String token = q.getOrDefault("oauth_token", "");
                String[] temp = FITBIT_TEMP.get(token);
                if (temp == null || temp[2] == null || !temp[2].equals(q.get("oauth_verifier"))) { text(ex, 401, "Wrong token or verifier"); return; }
                FITBIT_TEMP.remove(token);
                String access = token();
                FITBIT_ACCESS.add(access);
                text(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + token()
                        + "&encoded_user_id=" + str(sFitbit.getAsJsonObject("user"), "encodedId"));
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Matcher m = OAUTH_TOKEN.matcher(auth == null ? "" : auth);
                Matcher steps = STEPS_PATH.matcher(path);
                if (!path.equals("api/1/user/-/profile.json") && !steps.matches()) { text(ex, 404, "Not found"); return; }
                if (!m.find() || !FITBIT_ACCESS.contains(m.group(1))) { text(ex, 401, "Unknown access token"); return; }
                JsonObject out = new JsonObject();
                if (steps.matches()) {
                    JsonObject summary = new JsonObject();
                    summary.addProperty("steps", steps(LocalDate.parse(steps.group(1))));
                    out.add("summary", summary);
                } else {
                    out.add("user", sFitbit.get("user"));
                }
                json(ex, 200, out);
            }
        }
    }

    /** The day's steps: fitbit.json's figure for that date, else its weekday base plus a spread set by the date. */
    private static int steps(LocalDate date) {
        JsonObject data = sFitbit.getAsJsonObject("steps");
        if (date.isAfter(LocalDate.now())) return 0;
        if (data.getAsJsonObject("days").has(date.toString())) return data.getAsJsonObject("days").get(date.toString()).getAsInt();
        int spread = data.get("spread").getAsInt();
        return data.getAsJsonArray("weekday_base").get(date.getDayOfWeek().getValue() - 1).getAsInt()
                + (int) Math.floorMod(date.toEpochDay() * 2654435761L, (long) spread) - spread / 2;
    }

    // ---- helpers ----

    private static JsonElement load(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA, name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", BASE));
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String opt(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String[] segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) out.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
        }
        return out.toArray(new String[0]);
    }

    private static String join(String[] p, int from) {
        return String.join("/", Arrays.copyOfRange(p, Math.min(from, p.length), p.length));
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null) return out;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
