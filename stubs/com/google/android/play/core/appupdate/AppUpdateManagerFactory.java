/*
 * Stand-in for Google Play Core (not served here): only the members the app calls. The store it
 * stands for has no newer version of the app, and its review flow completes without showing.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManagerFactory {
    // How many update flows were started, for the tests to read.
    public static int flowsStarted;

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                // The store's version is the installed one: no update is available.
                int installed;
                try {
                    installed = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
                } catch (PackageManager.NameNotFoundException e) {
                    installed = 0;
                }
                return new Task<>(new AppUpdateInfo(1, installed));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                flowsStarted++;
                // This stub counts the call but never opens an update screen, which Play Core does
                // when an update is allowed.
                return false;
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
            }

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {
            }

            @Override
            public Task<Void> completeUpdate() {
                return new Task<>(null);
            }
        };
    }
}
