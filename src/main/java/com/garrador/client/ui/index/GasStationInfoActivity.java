/*
 * Shows one oil station's details, fetched by OSData.detail for the os_id extra, and offers
 * actions on it: favorite, share, coupons, dialing, map location, comments and a full-size
 * picture. loadData fills the views and stores the result in info. The share, dial and location
 * handlers read from that info, so they depend on a finished load. A failed load shows the
 * server's message and closes the screen. The coupon popup is kept in mPopCoupan so it can be
 * reused and dismissed in onDestroy.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.RecyclerViewLayout;
import cn.zalvino.widget.RatingBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.OilStationInfo;
import com.garrador.client.data.OSData;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.adapter.GasAdapter;
import com.garrador.client.utils.ShareUtil;
import com.garrador.client.utils.StringUtil;

import java.util.concurrent.Callable;

/**
 * 供油站信息
 */
public class GasStationInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the station id; toGasStationInfoActivity writes it and onCreate reads
     * it with -1 meaning the key is absent.
     */
    private static final String OSID = "os_id";

    /**
     * Station details from the last successful loadData; null until then.
     */
    OilStationInfo info;
    //ID
    long osid;
    //标题
    TextView mName;
    //图片
    SimpleDraweeView mHead;
    //星级
    RatingBar mRatingBar;
    //列表
    RecyclerViewLayout mRecyclerViewLayout;
    //adapter
    GasAdapter mAdapter;
    //抵用券
    PopCoupan mPopCoupan;
    //信用分
    TextView mCreditScore;
    //质量分
    TextView mOilScore;
    //服务分
    TextView mServiceScore;
    //供油站图片URL
    String mPicUrl = "";
    //供油站名称
    String mGasName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasstation_info);
        // A value of -1 means the extra was absent and the screen finishes. Any other value, 0
        // included, is loaded.
        osid = getIntent().getLongExtra(OSID, -1);
        if (osid == -1) {
            finish();
        } else {
            mHead = findViewById(R.id.img_station);
            mHead.setOnClickListener(this);
            mName = findViewById(R.id.station_name);
            mRatingBar = findViewById(R.id.station_rating);
            // The rating bar only displays the credit score and does not respond to taps.
            mRatingBar.setmClickable(false);
            mRecyclerViewLayout = findViewById(R.id.list);
            findViewById(R.id.comm_btn_left).setOnClickListener(this);
            findViewById(R.id.btn_fav).setOnClickListener(this);
            findViewById(R.id.btn_share).setOnClickListener(this);
            findViewById(R.id.station_coupan).setOnClickListener(this);
            findViewById(R.id.station_phone).setOnClickListener(this);
            findViewById(R.id.station_loc).setOnClickListener(this);
            findViewById(R.id.station_comment).setOnClickListener(this);
            mCreditScore = findViewById(R.id.station_creit);
            mOilScore = findViewById(R.id.station_oil);
            mServiceScore = findViewById(R.id.station_service);
            loadData();
        }
    }

    /**
     * Runs OSData.detail behind a progress dialog and fills every view from the result in the
     * callback.
     */
    private void loadData() {
        new AsyncDialog<Result<OilStationInfo>>(act).runAsync(new Callable<Result<OilStationInfo>>() {
                                                                  @Override
                                                                  public Result<OilStationInfo> call() throws Exception {
                                                                      return OSData.detail(osid);
                                                                  }
                                                              }, new CallBack<Result<OilStationInfo>>() {
                                                                  @Override
                                                                  public void run(Result<OilStationInfo> result) {
                                                                      if (result.isOk()) {
                                                                          info = result.data;
                                                                          mName.setText(info.name);
                                                                          mGasName = info.name;
                                                                          // discount is the first comma-separated entry of
                                                                          // info.derate, so "100-10,200-30" gives "100-10". It
                                                                          // stays null when derate is empty, and any split
                                                                          // failure is swallowed.
                                                                          String discount = null;
                                                                          try {
                                                                              if (!StringUtil.isNull(info.derate)) {
                                                                                  discount = info.derate.split(",")[0];
                                                                              }
                                                                          } catch (Exception e) {
                                                                          }
                                                                          // Builds a new GasAdapter on each load from the
                                                                          // station's oils, its id and the same discount, null
                                                                          // included.
                                                                          mAdapter = new GasAdapter(act, info.oils, osid, discount);
                                                                          mRecyclerViewLayout.setAdapter(mAdapter);
                                                                          ((TextView) findViewById(R.id.tv_phone)).setText(info.phone);
                                                                          if (discount != null) {
                                                                              try {
                                                                                  // Splits the threshold from the reduction. For
                                                                                  // "100-10" the label reads 满100减10. A value without
                                                                                  // "-" throws at parts[1], and the catch swallows it.
                                                                                  String[] parts = discount.split("-");
                                                                                  if (parts.length > 0) {
                                                                                      ((TextView) findViewById(R.id.tv_discount)).setText("参与满" + parts[0] + "减" + parts[1]);
                                                                                  }
                                                                              } catch (Exception e) {
                                                                                  // A malformed discount only prints the stack trace,
                                                                                  // and the discount label keeps its layout text.
                                                                                  e.printStackTrace();
                                                                              }
                                                                          }
                                                                          ((TextView) findViewById(R.id.gas_loc)).setText(info.address);
                                                                          // The picture and mPicUrl are set only for a
                                                                          // non-empty picUrl; otherwise the picture screen
                                                                          // receives the empty default.
                                                                          if (!StringUtil.isNull(info.picUrl)) {
                                                                              mHead.setImageURI(Uri.parse(info.picUrl));
                                                                              mPicUrl = info.picUrl;
                                                                          }
                                                                          ((RatingBar) findViewById(R.id.station_rating)).setStar((int) info.credit);
                                                                          mCreditScore.setText("信用:" + info.credit + "分");
                                                                          // Quality and service are printed followed by a
                                                                          // literal ".0分", while credit is printed as stored.
                                                                          mOilScore.setText("油品:" + info.quality + ".0分");
                                                                          mServiceScore.setText("服务:" + info.service + ".0分");
                                                                      } else {
                                                                          Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                                                                          // Closes the screen on any failed load, so it is
                                                                          // never left open without info.
                                                                          finish();
                                                                      }
                                                                  }
                                                              }, R.string.http_connection
        );
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        } else if (R.id.btn_fav == id) {
            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                                                               @Override
                                                               public Result<Integer> call() throws Exception {
                                                                   // Saves the station as a favorite through
                                                                   // Userdata.savefavorite with this osid; the outcome
                                                                   // is only reported with a toast.
                                                                   return Userdata.savefavorite(1, osid);
                                                               }
                                                           }, new CallBack<Result<Integer>>() {
                                                               @Override
                                                               public void run(Result<Integer> result) {
                                                                   if (result.isOk()) {
                                                                       Toast.makeText(act, "收藏成功", Toast.LENGTH_SHORT).show();
                                                                   } else {
                                                                       Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                                                                   }
                                                               }
                                                           }, R.string.http_connection

            );
        } else if (R.id.btn_share == id) {
            // The share link appends id=<osid>&type=1 to a fixed service address, so for osid 42
            // the query ends with id=42&type=1. The title, text and image come from info.
            String shareurl = String.format("%sid=%s&type=1", "http://www.shipfuel.example:8080/shipService/api?", osid);
            ShareUtil.doShare(act, info.name, info.address, info.picUrl,shareurl);
        } else if (R.id.station_coupan == id) {
            // Creates a new coupon popup for this osid only when none is showing, so repeated taps
            // do not stack popups.
            if (mPopCoupan == null || !mPopCoupan.isShowing()) {
                mPopCoupan = new PopCoupan(act, osid);
                mPopCoupan.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        } else if (R.id.station_phone == id) {
            try {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. Any exception, such as no app handling the intent, is swallowed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + info.phone);
                intent.setData(data);
                startActivity(intent);
            } catch (Exception e) {

            }
        } else if (R.id.station_loc == id) {
            // Opens the location screen with the latitude and longitude from info.
            LocActivity.toLocActivity(act, info.latitude, info.longitude);
        } else if (R.id.station_comment == id) {
            // The comments screen receives the same osid.
            GasStationCommentsActivity.toGasStationCommentsActivity(act, osid);
        } else if (R.id.img_station == id) {
            // Passes the picture URL and station name captured by loadData; both are empty strings
            // until a load succeeds.
            Intent gas_pic_intent = new Intent(this, GasStationPic.class);
            gas_pic_intent.putExtra("pic_url", mPicUrl);
            gas_pic_intent.putExtra("gas_name", mGasName);
            startActivity(gas_pic_intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a coupon popup that is still showing when the activity is destroyed.
        if (mPopCoupan != null && mPopCoupan.isShowing()) {
            mPopCoupan.dismiss();
        }
    }

    /**
     * Entry point for other screens: puts osid under the os_id key and starts this activity.
     */
    public static void toGasStationInfoActivity(Activity act, long osid) {
        Intent intent = new Intent(act, GasStationInfoActivity.class);
        intent.putExtra(OSID, osid);
        act.startActivity(intent);
    }

}
