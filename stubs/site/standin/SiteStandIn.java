package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the social site's mobile pages, which can't be had here: a small HTTP server on
 * localhost. It holds the accounts and activity items given to it and computes every page from
 * them: the login form and session cookies, the birthday question, logout, the activity log of a
 * log_filter (year and month sections), the month pages with each item's delete, remove or photo
 * link, the photo page's untag link, deletes (302) and untags.
 */
public final class SiteStandIn implements Closeable {
    public static final String STATUS = "status";
    public static final String TAG = "tag";
    public static final String COMMENT = "comment";
    public static final String LIKE = "like";

    private static final Map<String, String> FILTERS = Map.of(
            "cluster_11", STATUS, "taggedphotos", TAG, "cluster_116", COMMENT, "likes", LIKE);

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> checkpoints = new HashMap<>();
    private final Set<String> loginTokens = new HashSet<>();
    private final List<Item> items = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private boolean layoutChanged;

    private static final class Account {
        String id;
        String password;
        int[] dob;
    }

    private static final class Item {
        String uid;
        String type;
        String id;
        long time;

        YearMonth month() {
            return YearMonth.from(Instant.ofEpochSecond(time).atZone(ZoneOffset.UTC));
        }
    }

    private static final class Page {
        int status = 200;
        String body = "";
        String location;
        List<String> cookies = new ArrayList<>();
    }

    private SiteStandIn() throws IOException {
        // Binding the loopback address with port 0 lets the system pick a free port, and only
        // programs on this machine can reach the server, while the public site it imitates is
        // served from remote hosts.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of this machine. */
    public static SiteStandIn start() throws IOException {
        SiteStandIn site = new SiteStandIn();
        site.server.start();
        return site;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An account; dob is {day, month 1-12, year}, or null when no birthday is asked. */
    public synchronized void addAccount(String id, String email, String password, int[] dob) {
        Account account = new Account();
        account.id = id;
        account.password = password;
        account.dob = dob;
        accounts.put(email, account);
    }

    /** An activity item of uid; time in epoch seconds. */
    public synchronized void addItem(String uid, String type, long time, String id) {
        Item item = new Item();
        item.uid = uid;
        item.type = type;
        item.time = time;
        item.id = id;
        items.add(item);
    }

    /** The ids of uid's items of a type that still stand. */
    public synchronized Set<String> itemIds(String uid, String type) {
        Set<String> ids = new TreeSet<>();
        for (Item item : items) {
            if (item.uid.equals(uid) && item.type.equals(type)) ids.add(item.id);
        }
        return ids;
    }

    /** Every request so far, as "METHOD path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized boolean hasSession(String uid) {
        return sessions.containsValue(uid);
    }

    /** Serves the login page as a redesigned site would: without the form the app expects. */
    public synchronized void setLayoutChanged(boolean changed) {
        layoutChanged = changed;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post) {
            params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        Map<String, String> cookies = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";\\s*")) {
                int eq = pair.indexOf('=');
                if (eq > 0) cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Page page;
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            page = route(exchange.getRequestURI().getPath(), post, params, cookies);
        }
        byte[] body = ("<html><body>" + page.body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        if (page.location != null) exchange.getResponseHeaders().set("Location", page.location);
        for (String cookie : page.cookies) exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        exchange.sendResponseHeaders(page.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Page route(String path, boolean post, Map<String, String> params, Map<String, String> cookies) {
        switch (path) {
            case "/login.php":
                return post ? login(params) : loginPage("");
            case "/checkpoint/":
                return checkpoint(post, params, cookies.get("checkpoint"));
            case "/logout.php":
                sessions.remove(cookies.get("xs"));
                return redirect("/login.php");
            default:
                break;
        }
        String uid = sessions.get(cookies.get("xs"));
        if (uid == null || !uid.equals(cookies.get("c_user"))) return loginPage("");
        if (path.equals("/" + uid + "/allactivity")) return activityLog(uid, params);
        if (path.equals("/allactivity/delete/")) return delete(uid, params.get("story"), Set.of(STATUS));
        if (path.equals("/allactivity/removecontent/")) return delete(uid, params.get("story"), Set.of(COMMENT, LIKE));
        if (path.equals("/photo.php")) return photo(uid, params.get("fbid"));
        if (path.equals("/photos/untag/")) {
            find(uid, params.get("fbid"), Set.of(TAG)).ifPresent(items::remove);
            return redirect("/photo.php?fbid=" + params.get("fbid"));
        }
        Page page = new Page();
        page.body = path.equals("/home.php") ? "<p>News feed</p>" : "<p>Page not found</p>";
        page.status = path.equals("/home.php") ? 200 : 404;
        return page;
    }

    private Page loginPage(String error) {
        String token = UUID.randomUUID().toString();
        loginTokens.add(token);
        Page page = new Page();
        page.body = error + "<form id=\"" + (layoutChanged ? "login_form_v2" : "login_form")
                + "\" method=\"post\" action=\"/login.php\">"
                + "<input type=\"hidden\" name=\"lsd\" value=\"" + token + "\">"
                + "<input type=\"text\" name=\"email\"><input type=\"password\" name=\"pass\">"
                + "<input type=\"submit\" value=\"Log in\"></form>";
        return page;
    }

    private Page login(Map<String, String> params) {
        Account account = accounts.get(params.get("email"));
        if (!loginTokens.remove(params.get("lsd")) || account == null
                || !account.password.equals(params.get("pass"))) {
            return loginPage("<p>The email or password you entered is incorrect.</p>");
        }
        if (account.dob == null) return session(account.id);
        String token = UUID.randomUUID().toString();
        checkpoints.put(token, account.id);
        Page page = redirect("/checkpoint/");
        page.cookies.add("checkpoint=" + token);
        return page;
    }

    private Page checkpoint(boolean post, Map<String, String> params, String token) {
        String uid = checkpoints.get(token);
        if (uid == null) return loginPage("");
        String error = "";
        if (post && token.equals(params.get("nh"))) {
            int[] dob = accounts.values().stream().filter(a -> a.id.equals(uid)).findFirst().get().dob;
            if ((dob[0] + "/" + dob[1] + "/" + dob[2]).equals(params.get("birthday_day") + "/"
                    + params.get("birthday_month") + "/" + params.get("birthday_year"))) {
                checkpoints.remove(token);
                return session(uid);
            }
            error = "<p>The date of birth does not match.</p>";
        }
        Page page = new Page();
        page.body = error + "<form id=\"checkpoint_form\" method=\"post\" action=\"/checkpoint/\">"
                + "<input type=\"hidden\" name=\"nh\" value=\"" + token + "\">"
                + options("birthday_day", 1, 31) + options("birthday_month", 1, 12)
                + options("birthday_year", 1900, 2100) + "<input type=\"submit\" value=\"Continue\"></form>";
        return page;
    }

    private static String options(String name, int from, int to) {
        StringBuilder select = new StringBuilder("<select name=\"" + name + "\">");
        for (int i = from; i <= to; i++) select.append("<option value=\"").append(i).append("\">").append(i).append("</option>");
        return select.append("</select>").toString();
    }

    private Page session(String uid) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, uid);
        Page page = redirect("/home.php");
        page.cookies.add("c_user=" + uid);
        page.cookies.add("xs=" + token);
        return page;
    }

    /**
     * The log's first page links this year's months and older years; a year section links its
     * months; a month section links its items' actions.
     */
    private Page activityLog(String uid, Map<String, String> params) {
        String filter = params.get("log_filter");
        String type = FILTERS.get(filter);
        Page page = new Page();
        if (type == null) {
            page.status = 404;
            return page;
        }
        String section = params.getOrDefault("sectionID", "");
        int thisYear = YearMonth.now(ZoneOffset.UTC).getYear();
        TreeSet<YearMonth> months = new TreeSet<>();
        StringBuilder body = new StringBuilder();
        for (Item item : items) {
            if (!item.uid.equals(uid) || !item.type.equals(type)) continue;
            YearMonth month = item.month();
            if (section.isEmpty() && month.getYear() < thisYear) {
                months.add(YearMonth.of(month.getYear(), 1));
            } else if (section.isEmpty() || section.equals("year_" + month.getYear())) {
                months.add(month);
            } else if (section.equals("month_" + month)) {
                body.append(action(item));
            }
        }
        for (YearMonth month : months.descendingSet()) {
            boolean wholeYear = section.isEmpty() && month.getYear() < thisYear;
            YearMonth last = wholeYear ? month.withMonth(12) : month;
            body.append("<a href=\"/").append(uid).append("/allactivity?log_filter=").append(filter)
                    .append("&amp;sectionID=").append(wholeYear ? "year_" + month.getYear() : "month_" + month)
                    .append("&amp;timestart=").append(month.atDay(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond())
                    .append("&amp;timeend=").append(last.plusMonths(1).atDay(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond() - 1)
                    .append("\">").append(month).append("</a>");
        }
        page.body = body.toString();
        return page;
    }

    private static String action(Item item) {
        switch (item.type) {
            case STATUS:
                return "<a href=\"/allactivity/delete/?story=" + item.id + "\">Delete</a>";
            case TAG:
                return "<a href=\"/photo.php?fbid=" + item.id + "\">Photo</a>";
            default:
                return "<a href=\"/allactivity/removecontent/?story=" + item.id + "\">Remove</a>";
        }
    }

    private Page delete(String uid, String id, Set<String> types) {
        Page page = redirect("/" + uid + "/allactivity");
        if (!find(uid, id, types).map(items::remove).orElse(false)) {
            page = new Page();
            page.body = "<p>This content is no longer available.</p>";
        }
        return page;
    }

    private Page photo(String uid, String id) {
        Page page = new Page();
        page.body = "<p>Photo " + id + "</p>" + (find(uid, id, Set.of(TAG)).isPresent()
                ? "<a href=\"/photos/untag/?fbid=" + id + "&amp;action_key=UNTAG\">Remove tag</a>" : "");
        return page;
    }

    private java.util.Optional<Item> find(String uid, String id, Set<String> types) {
        return items.stream().filter(i -> i.uid.equals(uid) && i.id.equals(id) && types.contains(i.type)).findFirst();
    }

    private static Page redirect(String location) {
        Page page = new Page();
        page.status = 302;
        page.location = location;
        return page;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
