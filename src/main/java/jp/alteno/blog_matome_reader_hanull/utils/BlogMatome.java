/*
 * Application subclass that keeps the application context in a static field and builds static
 * helpers on it: preference key constants, the text-size choice, the theme flag, two stored UUID
 * strings and three styled toasts. Every helper reads mContext, so onCreate must have run first.
 * Each setting lives in its own SharedPreferences file named after the key stored inside it. Theme
 * and text size are cached in static fields that change only when their load methods run.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.Toast;

import com.muddzdev.styleabletoastlibrary.StyleableToast;

import java.util.UUID;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.view.web_view.AdBlocker;

public class BlogMatome extends Application {

    //使わなくなったカスタムボタン設定項目など
    public static final String CUSTOM_SITE_PREF_KEY = "custom_site_pref_key";
    public static final String CUSTOM_SITE_PREF_NO1_KEY = "custom_site_pref_no1_key";
    public static final String CUSTOM_SITE_PREF_NO2_KEY = "custom_site_pref_no2_key";
    public static final String CUSTOM_SITE_PREF_NO3_KEY = "custom_site_pref_no3_key";
    public static final String CUSTOM_SITE_PREF_NO4_KEY = "custom_site_pref_no4_key";
    public static final String CUSTOM_SITE_PREF_NO5_KEY = "custom_site_pref_no5_key";
    public static final String CUSTOM_SITE_PREF_NO6_KEY = "custom_site_pref_no6_key";
    public static final String CUSTOM_SITE_PREF_NO7_KEY = "custom_site_pref_no7_key";
    public static final String CUSTOM_SITE_PREF_NO8_KEY = "custom_site_pref_no8_key";
    public static final String CUSTOM_SITE_PREF_NO9_KEY = "custom_site_pref_no9_key";
    public static final String CUSTOM_SITE_PREF_N10_KEY = "custom_site_pref_no10_key";
    public static final String CUSTOM_SITE_PREF_NO1_KEY_STR = "custom_site_pref_no1_key_str";
    public static final String CUSTOM_SITE_PREF_NO2_KEY_STR = "custom_site_pref_no2_key_str";
    public static final String CUSTOM_SITE_PREF_NO3_KEY_STR = "custom_site_pref_no3_key_str";
    public static final String CUSTOM_SITE_PREF_NO4_KEY_STR = "custom_site_pref_no4_key_str";
    public static final String CUSTOM_SITE_PREF_NO5_KEY_STR = "custom_site_pref_no5_key_str";
    public static final String CUSTOM_SITE_PREF_NO6_KEY_STR = "custom_site_pref_no6_key_str";
    public static final String CUSTOM_SITE_PREF_NO7_KEY_STR = "custom_site_pref_no7_key_str";
    public static final String CUSTOM_SITE_PREF_NO8_KEY_STR = "custom_site_pref_no8_key_str";
    public static final String CUSTOM_SITE_PREF_NO9_KEY_STR = "custom_site_pref_no9_key_str";
    public static final String CUSTOM_SITE_PREF_N10_KEY_STR = "custom_site_pref_no10_key_str";


    //アプリで使う連想配列
    public static String TAB_DEFAULT_PREFERENCES_KEY = "tab_default_preferences";
    public static String TAB_ENABLE_PREFERENCES_KEY = "tab_enable_preferences";
    public static String TAB_POSITION_PREFERENCES_KEY = "tab_position_preferences";
    public static final String THUMBNAIL_DOWNLOAD_PREFERENCE_KEY = "thumbnail_download_preference_key";
    public static final String AUTO_LOADING_ARTICLE_PREFERENCE_KEY = "auto_loading_article_preference_key";
    public static final String NEW_POLICY_DIALOG_KEY = "new_policy_dialog_key";
    public static final String NEW_FUNCTION_BROWSER_SETTING_DIALOG_KEY = "new_function_browser_setting_dialog_key";
    public static final String NEW_FUNCTION_THEME_DIALOG_KEY = "new_function_theme_dialog_preference_key";
    public static String TEXT_SIZE_PREFERENCES_KEY = "text_size_preferences";
    /**
     * Serves both as the SharedPreferences file name and as the key inside it, as getUUID and
     * saveUUID show.
     */
    public static String UUID_PREFERENCES_KEY = "uuid_preferences";
    public static String UUID_PRE_PREFERENCES_KEY = "uuid_pre_preferences";
    public static String FRAG_START_TAB = "frag_start_tab";
    public static final String APP_COLOR_THEME_PREFERENCE_KEY = "app_color_theme_preference_key";
    public static String REVIEW_REMINDER_PREFERENCES_KEY = "review_reminder_preferences";

    //設定画面　通知関連
    public static final String NOTIFY_PREFERENCES_KEY = "notify_preferences";
    public static final String NOTIFY_ENABLED = "notify_enabled";

    //お知らせ関連
    public static final String NOTICE_PREFERENCES_KEY = "notice_preferences";
    public static final String NOTICE_URL = "notice_url";
    public static final String NOTICE_TARGET_VERSION = "notice_version";

    //記事取得の条件
    public static final String ARTICLE_SORT_PREFERENCES_KEY = "article_sort_preferences";
    public static final String DEFAULT_ARTICLE_SORT_POSITION_PREFERENCES_KEY = "default_sort_position_preferences_key";


    /**
     * Assigned in onCreate and null before that; helpers that dereference it then throw
     * NullPointerException, while the toast helpers check for null and do nothing.
     */
    public static Context mContext;
    /**
     * In-memory cache; stays NORMAL until initTextSizeDefine loads the saved choice, and
     * setTextSizeDefine does not update it.
     */
    public static TextSizeDefine textSizeDefine = TextSizeDefine.NORMAL;
    /**
     * The text is what gets stored in preferences and matched on load; the id is a separate int
     * that callers can read through getInt.
     */
    public enum TextSizeDefine {
        LARGE("LARGE",0),
        NORMAL("NORMAL",1),
        SMALL("SMALL",2),
        ;

        private final String text;
        private final int id;

        TextSizeDefine(String text, int id){
            this.text = text;
            this.id = id;
        }
        public String getString(){
            return this.text;
        }
        public int getInt(){
            return this.id;
        }

        /**
         * Exact, case-sensitive match against each constant's text; anything else, null included,
         * falls back to NORMAL, so "SMALL" gives SMALL but "small" gives NORMAL.
         */
        public static TextSizeDefine getDefineFromString (String textSizeDefines){

            for (TextSizeDefine define : values()) {
                if (define.getString().equals(textSizeDefines)) {
                    return define;
                }
            }
            return NORMAL;
        }
    }

    //アプリのテーマカラー変更の監視
    public static boolean appThemeColor = true;

    /**
     * Starts the ad blocker with the application context before mContext is set, then loads the
     * cached theme flag.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        AdBlocker.init(this.getApplicationContext());//広告ブロッカーの監視を開始

        mContext = getApplicationContext();

        // The theme flag sits in a preferences file that shares its key's name, and defaults to
        // true when nothing is stored.
        SharedPreferences userSetting = mContext.getSharedPreferences(APP_COLOR_THEME_PREFERENCE_KEY, Context.MODE_PRIVATE);
        appThemeColor = userSetting.getBoolean(APP_COLOR_THEME_PREFERENCE_KEY, true);
    }

    //アプリのテーマ変更
    public static void appColorThemeChange() {
        //テーマの設定変更
        SharedPreferences userSetting = mContext.getSharedPreferences(BlogMatome.APP_COLOR_THEME_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Re-reads the stored flag rather than flipping it, so the caller must save the new value
        // first; true reports the white theme, false the black one.
        appThemeColor = userSetting.getBoolean(BlogMatome.APP_COLOR_THEME_PREFERENCE_KEY, true);

        if (appThemeColor){
            checkToast("テーマを白に変更しました");
        }else {
            checkToast("テーマを黒に変更しました");
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Reads the stored name, defaulting to NORMAL's text, and maps it through getDefineFromString
     * so that unknown stored values also become NORMAL.
     */
    public static void initTextSizeDefine() {
        final SharedPreferences text_size_pref = mContext.getSharedPreferences(TEXT_SIZE_PREFERENCES_KEY, Context.MODE_PRIVATE);
        final String textSizeString = text_size_pref.getString(TEXT_SIZE_PREFERENCES_KEY, TextSizeDefine.NORMAL.getString());
        textSizeDefine = TextSizeDefine.getDefineFromString(textSizeString);
    }

    public static TextSizeDefine getTextSizeDefine() {
        return textSizeDefine;
    }

    /**
     * Persists only the name, and apply() writes asynchronously; the cached textSizeDefine keeps
     * its old value until initTextSizeDefine runs again. A null argument throws at getString.
     */
    public static void setTextSizeDefine(TextSizeDefine textSizeDefines) {
        final SharedPreferences text_size_pref = mContext.getSharedPreferences(TEXT_SIZE_PREFERENCES_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = text_size_pref.edit();
        editor.putString(TEXT_SIZE_PREFERENCES_KEY, textSizeDefines.getString());
        editor.apply();
    }

    /**
     * Returns the id stored by saveUUID, or the empty default if saveUUID has never run.
     */
    public static String getUUID(){
        SharedPreferences uuid_pref = mContext.getSharedPreferences(UUID_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return uuid_pref.getString(UUID_PREFERENCES_KEY, "");
    }

    /**
     * Reads only what createPreUUID stored and never creates a value itself.
     */
    public static String getPreUUID(){
        SharedPreferences uuid_pref = mContext.getSharedPreferences(UUID_PRE_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return uuid_pref.getString(UUID_PRE_PREFERENCES_KEY, "");
    }

    /**
     * A stored value wins; otherwise a fresh random UUID is the default and is written back, so
     * later calls return that same string. A new UUID is generated on every call even when it is
     * discarded.
     */
    public static String createPreUUID(){
        SharedPreferences uuid_pref = mContext.getSharedPreferences(UUID_PRE_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String uuid = uuid_pref.getString(UUID_PRE_PREFERENCES_KEY, UUID.randomUUID().toString());
        SharedPreferences.Editor uuid_editor = uuid_pref.edit();
        uuid_editor.putString(UUID_PRE_PREFERENCES_KEY,uuid);
        uuid_editor.apply();

        return uuid;
    }

    /**
     * Writes to the main UUID file, which is separate from the pre-UUID file that createPreUUID
     * fills.
     */
    public static void saveUUID(String uuid){
        SharedPreferences uuid_pref = mContext.getSharedPreferences(UUID_PREFERENCES_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor uuid_editor = uuid_pref.edit();
        uuid_editor.putString(UUID_PREFERENCES_KEY,uuid);
        uuid_editor.apply();
    }


    //Success
    public static void checkToast(String message){
        // Without an application context no toast is built and the call silently does nothing.
        if (getContext() != null) {
            Resources r = getContext().getResources();
            int bgColor = r.getColor(R.color.green_toast);

            // Short, bold, rounded toast with a solid green_toast background and a check icon on
            // the left.
            new StyleableToast
                    .Builder(getContext())
                    .backgroundColor(bgColor)
                    .text(message)
                    .solidBackground()
                    .textBold()
                    .length(Toast.LENGTH_SHORT)
                    .cornerRadius(20)
                    .iconResLeft(R.drawable.ic_check_black_24dp)
                    .show();
        }
    }

    //Reload
    public static void reloadToast(String message){
        if (getContext() != null) {
            Resources r = getContext().getResources();
            int bgColor = r.getColor(R.color.red_toast);

            // Same layout as checkToast, but with the red_toast background and a spinning refresh
            // icon.
            new StyleableToast
                    .Builder(getContext())
                    .backgroundColor(bgColor)
                    .text(message)
                    .solidBackground()
                    .textBold()
                    .length(Toast.LENGTH_SHORT)
                    .cornerRadius(20)
                    .spinIcon()
                    .iconResLeft(R.drawable.ic_autorenew_black_24dp)
                    .show();
        }
    }

    //Failed
    public static void failedToast(String message){
        if (getContext() != null) {
            Resources r = getContext().getResources();
            int colorStyle = r.getColor(R.color.gray_toast);
            // Here red_toast colours the text instead of the background, which takes gray_toast,
            // and the icon is a close mark.
            int font = r.getColor(R.color.red_toast);

            new StyleableToast
                    .Builder(getContext())
                    .textColor(font)
                    .backgroundColor(colorStyle)
                    .text(message)
                    .solidBackground()
                    .textBold()
                    .length(Toast.LENGTH_SHORT)
                    .cornerRadius(20)
                    .iconResLeft(R.drawable.ic_close_black_24dp)
                    .show();
        }
    }
}
