/*
 * Camera QR-code scanning page that returns to its caller once a code is read. onCreate wires the
 * scanner view and cancel button, then requirePermissions fills permMap with the CAMERA grant
 * state, asking through EasyPermissions when it is missing. startScanIfPermitted reads permMap and
 * opens the camera. onStart and onActivityResult call it too, so scanning restarts whenever the
 * page returns, once the grant is recorded. A decoded code goes to MainActivity.outQRText on an IO
 * thread, after which the page sets RESULT_OK on the main thread and finishes; exitApp releases
 * the scanner and the pending subscription.
 */
package com.renbevia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cy.utils.barcodescanner.core.QRCodeView;
import cy.utils.barcodescanner.zxing.ZXingView;

import java.util.List;
import java.util.Objects;

import helpers.UiHelper;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * 扫描二维码的页面, 识别结果交给 MainActivity.outQRText 处理.
 */
public class PayLoginQRCodeActPage extends BaseActivity implements QRCodeView.Delegate, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "PayLoginQRCodeActPage";

    public static final int REQUEST_CODE_QR_CODE = Integer.MAX_VALUE;
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    /**
     * Grant state per permission name; startScanIfPermitted treats a missing entry as not granted.
     */
    private ArrayMap<String, Boolean> permMap = new ArrayMap<>();

    private ZXingView zXingView;
    private Disposable disposable;
    /**
     * Only CAMERA is requested and tracked.
     */
    private final static String[] perms = new String[]{Manifest.permission.CAMERA};

    /**
     * A static class, so it reaches the page only through its field; clicks on any view other than
     * btn_cancel are ignored.
     */
    public final static class CancelClickListener implements View.OnClickListener {
        public PayLoginQRCodeActPage activity;
        public CancelClickListener(PayLoginQRCodeActPage act) {
            activity = act;
        }
        @Override
        public final void onClick(View v) {
            if (null == activity) return;
            if (R.id.btn_cancel == v.getId()) {
                activity.setResult(RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    private CancelClickListener mOnClickListener;

    /**
     * When EasyPermissions sees every permission requested under code 10086 granted, it calls this
     * method again. By then CAMERA is granted, so the else branch starts the scan.
     */
    @AfterPermissionGranted(10086)
    private void requirePermissions() {
        boolean r = true;
        // Below Android 6 permissions are granted at install, so CAMERA is recorded as granted
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (null != permMap) {
                for (int i = 0; i < perms.length; i ++) {
                    permMap.put(perms[i], true);
                }
            }
        } else {
            for (String perm : perms) {
                boolean granted = ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    r = false;
                }
                permMap.put(perm, granted);
            }
        }
        // r is false only on Android 6 and above with CAMERA not granted.
        if (!r) {
            PermissionHelper<? extends Activity> helper = PermissionHelper.newInstance(this);
            String okText = helper.getContext().getString(android.R.string.ok);
            String cancelText = helper.getContext().getString(android.R.string.cancel);
            String[] requested = perms.clone();
            Context context = helper.getContext();
            // Re-checks the grant through the helper's context; below Android 6 hasAll stays true.
            boolean hasAll = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (null == context) {
                    throw new IllegalArgumentException("Can't check permissions for null context");
                }
                for (String perm : requested) {
                    if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                        hasAll = false;
                        break;
                    }
                }
            }
            if (!hasAll) {
                boolean showRationale = false;
                for (String perm : requested) {
                    // Asks whether to explain first, which is true when the user has denied the
                    // permission before without blocking further requests.
                    if (helper.shouldShowRequestPermissionRationale(perm)) {
                        showRationale = true;
                        break;
                    }
                }
                if (showRationale) {
                    // Uses empty rationale text and the same code 10086, so the eventual result
                    // reaches the annotated method.
                    helper.showRequestPermissionRationale("", okText, cancelText, -1, 10086, requested);
                    return;
                }
                helper.directRequestPermissions(10086, requested);
                return;
            }
            // 权限已全部授予, 直接按授权成功回调
            Object host = helper.getHost();
            // Feeding PERMISSION_GRANTED results through EasyPermissions calls
            // onPermissionsGranted and then requirePermissions again, which now takes the else
            // branch.
            int[] grantResults = new int[requested.length];
            for (int i = 0; i < requested.length; i ++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            EasyPermissions.onRequestPermissionsResult(10086, requested, grantResults, host);
        } else {
            startScanIfPermitted();
        }
    }

    @Override
    public final void exitApp() {
        if (null != zXingView) {
            zXingView.onDestroy();
        }

        if (null != disposable) {
            disposable.dispose();
        }
    }

    @Override
    public final void unregisterActListener() {
        if (null != zXingView) {
            zXingView.stopCamera();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarts the scan on return from any started activity, provided CAMERA is granted.
        startScanIfPermitted();
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
                zXingView.decodeQRCode((String) null);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paylogin_qrcode);
        enableAutoStart(false);
        execDNS(false);

        zXingView = findViewById(R.id.zxingview);
        zXingView.setDelegate(this);

        mOnClickListener = new CancelClickListener(this);
        View v = findViewById(R.id.btn_cancel);
        v.setOnClickListener(mOnClickListener);

        // Runs last so the scanner view is already found before startScanIfPermitted may use it.
        requirePermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A null list counts as empty; each denied name is marked false so startScanIfPermitted
        // returns early.
        int sz = null == perms ? 0 : perms.size();
        for (int i = 0; i < sz; i ++) {
            permMap.put(perms.get(i), false);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // EasyPermissions delivers grants here before it re-runs requirePermissions.
        int sz = null == perms ? 0 : perms.size();
        for (int i = 0; i < sz; i ++) {
            permMap.put(perms.get(i), true);
        }
    }

    // 转发授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions splits the results into the two callbacks above and runs the method
        // annotated with the matching code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        UiHelper.showToast(getApplicationContext(), getString(R.string.opencamera_failed));
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        Objects.toString(Thread.currentThread());

        UiHelper.showToast(getApplicationContext(), getString(R.string.paylogin_scan_qrcode_tips));

        // perms holds only CAMERA, so the grant of VIBRATE is read here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            // A short 200 ms buzz as feedback for a successful read.
            vibrator.vibrate(200);
        }

        ObservableOnSubscribe<Boolean> source = new ObservableOnSubscribe<Boolean>() {
            @Override
            public final void subscribe(ObservableEmitter<Boolean> rxEmitter) {
                // Runs on the IO scheduler, so outQRText works off the main thread, then emits a
                // single TRUE that triggers the finish step.
                MainActivity.outQRText(PayLoginQRCodeActPage.this.getApplicationContext(), result);
                rxEmitter.onNext(Boolean.TRUE);
            }
        };
        Observable<Boolean> created = Observable.create(source);
        // 1.指定执行任务的调度器
        Scheduler workScheduler = Schedulers.io();
        Objects.requireNonNull(workScheduler, "scheduler is null");
        Observable<Boolean> subscribed = created.subscribeOn(workScheduler);
        // 2.指定响应结果的调度器
        Scheduler resultScheduler = AndroidSchedulers.mainThread();
        Objects.requireNonNull(resultScheduler, "scheduler == null");
        Observable<Boolean> observed = subscribed.observeOn(resultScheduler);
        // Only the TRUE emission is handled; the returned intent is empty, so it carries no
        // scanned text.
        Disposable observer = observed.subscribe(new Consumer<Boolean>() {
                    @Override
                    public final void accept(Boolean booleanValue) {
                        Intent data = new Intent();
                        PayLoginQRCodeActPage.this.setResult(RESULT_OK, data);
                        PayLoginQRCodeActPage.this.finish();
                    }
                });
        // Kept so exitApp can dispose it.
        disposable = observer;
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public final void onStart() {
        super.onStart();
        startScanIfPermitted();
    }

    public final void startScanIfPermitted() {
        // getOrDefault yields false until requirePermissions or a permission callback has stored
        // CAMERA.
        if (! permMap.getOrDefault(Manifest.permission.CAMERA, false)) {
            return;
        }

        if (null != zXingView) {
            zXingView.startCamera();
            zXingView.startSpotAndShowRect();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
