package com.altania.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.altania.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's plain screens: the app's preferences ("caruu") as sp and the shared
 * ImageLoader as loader, both ready before the subclass's onCreate body runs.
 */
public class BaseActivity extends AppCompatActivity {
    protected SharedPreferences sp;
    protected ImageLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = Utils.getSharedPreferences(this);
        loader = ImageLoader.getInstance();
    }
}
