// Stand-in for the unserved Google Play services OSS licences library: a screen listing the libraries the app ships and their licences.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OssLicensesMenuActivity extends AppCompatActivity {
    private static final String[] LIBRARIES = {
            "Android Support Library — Apache License 2.0",
            "Fresco — MIT License",
            "SoLoader — Apache License 2.0",
            "Bolts — BSD License",
            "jsoup — MIT License",
            "DragListView — Apache License 2.0",
            "JetBrains Java Annotations — Apache License 2.0",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("ライセンス情報");
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(listView);
    }
}
