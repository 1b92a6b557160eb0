package com.altania.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.altania.utils.Utils;

/**
 * Base of the screens that host support fragments, with the app's preferences as sp.
 */
public class BaseFragmentActivity extends AppCompatActivity {
    protected SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = Utils.getSharedPreferences(this);
    }
}
