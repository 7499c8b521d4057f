/*
 * A dialog whose only way out is its close button: back presses and outside taps are turned off,
 * so every dismissal by the user goes through the version write below.
 */
package jp.alteno.blog_matome.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;

/**
 * Shows the notice page stored by a push message. Closing it raises notice_version out of reach,
 * so MainActivity does not show it again until a new notice arrives.
 */
public class NoticeFunctionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_notice, null);
        WebView webView = view.findViewById(R.id.notice_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(context.getSharedPreferences(BlogMatome.NOTICE_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(BlogMatome.NOTICE_URL, ""));
        // On a DialogFragment this flag governs back presses and outside taps, and it overrides
        // the builder's own cancelable setting.
        setCancelable(false);
        return new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.article_dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes in the background, but the new value is visible at once to
                        // later reads in this process.
                        context.getSharedPreferences(BlogMatome.NOTICE_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                                .putInt(BlogMatome.NOTICE_TARGET_VERSION, Integer.MAX_VALUE).apply();
                    }
                })
                .create();
    }
}
