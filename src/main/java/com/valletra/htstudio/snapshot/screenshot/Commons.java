/*
 * Static helpers that check the overlay and storage permissions and pick the window type for
 * overlay windows, each chosen by API level.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class Commons {
    public static boolean canDrawOverlays(Context context) {
        // Below API 23 there is no runtime overlay setting to query, so the check reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    public static boolean checkStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public static int getOverlayWindowType() {
        // TYPE_APPLICATION_OVERLAY exists from API 26, where overlay windows must use it, so the
        // type switches at O.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
}
