/*
 * Shows dialog_what_new with one close button that only dismisses; back presses and outside taps
 * still close the dialog too.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import jp.alteno.blog_matome_reader_hanull.R;

/**
 * Tells what is new in this version.
 */
public class WhatNewDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_what_new)
                .setPositiveButton(R.string.article_dialog_close, null)
                .create();
    }
}
