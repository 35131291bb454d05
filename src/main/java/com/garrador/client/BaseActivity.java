/*
 * Base for plain activities: keeps a reference to itself in act for inner classes, and offers
 * helpers that start another activity, optionally finishing this one, and hide the soft keyboard.
 */
package com.garrador.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 普通页面的基类
 */
public class BaseActivity extends Activity {

    /**
     * 当前页面，供内部类使用
     */
    protected Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
    }

    /**
     * 打开另一个页面，finishThis 为 true 时关闭当前页面
     */
    public void turnToActivity(Class<?> cls, boolean finishThis) {
        startActivity(new Intent(this, cls));
        if (finishThis) {
            finish();
        }
    }

    /**
     * 收起软键盘
     */
    public void hideKeyBoard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
