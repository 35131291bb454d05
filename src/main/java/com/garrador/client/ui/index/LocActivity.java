/*
 * Shows one fixed location on a Baidu map, taken from the latitude and longitude extras that
 * toLocActivity puts in the intent. The map is centered on the point at zoom 16 with a single
 * marker. Zoom and scale controls are hidden and rotation gestures are off. The MapView's
 * onResume, onPause and onDestroy are forwarded from the matching activity callbacks.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;

public class LocActivity extends BaseActivity implements View.OnClickListener {
    public static final String LAT_TAG = "lat", LON_TAG = "lon";
    MapView mMapView = null;
    BaiduMap mBaiduMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc);

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        double lat = getIntent().getDoubleExtra(LAT_TAG, 0);
        // A latitude of exactly 0, which is also the default when the extra is missing, closes the
        // screen without setting up the map; the longitude is not checked and defaults to 0.
        if (lat == 0) {
            finish();
        } else {
            mMapView.showZoomControls(false);
            mMapView.showScaleControl(false);
            mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
            findViewById(R.id.comm_btn_left).setOnClickListener(this);
            ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.app_name);
            setMapStatus(new LatLng(lat, getIntent().getDoubleExtra(LON_TAG, 0)));
        }
    }

    private void setMapStatus(LatLng cenpt) {
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(16).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        setLoc(cenpt);
    }

    private void setLoc(LatLng latLng) {
        // Clearing first keeps the map to a single marker if this is called more than once.
        mBaiduMap.clear();
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc))
                .draggable(true);
        mBaiduMap.addOverlay(option);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Starts this screen for the given point; the extra keys match the ones onCreate reads.
     */
    public static void toLocActivity(Activity act, double lat, double lon) {
        Intent intent = new Intent(act, LocActivity.class);
        intent.putExtra(LAT_TAG, lat);
        intent.putExtra(LON_TAG, lon);
        act.startActivity(intent);
    }
}
