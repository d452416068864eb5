/*
 * Turns the camera into a barcode scanner and books scanned loyalty points against a balance kept
 * on the device. onResume starts the camera once camera permission is granted, or asks for it and
 * starts it in onRequestPermissionsResult. handleResult parses each scan into an ID and a signed
 * point amount and checks the ID's digits against the Settings GCM key. On a match it saves the
 * new balance to shared preferences, shows the result in a dialog whose OK button opens
 * RewardsActivity, and posts both balances to the rewards server on a background thread. The
 * scanner preview resumes two seconds after each scan.
 */
package com.pelrefen.mcba.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.goebl.david.Response;
import com.goebl.david.Webb;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerFragment extends Fragment implements ZBarScannerView.ResultHandler {
    private static final String TAG = "ScannerFragment";
    private ZBarScannerView mScannerView;
    /**
     * Holds the most recent dialog; while it is showing, handleResult ignores new scans.
     */
    private AlertDialog alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZBarScannerView(getActivity());    // Programmatically initialize the scanner view
        return mScannerView;                                  // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();                   // Register ourselves as a handler for scan results.
        // Without permission the camera stays off here and is started from
        // onRequestPermissionsResult instead.
        if (checkPermission()) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();          // Start camera on resume
        } else {
            askPermission();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();           // Stop camera on destroy
    }

    /**
     * Every dialog, including the permission-denied one, leads to RewardsActivity when OK is
     * pressed; storing it in alert is what lets handleResult skip scans while it is open.
     */
    private void showAlertDialog(String message) {
        Settings appSettings = Settings.getInstance();
        alert = new AlertDialog.Builder(getContext())
                .setTitle(appSettings.getAppName())
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), RewardsActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }

    private boolean checkPermission() {
        Log.d(TAG, "checkPermission()");
        return (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void askPermission() {
        Log.d(TAG, "askPermission()");
        // Requesting through the fragment sends the answer to this fragment's
        // onRequestPermissionsResult; the code 999 must match the case checked there.
        requestPermissions(
                new String[] {Manifest.permission.CAMERA},
                999);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 999:
                // The length check guards against an empty result array before reading the first
                // grant.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission granted
                    mScannerView.setResultHandler(this);
                    mScannerView.startCamera();    // Start camera on resume
                } else {
                    // Permission denied
                    this.permissionsDenied();
                }
        }
    }

    private void permissionsDenied() {
        Log.w(TAG, "permissionsDenied()");
        showAlertDialog(getString(R.string.permissionLoc));
    }

    @Override
    public void handleResult(Result rawResult) {
        // Drops duplicate or rapid scans while the user is still looking at the previous result.
        if (alert != null && alert.isShowing()) {
            return;
        }
        String tableID = "";
        String purchasePrice = "";

        // The "MCBA" separator is tried before ":", so content containing both is split on "MCBA".
        // Example: "T12MCBA-50" gives tableID "T12" and purchasePrice "-50". Only the first two
        // parts are used.
        if (rawResult.getContents().contains("MCBA")) {
            String[] result = rawResult.getContents().split("MCBA", -1);
            tableID = result[0];
            purchasePrice = result[1];
        } else if (rawResult.getContents().contains(":")) {
            String tableAndOrder = rawResult.getContents();
            String[] result = tableAndOrder.split(":", -1);
            tableID = result[0];
            purchasePrice = result[1];
        } else {
            // Both strings stay empty here, so parseInt below throws and numericPP stays 0.
            System.out.println("*** ERROR: Can't read the scanned result! ***");
        }

        String numericCID = "";
        int numericPP = 0;

        try {
            // Non-digits are stripped, so "T12" becomes "12". This line runs before parseInt, so
            // numericCID is already set even when the price fails to parse.
            numericCID = tableID.replaceAll("[^0-9]", "");
            numericPP = Integer.parseInt(purchasePrice);
        } catch (NumberFormatException e) {
            Log.e(TAG, "cameraAction: " + e.getMessage());
        }

        Settings appSettings = Settings.getInstance();
        System.out.println(appSettings.getGcmKey());
        System.out.println(numericCID);
        // The digits must equal the key exactly as a string; any mismatch falls through to the
        // generic dialog at the end.
        if (appSettings.getGcmKey().equals(numericCID)) {
            final int pointsOnDevice = getContext().getSharedPreferences(appSettings.getPREF_NAME(), Context.MODE_PRIVATE)
                    .getInt("points_on_device", 0);
            // Worked numbers: with a balance of 30, a scan of -50 gives -20, which fails with
            // not_enough and is not saved. A scan of 20 gives 50 and an "earned" message.
            final int scannedPoints = pointsOnDevice + numericPP;
            // A zero amount leaves this message in place but keeps success true, so the unchanged
            // balance is still saved and posted.
            String message = getString(R.string.error);
            boolean success = true;
            if (scannedPoints < 0) {
                message = getString(R.string.not_enough);
                success = false;
            } else if (numericPP > 0) {
                String earned = getString(R.string.earned) + numericPP;
                message = earned + "\r\n" + getString(R.string.remain) + scannedPoints;
            } else if (numericPP < 0) {
                String spent = getString(R.string.spent) + Math.abs(numericPP);
                message = spent + "\r\n" + getString(R.string.remain) + scannedPoints;
            }
            // The dialog is shown before the balance is written; apply() saves in the background.
            showAlertDialog(message);
            if (success) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences(appSettings.getPREF_NAME(), Context.MODE_PRIVATE).edit();
                editor.putInt("points_on_device", scannedPoints);
                editor.apply();
                SharedPreferences preferences = getContext().getSharedPreferences(appSettings.getPREF_NAME(), Context.MODE_PRIVATE);
                final String email = preferences.getString("email", "");
                final String password = preferences.getString("password", "");
                // Send the new point balance to the rewards server
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Response<String> response = Webb.create()
                                    .post(appSettings.getServerAddress()
                                            + getString(R.string.rewards_file))
                                    .param("rewards_action", "store")
                                    .param("email", email)
                                    .param("password", password)
                                    .param("points_on_device", pointsOnDevice)
                                    .param("scanned_points", scannedPoints)
                                    .ensureSuccess()
                                    .asString();
                            Log.d(TAG, "run: " + response.getBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            // Shown when the scanned ID's digits do not match the key, including scans that could
            // not be parsed.
            showAlertDialog("is everything ok in Android land?");
        }

        // The scanner stops delivering results after each scan. Re-registering this fragment after
        // 2000 ms re-arms it, and the alert check above still blocks scans while a dialog is open.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mScannerView.resumeCameraPreview(ScannerFragment.this);

            }
        }, 2000);

    }
}
