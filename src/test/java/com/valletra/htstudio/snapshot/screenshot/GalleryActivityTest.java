/*
 * Tests for the gallery screen that use real image files written to the app folder on
 * Robolectric's external storage. setUp writes three blank PNGs, one of them in a subfolder, plus
 * a text file. It then starts the activity and polls until the grid adapter has items, because the
 * listing is not ready when setup returns. The helpers read the activity's data list, lay out the
 * grid so that a cell exists for a path, read the header title, and confirm the latest dialog.
 * Together the tests cover listing, the detail view with share and back, single and multi-select
 * delete, and cropping.
 */
package com.valletra.htstudio.snapshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * The same folder name that MainActivity exposes; the screenshot service tests save into this
     * folder too.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), MainActivity.folderName);
    private File first;
    private File second;
    private File nested;
    private GalleryActivity gallery;
    private RecyclerView grid;

    /**
     * Creates the parent folders and writes a blank ARGB bitmap of the given size as PNG. The
     * 100×50 size of a.png is what the crop test's expected output size is based on.
     */
    private static File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        first = image(new File(folder, "a.png"), 100, 50);
        second = image(new File(folder, "b.png"), 40, 40);
        nested = image(new File(folder, "sub/c.png"), 30, 30);
        // A file in the folder that is not an image. The listing test expects it to be left out,
        // and the crop test uses it as input that cannot be decoded.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "notes.txt"))) {
            out.write("not an image".getBytes());
        }
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        grid = gallery.findViewById(R.id.recycler);
        // Polls at most 250 times with 20 ms sleeps (about 5 s), idling the main looper each time
        // so that posted results reach the adapter. It stops as soon as the item count is nonzero.
        for (int i = 0; i < 250 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Copied into a set so that comparisons do not depend on the order of the listing.
     */
    private Set<String> listed() {
        return new HashSet<>(gallery.data);
    }

    /**
     * RecyclerView only creates view holders during layout, so the grid is laid out first at
     * 480×800. The adapter position is the path's index in the activity's data list; a path that
     * is not listed has index −1 and no holder.
     */
    private View cell(String path) {
        ControlsTest.layout(grid, 480, 800);
        return grid.findViewHolderForAdapterPosition(gallery.data.indexOf(path)).itemView;
    }

    /**
     * A TextSwitcher holds two TextViews; the current view is the one being shown.
     */
    private String title() {
        return ((TextView) ((TextSwitcher) gallery.findViewById(R.id.headerTitle)).getCurrentView()).getText().toString();
    }

    /**
     * Taps ok_bt in whichever dialog Robolectric recorded last.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
    }

    @Test
    public void listsEveryImageInFolderAndSubFolders() {
        Set<String> expected = new HashSet<>();
        for (File f : new File[]{first, second, nested}) {
            expected.add(f.getAbsolutePath());
        }
        assertEquals(expected, listed());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void tapShowsDetailThatSharesAndCloses() {
        // Tapping a cell opens the detail layout with the file name as title. Share is expected to
        // start a chooser that wraps an ACTION_SEND carrying a file Uri for the image.
        cell(first.getAbsolutePath()).performClick();
        assertEquals("a.png", title());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.detailLayout).getVisibility());
        gallery.findViewById(R.id.icon_share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Back from the detail view hides the tool layout and keeps the activity open.
        gallery.onBackPressed();
        assertEquals(View.GONE, gallery.findViewById(R.id.layoutTool).getVisibility());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void deleteIconRemovesFileAfterConfirm() {
        // The paths are captured by position before any delete, so the test does not depend on
        // listing order. Once the first and last are deleted, only the middle path remains.
        String firstListed = gallery.data.get(0), middle = gallery.data.get(1), lastListed = gallery.data.get(2);
        cell(firstListed).performClick();
        gallery.findViewById(R.id.icon_delete).performClick();
        confirm();
        assertFalse(new File(firstListed).exists());
        assertFalse(listed().contains(firstListed));
        assertEquals(2, grid.getAdapter().getItemCount());

        cell(lastListed).performClick();
        gallery.findViewById(R.id.icon_delete).performClick();
        confirm();
        assertFalse(new File(lastListed).exists());
        assertEquals(Collections.singletonList(middle), gallery.data);
    }

    @Test
    public void selectModeDeletesChosenFiles() {
        // A long click enters select mode with that image selected. Tapping nested adds it, and
        // tapping second twice selects and then deselects it, which leaves 2 images in the prompt.
        cell(first.getAbsolutePath()).performLongClick();
        assertEquals("1 photo selected", title());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.deleteBtn).getVisibility());
        cell(nested.getAbsolutePath()).performClick();
        cell(second.getAbsolutePath()).performClick();
        cell(second.getAbsolutePath()).performClick();
        gallery.findViewById(R.id.deleteBtn).performClick();
        assertEquals("Do you want to delete 2 images", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detail)).getText().toString());
        confirm();
        assertFalse(first.exists());
        assertFalse(nested.exists());
        assertTrue(second.exists());
        assertEquals(1, gallery.data.size());
        assertEquals(View.GONE, gallery.findViewById(R.id.deleteBtn).getVisibility());

        // Select mode is entered again. The first back only leaves select mode and restores the
        // "Gallery" title; the second back finishes the activity.
        cell(second.getAbsolutePath()).performLongClick();
        gallery.onBackPressed();
        assertEquals("Gallery", title());
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    /**
     * Runs the crop activity from the request intent, then hands its result code and data to the
     * gallery as the result of that request.
     */
    private void runCrop(Intent request) {
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request).create().get();
        shadowOf(gallery).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void cropSavesCentreOfImage() {
        // The info icon is expected to start the cropper for the image shown in the detail view.
        cell(first.getAbsolutePath()).performClick();
        gallery.findViewById(R.id.icon_info).performClick();
        ShadowActivity.IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        runCrop(request.intent);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // The new file is expected at the end of the data list, named with Crop_ and a timestamp
        // pattern and placed at the folder's top level. The 100×50 source is expected to come back
        // as 80×40.
        File saved = new File(gallery.data.get(gallery.data.size() - 1));
        assertTrue(saved.getName().matches("Crop_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.png"));
        assertEquals(folder, saved.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(80, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());

        // The cropper is started directly on the text file. It cannot be decoded, so the gallery
        // is expected to show the error toast.
        CropImage.activity(Uri.fromFile(new File(folder, "notes.txt"))).start(gallery);
        runCrop(shadowOf(gallery).getNextStartedActivityForResult().intent);
        assertEquals("Sorry, some errors happened, please try again later", ShadowToast.getTextOfLatestToast());
    }
}
