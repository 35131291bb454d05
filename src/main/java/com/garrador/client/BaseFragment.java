/*
 * Base for support-library fragments: records the host activity in act when attached, and offers
 * helpers that start another activity from it and hide the soft keyboard.
 */
package com.garrador.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Fragment 的基类
 */
public class BaseFragment extends Fragment {

    /**
     * 所在的页面，onAttach 时设置
     */
    protected Activity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the context is an Activity; turnToActivity uses act, so it works only after
        // attach.
        act = (Activity) context;
    }

    /**
     * 打开另一个页面
     */
    public void turnToActivity(Class<?> cls) {
        startActivity(new Intent(act, cls));
    }

    /**
     * 收起软键盘
     */
    public void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
