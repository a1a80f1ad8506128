/*
 * Tests for capture, from the main button through the permission prompts to starting
 * ScreenShotService, and for the floating bubble the service adds. startService stores a result
 * intent statically and then creates the service. bubble finds the ImgMoveImage among the views
 * added to Robolectric's window manager, and tapAndWaitForToast taps it and waits until the save
 * reports a toast. Saved files are checked for name pattern, leading bytes and pixel size, and
 * drags are checked to move the bubble's window position. tearDown clears the static isActive
 * flag.
 */
package com.valletra.htstudio.snapshot.screenshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The folder the bubble saves into, the same one the gallery lists.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), MainActivity.folderName);

    @After
    public void tearDown() {
        ScreenShotService.isActive = false;
    }

    /**
     * AlertDialog shows its message in the framework's android.R.id.message view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The looper is idled after the click so that anything the click posted, such as starting an
     * activity, has run before the caller checks.
     */
    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startCaptureAsksEachPermissionThenStartsService() throws Exception {
        Activity main = MainActivityTest.launch().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission, the first tap requests only that one permission.
        main.findViewById(R.id.mainBtn).performClick();
        assertArrayEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The grant is delivered by hand. With storage granted but overlays not allowed, a dialog
        // asks for overlay permission, and its positive button opens the overlay settings screen
        // for this package.
        main.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals("Please grant permission draw over other apps", dialogMessage());
        shadowOf(main).clearNextStartedActivities();
        clickDialog(Dialog.BUTTON_POSITIVE);
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());

        // A denial instead shows a dialog whose positive button opens this app's details page in
        // system settings.
        main.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("Please grant storage permission in app setting", dialogMessage());
        clickDialog(Dialog.BUTTON_POSITIVE);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // With storage granted and overlays allowed, a tap starts an activity for result.
        // Returning RESULT_OK selects the main button and starts ScreenShotService.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.mainBtn).performClick();
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, new Intent());
        assertTrue(main.findViewById(R.id.mainBtn).isSelected());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenShotService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * setResultIntent is called before the service is created; an empty Intent is enough for these
     * tests.
     */
    private ServiceController<ScreenShotService> startService() {
        ScreenShotService.setResultIntent(new Intent());
        return Robolectric.buildService(ScreenShotService.class).create();
    }

    /**
     * Returns null when no ImgMoveImage is attached to the window manager, which is how the stop
     * test checks that the bubble was removed.
     */
    private static ImgMoveImage bubble(ScreenShotService service) {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return (ImgMoveImage) wm.getViews().stream().filter(v -> v instanceof ImgMoveImage).findFirst().orElse(null);
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, at view-local
     * coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Taps inside the bubble and advances the main looper by 51 ms so that work delayed by up to
     * that much runs. It then polls for up to about 5 s (250 × 20 ms) until a toast appears,
     * because the save finishes later.
     */
    private static void tapAndWaitForToast(View bubble) throws InterruptedException {
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper(51, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void tapOnSelectedButtonStopsCapture() throws Exception {
        // The flag is set before launch so that the main button starts selected, and a tap on it
        // stops capture instead of starting it.
        ScreenShotService.isActive = true;
        Activity main = MainActivityTest.launch().get();
        ServiceController<ScreenShotService> controller = startService();
        ScreenShotService service = controller.get();
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        // While the service runs there are 2 displays; after destroy there is 1, so the extra
        // display goes away with the service.
        assertEquals(2, displays.getDisplays().length);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        main.findViewById(R.id.mainBtn).performClick();
        assertFalse(main.findViewById(R.id.mainBtn).isSelected());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ScreenShotService.class.getName(), stopped.getComponent().getClassName());
        controller.destroy();
        // Destroying the service removes the bubble and clears isActive.
        assertEquals(null, bubble(service));
        assertEquals(1, displays.getDisplays().length);
        assertFalse(ScreenShotService.isActive);
    }

    @Test
    public void bubbleTapSavesScreenInChosenFormat() throws Exception {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        ScreenShotService service = startService().get();
        // The expected leading bytes of each saved file. Index i of magic, types and extensions
        // all describe the same format.
        byte[][] magic = {{(byte) 0x89, 'P', 'N', 'G'}, {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, {'R', 'I', 'F', 'F'}};
        PrefManager.FormatSaveType[] types = {PrefManager.FormatSaveType.PNG, PrefManager.FormatSaveType.JPG, PrefManager.FormatSaveType.WEBP};
        String[] extensions = {".png", ".jpg", ".webp"};
        for (int i = 0; i < types.length; i++) {
            PrefManager.saveImageSaveType(app, types[i]);
            // The toast is reset so that the wait loop waits for this round's toast, not the
            // previous one's.
            ShadowToast.reset();
            tapAndWaitForToast(bubble(service));
            assertEquals("Screen shot saved. Please check in gallery", ShadowToast.getTextOfLatestToast());
            File[] saved = folder.listFiles();
            // Exactly one file is expected because each round deletes its file at the end.
            assertEquals(1, saved.length);
            // The dot in the extension is escaped so that the regex matches it literally.
            assertTrue(saved[0].getName().matches("Screenshot_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d" + extensions[i].replace(".", "\\.")));
            byte[] bytes = Files.readAllBytes(saved[0].toPath());
            assertArrayEquals(magic[i], Arrays.copyOf(bytes, magic[i].length));
            // inJustDecodeBounds reads only the size, which must match the display's pixel width
            // and height.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(saved[0].getPath(), options);
            assertEquals(metrics.widthPixels, options.outWidth);
            assertEquals(metrics.heightPixels, options.outHeight);
            saved[0].delete();
        }
    }

    @Test
    public void bubbleTapWithoutFolderShowsError() throws Exception {
        // The folder is replaced by a plain file so that saving into it fails. Afterwards the path
        // is still a file, and no Screenshot_ file has been written at the storage root.
        folder.delete();
        assertTrue(folder.createNewFile());
        ScreenShotService service = startService().get();
        tapAndWaitForToast(bubble(service));
        assertEquals("Some error occurred. Please try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.isFile());
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("Screenshot_")).length);
    }

    @Test
    public void bubbleShowsButtonTypeAndMovesWithinBounds() throws Exception {
        // Button type 2 is saved before the service starts. The bubble shows the type-2 normal
        // icon, and still shows it after a tap.
        PrefManager.saveButtonType(app, 2);
        ScreenShotService service = startService().get();
        ImgMoveImage bubble = bubble(service);
        assertEquals(R.drawable.ic_type_2_normal, shadowOf(bubble.getDrawable()).getCreatedFromResId());
        tapAndWaitForToast(bubble);
        assertEquals(R.drawable.ic_type_2_normal, shadowOf(bubble.getDrawable()).getCreatedFromResId());

        int width = app.getResources().getDisplayMetrics().widthPixels;
        int startX = bubble.getParams().x;
        // The bubble starts horizontally centred: widthPixels / 2 − SIZE_BUBBLE / 2.
        assertEquals(width / 2 - ScreenShotService.SIZE_BUBBLE / 2, startX);
        // A drag from (200,200) to (170,230) moves by dx = −30 and dy = +30. x becomes startX − 30
        // and y becomes 30, so the start y is 0.
        touch(bubble, MotionEvent.ACTION_DOWN, 200, 200);
        touch(bubble, MotionEvent.ACTION_MOVE, 170, 230);
        assertEquals(startX - 30, bubble.getParams().x);
        assertEquals(30, bubble.getParams().y);
        // A move that would shift x by about the full screen width to the left is expected to
        // leave x at its previous value, startX − 30.
        touch(bubble, MotionEvent.ACTION_MOVE, 200 - width, 230);
        assertEquals(startX - 30, bubble.getParams().x);
        touch(bubble, MotionEvent.ACTION_UP, 200 - width, 230);
    }
}
