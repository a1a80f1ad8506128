/*
 * Home screen that turns the floating screenshot service on and off, opens the gallery and
 * settings screens, and runs startup tasks. Pressing the main button calls checkPermission, which
 * asks for storage and overlay permission in turn and then for screen-capture consent.
 * onActivityResult passes the consent Intent to ScreenShotService through a static setter before
 * starting the service. The requestOverlayAfterStorage flag carries the "ask for overlay next"
 * decision across the asynchronous storage prompt into onRequestPermissionsResult. On create it
 * also uploads a DeviceInfo record once and fetches Firebase Remote Config to decide whether to
 * show an update dialog.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Request codes that tell the result callbacks which prompt is answering.
     */
    private static final int DRAW_OVERLAY_CODE = 1;
    private static final int STORAGE_CODE = 2;
    private static final int REQUEST_MEDIA_PROJECTION = 3;
    /**
     * Folder under the external storage root where ScreenShotService writes captures.
     */
    public static final String folderName = "Screenshot";
    /**
     * The selected state of buttonMain stands for "service running": it is set after capture
     * consent or when ScreenShotService.isActive is seen, and cleared when the button stops the
     * service.
     */
    Button buttonMain;
    Button selectFormat;
    MediaProjectionManager mediaProjectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Replaces the process VM policy with an empty one, so no VM-level StrictMode violations
        // are detected or penalized.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        buttonMain = findViewById(R.id.mainBtn);
        selectFormat = findViewById(R.id.goToSetting);
        changeBgMain();

        // Clears the stored bannerId and interId keys on every launch.
        PrefManager.removeAds(this);

        // Acts as a toggle: a selected button stops the service, and an unselected one starts the
        // permission chain that ends in starting it.
        buttonMain.setOnClickListener(view -> {
            if (buttonMain.isSelected()) {
                buttonMain.setSelected(false);
                stopService(new Intent(MainActivity.this, ScreenShotService.class));
            } else {
                checkPermission();
            }
        });
        // On M and above the gallery needs storage permission first. The flag is cleared so that
        // granting storage here does not go on to the overlay prompt.
        findViewById(R.id.gallery_bt).setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Commons.checkStoragePermission(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, GalleryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    requestOverlayAfterStorage = false;
                    requestStorage();
                }
            } else {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        findViewById(R.id.goToSetting).setOnClickListener(view -> {
            startActivity(new Intent(MainActivity.this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });

        // The PUT_INFO flag is saved only in the success callback, so a failed write is tried
        // again on the next onCreate. Exceptions thrown while setting up Firebase are logged and
        // skipped.
        if (!PrefManager.getPutInfo(this)) {
            DeviceInfo deviceInfo = new DeviceInfo();
            try {
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                DatabaseReference myRef = firebaseDatabase.getReference();
                myRef.child("Device").push().setValue(deviceInfo, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        PrefManager.savePutInfo(MainActivity.this, true);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        checkVersionAndUpdateInRemoteConfig();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Registers in-app defaults, fetches remote values, and shows UpdateAppDialog when the fetch
     * succeeds and the remote config asks for an update. Any exception after the fetch is
     * swallowed, so a bad remote value only means no dialog.
     */
    private void checkVersionAndUpdateInRemoteConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        final HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("update", false);
        defaults.put("forceUpdate", false);
        defaults.put("newFeature", "");
        defaults.put("showAds", false);
        defaults.put("newVersion", "");
        defaults.put("banner", "");
        defaults.put("inter", "");
        mFirebaseRemoteConfig.setDefaults(defaults);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                try {
                    // Makes the fetched values visible to the getBoolean and getString calls
                    // below; without it they would return the defaults.
                    mFirebaseRemoteConfig.activateFetched();
                    boolean isUpdate = mFirebaseRemoteConfig.getBoolean("update");
                    boolean isForceUpdate = mFirebaseRemoteConfig.getBoolean("forceUpdate");
                    String newFeature = mFirebaseRemoteConfig.getString("newFeature");
                    String newVersion = mFirebaseRemoteConfig.getString("newVersion");
                    Gson gson = new Gson();
                    // Gson returns null for the empty default string, so the dialog then falls
                    // back to a fresh Feature's data.
                    Feature feature = gson.fromJson(newFeature, Feature.class);
                    // For example, with update=true and newVersion "2.0.3" no dialog is shown,
                    // while any other newVersion string shows it. Whether it is forced follows
                    // forceUpdate.
                    if (isUpdate && !newVersion.equals("2.0.3")) {
                        UpdateAppDialog updateAppDialog = new UpdateAppDialog(MainActivity.this, isForceUpdate, feature == null ? new Feature().data : feature.data);
                        updateAppDialog.show();
                    }
                } catch (Exception ignored) {

                }
            }

        });
    }

    /**
     * Colours 1 to 5 pick a background drawable, and any other value, including the default 0,
     * leaves the layout's background. It also marks the button as selected while the service is
     * running, so the toggle reflects a service started earlier.
     */
    private void changeBgMain() {
        switch (PrefManager.getButtonColor(this)) {
            case 1:
                buttonMain.setBackgroundResource(R.drawable.btn_main_home_1);
                break;
            case 2:
                buttonMain.setBackgroundResource(R.drawable.btn_main_home_2);
                break;
            case 3:
                buttonMain.setBackgroundResource(R.drawable.btn_main_home_3);
                break;
            case 4:
                buttonMain.setBackgroundResource(R.drawable.btn_main_home_4);
                break;
            case 5:
                buttonMain.setBackgroundResource(R.drawable.btn_main_home_5);
                break;
        }
        if (ScreenShotService.isActive) {
            buttonMain.setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume so a colour picked in SettingActivity shows as soon as the
        // user returns.
        changeBgMain();


    }

    /**
     * On M and above: with both permissions granted, it asks for capture consent. With only
     * overlay, it asks for storage. With only storage, it asks for overlay. With neither, it asks
     * for storage and sets the flag so overlay is requested from onRequestPermissionsResult. Below
     * M, runtime permissions are granted at install, so it goes straight to capture consent.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isOverlayGranted = Commons.canDrawOverlays(this);
            boolean isStorageGranted = Commons.checkStoragePermission(this);

            if (isOverlayGranted) {
                if (isStorageGranted) {
                    requestMediaProject();
                } else {
                    requestOverlayAfterStorage = false;
                    requestStorage();
                }
            } else {
                if (isStorageGranted) {
                    requestOverlay();
                } else {
                    requestOverlayAfterStorage = true;
                    requestStorage();
                }
            }
        } else {
            requestMediaProject();
        }
    }

    private void requestMediaProject() {

        // createScreenCaptureIntent opens the system consent screen, and its answer arrives in
        // onActivityResult under REQUEST_MEDIA_PROJECTION.
        mediaProjectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {

            // A cancelled consent leaves the button unselected and starts nothing.
            if (resultCode == Activity.RESULT_OK) {
                buttonMain.setSelected(true);
                // Must come before the service starts, because the service's onCreate reads this
                // static Intent in initMediaProjection.
                ScreenShotService.setResultIntent(data);
                ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), ScreenShotService.class));

            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestOverlay() {
        // Cancel just closes the dialog. Grant opens the system "draw over other apps" page for
        // this package.
        new AlertDialog.Builder(this).setCancelable(false).setMessage("Please grant permission draw over other apps").setNegativeButton("Cancel", (dialogInterface, i) -> {

        }).setPositiveButton("Grant", (dialogInterface, i) -> {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
            startActivityForResult(myIntent, DRAW_OVERLAY_CODE);
        }).create().show();


    }

    /**
     * Set to true only when both permissions are missing, so that the storage answer leads on to
     * the overlay request.
     */
    private boolean requestOverlayAfterStorage = false;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestStorage() {
        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, perms, STORAGE_CODE);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_CODE) {
            // An interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // When the rationale check is false after a denial, the system will not show the
                // prompt again, so the only way left is the app settings page. The flag is cleared
                // here so overlay is not requested at the same time. Cancel then asks for overlay
                // if it is still missing.
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestOverlayAfterStorage = false;
                    new AlertDialog.Builder(this).setCancelable(false).setMessage("Please grant storage permission in app setting").setNegativeButton("Cancel", (dialogInterface, i) -> {
                        if (!Commons.canDrawOverlays(MainActivity.this)) {
                            requestOverlay();
                        }
                    }).setPositiveButton("Grant", (dialogInterface, i) -> {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }).create().show();
                }
            }
            // Reached after a grant, after a denial the system can still re-prompt for, or after
            // empty results. The flag is reset before use so it fires only once.
            if (requestOverlayAfterStorage) {
                requestOverlayAfterStorage = false;
                requestOverlay();
            }
        }
    }
}
