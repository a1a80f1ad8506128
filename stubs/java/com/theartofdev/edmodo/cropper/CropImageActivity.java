// Stand-in for the image cropper library's screen (not served): it crops without asking,
// writes the crop as a PNG in the cache folder and finishes with its Uri, or with
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when the picture can't be read or written.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source != null) {
                int dx = source.getWidth() / 10;
                int dy = source.getHeight() / 10;
                Bitmap crop = Bitmap.createBitmap(source, dx, dy, source.getWidth() - 2 * dx, source.getHeight() - 2 * dy);
                File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    crop.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
