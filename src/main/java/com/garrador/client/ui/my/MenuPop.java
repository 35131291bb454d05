/*
 * Full-screen popup offering take-photo, choose-from-album and cancel; it reports the choice to
 * one optional listener by the clicked view's id. The caller creates it with an Activity, sets the
 * listener and shows it, and every option dismisses the popup.
 */
package com.garrador.client.ui.my;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrador.client.R;

public class MenuPop extends PopupWindow implements View.OnClickListener {

    Activity act;
    public MenuPop(Activity act) {
        super(act);

        this.act = act;
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable, outside touch and focus together let taps outside the content and
        // the back key close the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        setFocusable(true);

        View view = LayoutInflater.from(act).inflate(R.layout.pop_menu_layout, null);
        setContentView(view);
        view.findViewById(R.id.take_pic).setOnClickListener(this);
        view.findViewById(R.id.choose_album).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.take_pic == id) {
            // The listener is optional; with none set, the popup still closes.
            if(onMenuChooseListener != null)
                onMenuChooseListener.onChoose(R.id.take_pic);
            dismiss();
        }
        else if(R.id.choose_album == id) {
            if(onMenuChooseListener != null)
                onMenuChooseListener.onChoose(R.id.choose_album);
            dismiss();
        }
        else if(R.id.cancel == id) {
            // Cancel closes without notifying the listener, so the listener only ever receives the
            // two photo-source ids.
            dismiss();
        }
    }

    private OnMenuChooseListener onMenuChooseListener;
    public interface OnMenuChooseListener {
        void onChoose(int rid);
    }

    public void setOnMenuChooseListener(OnMenuChooseListener onMenuChooseListener) {
        this.onMenuChooseListener = onMenuChooseListener;
    }
}
