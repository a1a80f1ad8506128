/*
 * Foreground service that shows a floating ImgMoveImage button over other apps and saves a
 * full-screen capture each time the button calls onTakeScreenShotAction. onCreate runs in a fixed
 * order: initWindow measures the screen, the ImageReader is sized from those figures, and the
 * MediaProjection then mirrors the display into the reader's surface. The projection uses the
 * consent Intent that MainActivity stored in the static resultIntent. A tap hides the button,
 * waits 50 ms, takes the newest frame and hands it to SaveTask, which writes the file off the main
 * thread and restores the icon. The static isActive flag lets MainActivity show whether the
 * service is running.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenShotService extends Service implements ImgMoveImage.TakeScreenShotListener {
    private static final String TAG = "ScreenShotService";
    /**
     * Width and height of the overlay window, in pixels.
     */
    public static final int SIZE_BUBBLE = 100;
    private WindowManager windowManager = null;
    private ImgMoveImage igv = null;
    private WindowManager.LayoutParams params;
    /**
     * Set to true in onCreate and to false in onDestroy. MainActivity reads it to set its toggle.
     */
    public static boolean isActive;
    /**
     * Consent Intent from the screen-capture prompt. It is static because the service is started
     * with a plain Intent that does not carry it, so it must be set before the start.
     */
    private static Intent resultIntent;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isActive=true;
        // Runs first because a service started through startForegroundService must enter the
        // foreground promptly on Android O and above.
        startForeground(1, getNotification());
        initWindow();
        initHandler();
        createImageReader();
        initMediaProjection();
    }

    /**
     * Must run before createImageReader and initMediaProjection, which size the reader and the
     * virtual display from the width, height and density read here.
     */
    public void initWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        igv = new ImgMoveImage(this, windowManager, this);
        setImageBtn();
        params = new WindowManager.LayoutParams(SIZE_BUBBLE, SIZE_BUBBLE, Commons.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // For example, on a 1080-pixel-wide screen x is 540 - 50 = 490.
        params.x = screenWidth / 2 - SIZE_BUBBLE / 2;
        windowManager.addView(igv, params);
    }

    /**
     * Sets the default shot icon, then replaces it for types 1 to 5. It is also called after each
     * capture to bring back the icon that startScreenShot cleared.
     */
    public void setImageBtn() {
        int type = PrefManager.getButtonType(getApplicationContext());
        igv.setImageResource(R.drawable.ic_window_shot);
        switch (type) {
            case 1:
                igv.setImageResource(R.drawable.ic_type_1_normal);
                break;
            case 2:
                igv.setImageResource(R.drawable.ic_type_2_normal);
                break;
            case 3:
                igv.setImageResource(R.drawable.ic_type_3_normal);
                break;
            case 4:
                igv.setImageResource(R.drawable.ic_type_4_normal);
                break;
            case 5:
                igv.setImageResource(R.drawable.ic_type_5_normal);
                break;
        }
    }

    private Handler handler;

    public void initHandler() {
        // Created in onCreate, so it posts to the main thread, where the delayed capture then
        // runs.
        handler = new Handler();
    }

    private ImageReader imageReader;

    public void createImageReader() {
        // RGBA_8888 matches the ARGB_8888 bitmap that SaveTask copies into byte for byte. With
        // maxImages set to 1, only one frame can be held at a time.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
    }

    private MediaProjection mediaProjection;

    public void initMediaProjection() {

        // AUTO_MIRROR makes the virtual display copy the default display's content into the
        // ImageReader surface at full screen size.
        mediaProjection = ((MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(Activity.RESULT_OK, resultIntent);
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    public static void setResultIntent(Intent resultIntent) {
        ScreenShotService.resultIntent = resultIntent;
    }

    private VirtualDisplay virtualDisplay;
    private int screenDensity;
    private int screenWidth;
    private int screenHeight;

    public void startScreenShot() {
        // Hide the bubble so it is not captured
        igv.setImageResource(android.R.color.transparent);
        // The 50 ms wait gives the transparent image time to reach the mirrored display before the
        // frame is read.
        handler.postDelayed(this::startCapture, 50);
    }

    private void startCapture() {

        Image image = imageReader.acquireLatestImage();
        // acquireLatestImage returns null when no frame is available, and SaveTask then reports
        // failure.
        new SaveTask().execute(image);
    }

    @Override
    public void onTakeScreenShotAction() {
        startScreenShot();

    }

    /**
     * Converts the frame to a bitmap, writes it in the saved format, and reports success or
     * failure on the main thread with a toast.
     */
    private class SaveTask extends AsyncTask<Image, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Image... params) {
            // A null or missing image returns false, which shows the error toast.
            if (params == null || params.length < 1 || params[0] == null) {

                return false;
            }

            Image image = params[0];

            Bitmap bitmap = null;
            FileOutputStream fos = null;

            int width = screenWidth;
            int height = screenHeight;
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image. For example, with width 1080, pixelStride 4 and
            // rowStride 4352, the padding is 4352 - 4320 = 32 bytes. The bitmap is made 1080 + 8 =
            // 1088 pixels wide so the buffer copies row for row, and then it is cropped back to
            // 1080.
            int rowPadding = rowStride - pixelStride * width;
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Closing the image frees the reader's only slot, so later captures can acquire a new
            // frame.
            image.close();
            if (bitmap != null) {
                try {
                    File screenShotFile = getScreenShotsFile();
                    if (screenShotFile == null) {
                        return false;
                    }
                    fos = new FileOutputStream(screenShotFile);
                    // Reads the same preference as getScreenShotsFile, so the encoder matches the
                    // file extension.
                    PrefManager.FormatSaveType formatSaveType = PrefManager.getImageType(getApplicationContext());
                    if (formatSaveType == PrefManager.FormatSaveType.JPG) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } else if (formatSaveType == PrefManager.FormatSaveType.PNG) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else if (formatSaveType == PrefManager.FormatSaveType.WEBP) {
                        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                    }
                    fos.flush();
                    fos.close();

                    // True is returned only after the data is flushed and the stream closed. The
                    // finally block recycles the bitmap on every path out of the try.
                    return true;

                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                } catch (IOException e) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }

                    e.printStackTrace();
                } finally {
                    bitmap.recycle();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(getApplicationContext(), "Screen shot saved. Please check in gallery", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Some error occurred. Please try again later", Toast.LENGTH_SHORT).show();
            }
            // Restores the icon that startScreenShot made transparent, whether or not the save
            // worked.
            setImageBtn();
        }
    }

    /**
     * Creates the folder if needed, picks the extension from the saved format (PNG by default),
     * and creates an empty file named from the current time. It returns null on any exception,
     * which SaveTask treats as failure.
     */
    public File getScreenShotsFile() {
        File fileForScreenShot = null;

        try {
            File folderForScreenShots = new File(Environment.getExternalStorageDirectory() + File.separator + MainActivity.folderName);
            if (!folderForScreenShots.exists()) {
                folderForScreenShots.mkdir();
            }
            String extendsion = ".png";
            PrefManager.FormatSaveType imageType = PrefManager.getImageType(getBaseContext());
            if (imageType == PrefManager.FormatSaveType.JPG) {
                extendsion = ".jpg";
            } else if (imageType == PrefManager.FormatSaveType.PNG) {
                extendsion = ".png";
            } else if (imageType == PrefManager.FormatSaveType.WEBP) {
                extendsion = ".webp";
            }

            // Locale.US keeps the digits ASCII on any device locale. The name is only precise to
            // the second.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.US);
            String timeStamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));

            fileForScreenShot = new File(folderForScreenShots, "Screenshot_" + timeStamp + extendsion);
            fileForScreenShot.createNewFile();
        } catch (Exception ex) {
            return null;
        }

        return fileForScreenShot;
    }

    public Notification getNotification() {
        String NOTIFICATION_CHANNEL_ID;
        // Notification channels exist only from O onward. Before that the builder gets an empty
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createChannel();
        } else {
            NOTIFICATION_CHANNEL_ID = "";
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        return notificationBuilder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("Snapshot is running.")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
    }

    @NonNull
    @TargetApi(Build.VERSION_CODES.O)
    private synchronized String createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String name = "Snapshot";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel("Snapshot", name, importance);

        mChannel.enableLights(false);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return "Snapshot";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive=false;
        // Removes the overlay and then releases the virtual display before stopping the projection
        // that feeds it. Fields are set to null so the releases are not repeated.
        stopForeground(true);
        if (igv != null) {
            windowManager.removeView(igv);
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
