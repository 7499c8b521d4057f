package jp.alteno.blog_matome_reader_hanull;

import android.content.Context;
import android.content.SharedPreferences;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import server.BlogServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device and the network for the tests: the server stand-in answers every address the app
 * names (through the JVM proxy setting), and Fresco finds a native library folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTestCase {
    private static int port;

    @Before
    public void setUpDevice() throws Exception {
        if (port == 0) {
            port = new BlogServer(0).start();
            // A cold first request can outlast the app's 1.5 s timeout: make it here.
            Jsoup.connect("http://feeds-lb.example/blog_matome/RSS2.php?&category=New").proxy("127.0.0.1", port).get();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                Files.createTempDirectory("lib").toString();
    }

    /**
     * Saves the tab settings an earlier launch leaves: each category at its own number (first, if
     * given, moved before all), the hidden ones off, and the tab to start on.
     */
    protected static void saveTabSettings(String startTab, Category first, Category... hidden) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor position = context.getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor enable = context.getSharedPreferences(BlogMatome.TAB_ENABLE_PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
        List<Category> off = Arrays.asList(hidden);
        for (Category category : Category.values()) {
            position.putInt(category.getString(), category == first ? -1 : category.getInt());
            enable.putBoolean(category.getString(), !off.contains(category));
        }
        position.commit();
        enable.commit();
        context.getSharedPreferences(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putString(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, startTab).commit();
    }

    /** Runs the main looper, letting background loads finish, until the condition holds (at most 15 s). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
