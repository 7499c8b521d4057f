/*
 * Tests for DatabaseHelper against a Robolectric SQLite database. The first test shows that
 * favourites, history, read marks and the blacklist each keep one row per link or site id, and how
 * a repeated history entry is merged. The second test fills the read log and checks the recommend
 * query built from the most-read sites and subjects. The third builds a version-5 database file by
 * hand, then opens it through DatabaseHelper so its upgrade runs before any call.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import jp.alteno.blog_matome_reader_hanull.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DatabaseHelper's rules: one row per key for favourites, history, read marks and the blacklist; the recommend query. */
public class DatabaseHelperTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesHistoryReadMarksAndBlacklistKeepOneRowPerKey() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.insertFavorite("題A", "サイト", "http://a.example/1", "2025-06-30", "news", "国内", "3", "http://images.example/1.png");
        db.insertFavorite("題A2", "サイト", "http://a.example/1", "2025-06-30", "news", "国内", "3", "http://images.example/1.png");
        db.insertFavorite("題B", "サイト", "http://a.example/2", "2025-06-30", "news", "国内", "3", "http://images.example/2.png");
        // A second insert with the same link adds no row: two distinct links, two rows.
        assertEquals(2, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DatabaseHelper.DB_FAVORITE_TABLE));
        db.deleteFavorite("http://a.example/1");
        assertFalse(db.isFavorite("http://a.example/1"));
        assertTrue(db.isFavorite("http://a.example/2"));
        db.deleteAllFavorite();
        assertFalse(db.isFavorite("http://a.example/2"));

        // Both history calls use the same link, so the second must merge into the first row.
        db.mergeHistory("最初の題", "サイト", "http://a.example/1", "d", "news", "国内", "3", "img", "2025-07-01 08:00:00.000", "13");
        db.mergeHistory("後の題", "サイト", "http://a.example/1", "d", "news", "国内", "9", "img", "2025-07-01 09:00:00.000", "13");
        SQLiteDatabase raw = db.getReadableDatabase();
        // After the merge, the title is still the first one while update_time and site_id come
        // from the later call.
        assertEquals("最初の題|2025-07-01 09:00:00.000|13", DatabaseUtils.stringForQuery(raw,
                "SELECT title || '|' || update_time || '|' || site_id FROM HistoryTable", null));
        assertEquals(1, DatabaseUtils.queryNumEntries(raw, DatabaseHelper.DB_HISTORY_TABLE));

        db.insertReadUrl("http://a.example/1");
        db.insertReadUrl("http://a.example/1");
        // Marking the same link twice counts once.
        assertEquals(1, db.getCountReadArticle());
        assertTrue(db.isReadArticle("http://a.example/1"));
        assertFalse(db.isReadArticle("http://a.example/2"));

        for (String id : new String[]{"12", "3", "7", "3"}) db.insertBlackSiteMaster(id);
        // Duplicate ids are dropped, and the ids come back as integers in numeric order: 12 comes
        // after 7, which a text sort would not give.
        assertEquals(Arrays.asList(3, 7, 12), db.getAllBlackSiteMaster());
        assertTrue(db.isBlackList("7"));
        db.deleteBlackSiteMaster("7");
        assertFalse(db.isBlackList("7"));
        assertEquals(Arrays.asList(3, 12), db.getAllBlackSiteMaster());
        db.deleteAllBlackSiteMaster();
        assertTrue(db.getAllBlackSiteMaster().isEmpty());
    }

    @Test
    public void recommendQueryNamesTheThreeMostReadSitesAndSubjects() {
        DatabaseHelper db = new DatabaseHelper(context);
        // Two reads of one site and one subject give one distinct site and one distinct subject.
        db.insertLog("野球ちゃんねる", "野球");
        db.insertLog("野球ちゃんねる", "野球");
        // Fewer than three sites or subjects: the overall subject alone.
        assertEquals("subject1=%E7%B7%8F%E5%90%88", db.getRecommendQuery());

        String[][] reads = {{"SS置き場", "SS"}, {"SS置き場", "SS"}, {"SS置き場", "SS"},
                {"PCパーツ情報局", "PC"}, {"雑談 まとめ", "雑談"}, {"雑談 まとめ", "雑談"}, {"雑談 まとめ", "AI&家電"}};
        // These seven reads raise the site count to four and the subject count to five, enough to
        // fill the top three of each.
        for (String[] read : reads) db.insertLog(read[0], read[1]);
        // Sites: SS置き場 3, 野球ちゃんねる 2, 雑談 まとめ 2, PCパーツ情報局 1; subjects: SS 3, 野球 2, 雑談 2, PC 1, AI&家電 1.
        String query = db.getRecommendQuery();
        assertTrue(query, query.startsWith("site1=SS%E7%BD%AE%E3%81%8D%E5%A0%B4&site2="));
        // SS, with three reads, is the top subject.
        assertTrue(query, query.contains("&subject1=SS&subject2="));
        // Three site parameters and three subject parameters make six.
        assertEquals(6, query.split("&").length);
        assertTrue(query, query.contains("=%E9%9B%91%E8%AB%87+%E3%81%BE%E3%81%A8%E3%82%81&"));
        // PC has one read as a subject and one site with a single read, so neither reaches a top
        // three.
        assertFalse(query, query.contains("PC"));
    }

    @Test
    public void upgradeKeepsFavouritesAndRebuildsHistoryWithItsNewColumns() {
        // The file name is the one DatabaseHelper opens, so the next constructor finds this old
        // database.
        SQLiteDatabase old = context.openOrCreateDatabase("BlogMantomeDatabase", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE FavoriteTable(id INTEGER PRIMARY KEY, title TEXT, site TEXT, link TEXT UNIQUE, date TEXT, category TEXT, subject TEXT, view TEXT, img TEXT)");
        old.execSQL("CREATE TABLE HistoryTable(id INTEGER PRIMARY KEY, title TEXT, site TEXT, link TEXT UNIQUE, date TEXT, category TEXT, subject TEXT, view TEXT, img TEXT)");
        old.execSQL("INSERT INTO FavoriteTable(title, link) VALUES ('残る記事', 'http://a.example/fav')");
        old.execSQL("INSERT INTO HistoryTable(title, link) VALUES ('消える記事', 'http://a.example/old')");
        // Version 5 with these two tables is the state from which the helper's upgrade must start.
        old.setVersion(5);
        old.close();

        DatabaseHelper db = new DatabaseHelper(context);
        // The favourite row survives the upgrade.
        assertTrue(db.isFavorite("http://a.example/fav"));
        // History is dropped and created anew, so its old row is gone while the new columns take
        // merged rows.
        assertFalse(db.isHistory("http://a.example/old"));
        db.mergeHistory("新しい記事", "サイト", "http://a.example/new", "d", "news", "国内", "3", "img", "2025-07-01 08:00:00.000", "13");
        assertTrue(db.isHistory("http://a.example/new"));
        // The blacklist table is there after the upgrade as well.
        db.insertBlackSiteMaster("4");
        assertTrue(db.isBlackList("4"));
    }
}
