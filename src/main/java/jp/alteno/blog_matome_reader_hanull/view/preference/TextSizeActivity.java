/*
 * Lets the user pick small, normal or large text and stores the choice at once through
 * BlogMatome.setTextSizeDefine. The three radio buttons are kept mutually exclusive by hand, since
 * each click handler unchecks the other two. After the handlers are attached, the buttons are set
 * from the stored value. That step saves nothing, because setChecked fires no click listener.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;

/**
 * 文字サイズ設定画面です。
 */
public class TextSizeActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any click handler can run.
     */
    private RadioButton radioButtonLarge;
    private RadioButton radioButtonNormal;
    private RadioButton radioButtonSmall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_setting);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        radioButtonLarge = findViewById(R.id.radioButton_big);
        radioButtonNormal = findViewById(R.id.radioButton_normal);
        radioButtonSmall = findViewById(R.id.radioButton_small);

        // Clicking a button that is already checked still writes the same value again.
        radioButtonLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButtonNormal != null && radioButtonSmall != null) {
                    radioButtonNormal.setChecked(false);
                    radioButtonSmall.setChecked(false);
                    BlogMatome.setTextSizeDefine(BlogMatome.TextSizeDefine.LARGE);
                }
            }
        });

        radioButtonNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButtonLarge != null && radioButtonSmall != null) {
                    radioButtonLarge.setChecked(false);
                    radioButtonSmall.setChecked(false);
                    BlogMatome.setTextSizeDefine(BlogMatome.TextSizeDefine.NORMAL);
                }
            }
        });

        radioButtonSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButtonLarge != null && radioButtonNormal != null) {
                    radioButtonLarge.setChecked(false);
                    radioButtonNormal.setChecked(false);
                    BlogMatome.setTextSizeDefine(BlogMatome.TextSizeDefine.SMALL);
                }
            }
        });

        // Shows the stored choice; a value matching none of the three leaves every button
        // unchecked.
        BlogMatome.TextSizeDefine textSizeDefine = BlogMatome.getTextSizeDefine();
        if (textSizeDefine == BlogMatome.TextSizeDefine.LARGE) {
            radioButtonLarge.setChecked(true);
            radioButtonNormal.setChecked(false);
            radioButtonSmall.setChecked(false);
        } else if (textSizeDefine == BlogMatome.TextSizeDefine.NORMAL){
            radioButtonLarge.setChecked(false);
            radioButtonNormal.setChecked(true);
            radioButtonSmall.setChecked(false);
        } else if (textSizeDefine == BlogMatome.TextSizeDefine.SMALL){
            radioButtonLarge.setChecked(false);
            radioButtonNormal.setChecked(false);
            radioButtonSmall.setChecked(true);
        }
    }

    /**
     * Returns to MainActivity with CLEAR_TOP and the isReturnFromWebActivity flag instead of
     * calling super. The size was already saved on click, so nothing is written here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isReturnFromWebActivity", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button takes the same path as back.
            case android.R.id.home:{
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isReturnFromWebActivity", true);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
