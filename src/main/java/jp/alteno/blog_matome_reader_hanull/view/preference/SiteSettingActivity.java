/*
 * Downloads the site list from the server and shows a fixed list of categories that lead to
 * per-category site switches. onStart starts loader 100. onLoadFinished parses each site element
 * into the static siteMap, keyed by site name, that SiteSelectActivity reads, and only then makes
 * the rows clickable. Before a successful load every row shows its front_card overlay and has no
 * click handler. Back and up both return to MainActivity.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.network.AsyncHttpRequestGetCategoryList;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryNameTranslate;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SiteSettingActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Document> {


    /**
     * Parsed entry for one site: the id as a string, the category enum and the site URL. The
     * constructor maps the server's English category name through CategoryNameTranslate.EntoJP
     * before looking up the enum.
     */
    public static class CategoryAndNum {
        public Category category;
        public String num;
        public String url;


        CategoryAndNum(String num, String category, String url) {
            this.num = num;
            this.category = Category.getEnumFromString(CategoryNameTranslate.EntoJP.get(category));
            this.url = url;

        }
    }


    private String url = "http://reader-api.example/api/site_list.php";


    /**
     * Set true only after a non-empty site list has loaded; getView reads it to hide the overlay
     * and attach click handlers.
     */
    private boolean isEnableClickCategory = false;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Static so that SiteSelectActivity can read it. It stays null until the first successful load
     * and is replaced by each later one.
     */
    public static HashMap<String, CategoryAndNum> siteMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_select_activity);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progressBar2);
        textView = findViewById(R.id.loading_textView_top);
        listView = findViewById(R.id.production_list_view);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Loader id 100; if that loader already exists, initLoader hands back the existing loader
        // instead of calling onCreateLoader again.
        getSupportLoaderManager().initLoader(100, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Returns to MainActivity with CLEAR_TOP, so activities above an existing
                // MainActivity are closed, and marks the return with isReturnFromWebActivity.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isReturnFromWebActivity", true);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the category rows: first a row for hidden sites, then every Category except the
     * tab-only ones. i counts only kept categories, so colors follow display position; if the
     * first two enum values are skipped, the third gets color 0. Order matters because getView
     * treats position 0 as the hidden-sites row.
     */
    public void addCategoryName(ArrayList<CategoryListData> list) {
        int i = 0;
        list.add(new CategoryListData("非表示にしているサイト一覧", CategoryColor.getBlackResource(getApplicationContext())));

        for (Category category : Category.values()) {
            if (Category.SETTING == category ||
                    Category.POPULARITY == category ||
                    Category.FAVORITE == category ||
                    Category.CUSTOM == category ||
                    Category.SEARCH == category ||
                    Category.HISTORY == category ||
                    Category.NEW == category ||
                    Category.RECOMMEND == category) {
                continue;
            }
            list.add(new CategoryListData(category.getString(), CategoryColor.getTabColorFromPosition(i, getApplicationContext())));
            i++;
        }

    }

    @Override
    public void onBackPressed() {

        // Same return path as the up button; super is not called, so the CLEAR_TOP start is what
        // moves the user back.
        Intent intent = new Intent(this, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isReturnFromWebActivity", true);
        startActivity(intent);
        overridePendingTransition(0, 0);

    }

    @Override
    public android.support.v4.content.Loader<Document> onCreateLoader(int id, Bundle args) {

        // Shows a loading toast and starts the request immediately with forceLoad, using the
        // application context.
        BlogMatome.reloadToast("サイト一覧を取得中");

        AsyncHttpRequestGetCategoryList request = new AsyncHttpRequestGetCategoryList(getApplicationContext(), url);
        request.forceLoad();
        return request;
    }


    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Document> loader, Document doc) {
        if (doc == null) {
            BlogMatome.failedToast("情報取得に失敗しました");
            textView.setText("時間を置いてやり直してください");

        } else {
            Elements nameList = doc.select("site");

            // A response with no site elements is treated as a failure, the same as no response at
            // all.
            if (nameList.size() == 0) {
                BlogMatome.failedToast("情報取得に失敗しました");
                textView.setText("時間を置いてやり直してください");

            } else {
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                isEnableClickCategory = true;

                // The adapter is set before siteMap is filled. Both happen in this callback on the
                // UI thread, so the map is complete before any row click can run.
                ArrayList<CategoryListData> list = new ArrayList<>();
                addCategoryName(list);

                CategoryListAdapter adapter = new CategoryListAdapter(this, 0, list);
                listView.setAdapter(adapter);

                siteMap = new HashMap<>();

                for (Element element : nameList) {
                    String siteName = element.select("name").text();
                    String siteUrl = element.select("site_url").text();
                    String id = element.select("id").text();
                    String category = element.select("category").text();
                    String deleteFlag = element.select("delete_flag").text();

                    // Sites flagged as deleted are left out. Sites sharing a name overwrite each
                    // other, and the last one wins.
                    if(deleteFlag.equals("1")) {
                        continue;
                    }
                    siteMap.put(siteName, new CategoryAndNum(id, category, siteUrl));

                }

            }

        }

    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Document> loader) {

    }

    public class CategoryListAdapter extends ArrayAdapter<CategoryListData> {
        private LayoutInflater layoutInflater_;

        public CategoryListAdapter(Context context, int textViewResourceId, List<CategoryListData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CategoryListData item = getItem(position);
            if (convertView == null) {
                convertView = layoutInflater_.inflate(R.layout.site_setting_layout, null);
            }

            LinearLayout linearLayout = convertView.findViewById(R.id.front_card);


            // The front_card overlay covers each row until the list has loaded.
            if (isEnableClickCategory) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }

            if (isEnableClickCategory) {
                LinearLayout clickView = convertView.findViewById(R.id.click_view);

                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        // Row 0 passes no category extra, which makes SiteSelectActivity list
                        // hidden sites. Other rows pass their display name, which must equal
                        // Category.getString for any sites to match.
                        if(position == 0) {
                            Intent intent = new Intent(SiteSettingActivity.this, SiteSelectActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SiteSettingActivity.this, SiteSelectActivity.class);
                            intent.putExtra("category",item.categoryName);
                            intent.putExtra("size", siteMap.size());
                            startActivity(intent);

                        }



                    }
                });
            }


            TextView textView = convertView.findViewById(R.id.category_name);

            textView.setText(item.categoryName);
            textView.setTextColor(item.colorInt);


            return convertView;
        }
    }


    /**
     * Display text and resolved color int of one category row.
     */
    class CategoryListData {
        private String categoryName;
        private int colorInt;

        public CategoryListData(String categoryName, int colorInt) {
            this.categoryName = categoryName;
            this.colorInt = colorInt;
        }

    }


}
