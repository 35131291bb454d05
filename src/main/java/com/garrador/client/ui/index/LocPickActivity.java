/*
 * Lets the user pick a point of interest on a Baidu map and returns it to the caller as a RunLoc
 * under RESULT_DATA. A location fix, either cached in App or requested on start, centres the map
 * and starts a nearby search for defaultKeyword. Results arrive in onGetPoiResult, which fills
 * rdata for the list adapter and selects the first entry through onChanged. onChanged sets the
 * click flag while it moves the camera, so only user pans start a new search in
 * onMapStatusChangeFinish. Typed text gives city-scoped suggestions, and a chosen suggestion or
 * the search key runs a city search. Every search is preceded by showDialog, and the spinner is
 * closed when the result comes back.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.RunLoc;
import com.garrador.client.ui.adapter.SeachResultAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, suggestion and POI results, location fixes, list
 * selection and camera moves, so all those callbacks share the fields below.
 */
public class LocPickActivity extends BaseActivity implements View.OnClickListener, OnGetSuggestionResultListener, OnGetPoiSearchResultListener, App.OnLocationListener, RecyclerViewLayout.OnRefreshLoadMoreListener, SeachResultAdapter.OnPoiChange, BaiduMap.OnMapStatusChangeListener {

    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    AutoCompleteTextView keyWordsView = null;
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    RecyclerViewLayout mRecyclerViewLayout;
    SeachResultAdapter adapter;
    ArrayAdapter sugAdapter;
    public static final String RESULT_DATA = "data_loc";
    BitmapDescriptor bitmap;
    /**
     * True from a camera move made by onChanged until the next onMapStatusChangeFinish.
     */
    boolean click;
    /**
     * The selected POI. It is null until a result is chosen, and until then the confirm button
     * does nothing.
     */
    PoiInfo poiInfo;
    /**
     * Null until a fix arrives. Once set, its city scopes both suggestions and keyword searches.
     */
    BDLocation loc;
    /**
     * The single progress dialog on screen, replaced on each showDialog call.
     */
    Dialog dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_pick);
        // Returning true consumes every touch that reaches the root layout, so none passes
        // further.
        findViewById(R.id.loc_pick_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(this);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        TextView right = findViewById(R.id.comm_txt_btn_right);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.sure);
        right.setOnClickListener(this);
        mRecyclerViewLayout = findViewById(R.id.list);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        mRecyclerViewLayout.removeItemDecoration();
        // The adapter wraps rdata itself, so onGetPoiResult edits that list in place and then only
        // notifies the adapter.
        adapter = new SeachResultAdapter(rdata);
        mRecyclerViewLayout.setAdapter(adapter);
        adapter.setOnPoiChange(this);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        keyWordsView = findViewById(R.id.searchkey);
        // Starts empty and is refilled by onGetSuggestionResult.
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        keyWordsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog();
                // Uses loc, which is set only once a location is known; suggestions are asked for
                // only from then on.
                citySearch(loc.getCity(), (String) sugAdapter.getItem(position), loadIndex);
            }
        });
        keyWordsView.setAdapter(sugAdapter);
        keyWordsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared text asks for nothing, so the previous suggestions stay.
                if (s.length() > 0) {
                    requestSuggestion(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        keyWordsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Waits for the first location fix.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && loc != null) {
                    showDialog();
                    citySearch(loc.getCity(), keyWordsView.getText().toString(), loadIndex);
                    hideKeyBoard(act);
                }
                // Returning false keeps the default editor action handling.
                return false;
            }
        });
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.loc);
        // This spinner is closed by onGetPoiResult, or by the failure path in onReceiveLocation.
        showDialog();
        // A cached fix is used at once, at zoom 16. Otherwise locating starts and
        // onReceiveLocation continues the flow at zoom 14.
        if (App.self.loc == null) {
            App.self.startLocation();
            App.self.regOnLocationListener(this);
        } else {
            loc = App.self.loc;
            LatLng cenpt = new LatLng(App.self.loc.getLatitude(),
                    App.self.loc.getLongitude());
            setMapStatus(cenpt);
            nearbySearch(cenpt, defaultKeyword, loadIndex);
        }
    }

    /**
     * The dialog cannot be cancelled by the back key or an outside tap, so only code closes it.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.http_connection));
        return dialog;
    }

    private void showDialog() {
        // Closing the old dialog first keeps one spinner on screen and makes dia always point at
        // the visible one.
        if (dia != null)
            dia.dismiss();
        dia = createProgressDialog();
        dia.show();
    }

    /**
     * Depends on loc, so nothing is suggested before the first fix.
     */
    private void requestSuggestion(String s) {
        if (loc == null)
            return;
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .keyword(s).city(loc.getCity()));
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result or null list leaves the current suggestions unchanged.
        if (!(res == null || res.getAllSuggestions() == null)) {
            sugAdapter.clear();
            for (SuggestionResult.SuggestionInfo info : res
                    .getAllSuggestions()) {
                // Entries without a key are skipped.
                if (info.key != null)
                    sugAdapter.add(info.key);
            }
            sugAdapter.notifyDataSetChanged();
        }
    }

    private void setMapStatus(LatLng cenpt) {
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                .zoom(16).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        } else if (R.id.comm_txt_btn_right == id) {
            // Without a selection the confirm button is ignored and the screen stays open.
            if (poiInfo == null)
                return;
            Intent intent = new Intent();
            // This local shadows the loc field and holds only the chosen POI's details.
            RunLoc loc = new RunLoc();
            loc.setAddrDetail(poiInfo);
            intent.putExtra(RESULT_DATA, loc);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * No code in this class changes this from 0. Every search therefore asks for the first page,
     * and every successful result replaces the list.
     */
    private int loadIndex = 0;
    ArrayList<PoiInfo> rdata = new ArrayList<PoiInfo>();

    @Override
    public void onGetPoiResult(PoiResult result) {
        // The dialog is closed for every outcome, including errors.
        dia.dismiss();
        // On a null or not-found result a toast is shown and the previous list stays.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> allPoi = result.getAllPoi();
            mRecyclerViewLayout.onRefreshComplete();
            if (loadIndex == 0) {
                rdata.clear();
            }
            rdata.addAll(allPoi);
            adapter.reset();
            adapter.notifyDataSetChanged();
            // With loadIndex 0 and results present, the first POI is selected. That moves the
            // camera and places the marker without a new search.
            if (loadIndex == 0 && allPoi.size() > 0) {
                this.onChanged(allPoi.get(0));
            }
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }


    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Reports a failed detail lookup, or otherwise shows the name and address.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this,
                    result.getName() + ": " + result.getAddress(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keyword for the initial nearby search and for every pan-triggered search.
     */
    String defaultKeyword = "小区";


    @Override
    public void onReceiveLocation(BDLocation location) {
        // Locating stops after the first fix, so this runs once per request.
        App.self.stopLocation();
        LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                .zoom(14).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        // If the map cannot take the new status, the screen closes. No search is made then, and
        // the dialog is closed first.
        try {
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
            dia.dismiss();
            finish();
            return;
        }
        // loc is set only after the map accepts the move, which enables suggestions and keyword
        // search.
        loc = location;
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
        nearbySearch(center, defaultKeyword, loadIndex);
    }

    /**
     * Clearing every overlay first leaves exactly one marker, at latLng.
     */
    private void setLoc(LatLng latLng) {
        mBaiduMap.clear();
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap).draggable(true);
        mBaiduMap.addOverlay(option);
    }

    /**
     * Pull-to-refresh and load-more do nothing. The list changes only through new searches.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoaderMore() {

    }

    @Override
    public void onChanged(PoiInfo info) {
        // Marks this camera move as programmatic, so onMapStatusChangeFinish does not start a new
        // search. onMapStatusChangeFinish then resets the flag for the next move.
        click = true;
        // The camera centres on the POI at zoom 16, the same zoom that setMapStatus uses.
        MapStatus mMapStatus = new MapStatus.Builder().target(info.location)
                .zoom(16).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        setLoc(info.location);
        poiInfo = info;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Only moves not caused by selecting a result trigger a search. This prevents a search,
        // select, move loop. The flag is cleared once the move ends, so a user pan that follows is
        // searched at its new centre.
        if (!click) {
            showDialog();
            nearbySearch(mapStatus.target, defaultKeyword, loadIndex);
        }
        // Reset after every move, whether or not it was searched.
        click = false;
    }

    @Override
    public void onDestroy() {
        // The search objects are released before super.onDestroy, and the map view after it.
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView is told of each resume and pause so the map follows the activity lifecycle.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Searches keyword within the named city, 15 results per page. The answer arrives
     * asynchronously in onGetPoiResult.
     */
    private void citySearch(String city, String keyword, int page) {
        PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
        citySearchOption.city(city);
        citySearchOption.keyword(keyword);
        citySearchOption.pageCapacity(15);
        citySearchOption.pageNum(page);
        mPoiSearch.searchInCity(citySearchOption);
    }

    /**
     * No page capacity is set here, so the library default applies.
     */
    private void boundSearch(LatLng center, String keyword, int page) {
        PoiBoundSearchOption boundSearchOption = new PoiBoundSearchOption();
        // The box spans ±0.01° latitude and ±0.012° longitude around center. That is roughly
        // 2.2 km north to south.
        LatLng southwest = new LatLng(center.latitude - 0.01, center.longitude - 0.012);
        LatLng northeast = new LatLng(center.latitude + 0.01, center.longitude + 0.012);
        LatLngBounds bounds = new LatLngBounds.Builder().include(southwest)
                .include(northeast).build();
        boundSearchOption.bound(bounds);
        boundSearchOption.keyword(keyword);
        boundSearchOption.pageNum(page);
        mPoiSearch.searchInBound(boundSearchOption);
    }

    /**
     * Searches a circle of 1000 m around center. On a pan, center is the map's new target.
     */
    private void nearbySearch(LatLng center, String keyword, int page) {
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.location(new LatLng(center.latitude, center.longitude));
        nearbySearchOption.keyword(keyword);
        nearbySearchOption.radius(1000);
        nearbySearchOption.pageNum(page);
        mPoiSearch.searchNearby(nearbySearchOption);
    }

    /**
     * The caller gets RESULT_OK with a RunLoc under RESULT_DATA after a confirm. After the back
     * button the result is cancelled with no data.
     */
    public static void toLocPickActivity(Activity act, int rq) {
        Intent intent = new Intent(act, LocPickActivity.class);
        act.startActivityForResult(intent, rq);
    }
}
