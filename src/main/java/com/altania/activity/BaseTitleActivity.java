package com.altania.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.altania.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the screens whose header image runs under a translucent status bar: the app's
 * preferences as sp and the shared ImageLoader as loader.
 */
public class BaseTitleActivity extends AppCompatActivity {
    protected SharedPreferences sp;
    protected ImageLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = Utils.getSharedPreferences(this);
        loader = ImageLoader.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
