/*
 * Stand-in for the scanner view of BGAQRCode-Android (not served here), standing in for the
 * camera: "opening the camera" reads the picture that the system property qr.picture names
 * (the tests and the start command give it), and each spot decodes it once on a background
 * thread and reports the text to the delegate on the main thread.
 */
package cy.utils.barcodescanner.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class QRCodeView extends FrameLayout {
    public static final String PICTURE_SETTING = "qr.picture";

    /**
     * This stub never calls onCameraAmbientBrightnessChanged, unlike the library, which calls it
     * as the camera preview turns dark or bright.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap picture;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (picture != null) {
            return;
        }
        String path = System.getProperty(PICTURE_SETTING);
        picture = readPicture(path);
        if (picture == null && mDelegate != null) {
            mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    /**
     * No scan box is drawn here, unlike the library's method of this name, which shows one over
     * the preview.
     */
    public void startSpotAndShowRect() {
        if (picture == null || spotting) {
            return;
        }
        spotting = true;
        decode(picture, true);
    }

    public void stopCamera() {
        spotting = false;
        picture = null;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * The picture at the path, or null. Read through a stream that is closed here, as
     * BitmapFactory.decodeFile's own close fails under Robolectric on Java 17.
     */
    protected static Bitmap readPicture(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes the bitmap off the main thread; a text found is reported once, unless the spot
     * was stopped meanwhile.
     */
    protected void decode(Bitmap bitmap, boolean spot) {
        new Thread(() -> {
            String text = processData(bitmap);
            mainHandler.post(() -> {
                if (spot && !spotting || text == null || mDelegate == null) {
                    return;
                }
                spotting = false;
                mDelegate.onScanQRCodeSuccess(text);
            });
        }, "qr-scan").start();
    }

    protected abstract String processData(Bitmap bitmap);
}
