/*
 * Shows the feedback form page in a full-screen WebView with JavaScript enabled.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ご意見箱。アンケートのページをWebViewで表示する。
 */
public class EnqueteViewActivity extends AppCompatActivity {

    private static final String ENQUETE_URL = "http://reader-api.example/enquete/";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ENQUETE_URL);
    }
}
