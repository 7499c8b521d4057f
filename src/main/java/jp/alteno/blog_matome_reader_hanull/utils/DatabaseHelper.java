/*
 * Stores the reader's local data in one SQLite database: favorites, reading history, view counts
 * per site and per subject, read URLs and blacklisted site IDs. The constructor opens the writable
 * database once, which makes SQLiteOpenHelper run onCreate or onUpgrade right away, and every
 * instance method then shares that handle in mDatabase. The membership checks (isReadArticle,
 * isFavorite, isHistory, isBlackList) count the rows that match one key, and the writers reuse
 * them, so insertReadUrl and mergeHistory look up a key before they write. The view counts that
 * insertLog keeps are read back in descending order by getRecommendQuery to build a URL query
 * string.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The same name is passed to deleteDatabase in the onUpgrade fallback, so it must stay equal
     * to the file opened by the super constructor.
     */
    private static final String DB_NAME = "BlogMantomeDatabase";

    //お気に入り履歴デーブル
    public static final String DB_FAVORITE_TABLE = "FavoriteTable";
    //閲覧履歴テーブル
    public static final String DB_HISTORY_TABLE = "HistoryTable";
    //サイトログテーブル
    private static final String DB_SITE_LOG_TABLE = "SiteLogTable";
    //サブジェクトログテーブル
    private static final String DB_SUBJECT_LOG_TABLE = "SubjectLogTable";
    //URLログテーブル
    private static final String DB_URL_TABLE = "UrlLogTable";
    //ブラックデータログテーブル
    private static final String DB_BLACK_SITE_MASTER_TABLE = "BlackSiteMasterTable";

    //バージョン（データベースのレコード構成が変更されたら、このバージョンを加算しました）
    private static final int DATABASE_VERSION = 6;

    //コンテキスト
    private Context mContext;
    //データベース読み書き
    private SQLiteDatabase mDatabase;

    /**
     * Calling getWritableDatabase here creates or upgrades the file before the constructor
     * returns, so mDatabase is ready for every method; each new instance holds its own helper and
     * handle.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

        mContext = context;
        mDatabase = this.getWritableDatabase();
    }

    //データベースを作成
    @Override
    public void onCreate(SQLiteDatabase db) {
        //履歴テーブル
        db.execSQL("CREATE TABLE IF NOT EXISTS HistoryTable(id INTEGER PRIMARY KEY, title TEXT, site TEXT, link TEXT UNIQUE, date TEXT, category TEXT, subject TEXT, view TEXT, img TEXT, update_time TEXT, site_id TEXT)");
        //ふぁぼテーブル
        db.execSQL("CREATE TABLE IF NOT EXISTS FavoriteTable(id INTEGER PRIMARY KEY, title TEXT, site TEXT, link TEXT UNIQUE, date TEXT, category TEXT, subject TEXT, view TEXT, img TEXT)");
        //サイト回数テーブル
        db.execSQL("CREATE TABLE IF NOT EXISTS SiteLogTable(id INTEGER PRIMARY KEY, site TEXT UNIQUE, view INTEGER)");
        //サブカテゴリ回数テーブル
        db.execSQL("CREATE TABLE IF NOT EXISTS SubjectLogTable(id INTEGER PRIMARY KEY, subject TEXT UNIQUE, view INTEGER)");
        //ユーアールエルテーブル
        db.execSQL("CREATE TABLE IF NOT EXISTS UrlLogTable(id INTEGER PRIMARY KEY, url TEXT UNIQUE)");
        //ブラックリストマスタテーブル
        db.execSQL("CREATE TABLE IF NOT EXISTS BlackSiteMasterTable(id INTEGER PRIMARY KEY)");
    }

    /**
     * Runs for any step up in version: favorites, the view-count logs and the read URLs are kept
     * as they are, the blacklist table is added if absent, and HistoryTable is rebuilt with the
     * update_time and site_id columns, which discards every stored history row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // データベースの更新
        if (newVersion > oldVersion){
            // If any statement throws SQLException, the catch deletes the database file by name
            // and reruns onCreate on the handle it was given.
            try{
                // 新しくスキーマを作る
                db.execSQL("CREATE TABLE IF NOT EXISTS BlackSiteMasterTable(id INTEGER PRIMARY KEY)");
                // 使用済みスキーマを削除
                db.execSQL("DROP TABLE IF EXISTS HistoryTable");
                // 再度スキーマを作る
                db.execSQL("CREATE TABLE IF NOT EXISTS HistoryTable(id INTEGER PRIMARY KEY, title TEXT, site TEXT, link TEXT UNIQUE, date TEXT, category TEXT, subject TEXT, view TEXT, img TEXT, update_time TEXT, site_id TEXT)");
            }catch(SQLException e){
                //DBを削除して作りなおす
                mContext.deleteDatabase(DB_NAME);
                onCreate(db);
            }
        }
    }

    //お気に入り追加
    public void insertFavorite(String title, String site, String link, String date,
                               String category,String subject, String view, String imgUrl) {
        // link is UNIQUE in FavoriteTable, so inserting a link already saved makes insert return
        // -1 and leaves the existing row unchanged; isFavorite can tell beforehand whether the
        // link is stored.
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("site", site);
        contentValues.put("link", link);
        contentValues.put("date", date);
        contentValues.put("category", category);
        contentValues.put("subject", subject);
        contentValues.put("view", view);
        contentValues.put("img", imgUrl);

        mDatabase.insert(DB_FAVORITE_TABLE, null, contentValues);
    }

    //URLログを追加
    public void insertReadUrl(String url) {
        // The isReadArticle lookup keeps each URL to one row; the UNIQUE url column would also
        // reject a second insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", url);

        //存在しないURLはデータを追加
        if (!isReadArticle(url)) {
            mDatabase.insert(DB_URL_TABLE, null, contentValues);
        }
    }

    //お気に入りを削除
    public void deleteFavorite(String link) {
        // Removes the favorite whose link equals the argument; because of the UNIQUE column that
        // is at most one row, and an unknown link deletes nothing.
        String whereClause = "link =?";
        mDatabase.delete(DB_FAVORITE_TABLE, whereClause, new String[]{link});
    }

    //全てのお気に入りを削除
    public void deleteAllFavorite() {
        // A null where clause deletes every row but keeps the table.
        mDatabase.delete(DB_FAVORITE_TABLE, null, null);
    }

    //サイト名、カテゴリの閲覧回数を更新
    //存在しなければ追加、存在すれば回数を＋１する
    public void insertLog(String site, String subject) {
        // Site and subject are counted in separate tables keyed by UNIQUE columns, so each name
        // has at most one row and each cursor yields zero or one row.
        Cursor site_cursor = mDatabase.query(DatabaseHelper.DB_SITE_LOG_TABLE, null, "site =?", new String[]{site}, null, null, null);
        Cursor subject_cursor = mDatabase.query(DB_SUBJECT_LOG_TABLE, null, "subject =?", new String[]{subject}, null, null, null);

        int view;
        site_cursor.moveToFirst();
        subject_cursor.moveToFirst();

        //まだない場合はレコード追加
        if (site_cursor.getCount() == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("site", site);
            contentValues.put("view", 1);

            mDatabase.insert(DB_SITE_LOG_TABLE, null, contentValues);
        } else {
            //すでにる場合はレコード更新
            view = site_cursor.getInt(site_cursor.getColumnIndex("view"));

            ContentValues contentValues = new ContentValues();
            contentValues.put("view", view + 1);

            mDatabase.update(DB_SITE_LOG_TABLE, contentValues, "site =?", new String[]{site});
        }
        site_cursor.close();

        //サブカテゴリーも同じ
        if (subject_cursor.getCount() == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("subject", subject);
            contentValues.put("view", 1);

            mDatabase.insert(DB_SUBJECT_LOG_TABLE, null, contentValues);
        } else {
            view = subject_cursor.getInt(subject_cursor.getColumnIndex("view"));

            ContentValues contentValues = new ContentValues();
            contentValues.put("view", view + 1);

            mDatabase.update(DB_SUBJECT_LOG_TABLE, contentValues, "subject =?", new String[]{subject});
        }
        subject_cursor.close();
    }

    //お勧め記事のクエリ作成
    //ログテーブルから各項目の３位までを-
    //site1 subject1 2 3に整理しクエリを作成する
    public String getRecommendQuery() {
        //サイトログテーブルから回数降順で取得
        Cursor siteCursor = mDatabase.query(DB_SITE_LOG_TABLE, new String[]{"site"}, null, null, null, null, "view DESC");
        //サブジェクトログテーブルから回数降順で取得
        Cursor subjectCursor = mDatabase.query(DB_SUBJECT_LOG_TABLE, new String[]{"subject"}, null, null, null, null, "view DESC");
        // Each cursor has one column sorted by view count, highest first, so positions 0 to 2 are
        // the top three names.
        String siteQueryStr = "";
        String subjectQueryStr = "";
        String site, subject, queryStr = ";";

        //検索ログが足りない場合はハードコーティングするサブカテゴリは総合）
        if (siteCursor.getCount() < 3 || subjectCursor.getCount() < 3) {
            // With fewer than three rows in either log table, no ranking is used and the result
            // holds only subject1 set to the encoded fallback subject.
            subjectQueryStr = "総合";
            queryStr = "subject1=" + URLEncoder.encode(subjectQueryStr);
        } else {
            //各ログテーブルから、一位「0」-三位「2」を取り出しクエリを作る
            for (int count = 0; count <= 2; count++) {
                // Positions 0 to 2 exist because this branch needs at least three rows in both
                // tables; each pass appends one key=value pair with a trailing &.
                siteCursor.moveToPosition(count);
                subjectCursor.moveToPosition(count);

                try {
                    // Values are percent-encoded as UTF-8 so that names with spaces or non-ASCII
                    // text fit in a query string.
                    site = URLEncoder.encode(siteCursor.getString(siteCursor.getColumnIndex("site")), "UTF-8");
                    siteQueryStr += "site" + String.valueOf(count + 1) + "=" + site + "&";
                    subject = URLEncoder.encode(subjectCursor.getString(subjectCursor.getColumnIndex("subject")), "UTF-8").replaceAll("'", "\\\\'");
                    subjectQueryStr += "subject" + String.valueOf(count + 1) + "=" + subject + "&";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Example: sites A, B, C and subjects X, Y, Z by descending count give
            // "site1=A&site2=B&site3=C&" and "subject1=X&subject2=Y&subject3=Z&"; each trailing &
            // is dropped and the two are joined with one &, giving
            // "site1=A&site2=B&site3=C&subject1=X&subject2=Y&subject3=Z".
            queryStr = siteQueryStr.substring(0, siteQueryStr.length() - 1) + "&" + subjectQueryStr.substring(0, subjectQueryStr.length() - 1);
        }
        siteCursor.close();
        subjectCursor.close();

        return queryStr;
    }

    //入力されたURLが未読記事かを調べる
    public boolean isReadArticle(String url) {
        boolean read;

        // Exact match on the UNIQUE url column; the cursor is closed on both branches before the
        // result is returned.
        Cursor cursor = mDatabase.query(DB_URL_TABLE, null, "url =?", new String[]{url}, null, null, null);

        if (cursor.getCount() > 0) {
            read = true;
            cursor.close();
        } else {
            read = false;
            cursor.close();
        }

        return read;
    }

    //既読記事を削除
    public void deleteReadArticle() {
        mDatabase.delete(DB_URL_TABLE, null, null);
    }

    //既読記事を取得
    public long getCountReadArticle() {
        // queryNumEntries runs a SELECT COUNT(*) on the table, so it counts every read URL without
        // loading the rows.
        return DatabaseUtils.queryNumEntries(mDatabase, DB_URL_TABLE);
    }

    //入力されたURLがふぁぼかを調べる
    public boolean isFavorite(String url) {
        boolean favorite;

        // Matches on link, the same UNIQUE key that insertFavorite and deleteFavorite use.
        Cursor cursor = mDatabase.query(DB_FAVORITE_TABLE, null, "link =?", new String[]{url}, null, null, null);

        if (cursor.getCount() > 0) {
            favorite = true;
            cursor.close();
        } else {
            favorite = false;
            cursor.close();
        }

        return favorite;
    }

    //履歴を新規挿入・更新
    public void mergeHistory(String title, String site, String link, String date,
                                 String category,String subject, String view, String imgUrl, String updateTime, String siteID) {

        // isInsered becomes true only when the link is not yet in HistoryTable, and then a full
        // row is inserted; otherwise only update_time of the existing row changes, and title, view
        // and the other fields keep the values stored first.
        boolean isInsered = false;

        //まだない場合はレコード追加
        if (isHistory(link)) {
            isInsered = false;
        } else {
            isInsered = true;
        }

        if(!isInsered){
            Log.d("SQL UPDATE", "URL:" + link);
        }

        ContentValues contentValues = new ContentValues();
        if(isInsered){
            contentValues.put("title", title);
            contentValues.put("site", site);
            contentValues.put("link", link);
            contentValues.put("date", date);
            contentValues.put("category", category);
            contentValues.put("subject", subject);
            contentValues.put("view", view);
            contentValues.put("img", imgUrl);
            contentValues.put("update_time", updateTime);
            contentValues.put("site_id", siteID);

            Log.d("SQL INSERT", "URL:" + link);
        }else{
            contentValues.put("update_time", updateTime);
        }

        if(isInsered){
            mDatabase.insert(DB_HISTORY_TABLE, null, contentValues);
        }else{
            // link is UNIQUE, so this update changes only the row that isHistory found.
            mDatabase.update(DB_HISTORY_TABLE, contentValues, "link =?", new String[]{link});
        }
    }

    //履歴を全て削除
    public void deleteHistory() {
        mDatabase.delete(DB_HISTORY_TABLE, null, null);
    }

    //入力されたURLが履歴にあるかを調べる
    public boolean isHistory(String url) {
        boolean history;

        Cursor cursor = mDatabase.query(DB_HISTORY_TABLE, null, "link =?", new String[]{url}, null, null, null);

        if (cursor.getCount() > 0) {
            history = true;
            cursor.close();
        } else {
            history = false;
            cursor.close();
        }

        return history;
    }

    /**
     * ブラックリストに追加
     */
    public void insertBlackSiteMaster(String id){
        ContentValues contentValues = new ContentValues();
        // id is the INTEGER PRIMARY KEY, so inserting an id already present fails and insert
        // returns -1, which keeps one row per id.
        contentValues.put("id", id);

        mDatabase.insert(DB_BLACK_SITE_MASTER_TABLE, null, contentValues);
    }

    /*
    * ブラックリストマスタを全て削除
    */
    public void deleteAllBlackSiteMaster(){
        mDatabase.delete(DB_BLACK_SITE_MASTER_TABLE, null, null);
    }


    /*
    * ブラックリストマスタから全て取得
    */
    public ArrayList<Integer> getAllBlackSiteMaster() {
        ArrayList<Integer> blackSiteMasterArrayList = new ArrayList<>();
        // SQLiteOpenHelper returns the database it already opened, which is the one held in
        // mDatabase.
        SQLiteDatabase database = this.getWritableDatabase();

        Cursor cursor = database.query(true,DB_BLACK_SITE_MASTER_TABLE,
                null,
                null, null, null, null,
                "id ASC", null);
        // The distinct query returns ids in ascending order; putting the cursor before the first
        // row lets the while loop visit every row, and an empty table gives an empty list.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));

            blackSiteMasterArrayList.add(id);
        }
        cursor.close();

        return blackSiteMasterArrayList;
    }

    /*
    * ブラックリストに入っているかを調べる。
    */
    public boolean isBlackList(String id) {
        boolean blackList;

        // The id arrives as a string argument and is compared with the integer key column; any
        // matching row means the site is blacklisted.
        Cursor cursor = mDatabase.query(DB_BLACK_SITE_MASTER_TABLE, null, "id =?", new String[]{id}, null, null, null);

        if (cursor.getCount() > 0) {
            blackList = true;
            cursor.close();
        } else {
            blackList = false;
            cursor.close();
        }

        return blackList;
    }

    /**
     * ブラックリストを削除
     */
    public void deleteBlackSiteMaster(String id){
        // Deletes the row whose key matches id; an id that is not in the table deletes nothing.
        mDatabase.delete(DB_BLACK_SITE_MASTER_TABLE, "id =?", new String[]{id});
    }
}
