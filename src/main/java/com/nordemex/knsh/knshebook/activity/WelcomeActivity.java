/*
 * Launch screen: it shows the welcome layout, starts the main screen with the bundled home page
 * URL as an extra, and finishes itself so back does not return here.
 */
package com.nordemex.knsh.knshebook.activity;

import android.content.Intent;
import android.os.Bundle;

import com.nordemex.knsh.knshebook.databinding.ActivityWelcomeBinding;

/**
 * 啟動畫面：開啟首頁後結束
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Asset page that MainActivity loads first; the tests read this same constant.
     */
    public static final String HOME_PAGE_URL = "file:///android_asset/download.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityWelcomeBinding.inflate(getLayoutInflater()).getRoot());
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_NAME_WEB_VIEW_URL, HOME_PAGE_URL);
        startActivity(intent);
        finish();
    }
}
