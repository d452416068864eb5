package com.pelrefen.mcba.base;

import android.support.v7.app.AppCompatActivity;

public class RewardsActivity extends AppCompatActivity {
}
