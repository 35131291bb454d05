/*
 * Popup offering three fuel-type choices and a cancel button. Picking a type reports the tapped
 * view's id to an optional listener and then closes the popup.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrador.client.R;

public class PopOil extends PopupWindow implements View.OnClickListener {
    Activity act;
    /**
     * Optional. Without it a choice only closes the popup.
     */
    private OnOilChooseListener onOilChooseListener;
    public PopOil(Activity act) {
        super(act);
        this.act = act;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        View view = LayoutInflater.from(act).inflate(R.layout.pop_oil_type,null);
        setContentView(view);

        view.findViewById(R.id.caiyou).setOnClickListener(this);
        view.findViewById(R.id.jiyou).setOnClickListener(this);
        view.findViewById(R.id.yaobalin).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // The three fuel buttons share one branch, and the listener tells them apart by the
            // view id it receives.
            case R.id.caiyou:
            case R.id.jiyou:
            case R.id.yaobalin:
                if (onOilChooseListener!=null){
                    onOilChooseListener.onChoose(id);
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }


    public void setOnOilChooseListener(OnOilChooseListener onOilChooseListener) {
        this.onOilChooseListener = onOilChooseListener;
    }

    /**
     * Receives the resource id of the tapped option view, not an index or a name, so callers
     * compare it against the same R.id values.
     */
    public interface  OnOilChooseListener{
        void onChoose(int viewId);
    }
}
