/*
 * Payment-method popup that shows the total amount and offers card or account payment behind a
 * payment-agreement checkbox. The checkbox starts ticked and its selected state is toggled by
 * tapping it. A link opens the agreement text in WebActivity.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrador.client.R;

public class PopPayChoose extends PopupWindow implements View.OnClickListener {
    Activity act;
    private OnOptionChoose mOnOptionChoose;
    ImageView checkbox;
    /**
     * money is displayed verbatim. onOptionChoose receives the tapped option's view id.
     */
    public PopPayChoose(Activity act, String money /*金额*/ ,OnOptionChoose onOptionChoose) {
        super(act);
        this.act = act;
        mOnOptionChoose  = onOptionChoose;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        View root = LayoutInflater.from(act).inflate(R.layout.pop_pay_choose,null);
        setContentView(root);
        ((TextView)root.findViewById(R.id.oil_price_total)).setText(money);
        root.findViewById(R.id.pay_by_card).setOnClickListener(this);
        root.findViewById(R.id.pay_by_count).setOnClickListener(this);
        root.findViewById(R.id.close).setOnClickListener(this);
        // The agreement checkbox starts selected, so a user who does not touch it can pay straight
        // away.
        root.findViewById(R.id.checkbox_step1).setSelected(true);
        root.findViewById(R.id.pay_agree).setOnClickListener(this);
        root.findViewById(R.id.checkbox_step1).setOnClickListener(this);
        // The view's selected state is the only record of agreement; no separate boolean is kept.
        checkbox = root.findViewById(R.id.checkbox_step1);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            // Both payment options go to the callback, but only while the agreement checkbox is
            // ticked.
            case R.id.pay_by_card:
            case R.id.pay_by_count:
                if (!checkbox.isSelected()) {
                    // The early break keeps the popup open so the user can tick the box and try
                    // again.
                    Toast.makeText(act, "必须要同意支付协议", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Called before dismiss, with either R.id.pay_by_card or R.id.pay_by_count.
                mOnOptionChoose.onChoose(viewId);
                dismiss();
                break;
            case R.id.checkbox_step1:
                // Inverts the selected state on each tap.
                if (checkbox.isSelected())
                    checkbox.setSelected(false);
                else
                    checkbox.setSelected(true);
                break;
            case R.id.pay_agree:
                // The popup stays open while the agreement page is shown on top.
                WebActivity.toWebActivity(act,R.string.payprotocol,"http://www.pay-service.example:8088/docs/zhifu.html");
                break;
            case R.id.close:
                dismiss();
                break;

        }
    }

    public interface OnOptionChoose{
        void onChoose(int viewId);
    }
}
