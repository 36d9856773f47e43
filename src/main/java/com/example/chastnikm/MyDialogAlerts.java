/*
 * Builds and shows an alert for MainActivity whose positive button runs the Runnable passed in.
 * The negative button only closes the dialog and is left out when its label is empty.
 */
package com.example.chastnikm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialogAlerts {
    MainActivity activity;
    protected MyDialogAlerts (Context context) {
        // The context is cast, so only a MainActivity may be passed; anything else throws
        // ClassCastException.
        this.activity = (MainActivity) context;
    }
    public void createDialog(String title, String message, String text1, String text2, Runnable method) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher_new)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(text1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        method.run();
                    }
                });
        // An empty text2 leaves a single button; DialogPromo passes "" when the response has no
        // "button2".
        if (!"".equals(text2)) {
            builder.setNegativeButton(text2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) { }
            });
        }
        builder.show();
    }
}
