/*
 * Hosts the scanner screen: on a fresh start it adds a ScannerFragment as the whole content; on
 * recreation it skips this, because the fragment manager restores the existing fragment.
 */
package com.pelrefen.mcba.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScannerFragment()).commit();
        }
    }
}
