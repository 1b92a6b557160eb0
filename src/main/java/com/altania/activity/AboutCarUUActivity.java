/*
 * Shows the about screen. It sets the title, makes the back arrow close the screen, and fills the
 * version line by formatting this app's installed versionName into the scr_aboutCarUU_version
 * string resource.
 */
package com.altania.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altania.caruu.R;

/**
 * 关于车悠悠：应用名称、版本号和简介
 */
public class AboutCarUUActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_version;//版本号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_caruu);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.scr_aboutCarUU_title));
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_version = (TextView) findViewById(R.id.tv_version);
        try {
            // Looks up this app's own package by getPackageName(). If the lookup throws
            // NameNotFoundException, the catch below does nothing and tv_version keeps whatever
            // text the layout gave it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText(String.format(getResources().getString(R.string.scr_aboutCarUU_version), versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only tv_back has this listener, so the one case here closes the screen.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
