/*
 * Robolectric tests for PayLoginQRCodeActPage. The first scans a generated QR picture and expects
 * the pay answer for it to reach an AccountClient listener before the page ends with RESULT_OK.
 * The second clicks cancel, and the third denies the camera and expects a permission request.
 * qrPicture must run before the page is set up, because it passes the picture's path through a
 * system property. The await helper keeps driving the main looper while other threads answer.
 */
package com.renbevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.linklib.listeners.OnSimpleActListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import account.AccountClient;
import cy.utils.barcodescanner.core.QRCodeView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayLoginQRCodeActPageTest {
    /**
     * Polls up to 2000 times, each time running the main looper's queued tasks and then sleeping
     * 10 ms, so work on other threads gets about 20 seconds of wall time; the closing assertion
     * fails the test with "timed out" if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Writes a QR picture holding the text and names it to the scanner stand-in. */
    static void qrPicture(String text) throws Exception {
        // A 200 by 200 matrix for the text; below, each set entry becomes an opaque black pixel
        // and each clear one an opaque white pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bitmap.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path goes through the system property named by QRCodeView.PICTURE_SETTING and stays
        // set for later tests until cleared, as cancelEndsCanceled does.
        System.setProperty(QRCodeView.PICTURE_SETTING, file.getPath());
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @Test
    public void scannedCodeIsSentAndUnpaidAnswerReachesListenersThenEndsOk() throws Exception {
        // nanoTime makes each run's code new, so the expected answer names exactly this code.
        String code = "pay" + System.nanoTime();
        qrPicture(code);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A thread-safe list, since onPay may be called off the test thread while await reads the
        // list.
        List<String> heard = new CopyOnWriteArrayList<>();
        OnSimpleActListener listener = new OnSimpleActListener() {
            @Override
            public void onPay(boolean success, String tips) {
                heard.add(success + " " + tips);
            }
        };
        AccountClient.instance().addActListener(listener);
        try {
            PayLoginQRCodeActPage page = Robolectric.setupActivity(PayLoginQRCodeActPage.class);
            // Both must hold: the page finishing alone does not prove the answer was delivered.
            await(() -> page.isFinishing() && !heard.isEmpty());
            assertEquals(List.of("false Unpaid: unknown code " + code), heard);
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        } finally {
            // Removed even when an assertion fails, so the listener does not stay on
            // AccountClient.instance() for other tests.
            AccountClient.instance().delActListener(listener);
        }
    }

    @Test
    public void cancelEndsCanceled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Cleared so that no picture left by another test is scanned before the click.
        System.clearProperty(QRCodeView.PICTURE_SETTING);
        PayLoginQRCodeActPage page = Robolectric.setupActivity(PayLoginQRCodeActPage.class);
        page.findViewById(R.id.btn_cancel).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void withoutPermissionAsksForCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PayLoginQRCodeActPage page = Robolectric.setupActivity(PayLoginQRCodeActPage.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The page asks with request code 10086 and only for the camera, and it stays open while
        // the answer is pending.
        assertEquals(10086, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertFalse(page.isFinishing());
    }
}
