/*
 * Shows the billing screen by inflating its layout; the activity has no other behaviour of its
 * own.
 */
package com.zalretra.audioeditor.billing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalretra.audioeditor.R;

public class BillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
    }
}
