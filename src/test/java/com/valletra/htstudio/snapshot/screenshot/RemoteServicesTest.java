/*
 * Tests for the startup steps that use Firebase. On first launch the app writes a device record
 * under the "Device" node of the database, and only once. It also shows an update dialog driven by
 * remote config, read here from a JSON file whose path is set in the system property
 * FirebaseRemoteConfig.FILE_PROPERTY. launchWithConfig writes that file and returns the dialog the
 * launch showed, and update builds the JSON. tearDown clears the property so that other tests
 * launch with no config.
 */
package com.valletra.htstudio.snapshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteServicesTest {

    @After
    public void tearDown() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    /**
     * Reads the "Device" node. Before anything is stored it is null, and it is mapped to an empty
     * map so counting starts at zero. Each value is one device's field map.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> devices() {
        Object devices = FirebaseDatabase.getInstance().getReference().child("Device").getValue();
        return devices == null ? Map.of() : (Map<String, Map<String, Object>>) devices;
    }

    @Test
    public void firstLaunchStoresDeviceInfoOnce() throws Exception {
        // The count is taken before launching, so the expected +1 holds no matter what earlier
        // tests stored.
        int before = devices().size();
        MainActivityTest.launch();
        assertEquals(before + 1, devices().size());
        // reduce((a, b) -> b) keeps the last value in the map's iteration order, which the test
        // treats as the record just written.
        Map<String, Object> stored = devices().values().stream().reduce((a, b) -> b).get();
        assertEquals(Build.MODEL, stored.get("model"));
        assertEquals(Build.FINGERPRINT, stored.get("fingerPrint"));
        // SDK_INT is compared as a double because the stored number is read back as a double.
        assertEquals((double) Build.VERSION.SDK_INT, stored.get("sdkInt"));
        assertTrue(PrefManager.getPutInfo(RuntimeEnvironment.getApplication()));
        // After the first launch the put-info preference is set, so a second launch adds no record
        // and the count stays at before + 1.
        MainActivityTest.launch();
        assertEquals(before + 1, devices().size());
    }

    /**
     * Writes the JSON to a temp file, points the property at it, and clears recorded dialogs.
     * getLatestDialog then returns only a dialog shown by this launch, or null if none was shown.
     */
    private static Dialog launchWithConfig(String json) throws Exception {
        File file = File.createTempFile("remote", ".json");
        Files.write(file.toPath(), json.getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        ShadowDialog.reset();
        MainActivityTest.launch();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * newFeature is itself an escaped JSON string. For example, update(false, "2.1") gives
     * {"update":true,"forceUpdate":false,"newVersion":"2.1","newFeature":"{\"data\":[\"a\",\"b\"]}"},
     * and the dialog lists "a" and "b".
     */
    private static String update(boolean force, String version) {
        return "{\"update\":true,\"forceUpdate\":" + force + ",\"newVersion\":\"" + version
                + "\",\"newFeature\":\"{\\\"data\\\":[\\\"a\\\",\\\"b\\\"]}\"}";
    }

    /**
     * Sends a full back press, down then up, so the dialog gets the same key sequence a real press
     * produces.
     */
    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void updatePromptListsFeaturesAndOpensStore() throws Exception {
        Dialog dialog = launchWithConfig(update(false, "2.1"));
        assertTrue(dialog instanceof UpdateAppDialog);
        RecyclerView features = dialog.findViewById(R.id.recycle);
        // The feature list is laid out so that RecyclerView creates its rows, each a TextView
        // holding one entry from newFeature's data array.
        ControlsTest.layout(features, 300, 300);
        assertEquals("a", ((TextView) features.getChildAt(0)).getText().toString());
        assertEquals("b", ((TextView) features.getChildAt(1)).getText().toString());

        ViewGroup buttons = dialog.findViewById(R.id.content);
        buttons.getChildAt(0).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        assertEquals("Cancel", ((TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateHasNoCancelAndIgnoresBack() throws Exception {
        Dialog dialog = launchWithConfig(update(true, "2.1"));
        // With forceUpdate true the content row holds only one button, and a back press leaves the
        // dialog showing.
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.content)).getChildCount());
        back(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noPromptForSameVersionOrFailedFetch() throws Exception {
        // No dialog is expected when newVersion is "2.0.3". After the property is cleared there is
        // no config file at all, and again no dialog is expected.
        assertNull(launchWithConfig(update(false, "2.0.3")));
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        ShadowDialog.reset();
        MainActivityTest.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
