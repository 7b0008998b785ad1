/*
 * Stand-in for the AppUpdater library (not served here): only the members the app calls. start()
 * asks the store stand-in for the available version and shows the update dialog only when there
 * is a newer one, which the stand-in never has.
 */
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public class AppUpdater {
    private final Context context;
    private int titleRes;
    private int contentRes;
    private String updateLabel;
    private String doNotShowLabel;
    private String dismissLabel;
    private Boolean cancelable = true;
    private AlertDialog dialog;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setTitleOnUpdateAvailable(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(int contentRes) {
        this.contentRes = contentRes;
        return this;
    }

    public AppUpdater setButtonUpdate(String label) {
        this.updateLabel = label;
        return this;
    }

    // A null label hides the button.
    public AppUpdater setButtonDoNotShowAgain(String label) {
        this.doNotShowLabel = label;
        return this;
    }

    public AppUpdater setButtonDismiss(String label) {
        this.dismissLabel = label;
        return this;
    }

    public AppUpdater setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void start() {
        AppUpdateManagerFactory.create(context).getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(titleRes)
                        .setMessage(contentRes)
                        .setCancelable(cancelable)
                        .setPositiveButton(updateLabel, null);
                if (dismissLabel != null) builder.setNegativeButton(dismissLabel, null);
                if (doNotShowLabel != null) builder.setNeutralButton(doNotShowLabel, null);
                dialog = builder.show();
            }
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
