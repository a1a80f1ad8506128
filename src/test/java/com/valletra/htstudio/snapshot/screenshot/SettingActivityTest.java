/*
 * Tests for the settings screen. Picking a save format, bubble colour or button type opens a
 * confirm dialog: OK saves the choice through PrefManager, and cancel restores the previous
 * selection without saving. The "None" colour and type options are applied at once. A freshly
 * opened activity shows the saved values, which the tests check by building a second instance.
 */
package com.valletra.htstudio.snapshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Builds a new activity each call, so the UI reflects whatever PrefManager holds at that
     * moment.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Clicks a view by id in the latest dialog; the tests pass ok_bt or cancle.
     */
    private static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * The resource id the image's current drawable was created from, which shows whether the
     * selected or normal icon is displayed.
     */
    private static int icon(StateImage image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void formatIsSavedOnConfirmAndRolledBackOnCancel() {
        SettingActivity settings = open();
        RadioGroup group = settings.findViewById(R.id.radioGroup);
        // With nothing saved, PNG is checked.
        assertEquals(R.id.png_select, group.getCheckedRadioButtonId());
        settings.findViewById(R.id.jpg_select).performClick();
        answer(R.id.ok_bt);
        assertEquals(PrefManager.FormatSaveType.JPG, PrefManager.getImageType(settings));

        settings.findViewById(R.id.webp_select).performClick();
        // The dialog count is taken before cancelling. Cancel puts the check back on jpg, shows no
        // further dialog, and leaves JPG saved.
        int dialogs = ShadowDialog.getShownDialogs().size();
        answer(R.id.cancle);
        assertEquals(R.id.jpg_select, group.getCheckedRadioButtonId());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(PrefManager.FormatSaveType.JPG, PrefManager.getImageType(settings));

        settings.findViewById(R.id.webp_select).performClick();
        answer(R.id.ok_bt);
        assertEquals(PrefManager.FormatSaveType.WEBP, PrefManager.getImageType(settings));
        // A new activity reads the saved WEBP and checks its radio button.
        assertEquals(R.id.webp_select, ((RadioGroup) open().findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void colourAndTypeAreSavedOnConfirmAndNoneAtOnce() {
        SettingActivity settings = open();
        StateImage color2 = settings.findViewById(R.id.color2);
        // Colour 2 is confirmed and colour 4 cancelled, so colour 2 stays saved and shows its
        // selected icon, and colour 4 is not selected.
        color2.performClick();
        answer(R.id.ok_bt);
        settings.findViewById(R.id.color4).performClick();
        answer(R.id.cancle);
        assertEquals(2, PrefManager.getButtonColor(settings));
        assertTrue(color2.isSelected());
        assertEquals(R.drawable.ic_color_2_selected, icon(color2));
        assertFalse(((StateImage) settings.findViewById(R.id.color4)).isSelected());

        settings.findViewById(R.id.type5).performClick();
        answer(R.id.ok_bt);
        assertEquals(5, PrefManager.getButtonType(settings));
        // The reopened screen shows the saved colour 2 as selected and type 5 with its selected
        // icon.
        SettingActivity reopened = open();
        assertTrue(((StateImage) reopened.findViewById(R.id.color2)).isSelected());
        StateImage type5 = reopened.findViewById(R.id.type5);
        assertEquals(R.drawable.ic_type_5_selected, icon(type5));

        // The None options are saved as 0 straight after the click, with no dialog answered. Type
        // 5 is deselected and goes back to its normal icon.
        reopened.findViewById(R.id.colorNone).performClick();
        reopened.findViewById(R.id.typeNone).performClick();
        assertEquals(0, PrefManager.getButtonColor(settings));
        assertEquals(0, PrefManager.getButtonType(settings));
        assertFalse(type5.isSelected());
        assertEquals(R.drawable.ic_type_5_normal, icon(type5));
    }
}
