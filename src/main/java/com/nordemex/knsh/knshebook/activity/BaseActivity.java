/*
 * Shared helpers for every screen: full-screen mode, one reusable progress dialog whose message
 * can change while it shows, and short toasts. It also acts as a click listener whose default does
 * nothing, which subclasses may override.
 */
package com.nordemex.knsh.knshebook.activity;

import android.app.ProgressDialog;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.nordemex.knsh.knshebook.util.Tool;

/**
 * 所有畫面的共用基底：全螢幕、讀取中對話框與提示訊息
 */
public class BaseActivity extends ComponentActivity implements View.OnClickListener {
    /**
     * Created on the first showProgressDialog call and reused after that; it is still null before
     * then, which dismissProgressDialog tolerates.
     */
    private ProgressDialog mProgressDialog;

    //隱藏狀態列與導覽列
    protected void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void showProgressDialog(int messageId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Not cancelable, so only dismissProgressDialog closes it and the back key does not.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(getString(messageId));
        // A second call while the dialog is showing only swaps the message; it does not show the
        // dialog twice.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void showToast(String message) {
        Tool.toastMsg(this, message);
    }

    @Override
    public void onClick(View v) {
    }
}
