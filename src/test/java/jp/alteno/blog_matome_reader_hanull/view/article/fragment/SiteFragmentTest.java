/*
 * Robolectric tests of a category tab's article list, which reads its feeds over HTTP through a
 * local proxy. The proxy forwards each request to a BlogServer started on a free port, records
 * every requested address in asked, and answers 404 for any host in down. That lets tests check
 * which feeds were requested and in what order of fallback. Setup starts the proxy once for the
 * whole JVM, warms it with one request, points the http.proxyPort property at it, and clears down
 * and asked before each test. Each test launches MainActivity on a chosen tab and waits for that
 * tab's SiteFragment to fill its list or show a message.
 */
package jp.alteno.blog_matome_reader_hanull.view.article.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import jp.alteno.blog_matome_reader_hanull.AppTestCase;
import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import server.BlogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A category tab's article list, its retry chain and its error texts. */
public class SiteFragmentTest extends AppTestCase {
    /** Proxy in front of a server stand-in: hosts in down answer 404; every address asked for is kept. */
    private static final Set<String> down = ConcurrentHashMap.newKeySet();
    /**
     * Thread-safe collections, because the proxy's handler threads write them while test threads
     * read them.
     */
    private static final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Zero until the proxy is first started; a static field keeps one proxy for all tests in the
     * JVM.
     */
    private static int outagePort;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Only the first test starts servers; later tests reuse the same port.
        if (outagePort == 0) {
            int target = new BlogServer(0).start();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> forward(ex, target));
            // Daemon threads, so the handler pool does not keep the JVM alive after tests finish.
            http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
            http.start();
            outagePort = http.getAddress().getPort();
            // A cold first request can outlast the app's 1.5 s timeout: make it here.
            Jsoup.connect("http://feeds-lb.example/blog_matome/RSS2.php?&category=New").proxy("127.0.0.1", outagePort).get();
        }
        down.clear();
        asked.clear();
        // Each test re-applies the proxy port to the http.proxyPort system property.
        System.setProperty("http.proxyPort", String.valueOf(outagePort));
        MainActivity.mReturnActivityPage = -1;
        BlogMatome.appThemeColor = true;
    }

    private static void forward(HttpExchange ex, int target) throws java.io.IOException {
        URI u = ex.getRequestURI();
        // Requests through a proxy carry the full URI, so the host can be read and the address
        // recorded as the app asked for it.
        asked.add(u.toString());
        byte[] body = new byte[0];
        int code = 404;
        // A host in down gets 404 with an empty body and never reaches the server.
        if (!down.contains(u.getHost())) {
            HttpURLConnection c = (HttpURLConnection) u.toURL().openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", target)));
            code = c.getResponseCode();
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            // For a status of 400 or more, HttpURLConnection gives the body only through
            // getErrorStream.
            body = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        }
        // In HttpServer, -1 means no response body, which an empty body needs.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Starts MainActivity on the given tab, the tab settings saved as by an earlier launch. */
    private MainActivity start(String startTab) {
        saveTabSettings(startTab, null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The site page whose feed is the given category parameter of RSS2.php. */
    private static SiteFragment page(MainActivity activity, String category) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The regex ties category to the full parameter value, so New matches category=New and
            // category=New&x, but not category=NewX.
            if (f instanceof SiteFragment && ((SiteFragment) f).getCategoryBaseUrl().matches(".*category=" + category + "(&.*)?")) {
                return (SiteFragment) f;
            }
        }
        throw new AssertionError("no page " + category);
    }

    private static int rows(SiteFragment page) {
        RecyclerView.Adapter adapter = page.articleRecyclerView.getAdapter();
        // Before a feed loads, the list has no adapter yet and counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Text of the given view in each article row on screen, top first. */
    private static List<String> shown(SiteFragment page, int id) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < page.articleRecyclerView.getChildCount(); i++) {
            if (page.articleRecyclerView.getChildAt(i).findViewById(id) != null) rows.add(page.articleRecyclerView.getChildAt(i));
        }
        // Child order need not match the screen, so rows are sorted by their top edge.
        rows.sort(Comparator.comparingInt(View::getTop));
        List<String> texts = new ArrayList<>();
        for (View row : rows) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    private static String message(SiteFragment page) {
        TextView text = page.getView().findViewById(R.id.loading_textView);
        // A hidden message reads as empty, so a stale text does not satisfy a wait.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private String text(int id) {
        // Resource strings may hold markup; fromHtml strips it so they compare with what the
        // TextView shows.
        return android.text.Html.fromHtml(context.getString(id)).toString();
    }

    @Test
    public void categoryTabListsFeedInSortOrderPagesByLoadMoreAndRefreshes() throws Exception {
        context.getSharedPreferences("article_sort_preferences", Context.MODE_PRIVATE).edit()
                .putString("article_sort_preferences", "total_view%20DESC").commit();
        MainActivity activity = start("人気");
        SiteFragment page = page(activity, "Popularity");
        waitUntil(() -> rows(page) == 36);  // 30 articles, 5 ad rows, "load more"
        assertEquals(Arrays.asList("市民マラソンで大会新記録", "テストを書かない現場の末路", "ドラフト会議の注目選手まとめ"),
                shown(page, R.id.article_title).subList(0, 3));

        page.articleRecyclerView.scrollBy(0, 100000);
        waitUntil(() -> page.articleRecyclerView.findViewHolderForAdapterPosition(0) != null);
        page.articleRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped row loads the next page, 30 articles and 5 ads, so the count rises from 36 to
        // 71.
        waitUntil(() -> rows(page) == 71);
        page.articleRecyclerView.scrollToPosition(35);
        waitUntil(() -> shown(page, R.id.article_title).contains("人生で一番うまかった食べ物"));  // 31st by total views
        // The second page asks for items 30 to 60 in the same sort order.
        assertTrue(asked.stream().anyMatch(a -> a.contains("order=total_view%20DESC&start=30&end=60")));

        page.onRefresh();
        // Refresh drops the extra page and goes back to the first 36 rows.
        waitUntil(() -> rows(page) == 36);
    }

    @Test
    public void autoLoadingFetchesNextPageAtEndOfList() throws Exception {
        context.getSharedPreferences(BlogMatome.AUTO_LOADING_ARTICLE_PREFERENCE_KEY, Context.MODE_PRIVATE).edit()
                .putBoolean(BlogMatome.AUTO_LOADING_ARTICLE_PREFERENCE_KEY, true).commit();
        MainActivity activity = start("新着");
        SiteFragment page = page(activity, "New");
        waitUntil(() -> rows(page) == 36);
        page.articleRecyclerView.scrollBy(0, 100000);
        // The wait gives the first auto-load time to start before the list is scrolled to the end
        // again.
        Thread.sleep(500);
        // Scrolling at the end again while the page loads asks for it no second time.
        page.articleRecyclerView.scrollBy(0, -50);
        page.articleRecyclerView.scrollBy(0, 100000);
        waitUntil(() -> rows(page) == 71);
        // Exactly one request for the second page, though the end of the list was reached twice.
        assertEquals(1, asked.stream().filter(a -> a.contains("category=New") && a.contains("start=30&end=60")).count());
    }

    @Test
    public void recommendTabAsksForMostReadSitesAndSubjects() throws Exception {
        DatabaseHelper db = new DatabaseHelper(context);
        // Three distinct sites, with アニメ感想まとめ read most, so it becomes site1.
        for (String[] log : new String[][]{{"アニメ感想まとめ", "アニメ"}, {"アニメ感想まとめ", "アニメ"}, {"ドラマ感想まとめ", "ドラマ"}, {"音楽ランキング速報", "音楽"}}) {
            db.insertLog(log[0], log[1]);
        }
        MainActivity activity = start("オススメ");
        SiteFragment page = page(activity, "Recommend");
        waitUntil(() -> rows(page) > 0);
        assertTrue(page.getCategoryBaseUrl().contains("site1=" + java.net.URLEncoder.encode("アニメ感想まとめ", "UTF-8")));
        assertEquals(new HashSet<>(Arrays.asList("アニメ感想まとめ", "ドラマ感想まとめ", "音楽ランキング速報")),
                new HashSet<>(shown(page, R.id.article_site)));
        assertEquals(10 + 2 + 1, rows(page));
    }

    @Test
    public void failedFeedFallsBackToMirrorThenToCategoryFeed() throws Exception {
        // With the first feed host down, the same request is retried on the mirror host.
        down.add("feeds-lb.example");
        SiteFragment mirrored = page(start("スポーツ"), "Sports");
        waitUntil(() -> rows(mirrored) > 0);
        assertTrue(asked.stream().anyMatch(a -> a.startsWith("http://feeds-mirror.example/blog_matome/RSS2.php?&category=Sports")));
        assertEquals("【速報】開幕戦でサヨナラ勝ち、球場が沸く", shown(mirrored, R.id.article_title).get(0));

        down.add("feeds-mirror.example");
        // With both feed hosts down, the tab falls back to a category feed from a blog host.
        SiteFragment fallback = page(start("スポーツ"), "Sports");
        waitUntil(() -> rows(fallback) == 11 + 2);
        assertTrue(asked.contains("http://blog.livedoor.jp/domesaka/index.rdf"));
        // Rows built from the fallback feed all carry the app's name as their site.
        assertEquals(new HashSet<>(Arrays.asList("ブログまとめリーダー")), new HashSet<>(shown(fallback, R.id.article_site)));
        assertEquals("【速報】開幕戦でサヨナラ勝ち、球場が沸く", shown(fallback, R.id.article_title).get(0));  // newest first, as in the feed
    }

    @Test
    public void errorTextsTellWhyNothingIsListed() throws Exception {
        // With all three hosts down, each tab shows its own error text: sports and the latest tab
        // show different messages.
        down.addAll(Arrays.asList("feeds-lb.example", "feeds-mirror.example", "blog.livedoor.jp"));
        MainActivity activity = start("スポーツ");
        SiteFragment sports = page(activity, "Sports"), latest = page(activity, "New");
        waitUntil(() -> message(sports).equals(text(R.string.check_connection)));
        waitUntil(() -> message(latest).equals(text(R.string.down_service)));

        // The server already holds this device's hidden sites: every sports site.
        down.clear();
        // Registering a device with this list on the server makes sports the hidden category for
        // that device's UUID.
        Jsoup.connect("http://reader-api.example/api/regist.php?uuid=device-1&list=111").get();
        BlogMatome.saveUUID("device-1");
        SiteFragment hidden = page(start("スポーツ"), "Sports");
        waitUntil(() -> message(hidden).equals(text(R.string.check_connection_blacklist)));
        // The list stays empty and the text names the hidden sites as the cause.
        assertEquals(0, rows(hidden));

        // Hidden while listed: the refresh empties the list and says why.
        Jsoup.connect("http://reader-api.example/api/regist.php?uuid=device-2&list=0").get();
        BlogMatome.saveUUID("device-2");
        SiteFragment listed = page(start("スポーツ"), "Sports");
        waitUntil(() -> rows(listed) > 0);
        // Hiding the sites after the list has loaded affects the next refresh, which empties the
        // list.
        Jsoup.connect("http://reader-api.example/api/regist.php?uuid=device-2&list=111").get();
        listed.onRefresh();
        waitUntil(() -> message(listed).equals(text(R.string.check_connection_blacklist)));
        assertEquals(0, rows(listed));
    }
}
