/*
 * Home tab with a city selector, a login button, a banner of adverts and a set of menu entries.
 * Adverts load in the background through loadAd, and a banner tap is routed by the advert's type
 * string to station details, a web page or a coupon popup. Menu entries either start activities or
 * send a local ACTION_SCROLL broadcast carrying a tab index. The chosen city is kept in
 * App.self.city. It is restored from file storage on each view creation and replaced and saved
 * again when the city picker returns a result.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvino.ad.Advert;
import cn.zalvino.ad.BannerAdView;
import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.App;
import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.bean.City;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.TabsFragment;
import com.garrador.client.ui.my.LoginActivity;
import com.garrador.client.ui.my.WalltActivity;
import com.garrador.client.utils.FileUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class IndexFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Storage key under which FileUtils keeps the chosen City between launches.
     */
    private static final String CITY = "_city";
    /**
     * Request code for the city picker; onActivityResult only applies results carrying this code.
     */
    private static final int RQ = 54566;

    TextView mCity, right;
    BannerAdView mBannerAdView;
    /**
     * Last banner list from the server, indexed by banner position in the click handler.
     */
    List<Advert> ads;
    PopCoupan mPopCoupan;

    /**
     * Non-null while an advert request is in flight; loadAd skips starting another until the
     * callback clears it.
     */
    AsyncDialog mAsyncDialogAd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mCity = view.findViewById(R.id.comm_btn_left);
        mCity.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.comm_txt_title)).setText(R.string.tab_index);
        right = view.findViewById(R.id.comm_txt_btn_right);
        right.setText(R.string.login);
        right.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.comm_txt_btn_right)).setText(R.string.login);
        mBannerAdView = view.findViewById(R.id.banner_ad);
        mBannerAdView.setOnItemClickListener(new BannerAdView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    try {
                        // An advert's type has the form "action:argument". For example, "1:42"
                        // opens the details of station 42, "2" opens the advert url in a web page,
                        // and "3:7" shows the coupon popup for station 7. Any other action is
                        // ignored. A missing or non-numeric argument, a null ads list or a bad
                        // position throws into the empty catch, so the tap does nothing.
                        String[] action = ads.get(position).type.split(":");
                        switch (action[0]) {
                            case "1":
                                GasStationInfoActivity.toGasStationInfoActivity(act, Long.valueOf(action[1]));
                                break;
                            case "2":
                                WebActivity.toWebActivity(act, R.string.app_name, ads.get(position).url);
                                break;
                            case "3":
                                showPopCoupan(mBannerAdView, Long.valueOf(action[1]));
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
        });

        loadAd();

        view.findViewById(R.id.i_want_oil).setOnClickListener(this);
        view.findViewById(R.id.menu_ship_service).setOnClickListener(this);
        view.findViewById(R.id.menu_distribution).setOnClickListener(this);
        view.findViewById(R.id.menu_commodities).setOnClickListener(this);
        view.findViewById(R.id.menu_sea_service).setOnClickListener(this);
        view.findViewById(R.id.my_wallt).setOnClickListener(this);

        // Restores the saved city on every view creation; GasStationListFragment reads
        // App.self.city for its query and falls back to id 1 when none is set.
        App.self.city = (City) FileUtils.readObject(CITY, act);
        if (App.self.city != null) {
            mCity.setText(App.self.city.name);
        }

    }

    private void showPopCoupan(View v, long osid) {
        // Only opens a new popup when none is visible, so repeated taps do not stack popups over
        // each other.
        if (mPopCoupan == null || !mPopCoupan.isShowing()) {
            mPopCoupan = new PopCoupan(act, osid);
            mPopCoupan.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    private void loadAd() {
        // loadAd runs from both onViewCreated and onResume, which both fire on first display; this
        // guard lets the second call fall through while the first is pending.
        if (mAsyncDialogAd == null) {
            mAsyncDialogAd = new AsyncDialog<Result<List<Advert>>>(act)
                    .runAsync(new Callable<Result<List<Advert>>>() {
                        @Override
                        public Result<List<Advert>> call() throws Exception {
                            return Userdata.getAdverts();
                        }
                    }, new CallBack<Result<List<Advert>>>() {
                        @Override
                        public void run(Result<List<Advert>> result) {
                            // On failure the banner keeps its last list; clearing the marker below
                            // lets the next onResume retry.
                            if (result.isOk()) {
                                ads = result.data;
                                mBannerAdView.setAdList(ads);
                            }

                            mAsyncDialogAd = null;
                        }
                    },0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_txt_btn_right == id) {
            turnToActivity(LoginActivity.class);
        } else if (R.id.comm_btn_left == id) {
            SelectCityActivity.toSelectCityActivity(act, RQ);
        } else if (R.id.i_want_oil == id) {
            turnToActivity(NeedFillOilActivity.class);
        } else if (R.id.menu_commodities == id) {
            // ACTION_SCROLL_TAG picks the tab for whoever listens for ACTION_SCROLL: 0 commodities,
            // 1 ship service, 2 sea service, 3 distribution.
            Intent it = new Intent(TabsFragment.ACTION_SCROLL);
            it.putExtra(TabsFragment.ACTION_SCROLL_TAG, 0);
            LocalBroadcastManager.getInstance(act).sendBroadcast(it);
        } else if (R.id.menu_ship_service == id) {
            Intent it = new Intent(TabsFragment.ACTION_SCROLL);
            it.putExtra(TabsFragment.ACTION_SCROLL_TAG, 1);
            LocalBroadcastManager.getInstance(act).sendBroadcast(it);
        } else if (R.id.menu_sea_service == id) {
            Intent it = new Intent(TabsFragment.ACTION_SCROLL);
            it.putExtra(TabsFragment.ACTION_SCROLL_TAG, 2);
            LocalBroadcastManager.getInstance(act).sendBroadcast(it);
        } else if (R.id.menu_distribution == id) {
            Intent it = new Intent(TabsFragment.ACTION_SCROLL);
            it.putExtra(TabsFragment.ACTION_SCROLL_TAG, 3);
            LocalBroadcastManager.getInstance(act).sendBroadcast(it);
        } else if (R.id.my_wallt == id) {
            // The wallet needs a logged-in user; without one, the login screen opens instead.
            if (App.self.user == null) {
                turnToActivity(LoginActivity.class);
            } else {
                turnToActivity(WalltActivity.class);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login button is shown only while no user is logged in, and this is rechecked on each
        // resume so returning from login hides it.
        if (App.self.user != null) {
            right.setVisibility(View.GONE);
        } else {
            right.setVisibility(View.VISIBLE);
        }
        loadAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses an open coupon popup together with the view it was anchored to.
        if (mPopCoupan != null && mPopCoupan.isShowing()) {
            mPopCoupan.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results, such as a cancelled picker, leave the city unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == RQ) {
            // Saves the picked city so the next onViewCreated restores it.
            App.self.city = (City) data.getSerializableExtra(SelectCityActivity.CITY_TAG);
            mCity.setText(App.self.city.name);
            FileUtils.saveObject(App.self.city, CITY, act);
        }
    }
}
