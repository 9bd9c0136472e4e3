package com.normefen.ais.theubeg.ubegmotp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

// نشاط مسح QR Code باستخدام الكاميرا + معالجة أذونات الكاميرا
public class QRScanner extends AppCompatActivity {

    private SurfaceView preview;
    private com.google.android.gms.vision.CameraSource cameraSource;
    private com.google.android.gms.vision.barcode.BarcodeDetector detector;
    private boolean surfaceReady = false;
    
    // فحص إذن الكاميرا وطلبه عند الحاجة
    private boolean checkCameraPermission() {
        // Returns true only if the permission is already granted. Otherwise it asks with code
        // 1005, and scanning starts from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 1005);
            return false;
        }
    }

    // إطلاق مصادر الكاميرا وإيقاف الكاشف عند الانتهاء
    private void releaseCamera() {
        // The null check lets onDestroy call this when scanning never started.
        if (cameraSource != null) {
            cameraSource.release();
            detector.release();
            cameraSource = null;
        }
    }

    // إعداد الكاشف وربطه بـ SurfaceView لعرض معاينة الكاميرا
    private void startScanning() {
        detector = new com.google.android.gms.vision.barcode.BarcodeDetector.Builder(this)
            .setBarcodeFormats(com.google.android.gms.vision.barcode.Barcode.QR_CODE)
            .build();
        cameraSource = new com.google.android.gms.vision.CameraSource.Builder(this, detector)
            .setRequestedPreviewSize(1600, 1024)
            .setAutoFocusEnabled(true)
            .build();
        // The camera is only started once the preview surface exists.
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                try {
                    cameraSource.start(preview.getHolder());
                } catch (Exception ex) {
					ex.printStackTrace();
                    // The caller gets RESULT_CANCELED instead of an empty preview.
                    finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (cameraSource != null)
                    cameraSource.stop();
            }
        });
        detector.setProcessor(new com.google.android.gms.vision.Detector.Processor<com.google.android.gms.vision.barcode.Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(com.google.android.gms.vision.Detector.Detections<com.google.android.gms.vision.barcode.Barcode> detectionArray) {
                SparseArray<com.google.android.gms.vision.barcode.Barcode> qrCodes = detectionArray.getDetectedItems();
                // The first detected code is returned as "result" with RESULT_OK. If the activity
                // closes without this, the caller receives RESULT_CANCELED.
                if (qrCodes.size() != 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", qrCodes.valueAt(0).rawValue);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

    // إقفال الشاشة ومسح الموارد
    @Override
    protected void onDestroy() {
       super.onDestroy();
       releaseCamera();
    }

    // إيقاف مصادر الكاميرا عند الخروج الجزئي من الواجهة
    @Override
    public void onPause() {
        super.onPause();
        // Only the camera stops; the detector stays for onResume or the next surfaceCreated.
        if (cameraSource != null)
            cameraSource.stop();
    }

    // A surface that outlived the pause gets no surfaceCreated, so the camera starts again here.
    @Override
    public void onResume() {
        super.onResume();
        if (cameraSource != null && surfaceReady) {
            try {
                cameraSource.start(preview.getHolder());
            } catch (Exception ex) {
                ex.printStackTrace();
                finish();
            }
        }
    }

    // معالجة نتيجة طلب إذن الكاميرا وبدء المسح عند الموافقة
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1005) {
            // Permission is re-read instead of grantResults being inspected. A denial leaves the
            // preview empty.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
            startScanning();
        }
    }

    // بناء واجهة QR وتشغيل المسح
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.activity_qrscanner);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
          preview = findViewById(R.id.cameraPreview);
          if (checkCameraPermission()) {
               startScanning();
          }
    }
}
