/*
 * City picker screen. It loads the list of supported cities through OSData into a two-column grid
 * and compares the device's located city with that list to show a tip and preselect a grid cell.
 * If no location is known yet, it registers as a location listener on App and updates the tip when
 * a fix arrives. It unregisters in onDestroy.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.baidu.location.BDLocation;
import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.City;
import com.garrador.client.data.OSData;
import com.garrador.client.ui.adapter.CityAdapter;
import com.garrador.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener,App.OnLocationListener{

    public static final String CITY_TAG = "city";
    CityAdapter mAdapter;
    RecyclerView mRecyclerView;
    TextView mCityTip;
    ArrayList<City> data = new ArrayList<>();
    /**
     * Located city name after trimming its last character, or null until a location with a city
     * has been processed.
     */
    String loc ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        mCityTip = findViewById(R.id.city_tip);
        ((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.select_city);
        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        mAdapter = new  CityAdapter(act,data);
        mRecyclerView.setAdapter(mAdapter);
        // If no location exists yet, the tip is refreshed later through onReceiveLocation instead.
        if (App.self.loc!=null){
            updateTips();
        }else
            App.self.regOnLocationListener(this);
        loadData();
    }

    /**
     * Drops the last character of the located city name before comparing it with the list; a
     * location without a city name leaves the tip as it is.
     */
    private void updateTips(){
        // Runs twice on the usual path: once before the list loads, when data is empty and the
        // not-supported message is shown, and again from loadData's callback once data is filled.
        if (App.self.loc!=null && !StringUtil.isNull(App.self.loc.getCity())) {
            loc = App.self.loc.getCity();
            // For example, a five-character city name keeps its first four characters, which must
            // then equal a City.name exactly.
            loc = loc.substring(0,loc.length()-1);
            // A linear scan by exact name. The first match shows the supported tip and returns; no
            // match falls through to the not-supported message.
            for (City c:data){
                if (c.name.equals(loc)) {
                    mCityTip.setText(Html.fromHtml("<font color=\"#808382\">目前航运宝已开通城市，您定位所在城市</font><font color=\"#0084ff\">  " + loc + "</font>"));
                    return;
                }
            }
            mCityTip.setText("你所在的城市"+loc+"还没有开通航运宝加油服务");
        }
    }

    private void loadData(){
        new AsyncDialog<Result<List<City>>>(act).runAsync(new Callable<Result<List<City>>>() {
            @Override
            public Result<List<City>> call() throws Exception {
                return OSData.getCitys();
            }
        }, new CallBack<Result<List<City>>>() {
            @Override
            public void run(Result<List<City>> result) {
                if (result.isOk()){
                    // Appends without clearing, which relies on loadData running once per activity
                    // instance.
                    data.addAll(result.data);
                    updateTips();
                    // select ends at the first index whose name equals loc. Each mismatch before
                    // that writes 0, so with no match select is 0; an empty list leaves select
                    // unchanged.
                    for (int i=0;i<result.data.size();i++) {
                        if (result.data.get(i).name.equals(loc)) {
                            mAdapter.select = i;
                            break;
                        } else {
                            mAdapter.select = 0;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }else
                    Toast.makeText(act,result.message,Toast.LENGTH_SHORT).show();
            }
        },R.string.http_connection);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left==id){
            finish();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The location is read back from App.self rather than from the location argument.
        updateTips();
    }

    /**
     * Started for a result, so the caller gets the choice in onActivityResult under request code
     * rq.
     */
    public static void toSelectCityActivity(Activity act,int rq){
        Intent intent = new Intent(act,SelectCityActivity.class);

        act.startActivityForResult(intent,rq);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters even if registration never happened, because onCreate registers only when no
        // location was known.
        App.self.unregOnLocationListener(this);
    }
}
