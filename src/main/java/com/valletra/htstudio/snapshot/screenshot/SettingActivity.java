/*
 * Lets the user pick the saved screenshot image format, a button color and a button type, stores
 * each choice through PrefManager and shows the stored values when the screen opens. onCreate
 * inflates the layout and then wires three groups in turn, and each group reads its stored value
 * and marks the matching view. A format change is confirmed through an ActionDialog, and the
 * changeBtByMe flag mutes the radio listener while that dialog is open or while a cancelled choice
 * is being put back. Color and type swatches save only after the dialog's OK callback, except the
 * "none" swatches, which save 0 at once.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {
    RelativeLayout bannerSt;

    /**
     * Color swatches: colorNone stands for stored value 0, and color1 to color5 stand for stored
     * values 1 to 5.
     */
    StateImage colorNone;
    StateImage color1;
    StateImage color2;
    StateImage color3;
    StateImage color4;
    StateImage color5;

    /**
     * Type swatches, numbered like the color swatches: typeNone is 0, and type1 to type5 are 1 to
     * 5.
     */
    StateImage typeNone;
    StateImage type1;
    StateImage type2;
    StateImage type3;
    StateImage type4;
    StateImage type5;


    /**
     * True while a format confirmation is pending, so that checks made by the code itself, such as
     * the revert in onCancel, do not open another dialog.
     */
    boolean changeBtByMe =false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        bannerSt = findViewById(R.id.bannerSetting);

        View iconBack = findViewById(R.id.icon_back);
        // The back icon acts the same as the system back action.
        iconBack.setOnClickListener(v -> {
            onBackPressed();
        });

        imageType();
        buttonColor();
        buttonType();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Checks the radio button for the stored format first and only then attaches the change
     * listener, so that restoring the stored state does not itself ask for confirmation.
     */
    private void imageType() {
        RadioGroup group = findViewById(R.id.radioGroup);
        PrefManager.FormatSaveType typeImage = PrefManager.getImageType(this);

        RadioButton button;
        switch (typeImage) {
            case PNG:
                // Child indexes assume the group holds its buttons in the order PNG, JPG, WEBP.
                button = (RadioButton) group.getChildAt(0);
                button.setChecked(true);
                break;
            case JPG:
                button = (RadioButton) group.getChildAt(1);
                button.setChecked(true);
                break;
            case WEBP:
                button = (RadioButton) group.getChildAt(2);
                button.setChecked(true);
                break;
        }

        // The check has already moved when this runs, so the dialog confirms a change that is
        // already visible, and onCancel moves the check back.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Ignore changes made while a confirmation is pending or being reverted
            if (changeBtByMe) return;
            // Raised before the dialog opens and lowered only in its callbacks, so any further
            // check events until then return at the guard above.
            changeBtByMe = true;
            // Maps the checked id to a local code: 0 is PNG, 1 is JPG and 2 is WEBP, while an
            // unknown id gives -1 and an empty name.
            int type = 1;
            String nameType = "";
            switch (checkedId) {
                case R.id.png_select:
                    type = 0;
                    nameType = "PNG?";
                    break;
                case R.id.jpg_select:
                    type = 1;
                    nameType = "JPG?";
                    break;
                case R.id.webp_select:
                    type = 2;
                    nameType = "WEBP?";
                    break;
                default:
                    type = -1;


            }
            // Copied into an effectively final local so the anonymous callback can read it.
            int finalType = type;
            new ActionDialog(this, "Image Format", "Do you want to change the format to " + nameType, true, new ActionDialog.OnActionClick() {
                @Override
                public void onActionClick() {
                    // A code of -1 saves nothing, but the flag is still cleared below.
                    if (finalType != -1) {
                        if (finalType == 0) {
                            PrefManager.saveImageSaveType(SettingActivity.this, PrefManager.FormatSaveType.PNG);

                        } else if (finalType == 1) {
                            PrefManager.saveImageSaveType(SettingActivity.this, PrefManager.FormatSaveType.JPG);

                        } else {
                            PrefManager.saveImageSaveType(SettingActivity.this, PrefManager.FormatSaveType.WEBP);

                        }
                    }
                    changeBtByMe = false;
                }

                @Override
                public void onCancel() {
                    RadioButton button;
                    // Reads the stored format again and re-checks its button. For example, with
                    // JPG stored, a user who taps PNG and cancels gets child 1 checked again. That
                    // re-check fires the listener, but the flag is still true, so no new dialog
                    // opens.
                    PrefManager.FormatSaveType typeImage = PrefManager.getImageType(SettingActivity.this);
                    switch (typeImage) {
                        case PNG:
                            button = (RadioButton) group.getChildAt(0);
                            button.setChecked(true);
                            break;
                        case JPG:
                            button = (RadioButton) group.getChildAt(1);
                            button.setChecked(true);
                            break;
                        case WEBP:
                            button = (RadioButton) group.getChildAt(2);
                            button.setChecked(true);
                            break;
                    }
                    changeBtByMe = false;
                }
            }).show();
        });
    }

    /**
     * Wraps ActionDialog so that callers pass plain Runnables for confirm and cancel. The boolean
     * passed to it is the same as in the format dialog.
     */
    private void showDialog(String title, String message, Runnable okRun, Runnable cancelRun) {
        new ActionDialog(this, title, message, true, new ActionDialog.OnActionClick() {
            @Override
            public void onActionClick() {
                okRun.run();
            }

            @Override
            public void onCancel() {
                cancelRun.run();
            }
        }).show();
    }

    /**
     * Binds the color swatches, attaches their click handlers and then highlights the stored
     * color.
     */
    private void buttonColor() {
        colorNone = findViewById(R.id.colorNone);
        color1 = findViewById(R.id.color1);
        color2 = findViewById(R.id.color2);
        color3 = findViewById(R.id.color3);
        color4 = findViewById(R.id.color4);
        color5 = findViewById(R.id.color5);

        // Clears every numbered swatch and saves 0 at once, without confirmation.
        colorNone.setOnClickListener((view) -> {
            color1.setSelected(false);
            color2.setSelected(false);
            color3.setSelected(false);
            color4.setSelected(false);
            color5.setSelected(false);
            PrefManager.saveButtonColor(this, 0);
        });

        color1.setOnClickListener((view) -> {
            // Highlighting and saving both happen only inside the OK runnable, so cancelling,
            // through the empty runnable, leaves the earlier highlight and the stored value
            // unchanged.
            showDialog("Button Color", "Do you want to change this color?", () -> {
                color1.setSelected(true);
                color2.setSelected(false);
                color3.setSelected(false);
                color4.setSelected(false);
                color5.setSelected(false);
                PrefManager.saveButtonColor(this, 1);
            }, () -> {

            });
        });

        color2.setOnClickListener((view) -> {
            showDialog("Button Color", "Do you want to change this color?", () -> {
                color1.setSelected(false);
                color2.setSelected(true);
                color3.setSelected(false);
                color4.setSelected(false);
                color5.setSelected(false);
                PrefManager.saveButtonColor(this, 2);
            }, () -> {

            });
        });

        color3.setOnClickListener((view) -> {
            showDialog("Button Color", "Do you want to change this color?", () -> {
                color1.setSelected(false);
                color2.setSelected(false);
                color3.setSelected(true);
                color4.setSelected(false);
                color5.setSelected(false);
                PrefManager.saveButtonColor(this, 3);
            }, () -> {

            });
        });

        color4.setOnClickListener((view) -> {
            showDialog("Button Color", "Do you want to change this color?", () -> {
                color1.setSelected(false);
                color2.setSelected(false);
                color3.setSelected(false);
                color4.setSelected(true);
                color5.setSelected(false);
                PrefManager.saveButtonColor(this, 4);
            }, () -> {

            });
        });

        color5.setOnClickListener((view) -> {
            showDialog("Button Color", "Do you want to change this color?", () -> {
                color1.setSelected(false);
                color2.setSelected(false);
                color3.setSelected(false);
                color4.setSelected(false);
                color5.setSelected(true);
                PrefManager.saveButtonColor(this, 5);
            }, () -> {

            });
        });

        // Restores the highlight from the stored value. A value of 0 or any value outside 1 to 5
        // leaves every swatch in its normal state.
        switch (PrefManager.getButtonColor(this)) {
            case 1:
                color1.setSelected(true);
                break;
            case 2:
                color2.setSelected(true);
                break;
            case 3:
                color3.setSelected(true);
                break;
            case 4:
                color4.setSelected(true);
                break;
            case 5:
                color5.setSelected(true);
                break;
        }
    }

    /**
     * Works the same way as buttonColor for the button type, with values saved through
     * saveButtonType.
     */
    private void buttonType() {
        typeNone = findViewById(R.id.typeNone);
        type1 = findViewById(R.id.type1);
        type2 = findViewById(R.id.type2);
        type3 = findViewById(R.id.type3);
        type4 = findViewById(R.id.type4);
        type5 = findViewById(R.id.type5);

        // Like colorNone, this saves 0 at once and clears the numbered swatches without asking.
        typeNone.setOnClickListener((v) -> {
            type1.setSelected(false);
            type2.setSelected(false);
            type3.setSelected(false);
            type4.setSelected(false);
            type5.setSelected(false);
            PrefManager.saveButtonType(this, 0);

        });

        type1.setOnClickListener((v) -> {
            showDialog("Button Type", "Do you want to change this button type?", () -> {
                type1.setSelected(true);
                type2.setSelected(false);
                type3.setSelected(false);
                type4.setSelected(false);
                type5.setSelected(false);
                PrefManager.saveButtonType(this, 1);
            }, () -> {

            });
        });

        type2.setOnClickListener((v) -> {
            showDialog("Button Type", "Do you want to change this button type?", () -> {
                type1.setSelected(false);
                type2.setSelected(true);
                type3.setSelected(false);
                type4.setSelected(false);
                type5.setSelected(false);
                PrefManager.saveButtonType(this, 2);
            }, () -> {

            });

        });

        type3.setOnClickListener((v) -> {
            showDialog("Button Type", "Do you want to change this button type?", () -> {
                type1.setSelected(false);
                type2.setSelected(false);
                type3.setSelected(true);
                type4.setSelected(false);
                type5.setSelected(false);
                PrefManager.saveButtonType(this, 3);
            }, () -> {

            });

        });

        type4.setOnClickListener((v) -> {
            showDialog("Button Type", "Do you want to change this button type?", () -> {
                type1.setSelected(false);
                type2.setSelected(false);
                type3.setSelected(false);
                type4.setSelected(true);
                type5.setSelected(false);
                PrefManager.saveButtonType(this, 4);
            }, () -> {

            });

        });
        type5.setOnClickListener((v) -> {
            showDialog("Button Type", "Do you want to change this button type?", () -> {
                type1.setSelected(false);
                type2.setSelected(false);
                type3.setSelected(false);
                type4.setSelected(false);
                type5.setSelected(true);
                PrefManager.saveButtonType(this, 5);
            }, () -> {

            });

        });

        // Values outside 1 to 5 select no type swatch.
        switch (PrefManager.getButtonType(this)) {
            case 1:
                type1.setSelected(true);
                break;
            case 2:
                type2.setSelected(true);
                break;
            case 3:
                type3.setSelected(true);
                break;
            case 4:
                type4.setSelected(true);
                break;
            case 5:
                type5.setSelected(true);
                break;
        }
    }
}
