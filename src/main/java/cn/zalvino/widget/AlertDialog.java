/*
 * Shows a full-screen confirmation popup built from the dialog_alert layout, with a title, an
 * optional message and left and right buttons. Each click it handles dismisses it first. A left or
 * right button then calls its own listener, passing the view recorded by showAtLocation rather
 * than the button, so the caller can read that view's tag.
 */
package cn.zalvino.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvino.R;

/**
 * Confirmation popup with a title, a message and two buttons. Either button closes it; its
 * listener (if any) is then handed the view the popup was shown at, so the caller can read that
 * view's tag.
 */
public class AlertDialog extends PopupWindow implements View.OnClickListener {

    private View.OnClickListener mRightListener;
    private View.OnClickListener mLeftListener;

    /** showAtLocation时的视图, 传给按钮的监听器 */
    private View mParent;

    public AlertDialog(Activity act, int titleRes, String message, int leftTextRes, int rightTextRes,
                       View.OnClickListener rightListener, View.OnClickListener leftListener) {
        super(act);
        mRightListener = rightListener;
        mLeftListener = leftListener;

        View root = LayoutInflater.from(act).inflate(R.layout.dialog_alert, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 有背景才能用返回键关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Focusable so the popup receives the back key.
        setFocusable(true);

        ((TextView) root.findViewById(R.id.alert_title)).setText(titleRes);
        TextView msg = root.findViewById(R.id.alert_message);
        // A null or empty message hides its text view instead of leaving a blank line.
        if (TextUtils.isEmpty(message)) {
            msg.setVisibility(View.GONE);
        } else {
            msg.setText(message);
        }
        TextView left = root.findViewById(R.id.alert_left);
        left.setText(leftTextRes);
        left.setOnClickListener(this);
        TextView right = root.findViewById(R.id.alert_right);
        right.setText(rightTextRes);
        right.setOnClickListener(this);
        // 点对话框外的暗处关闭
        root.setOnClickListener(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Recorded before showing; if the popup is shown some other way it stays null, and
        // listeners then receive null.
        mParent = parent;
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the root carry neither button id, so they only dismiss.
        dismiss();
        int id = v.getId();
        if (id == R.id.alert_right && mRightListener != null) {
            mRightListener.onClick(mParent);
        } else if (id == R.id.alert_left && mLeftListener != null) {
            mLeftListener.onClick(mParent);
        }
    }
}
