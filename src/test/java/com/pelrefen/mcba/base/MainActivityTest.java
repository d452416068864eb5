/*
 * Drives MainActivity under Robolectric by feeding decoded text straight into the scanner view,
 * then checking the latest dialog, the shared preferences and, in one test, a local RewardsServer.
 * Scanning tests first call launch, which sets controller and scanner and answers the camera
 * permission request. Later scans go through scanAfter2s so delayed main-thread tasks run first.
 * The Settings singleton and the preferences file are shared with the app code, so tests set them
 * before launching.
 */
package com.pelrefen.mcba.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import rewards.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Dialog message the tests expect for scanned text that is not a reward code, such as
     * unreadable or 1:.
     */
    private static final String OTHER = "is everything ok in Android land?";
    private ActivityController<MainActivity> controller;
    private ZBarScannerView scanner;

    /**
     * Throws a NullPointerException if setup requested no permission. The scan made before
     * answering must raise no dialog while the request is pending.
     */
    private void launch(boolean granted) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        scanner = (ZBarScannerView) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getView();
        scanner.onCodeDecoded("unreadable");
        assertNull(ShadowDialog.getLatestDialog());
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Settings.getInstance().getPREF_NAME(), Context.MODE_PRIVATE);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Throws a NullPointerException when no dialog is recorded or the dialog has no view with that
     * id.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String message() {
        return dialogText(android.R.id.message);
    }

    private void scanAfter2s(String code) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scanner.onCodeDecoded(code);
    }

    /**
     * The server handles requests on its own thread, so this polls up to 99 times, 50 ms apart
     * (about 4.95 s). The final assert then reports the last stored value.
     */
    private static void awaitBalance(RewardsServer server, Integer points) throws InterruptedException {
        for (int i = 0; i < 99 && !points.equals(server.balances.get("ann@example.org")); i++) {
            Thread.sleep(50);
        }
        assertEquals(points, server.balances.get("ann@example.org"));
    }

    @Test
    public void launcherShowsTheScanner() {
        Fragment fragment = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof ScannerFragment);
        assertTrue(fragment.getView() instanceof ZBarScannerView);
    }

    @Test
    public void grantedCameraHandsScansToTheFragmentUntilPaused() {
        launch(true);
        scanner.onCodeDecoded("unreadable");
        assertEquals(OTHER, message());
        // Clears the recorded dialog so the null check below only sees a dialog raised after the
        // pause.
        ShadowDialog.reset();
        controller.pause();
        scanAfter2s("unreadable");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedCameraShowsDialogWhoseOkOpensRewards() {
        launch(false);
        assertEquals(Settings.getInstance().getAppName(), dialogText(android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(str(R.string.permissionLoc), message());
        // Drops earlier started activities so the next one can only come from the click; button1
        // is the dialog's positive button, and idle runs queued main-thread tasks before the
        // check.
        shadowOf(controller.get()).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RewardsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardsScreenShowsThePointsOnTheDevice() {
        prefs().edit().putInt("points_on_device", 42).commit();
        RewardsActivity activity = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        assertEquals(str(R.string.remain) + 42, ((TextView) shadowOf(activity).getContentView()).getText().toString());
    }

    @Test
    public void earnThenSpendUpdatesTheDeviceAndTheServer() throws Exception {
        // Port 0 lets the system pick a free port, which address reads back, and Settings is
        // pointed there before launch.
        RewardsServer server = new RewardsServer(0);
        Settings.getInstance().setServerAddress(server.address());
        prefs().edit().putString("email", "ann@example.org").putString("password", "secret").commit();
        launch(true);
        // Earning 50 from an empty balance must show earned 50 and remain 50, and the server must
        // come to hold 50. The dialog is then dismissed so the next result raises a fresh one.
        scanner.onCodeDecoded(Settings.getInstance().getGcmKey() + "MCBA50");
        assertEquals(str(R.string.earned) + 50 + "\r\n" + str(R.string.remain) + 50, message());
        awaitBalance(server, 50);
        ShadowDialog.getLatestDialog().dismiss();
        // Spending 20 must leave 50 - 20 = 30 on the device and on the server.
        scanAfter2s(Settings.getInstance().getGcmKey() + ":-20");
        assertEquals(str(R.string.spent) + 20 + "\r\n" + str(R.string.remain) + 30, message());
        assertEquals(30, prefs().getInt("points_on_device", 0));
        awaitBalance(server, 30);
    }

    @Test
    public void rejectedAndIgnoredCodesChangeNothing() {
        // Starting from 10 points, a 20-point spend is refused and 1: counts as an unrecognized
        // code; after the last scan the stored 10 must still be unchanged.
        prefs().edit().putInt("points_on_device", 10).commit();
        launch(true);
        scanAfter2s(Settings.getInstance().getGcmKey() + ":-20");
        assertEquals(str(R.string.not_enough), message());
        ShadowDialog.getLatestDialog().dismiss();
        scanAfter2s("1:");
        assertEquals(OTHER, message());
        scanAfter2s(Settings.getInstance().getGcmKey() + ":5");
        assertEquals(10, prefs().getInt("points_on_device", 0));
    }
}
