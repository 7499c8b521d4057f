/*
 * Builds a dialog from dialog_paid_app whose store button opens the paid edition's market page by
 * a fixed package id, while the close button only dismisses.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import jp.alteno.blog_matome_reader_hanull.R;

/**
 * Tells what the paid edition unlocks and opens its store page.
 */
public class ClickPaiedAppDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_paid_app)
                .setPositiveButton(R.string.paid_app_store, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no installed app for market URIs the tap does nothing.
                        try {
                            // The package id is written out here, whereas the review dialog builds
                            // its link from the running app's own package name.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.alteno.blog_paid_matome_reader_hanull")));
                        } catch (ActivityNotFoundException e) {
                            // The trace goes to the log, and the dialog still closes because a
                            // positive button dismisses it after onClick.
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.article_dialog_close, null)
                .create();
    }
}
