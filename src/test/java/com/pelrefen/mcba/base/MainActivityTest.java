package com.pelrefen.mcba.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private ZBarScannerView scanner;

    private void launch(boolean granted) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        scanner = (ZBarScannerView) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getView();
        scanner.onCodeDecoded("unreadable");
        assertNull(ShadowDialog.getLatestDialog());
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsTheScanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof ScannerFragment);
        assertTrue(fragment.getView() instanceof ZBarScannerView);
    }

    @Test
    public void grantedCameraHandsScansToTheFragmentUntilPaused() {
        launch(true);
        scanner.onCodeDecoded("unreadable");
        assertEquals("is everything ok in Android land?", dialogText(android.R.id.message));
        ShadowDialog.reset();
        controller.pause();
        scanner.onCodeDecoded("unreadable");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedCameraShowsDialogWhoseOkOpensRewards() {
        launch(false);
        assertEquals(Settings.getInstance().getAppName(), dialogText(android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(controller.get().getString(R.string.permissionLoc), dialogText(android.R.id.message));
        shadowOf(controller.get()).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RewardsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardsScreenShowsThePointsOnTheDevice() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.getInstance().getPREF_NAME(), 0)
                .edit().putInt("points_on_device", 42).commit();
        RewardsActivity activity = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        TextView points = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.remain) + 42, points.getText().toString());
    }
}
