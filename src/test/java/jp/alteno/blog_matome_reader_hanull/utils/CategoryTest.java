/*
 * Tests for Category's tab order, read from the tab position and tab enable SharedPreferences, and
 * for its lookups between tab index, category number and label. One test saves positions and
 * enable flags, then checks the enabled list, the index-to-number map and the label-to-index map
 * against the same data. A second test walks every enum value through its label and number maps.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.alteno.blog_matome_reader_hanull.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Category's tab order and lookups, which map ViewPager pages to categories. */
public class CategoryTest extends AppTestCase {

    @Test
    public void tabOrderHoldsEnabledPositionedTabsSortedByPosition() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor position = context.getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
        // Positions are sparse and unordered, 1, 3, 7 and 12, so the test shows they are sorted,
        // not used as indexes.
        position.putInt("ニュース", 7).putInt("設定", 12).putInt("人気", 3).putInt("SS", 1).commit();
        // SS has a position but is disabled; 検索 is enabled but has no position; neither may
        // appear.
        context.getSharedPreferences(BlogMatome.TAB_ENABLE_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putBoolean("ニュース", true).putBoolean("設定", true).putBoolean("人気", true)
                .putBoolean("SS", false).putBoolean("検索", true).commit();  // 検索 has no position

        List<String> labels = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : Category.getEnableListCategory()) labels.add(entry.getKey());
        // Sorted by position 3, 7, 12 gives 人気, ニュース, 設定; the map entries and the plain array must
        // agree.
        assertEquals(Arrays.asList("人気", "ニュース", "設定"), labels);
        assertEquals(Arrays.asList("人気", "ニュース", "設定"), Arrays.asList(Category.getEnableArrayCategory()));

        // Tab index 0 maps to the category number of the first sorted tab, 人気, and so on along the
        // order.
        assertEquals(Category.POPULARITY.getInt(), Category.getPositionFromNum(0));
        assertEquals(Category.NEWS.getInt(), Category.getPositionFromNum(1));
        assertEquals(Category.SETTING.getInt(), Category.getPositionFromNum(2));

        assertEquals(1, Category.getTabPositionFromCategoryNum("ニュース"));
        assertEquals(2, Category.getTabPositionFromCategoryNum("設定"));
        // A label that is not in the enabled list, whether disabled or without a position, gives
        // tab 0.
        assertEquals(0, Category.getTabPositionFromCategoryNum("SS"));
        assertEquals(0, Category.getTabPositionFromCategoryNum("検索"));
    }

    @Test
    public void labelsFindTheirCategory() {
        for (Category category : Category.values()) {
            // Each label and number must lead back to its own constant, so two constants sharing a
            // label or number fail here.
            assertEquals(category, Category.getEnumFromString(category.getString()));
            assertEquals(category, Category.nameToEnum.get(category.getString()));
            assertEquals(category, Category.numToEnum.get(category.getInt()));
        }
        // An unknown label and null both return null rather than throwing.
        assertNull(Category.getEnumFromString("天気"));
        assertNull(Category.getEnumFromString(null));
    }
}
