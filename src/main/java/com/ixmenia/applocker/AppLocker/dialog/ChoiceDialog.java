/*
 * setChoices has to run before show(), because show() builds and shows a new dialog from whatever
 * the builder holds at that moment. A checkedIndex of -1 leaves every row unmarked.
 */
package com.ixmenia.applocker.AppLocker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A single-choice dialog; the listener hears each pick and dismisses the dialog itself.
 */
public class ChoiceDialog {
    private final AlertDialog.Builder builder;

    public ChoiceDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setChoices(String[] items, int checkedIndex, final ChoiceListener listener) {
        builder.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoiceSelected(dialog, which);
            }
        });
    }

    public void show() {
        builder.show();
    }

    public interface ChoiceListener {
        void onChoiceSelected(DialogInterface dialog, int position);
    }
}
