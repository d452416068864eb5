/*
 * Shows one text view holding the remain string followed by the points_on_device integer from the
 * preferences file Settings names, or 0 when that key is unset.
 */
package com.pelrefen.mcba.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class RewardsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView points = new TextView(this);
        points.setText(getString(R.string.remain) + getSharedPreferences(Settings.getInstance().getPREF_NAME(), MODE_PRIVATE)
                .getInt("points_on_device", 0));
        setContentView(points);
    }
}
