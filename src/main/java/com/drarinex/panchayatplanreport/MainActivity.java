/*
 * Launcher that copies the app name and report URL from string resources into static fields,
 * starts WebviewActivity, then finishes itself.
 */
package com.drarinex.panchayatplanreport;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared statics; they stay null until onCreate assigns them.
     */
    public static String sendName;
    public static String sendURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendName = getString(R.string.app_name);
        sendURL = getString(R.string.report_url);
        startActivity(new Intent(this, WebviewActivity.class));
        finish();
    }
}
