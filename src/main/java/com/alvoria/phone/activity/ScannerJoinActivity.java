/*
 * Scans QR and Code 39 barcodes with the camera and returns the first decoded text to the caller.
 * On a scan it sets RESULT_OK, with the text in a SCAN_RESULT extra when it is not empty.
 * Cancelling, or denying camera permission, returns result code -2. The scanner is set up only
 * once camera permission is held, either right away or after a grant for request code 0.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.utils.ToastUtils;
import com.mideto.ulink.poc.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 二维码扫描界面
 */
public class ScannerJoinActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.barcode_scanner)
    com.journeyapps.barcodescanner.DecoratedBarcodeView barcodeView;
    @BindView(R.id.tv_camera_scanner_cancel)
    TextView tvCameraScannerCancel;

    private BeepManager captureManager;

    /**
     * Shared by continuous and single decoding. The first result beeps, sets the result and
     * finishes, so later results are not delivered to the caller.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }

        @Override
        public void barcodeResult(BarcodeResult result) {
            captureManager.playBeepSoundAndVibrate();

            // An empty decoded text still returns RESULT_OK, but without a result intent, so the
            // caller gets no SCAN_RESULT extra.
            if (TextUtils.isEmpty(result.getText())) {
                setResult(RESULT_OK);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("SCAN_RESULT", result.getText());
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Limits decoding to the two listed formats, applies any scanner settings from the launch
     * intent, and starts continuous decoding. The beep manager is created here, and the callback
     * uses it on the first result.
     */
    private void initScanner() {
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(barcodeCallback);
        captureManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview is started and stopped with the activity lifecycle.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    public void triggerScan(View view) {
        // Decodes a single result and then stops, unlike the continuous mode started in
        // initScanner.
        barcodeView.decodeSingle(barcodeCallback);
    }

    @OnClick(R.id.tv_camera_scanner_cancel)
    public void cancel() {
        // -2 is the code the caller receives for a cancel or a denied permission, unlike RESULT_OK
        // for a scan.
        setResult(-2);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanner_join;
    }

    @Override
    public void initView() {
        // On Android 11 (R) and later the layout fits the system windows. Earlier versions hide
        // the status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersionBar.with(this).fitsSystemWindows(true).init();
        } else {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        }
    }

    @Override
    public void initData() {
        checkCameraPermission();
    }

    /**
     * 检测相机权限
     */
    private void checkCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            initScanner();
        } else {
            // Request code 0 is the same value that onPermissionsDenied and onPermissionsGranted
            // check.
            EasyPermissions.requestPermissions(this, getString(R.string.camera_rationale), 0, perms);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first. Only keys it does not consume go to the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int perm, List<String> list) {
        // Only request code 0, the camera request, is handled. Denial shows a toast and returns -2
        // to the caller.
        if (perm == 0) {
            ToastUtils.show(this, getString(R.string.camera_permission_denied));
            setResult(-2);
            finish();
        }
    }

    @Override
    public void onPermissionsGranted(int perm, List<String> list) {
        if (perm == 0) {
            initScanner();
        }
    }
}
