/*
 * Covers WebViewerActivity reached from an article row and from direct launches. Helpers build the
 * viewer from an Intent carrying the extras a row passes, find its top FirstSwipeBackFragment, and
 * call that page's WebViewClient directly to act out page loads, link taps and resource requests.
 * Frame callbacks are paused around every test, so each helper after which animations or posted
 * work should run ends with frames(). Settings written through setting() and seenCoach() go in
 * before the viewer under test is opened.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.TabTestCase;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;
import jp.alteno.blog_matome_reader_hanull.view.web_view.ZoomableDraweeView.ZoomableDraweeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article row opens the in-app viewer (or the outside browser) and the viewer's rules. */
public class WebViewerActivityTest extends TabTestCase {
    /**
     * Article URL used by tests that open the viewer directly rather than through a list row.
     */
    private static final String ARTICLE = "http://zatsudan.example/archives/7.html";
    private final Context app = RuntimeEnvironment.getApplication();

    // The viewer's progress polling and the coach's endless animation never let the frame loop rest:
    // frames run only when frames() moves the clock on.
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        // The static AdBlocker.loadedUrls is emptied so each test starts with it empty, whatever
        // earlier tests added.
        AdBlocker.loadedUrls.clear();
    }

    @After
    public void resumeFrames() {
        // reset undoes the pause so later test classes get normal frames.
        ShadowChoreographer.reset();
    }

    private static void frames() {
        // Advances the main looper 640 ms in 40 steps of 16 ms, about one frame each, running the
        // frame callbacks and delayed tasks due in each step.
        for (int i = 0; i < 40; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private void seenCoach() {
        // Marks the swipe coach as already seen, so the viewer opens without CoachSwipeFragment
        // over the page.
        app.getSharedPreferences("web_view_coach_frag_key", Context.MODE_PRIVATE).edit().putBoolean("web_view_coach_frag_key", false).commit();
    }

    private void setting(String key, boolean value) {
        // Writes one boolean into the Setting preferences, where the viewer reads keys such as
        // JavaScript, Load_Image, Open_Twitter, Swipe_Back and Default_Browser.
        app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    private WebViewerActivity open(String url, boolean fromList) {
        // fromList goes into isReturn: true for an article opened from the list, false as when
        // opened from a notification, in which case closing the viewer starts MainActivity.
        Intent intent = new Intent(app, WebViewerActivity.class).putExtra("URL", url).putExtra("Title", "雑談スレ")
                .putExtra("Site", "雑談まとめ").putExtra("Subject", "雑談").putExtra("isReturn", fromList);
        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, intent).setup().get();
        frames();
        return viewer;
    }

    private RecyclerView newTab() throws InterruptedException {
        startMain();
        // Frames are paused, so the wait pumps them itself; without frames() the list would not
        // lay out its rows.
        waitUntil(() -> {
            frames();
            return shown(SiteFragment.class) != null && !rows(shown(SiteFragment.class).articleRecyclerView).isEmpty();
        });
        return shown(SiteFragment.class).articleRecyclerView;
    }

    /** The top page of the viewer. */
    private static FirstSwipeBackFragment page(WebViewerActivity viewer) {
        FirstSwipeBackFragment top = null;
        // Keeps the last FirstSwipeBackFragment found, which these tests take as the top page once
        // linked pages are stacked; null if none is attached.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) if (f instanceof FirstSwipeBackFragment) top = (FirstSwipeBackFragment) f;
        return top;
    }

    private static WebViewClient client(WebViewerActivity viewer) {
        // The client comes from the shadow, which records what the viewer set on its WebView.
        return shadowOf(page(viewer).mWebView).getWebViewClient();
    }

    /** The WebView tells the page it has finished loading. */
    private static void finished(WebViewerActivity viewer) {
        WebView web = page(viewer).mWebView;
        // onPageFinished is called by hand with the last loaded URL; the viewer stacks pages for
        // links only after this, as the link test shows.
        client(viewer).onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /** A drag from the left edge of the page to x. */
    private static void swipe(View page, float toX) {
        long t = SystemClock.uptimeMillis();
        // The touch starts at x 5 near the left edge, moves right in 30-pixel steps up to toX and
        // lifts there 400 ms later; toX 60 gives moves at 30 and 60, toX 600 gives twenty.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        for (int x = 30; x <= toX; x += 30) page.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 305, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, toX, 305, 0));
        frames();
    }

    // The WebView keeps its long-press listener for itself (the shadow holds it).
    private static void longPress(WebView web) {
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        frames();
    }

    private static WebResourceResponse request(WebViewerActivity viewer, String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
        // A null response lets the WebView load the resource itself; a non-null one replaces it.
        return client(viewer).shouldInterceptRequest(page(viewer).mWebView, request);
    }

    @Test
    public void rowOpensTheArticleInTheViewerWhichRecordsIt() throws Exception {
        seenCoach();
        RecyclerView list = newTab();
        // The first row's title and the URL in the started intent are what the viewer must then
        // show and load.
        String title = titles(list).get(0);
        rows(list).get(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("URL");

        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, started).setup().get();
        frames();
        assertEquals(title, viewer.getTitle().toString());
        assertEquals(url, shadowOf(page(viewer).mWebView).getLastLoadedUrl());
        assertTrue(page(viewer).mWebView.getSettings().getJavaScriptEnabled());
        // Opening the article must mark it as history and as read and count one view for its site
        // in SiteLogTable.
        DatabaseHelper db = new DatabaseHelper(app);
        assertTrue(db.isHistory(url));
        assertTrue(db.isReadArticle(url));
        assertEquals(1, DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT view FROM SiteLogTable WHERE site = ?",
                new String[]{started.getStringExtra("Site")}));
        // Back from an article opened from the list closes the viewer only.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void settingsTurnOffJavaScriptAndImagesAndAdHostsGetEmptyAnswers() throws Exception {
        seenCoach();
        setting("JavaScript", false);
        setting("Load_Image", false);
        WebViewerActivity viewer = open(ARTICLE, true);
        assertFalse(page(viewer).mWebView.getSettings().getJavaScriptEnabled());
        // With images off, an image request gets a response with no data stream; an ad host gets
        // an empty stream, read() returning -1 at once.
        WebResourceResponse image = request(viewer, "http://images.example/1.png");
        assertNull(image.getData());
        WebResourceResponse ad = request(viewer, "https://pagead2.googlesyndication.com/pagead/show_ads.js");
        assertEquals(-1, ad.getData().read());
        // Other resources pass through with null, and a host that only contains an ad domain's
        // name is not blocked.
        assertNull(request(viewer, "http://zatsudan.example/style.css"));
        assertNull(request(viewer, "http://notdoubleclick.net/ad.js"));

        setting("JavaScript", true);
        setting("Load_Image", true);
        viewer = open(ARTICLE, true);
        assertTrue(page(viewer).mWebView.getSettings().getJavaScriptEnabled());
        // With images on, the image request passes through, while the ad host is still answered by
        // the client.
        assertNull(request(viewer, "http://images.example/1.png"));
        assertNotNull(request(viewer, "http://securepubads.g.doubleclick.net/tag.js"));
    }

    @Test
    public void linksStackFourPagesThenGoToTheBrowserAndTwitterLinksLeave() {
        seenCoach();
        WebViewerActivity viewer = open(ARTICLE, true);
        WebView first = page(viewer).mWebView;
        // Before the first page has finished, a redirect stays in the page.
        assertFalse(client(viewer).shouldOverrideUrlLoading(first, "http://zatsudan.example/archives/7.html?amp"));
        assertEquals(0, viewer.getSupportFragmentManager().getBackStackEntryCount());
        // Each finished page plus a link returns false yet pushes a new page that loads the link,
        // so after link i the back stack holds i entries.
        for (int i = 1; i <= 4; i++) {
            finished(viewer);
            assertFalse(client(viewer).shouldOverrideUrlLoading(page(viewer).mWebView, "http://wadai-matome.example/" + i));
            frames();
            assertEquals(i, viewer.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals("http://wadai-matome.example/" + i, shadowOf(page(viewer).mWebView).getLastLoadedUrl());
        }
        finished(viewer);
        // The fifth link, with four pages stacked, is handled by the viewer: true is returned, the
        // browser gets an ACTION_VIEW for it, and no page is added.
        assertTrue(client(viewer).shouldOverrideUrlLoading(page(viewer).mWebView, "http://wadai-matome.example/5"));
        Intent browser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://wadai-matome.example/5", browser.getDataString());
        assertEquals(4, viewer.getSupportFragmentManager().getBackStackEntryCount());

        // A tweet opens in the Twitter app, or in the browser when that setting is off.
        client(viewer).shouldOverrideUrlLoading(page(viewer).mWebView, "https://twitter.com/news/status/123?ref_src=x");
        assertEquals("twitter://status?id=123", shadowOf(viewer).getNextStartedActivity().getDataString());
        setting("Open_Twitter", false);
        viewer = open(ARTICLE, true);
        client(viewer).shouldOverrideUrlLoading(page(viewer).mWebView, "https://twitter.com/news/status/123");
        // With Open_Twitter off the link is handed on unchanged; the freshly opened viewer has
        // stacked no pages.
        assertEquals("https://twitter.com/news/status/123", shadowOf(viewer).getNextStartedActivity().getDataString());
        assertEquals(0, viewer.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void coachShowsOnceAndSwipesCloseLinkedPagesThenTheViewer() {
        // The coach has not been marked as seen and fromList is false, so the coach shows and
        // closing the viewer later starts MainActivity.
        WebViewerActivity viewer = open(ARTICLE, false);
        // The coach is expected as the second attached fragment, after the first page.
        Fragment coach = viewer.getSupportFragmentManager().getFragments().get(1);
        assertTrue(coach instanceof CoachSwipeFragment);
        View finger = coach.getView().findViewById(R.id.fing_image);
        // A full swipe dismisses the coach without a back stack entry and stores that it was seen.
        swipe(coach.getView(), 600);
        assertEquals(0, viewer.getSupportFragmentManager().getBackStackEntryCount());
        // The finger's endless animation stops with the coach.
        float x = finger.getTranslationX();
        frames();
        assertEquals(x, finger.getTranslationX(), 0.01f);
        assertFalse(app.getSharedPreferences("web_view_coach_frag_key", Context.MODE_PRIVATE).getBoolean("web_view_coach_frag_key", true));

        finished(viewer);
        client(viewer).shouldOverrideUrlLoading(page(viewer).mWebView, "http://wadai-matome.example/1");
        frames();
        View linked = page(viewer).getView();
        // A short drag to 60 snaps the linked page back to translation 0 and keeps it; the drag to
        // 600 pops it.
        swipe(linked, 60);
        assertEquals(1, viewer.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0f, linked.getTranslationX(), 0.01f);
        swipe(linked, 600);
        assertEquals(0, viewer.getSupportFragmentManager().getBackStackEntryCount());
        // The first page closes the viewer; opened from a notification, the list opens after it.
        swipe(page(viewer).getView(), 600);
        assertTrue(viewer.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // With Swipe_Back off, a full swipe on the first page must leave the viewer open.
        setting("Swipe_Back", false);
        viewer = open(ARTICLE, true);
        assertEquals(0, viewer.getSupportFragmentManager().getBackStackEntryCount());
        swipe(page(viewer).getView(), 600);
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void longPressedImageOpensTheZoomableViewerWithCloseAndSave() {
        seenCoach();
        WebViewerActivity viewer = open(ARTICLE, true);
        WebView web = page(viewer).mWebView;
        // The shadow's hit test result makes the long press find an image at this URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://images.example/2.png"));
        // Without the storage permission the app asks for it first.
        longPress(web);
        TextView ask = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("画像を保存・共有するにはSDの書き込み権限が必要です。", ask.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Granting the permission on the shadow application lets the next long press skip the
        // request and open the image dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(web);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ZoomableDraweeView image = dialog.findViewById(R.id.imageview);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point form a double tap, which must zoom the image to
        // scale factor 3.
        for (int i = 0; i < 2; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        frames();
        assertEquals(3f, image.getZoomableController().getScaleFactor(), 0.001f);
        dialog.findViewById(R.id.dclose).performClick();
        assertFalse(dialog.isShowing());

        longPress(web);
        dialog = ShadowDialog.getLatestDialog();
        // Saving closes the dialog and queues exactly one DownloadManager request for the pressed
        // image's URL.
        dialog.findViewById(R.id.dsave).performClick();
        assertFalse(dialog.isShowing());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://images.example/2.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // A second save's completion lets its own receiver go; the first save's still waits.
        longPress(web);
        ShadowDialog.getLatestDialog().findViewById(R.id.dsave).performClick();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        frames();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    }

    @Test
    public void closedViewerStopsPollingThePageProgress() {
        seenCoach();
        // Launched without Title or isReturn, unlike open(), so frames are pumped by hand.
        ActivityController<WebViewerActivity> viewer = Robolectric.buildActivity(WebViewerActivity.class,
                new Intent(app, WebViewerActivity.class).putExtra("URL", ARTICLE).putExtra("Site", "雑談まとめ").putExtra("Subject", "雑談")).setup();
        frames();
        viewer.pause().stop().destroy();
        frames();
        // After the full teardown and more frames, Duration.ZERO as the next scheduled time means
        // nothing is left queued on the main looper, so the progress polling has stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void outsideBrowserSettingOpensTheRowInTheBrowser() throws Exception {
        // With Default_Browser on, a row tap starts an ACTION_VIEW for the article URL instead of
        // the viewer, and the URL is not recorded as history.
        setting("Default_Browser", true);
        RecyclerView list = newTab();
        rows(list).get(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().matches("http://[a-z-]+\\.example/archives/\\d+\\.html"));
        assertFalse(new DatabaseHelper(app).isHistory(started.getDataString()));
    }
}
