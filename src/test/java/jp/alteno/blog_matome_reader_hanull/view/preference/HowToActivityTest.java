/*
 * Opens MainActivity to read the text colour of each unselected tab. It then launches
 * HowToActivity by class name and checks that its list holds every Category except SETTING, with
 * each row whose name matches a tab drawn in that tab's colour. Last, pressing back from it must
 * start MainActivity with the return flag set.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.alteno.blog_matome_reader_hanull.AppTestCase;
import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HowToActivity, reached only through its manifest entry: the category list in the tabs' colours. */
public class HowToActivityTest extends AppTestCase {

    /**
     * MainActivity.mReturnActivityPage and BlogMatome.appThemeColor are static, so they are reset
     * before each test; otherwise a value left by another test would change which page and colours
     * MainActivity shows.
     */
    @Before
    public void resetApp() {
        MainActivity.mReturnActivityPage = -1;
        BlogMatome.appThemeColor = true;
    }

    @Test
    public void listsEveryCategoryInItsTabColour() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.activity_tab_layout);
        Map<String, Integer> tabColours = new HashMap<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_name);
            // The selected tab is skipped, so only the colours of unselected tabs are compared
            // with the list.
            if (i != tabs.getSelectedTabPosition()) tabColours.put(name.getText().toString(), name.getCurrentTextColor());
        }

        Intent launch = new Intent().setClassName(main.getPackageName(), HowToActivity.class.getName());
        ResolveInfo entry = main.getPackageManager().resolveActivity(launch, 0);
        assertNotNull(entry);
        assertTrue(entry.activityInfo.exported);
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class, launch).setup().get();
        ListView list = howTo.findViewById(R.id.production_list_view);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection plus idling the main looper makes the list lay out with row i on
            // screen; getChildAt then needs the position relative to the first visible row, e.g.
            // row 12 with row 8 first visible is child 4.
            list.setSelection(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            TextView row = list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.category_name);
            names.add(row.getText().toString());
            Integer colour = tabColours.get(row.getText().toString());
            // Rows whose name matches no tab are only collected, not colour-checked.
            if (colour != null) assertEquals(row.getText().toString(), (int) colour, row.getCurrentTextColor());
        }
        Set<String> expected = new HashSet<>();
        for (Category category : Category.values()) expected.add(category.getString());
        expected.remove(Category.SETTING.getString());
        assertEquals(expected, names);
        // The count check catches a category listed twice, which the set comparison alone would
        // hide.
        assertEquals(expected.size(), list.getCount());

        howTo.onBackPressed();
        Intent back = shadowOf(howTo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("isReturnFromWebActivity", false));
    }
}
