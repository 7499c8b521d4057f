/*
 * Shows a fixed list of three product entries, each with a name, package id, description and
 * image, built in onCreate and handed to CustomAdapter to fill the rows. CustomAdapter inflates or
 * reuses a row view and copies an entry's image, name and description into it. Each row's tap
 * opens a market details URI built from that entry's package id. ProductionData is the plain
 * holder that carries one entry from onCreate to getView.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference.app_introduction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.R;

/**
 * 自作アプリ紹介
 * Activity
 *
 */
public class ProductIntroductionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById, or the list view lookup returns null.
        setContentView(R.layout.production_activity);
        ListView listView = findViewById(R.id.production_list_view);
        ArrayList<ProductionData> objects = new ArrayList<>();
        Resources resources = this.getResources();

        // Each drawable is loaded once here and kept by its entry, so rebinding a row reuses the
        // same Drawable object instead of loading it again.
        objects.add(new ProductionData("アニソンプレイヤー",
                "com.example.anisonplayer",
                "アニソンを聴くためのミュージックプレイヤー",
                resources.getDrawable(R.drawable.anisongplayer)));

        objects.add(new ProductionData("漫画まとめ",
                "com.example.mangamatome",
                "いろいろなマンガサイトを一つのアプリで読めるマンガアプリ",
                resources.getDrawable(R.drawable.manga_matome)));

        objects.add(new ProductionData("無既読",
                "com.example.mukidoku",
                "既読を付けずにLINEのメッセージを読めるアプリ",
                resources.getDrawable(R.drawable.mukidoku)));

        // The resource id 0 is only used by ArrayAdapter's own getView, which is overridden here,
        // so rows always come from production_app_layout.
        CustomAdapter productionIntroduceAdapater = new CustomAdapter(this, 0, objects);
        listView.setAdapter(productionIntroduceAdapater);
    }

    /**
     * As an inner class it can call the activity's startActivity from the row click listener.
     */
    public class CustomAdapter extends ArrayAdapter<ProductionData> {

        private LayoutInflater layoutInflater_;
        private Context context;

        public CustomAdapter(Context context, int textViewResourceId, List<ProductionData> objects) {
            super(context, textViewResourceId, objects);
            // The inflater is fetched once from the passed context and reused for every row that
            // has no recycled view.
            layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listener below captures this position's entry.
            final ProductionData item = getItem(position);

            // 再利用するViewがない場合
            if (convertView == null) {
                // production_app_layout.xmlをもとにViewオブジェクトを作成
                convertView = layoutInflater_.inflate(R.layout.production_app_layout, null);
            }
            RelativeLayout click_frame = convertView.findViewById(R.id.click_frame);
            // A fresh listener is set on every bind, so a recycled row opens the entry it now
            // shows, not the one it first showed.
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + item.getAppUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // With no installed app for market URIs the tap does nothing.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // The failure is only logged, and the screen stays as it is.
                        e.printStackTrace();
                    }
                }
            });

            // アプリの画像
            ImageView appImageView = convertView.findViewById(R.id.app_image);
            appImageView.setImageDrawable(item.getAppImage());

            // アプリ名
            TextView appName = convertView.findViewById(R.id.app_name);
            appName.setText(item.getAppName());

            // アプリの説明
            TextView appDescription = convertView.findViewById(R.id.app_descriotion);
            appDescription.setText(item.getAppDiscription());

            return convertView;
        }
    }

    /**
     * appUrl holds a package id, not a full URL; getView appends it to the market details prefix.
     */
    class ProductionData {

        private String appName;
        private String appUrl;
        private String appDiscription;
        private Drawable appImage;

        public ProductionData(String appName, String appUrl, String appDiscription, Drawable appImage) {
            this.appName = appName;
            this.appUrl = appUrl;
            this.appDiscription = appDiscription;
            this.appImage = appImage;
        }

        public String getAppName() {
            return this.appName;
        }
        public String getAppUrl() {
            return this.appUrl;
        }
        public String getAppDiscription() {
            return this.appDiscription;
        }
        public Drawable getAppImage() {
            return this.appImage;
        }
    }
}
