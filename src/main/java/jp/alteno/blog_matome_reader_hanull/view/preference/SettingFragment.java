/*
 * Builds the settings screen: a themed background, a stretched and tinted progress bar, and a list
 * of setting rows drawn by an inner adapter. Each row is a ProductionData whose numeric id, not
 * its list position, decides what a tap does. Some ids open a dialog. Four ids show an on/off
 * switch backed by SharedPreferences. The rest start the row's stored Intent. Dialogs and switches
 * read and write preference files through BlogMatome.mContext, and most of them then start
 * MainActivity and finish the current activity; setCategory must run before the view is created
 * for the bar to take the category's tab color.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.util.ArrayList;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.BrowserSettingActivity;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.Product;
import jp.alteno.blog_matome_reader_hanull.view.preference.app_introduction.ProductIntroductionActivity;
import jp.alteno.blog_matome_reader_hanull.view.preference.tab_preference.draglistview.DropListActivity;
import jp.alteno.blog_matome_reader_hanull.view.web_view.EnqueteViewActivity;

/**
 * A Product page that keeps only the position and category it is given; the base-URL and
 * article-loading hooks are left empty.
 */
public class SettingFragment extends Product{
    /**
     * Page index written by setPosition and only returned by getPosition; nothing else here reads
     * it.
     */
    private int mPosition;
    /**
     * Category from setCategory; if it is still null when onCreateView runs, the progress bar gets
     * the gray tint instead of a tab color.
     */
    private Category mCategory;
    /**
     * Looked up, stretched and tinted in onCreateView; no code here shows, hides or advances it.
     */
    ProgressBar progressBar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is only used for layout parameters; the fragment framework attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        // True selects the light look (opaque white); false selects dark gray 48,48,48. Row text
        // colors in getView follow the same flag.
        if (BlogMatome.appThemeColor) {
            view.setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else {
            view.setBackgroundColor(Color.argb(255, 48, 48, 48));
        }
        progressBar = view.findViewById(R.id.loadingProgress);
        // Scales the drawn bar eightfold vertically around its pivot without changing the height
        // it takes in the layout.
        progressBar.setScaleY(8f);
        // The category string is mapped to its tab position, and that position to the tab's color,
        // so the bar uses the same color as that tab.
        if (mCategory != null) {
            final int enable_tab_position = Category.getTabPositionFromCategoryNum(mCategory.getString());
            Drawable drawable = progressBar.getProgressDrawable();
            // SRC_ATOP paints the color only over the drawable's existing pixels, keeping its
            // shape and transparency.
            drawable.setColorFilter(CategoryColor.getTabColorFromPosition(enable_tab_position,getContext()), PorterDuff.Mode.SRC_ATOP);
        } else {
            Drawable drawable = progressBar.getProgressDrawable();
            drawable.setColorFilter(CategoryColor.getGrayResource(getContext()), PorterDuff.Mode.SRC_ATOP);
        }
        ListView listView = view.findViewById(R.id.production_list_view);
        Resources r = getResources();
        // Rows appear in the order they are added here. The first argument is the id that the
        // click switch and the switch-row checks in getView match on, so ids are out of order on
        // screen, and two rows sharing an id would behave the same.
        final ArrayList<ProductionData> objects = new ArrayList<ProductionData>();
        // License screen from the Play Services oss-licenses library; the last row (id 13) starts
        // it.
        Intent ossIntent = new Intent(getContext(), OssLicensesMenuActivity.class);
        ossIntent.putExtra("ライセンス情報","tes");
        // Id 1 has no case in the click switch, so tapping it starts this DropListActivity intent.
        objects.add(new ProductionData(1,"タブの削除・追加",new Intent(getContext(), DropListActivity.class), "タブの順番を入れ替えることができます", r.getDrawable(R.drawable.add_row)));
        // Id 2 is caught by the default-tab dialog case; this intent is never started.
        objects.add(new ProductionData(2,"タブの初期位置",new Intent(getContext(), DropListActivity.class), "アプリを起動した時のタブの初期位置を設定できます", r.getDrawable(R.drawable.add_column)));
        // Id 4 opens the sort dialog; this intent is never started.
        objects.add(new ProductionData(4,"記事の並び替え",new Intent(getContext(), DropListActivity.class), "記事を新しい順、人気順などに並び替えることができます", r.getDrawable(R.drawable.sort)));
        // Ids 7, 8, 10 and 11 carry a null intent, which is why their click cases are empty: the
        // default branch calls setFlags on the intent and needs a non-null one.
        objects.add(new ProductionData(7,"通知設定",null, "おすすめ記事の通知のON/OFFを設定できます", r.getDrawable(R.drawable.notification)));
        objects.add(new ProductionData(8,"画像読み込み設定",null, "オフにするとサムネイル画像の通信量を節約できます", r.getDrawable(R.drawable.images)));
        objects.add(new ProductionData(9,"表示するサイトを設定",new Intent(getContext(), SiteSettingActivity.class), "特定のサイトを非表示にすることができます", r.getDrawable(R.drawable.site_select)));
        objects.add(new ProductionData(10,"自動読み込み設定",null, "記事を下までスクロールした際に記事を自動的に読み込むことができます", r.getDrawable(R.drawable.auto_loading)));
        objects.add(new ProductionData(11,"カラーテーマ変更",null, "テーマカラー白、黒を切り替えることができます", r.getDrawable(R.drawable.appthemecolor)));
        objects.add(new ProductionData(12,"ブラウザの設定",new Intent(getContext(), BrowserSettingActivity.class), "記事を閲覧する際のブラウザの設定ができます", r.getDrawable(R.drawable.browser)));
        objects.add(new ProductionData(14,"文字サイズの変更",new Intent(getContext(), TextSizeActivity.class), "記事タイトルのテキストサイズを変更できます", r.getDrawable(R.drawable.textsize)));
        // Id 5 opens the delete-history dialog; this intent is never started.
        objects.add(new ProductionData(5,"履歴の削除",new Intent(getContext(), DropListActivity.class), "記事の閲覧履歴を削除できます", r.getDrawable(R.drawable.dust)));
        objects.add(new ProductionData(6,"ご意見箱",new Intent(getContext(), EnqueteViewActivity.class),"機能のリクエストやご意見はこちらから", r.getDrawable(R.drawable.mail)));
        objects.add(new ProductionData(3,"公開済アプリ",new Intent(getContext(), ProductIntroductionActivity.class), "GooglePlayStoreに公開しているアプリ一覧", r.getDrawable(R.drawable.googleplay)));
        // The description holds two lines separated by the newline.
        objects.add(new ProductionData(13,"アプリについて", ossIntent, "App Version 7.0.3\n" +  "© 2018 Hanull Reader", r.getDrawable(R.drawable.agree)));

        // The resource id 0 is never inflated by ArrayAdapter because getView is overridden and
        // inflates its own layout.
        final CustomAdapter productionIntroduceAdapater = new CustomAdapter(getContext(), 0, objects);
        listView.setAdapter(productionIntroduceAdapater);
        return view;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * The base URL is discarded; no code here loads articles.
     */
    @Override
    public void setCategoryBaseUrl(String categoryBaseUrl) {

    }

    @Override
    public void setCategory(Category category) {
        mCategory = category;
    }

    /**
     * Intentionally empty for this page; the tab position and count are ignored.
     */
    @Override
    public void setDefaultArticleLoading(int start, int end) {

    }

    /**
     * Binds each ProductionData to a row and holds the click dispatch plus the sort and
     * default-tab dialogs. Being an inner class, its listeners can call the fragment's
     * startActivity, getActivity and createDeleteHistoryDialog.
     */
    public class CustomAdapter extends ArrayAdapter<ProductionData> {
        private Context context;
        private LayoutInflater layoutInflater_;
        /**
         * Reassigned on every getView call, so after binding it refers to the switch of the row
         * bound last, not to any particular setting.
         */
        private Switch notifySwitch;

        public CustomAdapter(Context context, int textViewResourceId, List<ProductionData> objects) {
            super(context, textViewResourceId, objects);
            // Taken from the context passed in, which is the fragment's context from onCreateView.
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The listeners below capture this item, so each bind replaces them with ones for the
            // row now at this position.
            final ProductionData item = getItem(position);

            // A recycled row is reused and each child view is rebound below; only a fresh row is
            // inflated.
            if (null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.production_app_layout, null);
            }

            RelativeLayout click_frame = convertView.findViewById(R.id.click_frame);
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on the item id. Example: '記事の並び替え' has id 4 and opens the sort
                    // dialog; '公開済アプリ' has id 3, matches no case, and starts its
                    // ProductIntroductionActivity intent. No row in the list has id 0.
                    switch (item.getItemId()){
                        case 0:
                        case 2:
                            createDefaultTabSelectorDialog();
                            break;
                        case 5:
                            createDeleteHistoryDialog();
                            break;
                        case 4:
                            createSortSelectorDialog();
                            break;
                        // Switch rows: a tap on the frame does nothing; the value changes only
                        // through the row's switch.
                        case 7:
                            break;
                        case 8:
                            break;
                        case 10:
                            break;
                        case 11:
                            break;
                        default:
                            Intent intent = item.getIntentClass();
                            // setFlags replaces rather than adds, so reusing the same stored
                            // Intent on each tap gives the same flags. CLEAR_TOP closes activities
                            // above an existing instance of the target instead of stacking another
                            // one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                    }

                }
            });

            ImageView appImageView = convertView.findViewById(R.id.app_image);
            appImageView.setImageDrawable(item.getItemImage());
            TextView appName = convertView.findViewById(R.id.app_name);
            appName.setText(item.getItemName());

            // Mid gray on the light background, light gray on the dark one.
            if (BlogMatome.appThemeColor) {
                appName.setTextColor(Color.argb(255, 115, 115, 115));
            } else {
                appName.setTextColor(Color.argb(255, 193, 193, 193));
            }

            TextView appDescription = convertView.findViewById(R.id.app_descriotion);
            appDescription.setText(item.getItemDescription());

            notifySwitch = convertView.findViewById(R.id.notify_switch);
            // A reused row still holds the previous row's listener: drop it before setChecked.
            notifySwitch.setOnCheckedChangeListener(null);
            // Only ids 7, 8, 10 and 11 show the switch. Each reads its stored value with its own
            // default, sets the checked state, then attaches a listener that writes the new state
            // back.
            if (item.getItemId() == 7) {
                //通知設定
                notifySwitch.setVisibility(View.VISIBLE);
                // Notifications count as on when the key has never been written.
                boolean enabledNotify = BlogMatome.mContext.getSharedPreferences("notify_preferences", Context.MODE_PRIVATE).getBoolean("notify_enabled", true);
                notifySwitch.setChecked(enabledNotify);
                notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences pref_notify = BlogMatome.mContext.getSharedPreferences("notify_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_notify = pref_notify.edit();
                        Log.d("KuriLog","Switch : " + isChecked);
                        editor_notify.putBoolean("notify_enabled", isChecked);
                        // apply writes to disk asynchronously; unlike the other three switches,
                        // this one does not restart MainActivity.
                        editor_notify.apply();
                    }
                });
            } else if (item.getItemId() == 8) {
                //画像読み込み設定
                notifySwitch.setVisibility(View.VISIBLE);
                // File name and key are the same string here; thumbnail loading counts as on when
                // unset.
                boolean enabledNotify = BlogMatome.mContext.getSharedPreferences("thumbnail_download_preference_key", Context.MODE_PRIVATE).getBoolean("thumbnail_download_preference_key", true);
                notifySwitch.setChecked(enabledNotify);
                notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences pref_notify = BlogMatome.mContext.getSharedPreferences("thumbnail_download_preference_key", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_notify = pref_notify.edit();
                        Log.d("KuriLog","Switch : " + isChecked);
                        editor_notify.putBoolean("thumbnail_download_preference_key", isChecked);
                        editor_notify.apply();
                        // After saving, MainActivity is started with CLEAR_TOP and this fragment's
                        // activity is finished.
                        Intent intent = new Intent(SettingFragment.this.getContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            } else if (item.getItemId() == 10) {
                //自動読み込み設定
                notifySwitch.setVisibility(View.VISIBLE);
                // Auto-loading counts as off when unset, unlike the other three switches.
                boolean enabledNotify = BlogMatome.mContext.getSharedPreferences("auto_loading_article_preference_key", Context.MODE_PRIVATE).getBoolean("auto_loading_article_preference_key", false);
                notifySwitch.setChecked(enabledNotify);
                notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences pref_notify = BlogMatome.mContext.getSharedPreferences("auto_loading_article_preference_key", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_notify = pref_notify.edit();
                        Log.d("KuriLog","Switch : " + isChecked);
                        editor_notify.putBoolean("auto_loading_article_preference_key", isChecked);
                        editor_notify.apply();
                        Intent intent = new Intent(SettingFragment.this.getContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            } else if (item.getItemId() == 11) {
                //カラーテーマ変更
                notifySwitch.setVisibility(View.VISIBLE);
                // Counts as true when unset; the listener calls appColorThemeChange after the
                // write and before the restart.
                boolean enabledNotify = BlogMatome.mContext.getSharedPreferences("app_color_theme_preference_key", Context.MODE_PRIVATE).getBoolean("app_color_theme_preference_key", true);
                notifySwitch.setChecked(enabledNotify);
                notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences pref_notify = BlogMatome.mContext.getSharedPreferences("app_color_theme_preference_key", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_theme = pref_notify.edit();
                        Log.d("KuriLog","Switch : " + isChecked);
                        editor_theme.putBoolean("app_color_theme_preference_key", isChecked);
                        editor_theme.apply();
                        // apply updates the in-memory preferences at once, so a read of this key
                        // made by appColorThemeChange already sees the new value.
                        BlogMatome.appColorThemeChange();
                        Intent intent = new Intent(SettingFragment.this.getContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            } else {
                // Every other row hides the switch.
                notifySwitch.setVisibility(View.GONE);
            }
            return convertView;
        }
        /**
         * Shows the three sort orders as a single-choice list, preselecting the stored index (0
         * when unset). checkedItems is a one-element list because the anonymous listeners may only
         * capture final locals; each choice replaces its sole entry. Cancel saves nothing.
         */
        private void createSortSelectorDialog () {
            final String list[] = {"新しい順", "今日の人気順", "今までの人気順"};
            int sortIndex = BlogMatome.mContext.getSharedPreferences("article_sort_preferences", Context.MODE_PRIVATE).getInt("default_sort_position_preferences_key",0);
            final List<Integer> checkedItems = new ArrayList<>();
            int defaultItem = sortIndex;
            checkedItems.add(defaultItem);
            new AlertDialog.Builder(getActivity())
                    .setTitle("表示する記事の順番を並び替えられます。")
                    .setSingleChoiceItems(list, defaultItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkedItems.clear();
                            checkedItems.add(which);
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences pref_article_sort = BlogMatome.mContext.getSharedPreferences("article_sort_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor_article_sort = pref_article_sort.edit();

                            // %20 encodes the space. Example: choosing '今日の人気順' gives index 1,
                            // saved as 'daily_view%20DESC' together with index 1 so the next
                            // dialog preselects it. The initial value covers an index outside 0 to
                            // 2.
                            String sortStr = "date%20DESC";
                            switch (checkedItems.get(0)) {
                                case 0:
                                    sortStr = "date%20DESC";
                                    break;
                                case 1:
                                    sortStr = "daily_view%20DESC";
                                    break;
                                case 2:
                                    sortStr = "total_view%20DESC";
                                    break;
                            }

                            editor_article_sort.putString("article_sort_preferences", sortStr);
                            editor_article_sort.putInt("default_sort_position_preferences_key", checkedItems.get(0));
                            // commit writes synchronously, so both values are on disk before
                            // MainActivity starts and this activity finishes.
                            editor_article_sort.commit();
                            // Unlike the switch rows, no CLEAR_TOP flag is set here.
                            startActivity(new Intent(SettingFragment.this.getContext(), MainActivity.class));
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }

        /**
         * Offers the start-tab choices: row 0 sets the FRAG_START_TAB flag, and higher rows store
         * one category's string and clear the flag. Unlike the sort dialog, OK neither restarts
         * MainActivity nor finishes the activity, and Cancel saves nothing.
         */
        private void createDefaultTabSelectorDialog() {
            final String list[] = Category.getStartActivitySetTabPreferenceArray();
            String defaultTabName = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY,"");
            int defaultItem = 0;
            List<Integer> checkedItems = new ArrayList<>();
            SharedPreferences frag_start_tab = BlogMatome.mContext.getSharedPreferences(BlogMatome.FRAG_START_TAB, Context.MODE_PRIVATE);
            // Row 0 is preselected when no tab name was stored or the flag is still true, which is
            // also its default when unset.
            if (defaultTabName.isEmpty() || frag_start_tab.getBoolean(BlogMatome.FRAG_START_TAB, true)) {
                defaultItem = 0;
            } else {
                // Searches enabled categories for the stored name; tab i is row i + 1 of the list,
                // whose row 0 is the extra entry. With no match the preselection stays 0.
                for (int i = 0; i < Category.getEnableArrayCategory().length; i++) {
                    if (defaultTabName.equals(Category.getEnableArrayCategory()[i])) {
                        defaultItem = i + 1;
                        break;
                    }
                }
            }
            checkedItems.add(defaultItem);
            new AlertDialog.Builder(getActivity())
                    .setTitle("アプリ起動時の初期タブを設定できます。")
                    .setSingleChoiceItems(list, defaultItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkedItems.clear();
                            checkedItems.add(which);
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Row 0 only sets the flag and leaves the stored tab name as it was;
                            // the check above ignores that name while the flag is true.
                            if (checkedItems.get(0) == 0) {
                                SharedPreferences frag_start_tab = BlogMatome.mContext.getSharedPreferences(BlogMatome.FRAG_START_TAB, Context.MODE_PRIVATE);
                                SharedPreferences.Editor frag_start_tab_edit = frag_start_tab.edit();
                                frag_start_tab_edit.putBoolean(BlogMatome.FRAG_START_TAB,true);
                                frag_start_tab_edit.apply();
                            } else {
                                SharedPreferences pref_starting_position_tab = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor_start_tab = pref_starting_position_tab.edit();
                                // Row n is turned back into a category by passing n - 1 to
                                // getPositionFromNum and looking the result up in numToEnum.
                                // Example: row 3 passes 2; the flag is then cleared so the stored
                                // name is used.
                                editor_start_tab.putString(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, Category.numToEnum.get(Category.getPositionFromNum(checkedItems.get(0)-1)).getString());
                                editor_start_tab.apply();
                                SharedPreferences frag_start_tab = BlogMatome.mContext.getSharedPreferences(BlogMatome.FRAG_START_TAB, Context.MODE_PRIVATE);
                                SharedPreferences.Editor frag_start_tab_edit = frag_start_tab.edit();
                                frag_start_tab_edit.putBoolean(BlogMatome.FRAG_START_TAB,false);
                                frag_start_tab_edit.apply();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Asks for confirmation, then deletes browsing history and read-article records, reruns
     * MainActivity.initialSetting, starts MainActivity and finishes the current activity. Cancel
     * does nothing. It is a fragment method; the adapter's click handler reaches it as an inner
     * class.
     */
    private void createDeleteHistoryDialog () {
        new AlertDialog.Builder(getActivity())
                .setTitle("履歴を削除しますか？")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new helper is created on each confirmation, using the fragment's
                        // context.
                        DatabaseHelper dbh = new DatabaseHelper(getContext());
                        dbh.deleteHistory();
                        dbh.deleteReadArticle();
                        MainActivity.initialSetting(getContext());
                        startActivity(new Intent(getContext(), MainActivity.class));
                        getActivity().finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Row model whose fields are set only in the constructor; id drives behavior in getView, and
     * the intent is null for rows handled by switches.
     */
    class ProductionData {
        private int id;
        private String itemName;
        private Intent intentClass;
        private String itemDescription;
        private Drawable itemImage;

        public ProductionData(int id, String itemName, Intent intentClass, String itemDescription, Drawable itemImage) {
            this.id = id;
            this.itemName = itemName;
            this.intentClass = intentClass;
            this.itemDescription = itemDescription;
            this.itemImage = itemImage;
        }

        public String getItemName() {
            return itemName;
        }

        /**
         * Null for ids 7, 8, 10 and 11. The same Intent object is returned on every call, so the
         * flags set before starting it persist on it.
         */
        public Intent getIntentClass() {
            return intentClass;
        }

        public String getItemDescription() {
            return itemDescription;
        }

        public Drawable getItemImage() {
            return itemImage;
        }

        public int getItemId() {
            return id;
        }
    }
}
