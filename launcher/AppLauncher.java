/*
 * Builds MainActivity under Robolectric with HTTP routed to a local BlogServer, waits for the
 * visible SiteFragment's list to fill, then prints the tab strip with the selected tab in brackets
 * and one title and site pair per row. The proxy properties and the native library folder must
 * both be in place before setup(), since the activity begins loading and starting Fresco as it is
 * built.
 */
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;
import server.BlogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its Android host: the server stand-in answers the addresses the
 * app names (the JVM proxy setting sends them there), MainActivity opens, the start tab loads, and
 * what the screen shows is printed. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BlogServer server = new BlogServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port comes from the value start() returns, so this property can only be set after
        // the server has started.
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        // The device's part: a native library folder, which Fresco's SoLoader reads.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                Files.createTempDirectory("lib").toString();
        // setup() takes the activity through create, start and resume, so its pager fragments
        // exist when the loop below looks for them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = null;
        // Polls at most 300 times, about 15 seconds of sleeping (300 × 50 ms), until a visible
        // list has a child; if none appears, list stays null or empty and only the tab line is
        // printed.
        for (int i = 0; i < 300 && (list == null || list.getChildCount() == 0); i++) {
            // Runs the tasks queued on the main looper so results posted from background loading
            // reach the views; the sleep gives those background threads time to finish.
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(50);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // getUserVisibleHint singles out the page the pager is showing, as neighbouring
                // pages can be created too.
                if (fragment instanceof SiteFragment && fragment.getUserVisibleHint()) {
                    list = ((SiteFragment) fragment).articleRecyclerView;
                }
            }
        }

        TabLayout tabs = activity.findViewById(R.id.activity_tab_layout);
        StringBuilder screen = new StringBuilder("タブ:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Names are read from the tab_name view inside each tab's custom view, not from the
            // tab's own text.
            View tab = tabs.getTabAt(i).getCustomView();
            // Three tabs with index 1 selected print as "タブ: A [B] C".
            screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ")
                    .append(((TextView) tab.findViewById(R.id.tab_name)).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        screen.append('\n');
        // Only the attached child views are read, i.e. the rows laid out on screen, not the whole
        // adapter list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.article_title);
            // Rows without an article_title view are skipped.
            if (title != null) {
                screen.append("  ").append(title.getText()).append(" / ")
                        .append(((TextView) list.getChildAt(i).findViewById(R.id.article_site)).getText()).append('\n');
            }
        }
        System.out.println(screen);
        server.stop();
    }
}
