/*
 * Shows one article. On a fresh start it records the opened article in the database as history,
 * read URL and log, then adds the first page fragment; later pages arrive through onAddFragment
 * and stack on the back stack above it. Browser settings are read from shared preferences on
 * create and on every resume into static flags. The options menu acts on the topmost article page
 * found by getCurrentPage. Back pops a stacked page or closes the viewer, opening MainActivity
 * first when the intent did not set isReturn.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.utils.TwitterClient;
import jp.alteno.blog_matome_reader_hanull.view.BrowserSettingActivity;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;

/**
 * 記事を表示するActivity。開いた記事を履歴・既読・閲覧ログに記録し、最初のページの上に
 * リンク先のページをバックスタックで重ねる。
 */
public class WebViewerActivity extends AppCompatActivity implements BaseSwipeBackFragment.OnAddFragmentListener {

    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1;
    private static final int MENU_RELOAD = 1;
    private static final int MENU_TWEET = 2;
    private static final int MENU_SETTING = 3;

    /**
     * Static, so the last loaded values are shared by every instance and readable without a
     * reference to the activity; loadSetting overwrites all three.
     */
    public static boolean mJavascriptEnabled = true;
    public static boolean mLoadingDiaplayImage = true;
    public static boolean mTwitterOpen = true;

    public ProgressBar toolbarProgressBar;
    private String mUrl;
    private String mTitle;
    /**
     * URL used for tweets; it starts as the article URL and is replaced through setFragmentUrl.
     */
    private String mFragmentUrl;
    // 一覧から開いたときはtrue。通知から開いたときは閉じるとMainActivityを開く
    private boolean isReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises Fresco only if nothing has done so yet in this process, so opening another
        // viewer does not initialise it twice.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getApplicationContext());
        }
        setContentView(R.layout.activity_web_viewer);
        toolbarProgressBar = findViewById(R.id.web_viewer_progress);
        loadSetting();

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("URL");
        mTitle = intent.getStringExtra("Title");
        mFragmentUrl = mUrl;
        isReturn = intent.getBooleanExtra("isReturn", false);
        if (mTitle != null) {
            setTitle(mTitle);
        }

        // Only on a fresh start: after recreation the fragment manager restores the stacked pages
        // itself, and adding the first page again would duplicate it. It also keeps one opened
        // article from being recorded twice.
        if (savedInstanceState == null) {
            if (mUrl != null) {
                String site = intent.getStringExtra("Site");
                String subject = intent.getStringExtra("Subject");
                // Current time as year-month-day hour:minute:second.millis, stored with the
                // history entry as its update time.
                String updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.JAPAN).format(new Date());
                DatabaseHelper databaseHelper = new DatabaseHelper(this);
                databaseHelper.mergeHistory(mTitle, site, mUrl, intent.getStringExtra("Date"), intent.getStringExtra("Category"),
                        subject, intent.getStringExtra("View"), intent.getStringExtra("ImgUrl"), updateTime, intent.getStringExtra("siteID"));
                databaseHelper.insertReadUrl(mUrl);
                databaseHelper.insertLog(site, subject);
                databaseHelper.close();
            }
            // Added without addToBackStack, so the first page is the base that the back stack
            // never pops; a null URL is still passed on.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.web_viewer_container, FirstSwipeBackFragment.newInstance(mUrl, this, null))
                    .commit();
        }
    }

    // ブラウザの設定から戻ったときも設定を読み直す
    @Override
    protected void onResume() {
        super.onResume();
        loadSetting();
    }

    private void loadSetting() {
        SharedPreferences pref = getSharedPreferences("Setting", MODE_PRIVATE);
        mJavascriptEnabled = pref.getBoolean("JavaScript", true);
        mLoadingDiaplayImage = pref.getBoolean("Load_Image", true);
        mTwitterOpen = pref.getBoolean("Open_Twitter", true);
    }

    // 再生成で戻ったページにもActivityを持たせる
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof FirstSwipeBackFragment) {
            ((FirstSwipeBackFragment) fragment).setWebViewerActivity(this);
        }
    }

    @Override
    public void onAddFragment(Fragment from, Fragment to) {
        // Each new page goes on the back stack so back removes it; commitAllowingStateLoss lets
        // this run after the activity has saved its state without throwing, though such a
        // transaction can be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.web_viewer_container, to)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void setFragmentUrl(String url) {
        mFragmentUrl = url;
    }

    // 重なっているページのうち一番上の記事ページ
    private FirstSwipeBackFragment getCurrentPage() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the end of the list so the most recently added article page wins; returns
        // null when none is attached.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof FirstSwipeBackFragment) {
                return (FirstSwipeBackFragment) fragments.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE, "再読み込み");
        menu.add(Menu.NONE, MENU_TWEET, Menu.NONE, "ツイートする");
        menu.add(Menu.NONE, MENU_SETTING, Menu.NONE, "ブラウザの設定");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FirstSwipeBackFragment page = getCurrentPage();
        switch (item.getItemId()) {
            case MENU_RELOAD:
                if (page != null) {
                    page.reloadUrl();
                }
                return true;
            case MENU_TWEET:
                // リンク先のページではそのページのタイトルを使う
                String title = page != null && page.mFirstSwipeBackFragment != null && page.mWebView != null ? page.mWebView.getTitle() : mTitle;
                TwitterClient.throwTweetMessage(this, (title != null ? title + "\n" : "") + mFragmentUrl);
                return true;
            case MENU_SETTING:
                Intent intent = new Intent(this, BrowserSettingActivity.class);
                intent.putExtra("retActivity", false);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 重ねたページがあれば一番上を閉じ、最初のページならビューアを閉じる
    @Override
    public void onBackPressed() {
        // With nothing stacked, super closes the viewer, so MainActivity is started first unless
        // the viewer was opened with isReturn; with a stacked page, super only pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !isReturn) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
