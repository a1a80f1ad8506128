/*
 * Tests for the main screen. launch starts whichever activity the manifest declares as launcher
 * for the app package, instead of a named class, and the other test classes reuse it to open the
 * app. The tests check that the main button reflects the saved colour and the service's static
 * active flag, and that the buttons open settings and the gallery, asking for storage permission
 * first. tearDown clears the static flag so that later tests start with it false.
 */
package com.valletra.htstudio.snapshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity, as Android does when the app is opened. */
    static ActivityController<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is limited to the app's own package so that only its launcher entry can
        // match. If the manifest declares none, resolveActivity returns null and the next line
        // throws.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        // The class is loaded by the name the manifest gives; the cast is unchecked because that
        // name is only known at run time.
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(info.activityInfo.name);
        // setup runs create, start and resume. The looper is then idled so that work posted during
        // startup runs before the caller inspects the activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @After
    public void tearDown() {
        // isActive is a static field on the service that some tests set, so it is reset after each
        // test.
        ScreenShotService.isActive = false;
    }

    @Test
    public void opensWithSavedColourAndCaptureState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that the manifest's application class is the app's own class named Application,
        // not the framework one imported here.
        assertTrue(app instanceof com.valletra.htstudio.snapshot.screenshot.Application);
        Button unset = launch().get().findViewById(R.id.mainBtn);
        // With no saved colour and the service flag false, the main button is not selected.
        assertFalse(unset.isSelected());

        // Colour 3 is saved and the service flag is set before the second launch. The button is
        // then selected, and its state-list background currently shows the selected drawable for
        // colour 3.
        PrefManager.saveButtonColor(app, 3);
        ScreenShotService.isActive = true;
        Button main = launch().get().findViewById(R.id.mainBtn);
        assertTrue(main.isSelected());
        assertEquals(R.drawable.btn_main_home_3_selected,
                shadowOf(((StateListDrawable) main.getBackground()).getCurrent()).getCreatedFromResId());
    }

    @Test
    public void opensSettingsAndGallery() throws Exception {
        Activity main = launch().get();
        main.findViewById(R.id.goToSetting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingActivity.class, settings).setup();

        // Without storage permission, the first tap only requests it. Started activities are then
        // cleared so that the next check sees only the gallery start that follows once permission
        // is granted.
        main.findViewById(R.id.gallery_bt).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.gallery_bt).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Each started intent is also used to build its activity, which checks that the target
        // screens start from those intents.
        Robolectric.buildActivity(GalleryActivity.class, gallery).setup();
    }
}
