/*
 * Shows a list of category names, each drawn in its tab color and leaving out the settings
 * category, and returns to the main screen on Back. onCreate fills a ProductionData list through
 * addCategoryName, then hands it to CustomAdapter, which inflates one row per item and sets that
 * row's text and text color.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;

public class HowToActivity extends AppCompatActivity {

    /**
     * Holds one row's label and the color int that getView applies as its text color.
     */
    class ProductionData {
        private String categoryName;
        private int colorInt;

    public ProductionData(String categoryName, int colorInt) {
            this.categoryName = categoryName;
            this.colorInt = colorInt;
        }
    }

    public class CustomAdapter extends ArrayAdapter<ProductionData> {
        private LayoutInflater layoutInflater_;
        private Context context;

        /**
         * onCreate passes 0 for textViewResourceId; because getView is overridden, the base class
         * does not inflate rows from it.
         */
        public CustomAdapter(Context context, int textViewResourceId, List<ProductionData> objects) {
            super(context, textViewResourceId, objects);
            this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductionData item = getItem(position);
            // A recycled row is reused as-is and only a null convertView is inflated, so text and
            // color are set on every call to keep a reused row from showing stale values.
            if (convertView == null) {
                convertView = layoutInflater_.inflate(R.layout.site_setting_layout, null);
            }
            TextView categoryName = convertView.findViewById(R.id.category_name);
            categoryName.setText(item.categoryName);
            categoryName.setTextColor(item.colorInt);
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.production_activity);
        ListView listView = findViewById(R.id.production_list_view);
        ArrayList<ProductionData> objects = new ArrayList<>();
        addCategoryName(objects);
        CustomAdapter productionIntroduceAdapater = new CustomAdapter(this, 0, objects);
        listView.setAdapter(productionIntroduceAdapater);
    }

    public void addCategoryName(ArrayList<ProductionData> objects) {
        Map<String, Integer> categoryMaps = Category.getListNumCategoryMap();
        // Row order follows this map's key iteration order; each key's value is the position
        // handed to getTabColorFromPosition to pick that row's color.
        for (String key : categoryMaps.keySet()) {
            // The settings category gets no row.
            if(!Category.SETTING.getString().equals(key)) {
                objects.add(new ProductionData(key, CategoryColor.getTabColorFromPosition(categoryMaps.get(key), getApplicationContext())));
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(HowToActivity.this, MainActivity.class);
        // CLEAR_TOP with NEW_TASK brings back an existing MainActivity and finishes activities
        // above it, the extra marks the return, and overridePendingTransition(0,0) drops the
        // switch animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isReturnFromWebActivity", true);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

}
