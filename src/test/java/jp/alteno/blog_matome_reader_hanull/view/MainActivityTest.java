/*
 * Robolectric tests of MainActivity's start: tab order, selected tab, the what's-new bar, and the
 * review and notice dialogs. Both tests save tab settings through saveTabSettings from
 * AppTestCase, and start builds MainActivity with or without the return-from-web flag, then idles
 * the main looper so posted work, such as showing dialogs, runs before assertions. The first test
 * launches three times against the same preferences and database, so each launch sees what the one
 * before it wrote. The second shows that saved positions naming a category the app does not know
 * are discarded.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.alteno.blog_matome.view.NoticeFunctionDialogFragment;
import jp.alteno.blog_matome_reader_hanull.AppTestCase;
import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's tabs, start tab, what's-new bar, and review and notice dialogs. */
public class MainActivityTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static state survives between tests, so each test begins from the same return page and
        // theme flag.
        MainActivity.mReturnActivityPage = -1;
        BlogMatome.appThemeColor = true;
    }

    private static MainActivity start(boolean returnFromWeb) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isReturnFromWebActivity", returnFromWeb);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Dialogs and the bar are set up in posted work, so the looper is drained before they are
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static TabLayout tabs(MainActivity activity) {
        return activity.findViewById(R.id.activity_tab_layout);
    }

    private static List<String> tabNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs(activity).getTabCount(); i++) {
            // The label is read from each tab's custom view, since the tabs carry a custom layout
            // with a tab_name view.
            names.add(((TextView) tabs(activity).getTabAt(i).getCustomView().findViewById(R.id.tab_name)).getText().toString());
        }
        return names;
    }

    private static String selectedTab(MainActivity activity) {
        return tabNames(activity).get(tabs(activity).getSelectedTabPosition());
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsSavedTabsStartTabWhatsNewBarAndDialogs() {
        // Saved tab settings: スポーツ moved first, 履歴 and SS hidden, 新着 the start tab.
        saveTabSettings("新着", Category.SPORTS, Category.HISTORY, Category.SHORT_STORY);
        context.getSharedPreferences(BlogMatome.REVIEW_REMINDER_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putBoolean("review_frag", true).commit();
        // A notice target version of 1 makes the first launch show the notice dialog.
        context.getSharedPreferences(BlogMatome.NOTICE_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putInt(BlogMatome.NOTICE_TARGET_VERSION, 1).commit();
        DatabaseHelper db = new DatabaseHelper(context);
        for (int i = 0; i < 10; i++) db.insertReadUrl("http://sports-sokuhou.example/archives/" + i + ".html");

        MainActivity first = start(false);
        assertEquals(Arrays.asList("スポーツ", "設定", "人気", "オススメ", "新着", "生活", "テクノロジー", "漫画・アニメ・ゲーム",
                "ニュース", "エンタメ", "総合", "お気に入り", "検索", "カスタム"), tabNames(first));
        assertEquals("新着", selectedTab(first));
        // Ten read articles are too few, while eleven are enough, as the second launch shows.
        assertNull("10 read articles are not enough for the review dialog", dialog(first, "my_dialog"));
        assertTrue(dialog(first, "notice_dialog") instanceof NoticeFunctionDialogFragment);
        press(dialog(first, "notice_dialog"), DialogInterface.BUTTON_POSITIVE);
        View bar = first.findViewById(R.id.what_new_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        first.findViewById(R.id.what_new_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // Closing the bar stores version code 1, which keeps the bar hidden on later launches.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("VersionCode", -1));
        ((View) tabs(first).getTabAt(tabNames(first).indexOf("ニュース")).getCustomView().getParent()).performClick();

        // An eleventh read article brings the review dialog on the next launch.
        db.insertReadUrl("http://sports-sokuhou.example/archives/10.html");
        MainActivity back = start(true);
        // Returning from the web viewer selects 設定 here, not the saved start tab.
        assertEquals("設定", selectedTab(back));
        assertEquals(View.GONE, back.findViewById(R.id.what_new_bar).getVisibility());
        // The notice is shown once; it does not come back on later launches.
        assertNull(dialog(back, "notice_dialog"));
        assertTrue(dialog(back, "my_dialog") instanceof ReviewDialogFragment);
        // The positive answer clears review_frag, so the review dialog is not offered again.
        press(dialog(back, "my_dialog"), DialogInterface.BUTTON_POSITIVE);

        MainActivity again = start(false);
        // A plain launch now selects ニュース, the tab tapped in the first launch, over the saved
        // start tab 新着.
        assertEquals("ニュース", selectedTab(again));
        assertNull(dialog(again, "my_dialog"));
        assertFalse(context.getSharedPreferences(BlogMatome.REVIEW_REMINDER_PREFERENCES_KEY, Context.MODE_PRIVATE).getBoolean("review_frag", true));
    }

    @Test
    public void tabSettingsOfAnotherCategoryCountStartAfresh() {
        // Saved by a version with one more category: 履歴 hidden, スポーツ the start tab.
        saveTabSettings("スポーツ", null, Category.HISTORY);
        android.content.SharedPreferences position = context.getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // An unknown label placed at values().length gives more saved positions than there are
        // categories.
        position.edit().putInt("旧カテゴリ", Category.values().length).commit();

        MainActivity main = start(false);
        // The positions are rewritten to exactly one per known category, dropping the unknown
        // label.
        assertEquals(Category.values().length, position.getAll().size());
        assertTrue(tabNames(main).contains("履歴"));
        // With the saved settings dropped, 履歴 shows again and the start tab falls back to 新着.
        assertEquals("新着", selectedTab(main));
    }
}
