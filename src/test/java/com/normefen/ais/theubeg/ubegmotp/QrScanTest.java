/*
 * Activates a token by QR code. setUp taps the empty first page of a fresh list and builds the
 * activation screen from the intent the list started. pressScan finds the button by its visible
 * text; scanner builds QRScanner from the intent the activation screen started, and backToCreate
 * hands the scanner's result back to it. cameraSees reaches by reflection the detector QRScanner
 * holds and the processor registered on it, and passes one barcode with the given raw value. Tests
 * cover the camera permission, storing the scanned token, releasing and reacquiring the camera
 * across pause, resume and surface loss, and a cancelled scan.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.localization.LocalizedStrings;

/**
 * Activation by QR code, from the activation screen's scan button. QRScanner builds the real
 * Mobile Vision detector; the camera's part is the test handing its processor what it would see.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    private CreateOfflineOTPProfile create;
    /**
     * The scanner's start intent, kept so its result is delivered against the same request.
     */
    private Intent scan;

    @Before
    public void setUp() {
        Flow.fresh();
        OTPList list = Flow.list();
        Flow.tapPage(list, 0); // "Tap to add a token"
        create = Robolectric.buildActivity(CreateOfflineOTPProfile.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
    }

    private void pressScan() {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the words, ignoring case; get(0) throws if no view
        // shows them.
        create.getWindow().getDecorView().findViewsWithText(found, "Scan QR code", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Flow.idle();
    }

    private ActivityController<QRScanner> scannerScreen;

    private QRScanner scanner() {
        scan = shadowOf(create).getNextStartedActivityForResult().intent;
        scannerScreen = Robolectric.buildActivity(QRScanner.class, scan).setup();
        return scannerScreen.get();
    }

    private void backToCreate(QRScanner scanner) {
        shadowOf(create).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Flow.idle();
    }

    /**
     * Walks the class and then its superclasses and returns the first declared field whose type
     * fits, so each class is expected to hold one field of that type; none at all fails the test.
     */
    private static Object fieldOfType(Object owner, Class<?> type) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f.get(owner);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass());
    }

    /** The camera sees a QR code: the processor QRScanner registered gets the detection. */
    @SuppressWarnings("unchecked")
    private static void cameraSees(QRScanner scanner, String text) throws Exception {
        // One barcode under key 0 in empty frame metadata; true marks the detector operational.
        Detector<Barcode> detector = (Detector<Barcode>) fieldOfType(scanner, Detector.class);
        Barcode barcode = new Barcode();
        barcode.rawValue = text;
        SparseArray<Barcode> items = new SparseArray<>();
        items.append(0, barcode);
        ((Detector.Processor<Barcode>) fieldOfType(detector, Detector.Processor.class))
                .receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
    }

    @Test
    public void scanAsksForTheCameraThenStoresTheToken() throws Exception {
        pressScan();
        // Without the camera permission the scan button only asks for it; the request is recorded
        // as a started-for-result intent with ACTION_REQUEST_PERMISSIONS, and taking it leaves no
        // scanner start.
        PermissionsRequest asked = shadowOf(create).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(create).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(create).peekNextStartedActivityForResult()); // no scan yet
        // The grant is made first and then answered with the recorded request code, after which
        // the activation screen starts the scanner.
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.CAMERA);
        create.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        QRScanner scanner = scanner();
        cameraSees(scanner, Flow.activation(Flow.RECORD));
        // A single detection finishes the scanner with its result at once.
        assertTrue(scanner.isFinishing());
        backToCreate(scanner);
        // The fields take the token name, the password and its repeat, in that order.
        Flow.answer(Flow.dialog(), AlertDialog.BUTTON_POSITIVE, "Scanned", Flow.PASSWORD, Flow.PASSWORD);

        assertEquals(LocalizedStrings.localizedString("profilecreated"), Flow.message(Flow.dialog()));
        assertArrayEquals(new String[]{"Scanned"}, OTPList.tokenStore.listTokens());
    }

    /** The preview's surface comes or goes, as the phone's window manager does it. */
    private static void surface(QRScanner scanner, boolean created) {
        // Calls every callback registered on the preview's surface holder, as the window manager
        // would.
        SurfaceView preview = scanner.findViewById(R.id.cameraPreview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(preview.getHolder());
            } else {
                callback.surfaceDestroyed(preview.getHolder());
            }
        }
    }

    private static Object camera(QRScanner scanner) throws Exception {
        // The Camera inside the CameraSource that QRScanner holds; null means the camera is
        // released.
        return fieldOfType(fieldOfType(scanner, CameraSource.class), Camera.class);
    }

    @Test
    public void scanningGoesOnWhenTheUserComesBack() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.CAMERA);
        pressScan();
        QRScanner scanner = scanner();
        // The camera opens only once a surface exists.
        surface(scanner, true);
        assertNotNull(camera(scanner));
        scannerScreen.pause(); // a window over the scanner: the surface stays
        // Pausing releases the camera although the surface stays, and resuming reopens it on that
        // surface.
        assertNull(camera(scanner));
        scannerScreen.resume();
        assertNotNull(camera(scanner));
        scannerScreen.pause().stop(); // another app: the surface goes
        // After stop the surface is destroyed, and a new one is created after the user returns.
        surface(scanner, false);
        scannerScreen.restart().start().resume();
        surface(scanner, true);
        assertNotNull(camera(scanner));
        cameraSees(scanner, "text");
        // Any text is returned under "result"; only the activation screen checks it.
        assertEquals("text", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aCancelledScanSaysSo() {
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.CAMERA);
        pressScan();
        QRScanner scanner = scanner();
        // Leaving with back gives a cancelled result, which the activation screen reports with the
        // requestcanceled toast.
        scanner.onBackPressed(); // the user leaves the camera
        backToCreate(scanner);
        assertEquals(LocalizedStrings.localizedString("requestcanceled"), Flow.toast());
    }
}
