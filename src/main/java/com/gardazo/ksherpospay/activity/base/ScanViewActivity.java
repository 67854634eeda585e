/*
 * Abstract base for screens that read barcodes with a ZBar camera view. A subclass calls
 * createScanView with a container, which adds the view with a FinderView overlay, loads the beep
 * sound and asks for camera permission. The camera starts in onResume and stops in onPause, so
 * createScanView must run before the first onResume, or mScannerView is still null. Each decoded
 * code reaches the subclass through handleResult and onScanResult, and then the beep plays.
 */
package com.gardazo.ksherpospay.activity.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.tools.scan.FinderView;
import com.gardazo.ksherpospay.tools.scan.SoundUtils;
import com.gardazo.ksherpospay.utils.Util;
import com.ksher.ksherboss.pro.R;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public abstract class ScanViewActivity extends BasePayActivity implements ZBarScannerView.ResultHandler {

    /**
     * Links the camera permission answer in onRequestPermissionsResult to requestPermission; any
     * other request code goes to the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2000;
    private static final long VIBRATE_DURATION = 200L;
    private ZBarScannerView mScannerView;

    private SoundUtils mSoundUtils;
    /**
     * Gates vibration in playBeepSoundAndVibrate; it starts false.
     */
    private boolean mVibrate = false;

    protected void createScanView(ViewGroup container) {

        // Anonymous subclass replaces the library's default viewfinder overlay with FinderView.
        mScannerView = new ZBarScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new FinderView(context);
            }
        };
        container.addView(mScannerView);

        mScannerView.setAutoFocus(true);
        // Only on this one device model, preview sizes are matched with a looser aspect-ratio
        // tolerance of 0.5.
        if ("SM-T285".equalsIgnoreCase(Build.MODEL)) {
            mScannerView.setAspectTolerance(0.5f);
        }
        // setTouchscreenBlocksFocus exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScannerView.setTouchscreenBlocksFocus(true);
        }

        initBeepSound();
        requestPermission();
    }

    /**
     * Gets the decoded text, or an empty string when the scanner hands over a null result.
     */
    protected abstract void onScanResult(String resultData);

    @Override
    public void onResume() {
        super.onResume();
        // The camera runs only while the screen is in the foreground, because onPause stops it
        // again.
        startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    private void requestPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Asks only when the permission is not yet granted; the answer arrives in
        // onRequestPermissionsResult.
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // an interrupted request delivers an empty result array
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // On a denial, the positive button opens the settings screen; any failure
                    // there is caught and printed, so the dialog just closes.
                    Dialogs.showCameraPermissionDialog(this, (dialog, which) -> {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            try {
                                Util.showSetting(this);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // The subclass sees the result before the beep plays; resumeScan passes this activity back
        // as handler to take further scans.
        onScanResult(rawResult != null ? rawResult.getContents() : "");
        playBeepSoundAndVibrate();
    }

    private void initBeepSound() {
        // The null check loads the sound only once, even if createScanView runs again.
        if (mSoundUtils == null) {
            mSoundUtils = new SoundUtils(Application.getInstance(), 2);
            // Sound id 0 is the beep; playBeepSoundAndVibrate plays that same id.
            mSoundUtils.putSound(0, R.raw.beep);
        }
    }

    public void playBeepSoundAndVibrate() {
        if (mSoundUtils != null) {
            mSoundUtils.playSound(0, 0);
        }
        if(mVibrate) {
            // Vibrates through the application context for VIBRATE_DURATION, 200 ms.
            Vibrator vibrator = (Vibrator) Application.getInstance()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * These three helpers dereference mScannerView, so each needs createScanView to have run
     * first.
     */
    protected void stopScan(){
        mScannerView.stopCamera();
    }

    protected void resumeScan(){
        mScannerView.resumeCameraPreview(this);
    }

    protected void startScan(){
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }
}
