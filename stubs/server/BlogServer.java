// Stands in for the app's servers (feeds, search, custom feed, site lists, blacklist registration,
// fallback RSS feeds, article pages and images, the opinion box): answers every request from the data file
// stubs/server/data.tsv (or -Dblogserver.data=PATH); reached as an HTTP proxy (http.proxyHost/Port).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class BlogServer {
    static class Site { String id, category, deleteFlag, name, url, description; }
    static class Entry { Site site; int id, daily, total; String date, subject, image, title, description;
        String url() { return site.url + "/archives/" + id + ".html"; } }

    private static final String[] CATEGORIES = {"sports", "lifestyle", "technology", "comicanime", "news", "entertainment", "ss", "overall"};
    private final int port;
    private HttpServer http;
    private final Map<String, Site> sites = new LinkedHashMap<>();
    private final List<Entry> entries = new ArrayList<>();
    private final Map<String, String> feeds = new HashMap<>();
    private final Map<String, String> blacklists = new ConcurrentHashMap<>();
    private final List<String> opinions = Collections.synchronizedList(new ArrayList<>());

    public BlogServer(int port) throws IOException {
        this(port, System.getProperty("blogserver.data", "stubs/server/data.tsv"));
    }

    public BlogServer(int port, String dataPath) throws IOException {
        this.port = port;
        for (String line : Files.readAllLines(Paths.get(dataPath), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("site")) {
                Site s = new Site();
                s.id = f[1]; s.category = f[2]; s.deleteFlag = f[3]; s.name = f[4]; s.url = f[5]; s.description = f[6];
                sites.put(s.id, s);
            } else if (f[0].equals("article")) {
                Entry e = new Entry();
                e.id = Integer.parseInt(f[1]); e.site = sites.get(f[2]); e.date = f[3];
                e.daily = Integer.parseInt(f[4]); e.total = Integer.parseInt(f[5]);
                e.subject = f[6]; e.image = f[7]; e.title = f[8]; e.description = f[9];
                entries.add(e);
            } else if (f[0].equals("feed")) {
                feeds.put(f[1], f[2]);
            }
        }
    }

    /** Starts serving on 127.0.0.1 and returns the bound port (a free one when constructed with 0). */
    public int start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int p = new BlogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("BlogServer listening on 127.0.0.1:" + p);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI u = ex.getRequestURI();
        String host = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        String path = u.getPath(), address = "http://" + host + path;
        Map<String, String> q = params(u.getRawQuery());
        if (path.equals("/enquete/")) {
            String body = "<form method=\"post\" action=\"" + esc(address) + "\"><textarea name=\"opinion\"></textarea><button type=\"submit\">送信</button></form>";
            if (ex.getRequestMethod().equals("POST")) {
                String opinion = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("opinion", "");
                opinions.add(opinion);
                body = "<p>ご意見ありがとうございました（" + opinions.size() + "件目）</p><blockquote>" + esc(opinion) + "</blockquote>";
            }
            send(ex, 200, "text/html; charset=UTF-8", html("ご意見箱", body));
            return;
        }
        String xml = null;
        if (path.endsWith("/RSS2.php")) xml = feed(q);
        else if (path.endsWith("/search2.php")) xml = search(q);
        else if (path.endsWith("/site_rss.php")) xml = custom(q);
        else if (path.endsWith("/site_list.php")) xml = siteList();
        else if (path.endsWith("/regist.php")) {
            blacklists.put(q.getOrDefault("uuid", ""), q.getOrDefault("list", "0"));
            xml = "<result><success>1</success></result>";
        } else if (feeds.containsKey(address)) xml = rss(address, feeds.get(address));
        if (xml != null) { send(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8)); return; }
        for (Entry e : entries) {
            if (address.equals(e.image)) { send(ex, 200, "image/png", png(e)); return; }
            if (address.equals(e.url())) {
                send(ex, 200, "text/html; charset=UTF-8", html(e.title, "<h1>" + esc(e.title) + "</h1><p><a href=\"" + esc(e.site.url) + "\">" + esc(e.site.name) + "</a> " + e.date + "</p>"
                        + (e.image.isEmpty() ? "" : "<img src=\"" + e.image + "\">") + "<p>" + esc(e.description) + "</p>"));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + address).getBytes(StandardCharsets.UTF_8));
    }

    /** RSS2.php: category feed with order, paging and the uuid's blacklist. */
    private String feed(Map<String, String> q) {
        String category = q.getOrDefault("category", ""), order = q.getOrDefault("order", "date DESC"), uuid = q.getOrDefault("id", "");
        Predicate<Entry> match;
        if (category.equals("Popularity")) {
            match = e -> true;
            if (!order.startsWith("total_view")) order = "daily_view DESC";
        } else if (category.equals("New")) {
            match = e -> true;
            order = "date DESC";
        } else if (category.equals("Recommend")) {
            Set<String> siteNames = new HashSet<>(), subjects = new HashSet<>();
            for (int i = 1; i <= 3; i++) {
                if (q.containsKey("site" + i)) siteNames.add(q.get("site" + i));
                if (q.containsKey("subject" + i)) subjects.add(q.get("subject" + i));
            }
            match = e -> siteNames.contains(e.site.name) || subjects.contains(e.subject) || subjects.contains("総合");
        } else {
            match = e -> e.site.category.equalsIgnoreCase(category);
        }
        List<Entry> all = select(match, order), shown = all;
        String error = "";
        if (!uuid.isEmpty()) {
            String list = blacklists.get(uuid);
            if (list == null) {
                error = "<error>UUIDError</error>";
            } else {
                shown = select(match.and(e -> !isSet(list, e.site.id)), order);
            }
        }
        List<Entry> page = page(shown, q);
        if (page.isEmpty() && !page(all, q).isEmpty()) error = "<error>BlackListError</error>";
        return "<feed>" + error + entries(page, order) + "</feed>";
    }

    /** search2.php: keyword in title or description, category = comma list (empty: all). */
    private String search(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").toLowerCase(), order = q.getOrDefault("order", "date DESC");
        Set<String> categories = new HashSet<>();
        for (String c : q.getOrDefault("category", "").split(",")) if (!c.isEmpty()) categories.add(c.toLowerCase());
        List<Entry> found = select(e -> !keyword.isEmpty() && (e.title.toLowerCase().contains(keyword) || e.description.toLowerCase().contains(keyword))
                && (categories.isEmpty() || categories.contains(e.site.category)), order);
        return "<feed>" + entries(page(found, q), order) + "</feed>";
    }

    /** site_rss.php: articles of the sites whose digit in list is 1 (site id 1 first). */
    private String custom(Map<String, String> q) {
        String list = q.getOrDefault("list", ""), order = q.getOrDefault("order", "date DESC");
        return "<feed>" + entries(page(select(e -> isSet(list, e.site.id), order), q), order) + "</feed>";
    }

    private String siteList() {
        StringBuilder b = new StringBuilder("<sites>");
        for (Site s : sites.values()) {
            b.append("<site><id>").append(s.id).append("</id><name>").append(esc(s.name)).append("</name><site_url>").append(esc(s.url))
                    .append("</site_url><category>").append(s.category).append("</category><delete_flag>").append(s.deleteFlag).append("</delete_flag></site>");
        }
        return b.append("</sites>").toString();
    }

    /** Fallback feeds: RSS 1.0 of the newest 20 articles of the feed's category. */
    private String rss(String address, String category) {
        StringBuilder b = new StringBuilder("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">");
        b.append("<channel rdf:about=\"").append(esc(address)).append("\"><title>").append(category).append("</title><link>").append(esc(address)).append("</link></channel>");
        List<Entry> list = select(e -> e.site.category.equals(category), "date DESC");
        for (Entry e : list.subList(0, Math.min(20, list.size()))) {
            b.append("<item rdf:about=\"").append(esc(e.url())).append("\"><title>").append(esc(e.title)).append("</title><link>").append(esc(e.url()))
                    .append("</link><description>").append(esc(e.description)).append("</description><dc:creator>").append(esc(e.site.name))
                    .append("</dc:creator><dc:date>").append(e.date.replace(' ', 'T')).append("+09:00</dc:date></item>");
        }
        return b.append("</rdf:RDF>").toString();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : String.valueOf(raw).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private List<Entry> select(Predicate<Entry> match, String order) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries) if (!e.site.deleteFlag.equals("1") && match.test(e)) list.add(e);
        Comparator<Entry> c = order.startsWith("daily_view") ? Comparator.comparingInt(e -> e.daily)
                : order.startsWith("total_view") ? Comparator.comparingInt(e -> e.total) : Comparator.comparing(e -> e.date);
        list.sort(c.thenComparingInt(e -> e.id).reversed());
        return list;
    }

    private static List<Entry> page(List<Entry> list, Map<String, String> q) {
        int start = Math.min(list.size(), Math.max(0, Integer.parseInt(q.getOrDefault("start", "0"))));
        int end = Math.min(list.size(), Math.max(start, Integer.parseInt(q.getOrDefault("end", "30"))));
        return list.subList(start, end);
    }

    private static boolean isSet(String list, String siteId) {
        int i = Integer.parseInt(siteId) - 1;
        return i < list.length() && list.charAt(i) == '1';
    }

    private static String entries(List<Entry> list, String order) {
        StringBuilder b = new StringBuilder();
        for (Entry e : list) {
            b.append("<entry><title>").append(esc(e.title)).append("</title><url>").append(esc(e.url())).append("</url><description>").append(esc(e.description))
                    .append("</description><creator>").append(esc(e.site.name)).append("</creator><date>").append(e.date).append("</date><subject>").append(esc(e.subject))
                    .append("</subject><content>").append(esc(e.image)).append("</content><site>").append(esc(e.site.name)).append("</site><siteDescription>")
                    .append(esc(e.site.description)).append("</siteDescription><siteUrl>").append(esc(e.site.url)).append("</siteUrl><category>").append(e.site.category)
                    .append("</category><view>").append(order.startsWith("daily_view") ? e.daily : e.total).append("</view><site_id>").append(e.site.id).append("</site_id></entry>");
        }
        return b.toString();
    }

    /** A solid PNG in the colour of the article's category. */
    private static byte[] png(Entry e) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Arrays.asList(CATEGORIES).indexOf(e.site.category) / 8f, 0.45f, 0.85f);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
