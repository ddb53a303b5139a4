/*
 * Scans QR codes with the camera and passes each decoded text to the abstract dataScanned. Each
 * onStart checks camera permission and either starts the scanner or asks for permission; onStop
 * stops the camera. A static field holds the activity between onCreate and onDestroy, so other
 * code such as the test hook can reach it.
 */
package com.fenletix.onetouch;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fenletix.android.util.Dialog;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public abstract class BaseScanQRActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy; if two instances exist, it holds the one created
     * last.
     */
    public static BaseScanQRActivity instance;

    private ZXingScannerView scannerView;
    private final int REQUEST_CODE_CAMERA = 12;

    /**
     * Time of the last permission check. A denial that arrives within 500 ms of it shows the
     * dialog, and a slower denial shows nothing.
     */
    private long timeForClickOnScanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_scan_qr_activity);

        scannerView = findViewById(R.id.zxing_scanner_view);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        checkPermissions();
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopScanner();
        super.onStop();
    }

    private void checkPermissions() {
        timeForClickOnScanButton = System.currentTimeMillis();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startScanner();
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                REQUEST_CODE_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE_CAMERA == requestCode) {
            // An empty grantResults, as from a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner();
            } else {
                // A request at t with a denial at t+200 ms shows the dialog; a denial at t+2000 ms
                // is ignored.
                if (System.currentTimeMillis() - timeForClickOnScanButton < 500) {
                    showCameraPermissionFailedDialog();
                }
            }
        }
    }

    private void showCameraPermissionFailedDialog() {
        Dialog.show(this, R.style.MyAlertDialogStyle,
                getString(R.string.error),
                getString(R.string.camera_permission_failed_message).replace("%1", getString(R.string.app_name)),
                getString(R.string.ok), new Dialog.Listener() {
                    @Override
                    public void buttonPressed() {
                        // OK asks again, and the answer comes back through
                        // onRequestPermissionsResult.
                        requestCameraPermission();
                    }
                });
    }

    /**
     * Limits decoding to QR codes, uses a white border with no laser line, and forwards each
     * decoded text to dataScanned.
     */
    private void startScanner() {
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(formats);
        scannerView.setBorderColor(Color.WHITE);
        scannerView.setLaserEnabled(false);
        scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                dataScanned(result.getText());
            }
        });
        scannerView.startCamera();
    }

    private void stopScanner() {
        scannerView.stopCamera();
    }

    /**
     * Delivers the given data as a scan result and finishes the activity; meant for tests only.
     *
     * @param data the data passed on as the scan result
     */
    public void forTestOnly_triggerCallbackWithData(final String data) {
        // Skips the camera and delivers the given text as if it had been scanned.
        dataScanned(data);
        finish();
    }

    //
    // CALLBACK
    //

    public abstract void dataScanned(final String scannedData);

}
