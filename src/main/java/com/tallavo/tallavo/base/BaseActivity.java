/*
 * Common base for the app's activities. onCreate tints the status bar, sets up the window, asks
 * for a fixed set of runtime permissions on API 23 and above, and registers the activity with
 * AppHolder; onDestroy removes it again.
 */
package com.tallavo.tallavo.base;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.tallavo.tallavo.R;

import unnamed.AppHolder;
import unnamed.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, R.color.topbar_bg);
        StatusBarUtils.setupWindow(getWindow());
        // The prompt is issued on every activity creation under request code 123.
        // onRequestPermissionsResult below is empty, so the answers are not read in this class.
        if (Build.VERSION.SDK_INT >= 23) ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_APN_SETTINGS }, 123);
        AppHolder.getInstance().addActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // popActivity runs before super.onDestroy and pairs with the addActivity call in onCreate.
        AppHolder.getInstance().popActivity(this);
        super.onDestroy();
    }
}
