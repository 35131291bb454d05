/*
 * Base for fragment-hosting activities: stores itself in act for inner classes and offers a helper
 * that starts another activity and can finish this one.
 */
package com.garrador.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带 Fragment 的页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * 当前页面，供内部类使用
     */
    protected FragmentActivity act;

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
        // finish runs after startActivity, so the new page is already requested when this one
        // closes.
        if (finishThis) {
            finish();
        }
    }

}
