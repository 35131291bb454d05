/*
 * Shows an overlay for picking a map point during route guidance. The constructor inflates a
 * layout and a popup into the given container and wires the back and confirm buttons. d() makes
 * the overlay visible and registers a map observer, e() hides it, and destroy() removes the layout
 * and unregisters the observer. handleSingleClick turns a screen tap into a geographic point,
 * shows it in the popup with a prompt chosen by RGCacheStatus.sPickPointType, and sets
 * pickPending. Pressing confirm then passes the popup's point to a handler chosen by the same type
 * value.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * Description:选择经纬度点视图,用于选择终点或途经点。
 */
public class u extends h implements View.OnClickListener {
    // 地图上是否已点选过坐标
    private boolean pickPending = false;
    private ImageButton backButton, confirmButton;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private View selectPointView;
    private ViewGroup container;
    private Activity activity;
    private com.baidu.navisdk.ui.routeguide.subview.widget.b pickPointPopup;

    /**
     * Builds the whole view tree up front. The buttons are looked up through container, not
     * selectPointView, so their ids must be unique across everything already in that container.
     */
    public u(Activity activity, ViewGroup container, b listener) {
        this.activity = activity;
        this.a_4 = listener;
        this.container = container;
        selectPointView = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
        container.addView(selectPointView);
        pickPointPopup = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
        pickPointPopup.a(false);
        pickPointPopup.a(BNMapController.getInstance().getMapController());
        // The popup's view is added after the layout, so it comes later in the container's child
        // order and is drawn above it by default.
        container.addView(pickPointPopup.d());
        titleLayout = container.findViewById(R.id.pickpoint_title_layout);
        titleText = container.findViewById(R.id.pickpoint_title_tv);
        backButton = container.findViewById(R.id.btn_pickpoint_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        confirmButton = container.findViewById(R.id.btn_confirm_pickpoint);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPendingPick();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.navisdk.ui.routeguide.subview.h#d()
     */
    @Override
    protected void d() {
        super.d();
        // This registration is undone only in destroy(), not in e(), so the observer stays
        // attached while the view is hidden.
        BNMapController.getInstance().addObserver(mapObserver);
        if (selectPointView != null) {
            selectPointView.setVisibility(View.VISIBLE);
        }
        a.b().b(4);
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.navisdk.ui.routeguide.subview.h#e()
     */
    @Override
    protected void e() {
        super.e();
        if (selectPointView != null) {
            selectPointView.setVisibility(View.INVISIBLE);
        }
        a.b().b(3);
    }

    /**
     * Removes the layout only once, because selectPointView is null on later calls. deleteObserver
     * is still called every time.
     */
    public void destroy() {
        if (container != null && selectPointView != null) {
            container.removeView(selectPointView);
            selectPointView = null;
        }
        BNMapController.getInstance().deleteObserver(mapObserver);
    }

    /**
     * 判断e5地图点击/触摸事件
     */
    private BNMapObserver mapObserver = new x(this);

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 处理切换日夜模式下UI变化
     */
    public void applyDayNightStyle(boolean dayStyle) {
        // All four views are restyled together, so the method does nothing if any one of them is
        // missing.
        if (backButton == null || confirmButton == null || titleLayout == null || titleText == null) {
            return;
        }
        // These are opaque ARGB colours: 0xff333333 is dark grey for day and 0xffb2bdc1 is for
        // night.
        titleText.setTextColor(dayStyle ? 0xff333333 : 0xffb2bdc1);
        backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                dayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
        backButton.setImageDrawable(JarUtils.getResources().getDrawable(
                dayStyle ? R.drawable.nsdk_drawable_common_ic_map_back
                        : R.drawable.nsdk_drawable_common_ic_map_back_night));
        confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                dayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
        titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                dayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
    }

    /**
     * Package-private so code in the same package can pass map taps in. The float coordinates are
     * truncated to int pixels before conversion, e.g. x=120.7 becomes 120.
     */
    void handleSingleClick(MotionEvent event) {
        LogUtil.e("RouteGuide", "handleSingleClick START");
        GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int) event.getX(), (int) event.getY());
        RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel(
                "RoutePlanModel");
        routePlanModel.getPointSelectNode().setFrom(4);
        String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
        // The prompt defaults to the generic pick string. A type of 1 or 2 replaces it with the
        // via-point or end-point string, e.g. type 2 yields the end-point prompt.
        if (RGCacheStatus.sPickPointType == 1) {
            strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
        } else if (RGCacheStatus.sPickPointType == 2) {
            strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
        }
        if (pickPointPopup != null) {
            pickPointPopup.a(geoPt, strPopupText, null, 0, true, null);
        }
        // Confirm presses are ignored until a tap has set this.
        pickPending = true;
    }

    /**
     * 确定当前点为终点或途经点
     */
    final void confirmPickedPoint() {
        LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
        // Returns without doing anything when the popup is absent or its b() returns false.
        if (pickPointPopup == null || !pickPointPopup.b()) {
            return;
        }
        pickPointPopup.c();
        GeoPoint geoPt = pickPointPopup.a();
        // Only types 1 and 2 dispatch the point, each to a different method. Any other value does
        // nothing further after the popup's c() call above.
        switch (RGCacheStatus.sPickPointType) {
            case 1:
                com.baidu.navisdk.ui.routeguide.a.b.a().a(geoPt);
                LogUtil.e("RouteGuide", "PICK_VIA_POINT");
                break;
            case 2:
                com.baidu.navisdk.ui.routeguide.a.b.a().b(geoPt);
                LogUtil.e("RouteGuide", "PICK_END_POINT ");
                break;
        }

    }

    final void confirmPendingPick() {
        if (pickPending) {
            confirmPickedPoint();
        }
    }

    /**
     * Drives the state machine first, then calls the two c.a() methods, and calls the popup's c()
     * only when its b() reports true.
     */
    public void onBack() {
        RouteGuideFSM.getInstance().run("[返回]按钮点击");
        com.baidu.navisdk.ui.routeguide.a.c.a().l();
        com.baidu.navisdk.ui.routeguide.a.c.a().m();
        if (pickPointPopup != null && pickPointPopup.b()) {
            pickPointPopup.c();
        }
    }

}
