/*
 * Collects a fuel appointment order from a fuel type picked in a PopOil menu, a quantity changed
 * with plus and minus buttons, a time from DialogPickTime, a city from SelectCityActivity and a
 * typed address. The choice listeners write into the fields oil, ldate and mCity, and the submit
 * branch of onClick reads them back. It checks them one at a time, then sends the order through
 * OrderData.createAppointOrder on an AsyncDialog. When the app already has a located city at view
 * creation, loadData fetches the city list to preselect a city. After a successful order every
 * input goes back to its starting text.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.App;
import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.bean.City;
import com.garrador.client.bean.Oil;
import com.garrador.client.bean.OrderCreateResult;
import com.garrador.client.data.OSData;
import com.garrador.client.data.OrderData;
import com.garrador.client.utils.StringUtil;
import com.garrador.client.ui.my.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 加油预约fragment
 *
 */
public class FillOilAppointFragment extends BaseFragment implements View.OnClickListener, PopOil.OnOilChooseListener {

    /**
     * Request code passed to SelectCityActivity; onActivityResult only accepts a result that
     * carries this code.
     */
    private static final int RQ_CITY = 11;
    //品种
    Oil oil;
    //加油量
    EditText mOilCount;
    //预约时间
    TextView mTime;
    /**
     * Chosen appointment time as a long from DialogPickTime. A value of 0 means no time was
     * picked, and submit sends nothing while it is 0. It is reset to 0 after a successful order.
     */
    long ldate;
    //品种
    TextView mOil;
    //品种弹窗
    PopOil mMenuPop;
    //城市
    TextView mCity;
    //详细地址
    EditText mAddEt;
    //城市
    String city;
    //时间选择
    DialogPickTime mTimePop;
    ArrayList<City> data = new ArrayList<>();
    /**
     * Located city name with its last character dropped, which loadData compares against each name
     * in the fetched city list.
     */
    String loc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appoint_fillgas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.choice_oil).setOnClickListener(this);
        view.findViewById(R.id.choice_oil_time).setOnClickListener(this);
        view.findViewById(R.id.goods_city_ll).setOnClickListener(this);
        mAddEt = view.findViewById(R.id.addr_edite_view);
        mOil = view.findViewById(R.id.oil_type);
        mCity = view.findViewById(R.id.goods_city);
        view.findViewById(R.id.count_sub).setOnClickListener(this);
        view.findViewById(R.id.count_add).setOnClickListener(this);
        mOilCount = view.findViewById(R.id.iol_count);
        // Starting quantity; the success handler restores the same value of 20.
        mOilCount.setText("20");
        mTime = view.findViewById(R.id.oil_time);
        mTime.setTypeface(App.self.mNumTypeface);
        view.findViewById(R.id.submit).setOnClickListener(this);
        if (App.self.loc != null && !StringUtil.isNull(App.self.loc.getCity())) {
            String loc = App.self.loc.getCity();
            // Drops the last character of the located city name so it can be compared with the
            // names in the city list; a location without a city name leaves the city unset.
            this.loc = loc.substring(0, loc.length() - 1);
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        hideKeyBoard(act);
        if (R.id.choice_oil == id) {
            // Dismisses any earlier fuel menu first so only one PopOil is on screen; the menu
            // reports the chosen item back through onChoose.
            if (mMenuPop != null) {
                mMenuPop.dismiss();
            }
            mMenuPop = new PopOil(act);
            mMenuPop.showAtLocation(v, Gravity.CENTER, 0, 0);
            mMenuPop.setOnOilChooseListener(this);
        } else if (R.id.goods_city_ll == id) {
            SelectCityActivity.toSelectCityActivity(act, RQ_CITY);
        } else if (R.id.count_sub == id) {
            try {
                // Empty or non-numeric text makes Integer.valueOf throw, and the empty catch
                // leaves the text as it was. The count never goes below 0: at 0 it is written back
                // as 0, and 5 becomes 4.
                int count = Integer.valueOf(mOilCount.getText().toString());
                mOilCount.setText(String.valueOf(count > 0 ? count - 1 : 0));
            } catch (Exception e) {
            }

        } else if (R.id.count_add == id) {
            try {
                // Parses the text the same way as the minus button, so 20 becomes 21 and
                // unparsable text stays unchanged.
                int count = Integer.valueOf(mOilCount.getText().toString());
                mOilCount.setText(String.valueOf(count + 1));
            }catch (Exception e)
            {

            }
        } else if (R.id.choice_oil_time == id) {
            chooseTime();
        } else if (R.id.submit == id) {
            // The checks run in order and stop at the first failure. Each compares a view's text
            // with its placeholder or with empty text, so a toast names one missing field at a
            // time.
            if (mOil.getText().toString().equals("选择你需要的油品")) {
                Toast.makeText(act, "选择你需要的油品", Toast.LENGTH_SHORT).show();
            } else if (mTime.getText().toString().equals("您预约加油的时间")) {
                Toast.makeText(act, "选择您预约加油的时间", Toast.LENGTH_SHORT).show();
            } else if (mCity.getText().toString().equals("")) {
                Toast.makeText(act, "选择城市", Toast.LENGTH_SHORT).show();
            } else if (mAddEt.getText().toString().equals(""))
                Toast.makeText(act, "请填写详细地址", Toast.LENGTH_SHORT).show();
            else if (ldate == 0 || oil == null) {
            } else {
                // A user who is not logged in is sent to LoginActivity and no order is sent. The
                // filled fields stay, so submit can be pressed again after logging in.
                if (App.self.user == null) {
                    turnToActivity(LoginActivity.class);
                } else {
                    new AsyncDialog<Result<OrderCreateResult>>(act).runAsync(new Callable<Result<OrderCreateResult>>() {
                        @Override
                        public Result<OrderCreateResult> call() throws Exception {
                            // City and address are joined with "||" into one value, so city 上海 and
                            // address 1号码头 give 上海||1号码头. Only oil.name is sent, not oil.id.
                            return OrderData.createAppointOrder(oil.name,
                                    mOilCount.getText().toString(),
                                    ldate, mCity.getText() + "||" + mAddEt.getText().toString());
                        }
                    }, new CallBack<Result<OrderCreateResult>>() {
                        @Override
                        public void run(Result<OrderCreateResult> result) {
                            if (result.isOk()) {
                                Toast.makeText(act, "下单成功，等待客服联系推送相关订单", Toast.LENGTH_SHORT).show();
                                // Clears the chosen values and restores every view to its
                                // placeholder, so the submit checks require fresh choices before
                                // another order.
                                ldate = 0;
                                oil = null;
                                mCity.setText("");
                                city = null;
                                mOil.setText("选择你需要的油品");
                                mAddEt.setText("");
                                mOilCount.setText("20");
                                mTime.setText("您预约加油的时间");
                            } else {
                                // On failure the inputs are kept and the server's message is
                                // shown.
                                Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, R.string.http_connection);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && RQ_CITY == requestCode) {
            // Reads the City stored under SelectCityActivity.CITY_TAG; only its name is kept, both
            // in the city field and in the view.
            City c = (City) data.getSerializableExtra(SelectCityActivity.CITY_TAG);
            city = c.name;
            mCity.setText(city);
        }
    }

    @Override
    public void onChoose(int id) {
        // Maps the menu item id to a fuel. The shown text equals oil.name, which is the value the
        // order sends. An unknown id leaves the current choice unchanged.
        if (R.id.caiyou == id) {
            mOil.setText("柴油");
            oil = new Oil();
            oil.id = 1;
            oil.name = "柴油";
        } else if (R.id.jiyou == id) {
            mOil.setText("船舶燃料油");
            oil = new Oil();
            oil.id = 2;
            oil.name = "船舶燃料油";
        } else if (R.id.yaobalin == id) {
            mOil.setText("180");
            oil = new Oil();
            oil.id = 3;
            oil.name = "180";
        }
    }

    private void chooseTime() {
        // Dismisses any open picker before showing a new one, so there is never more than one.
        if (mTimePop != null) {
            mTimePop.dismiss();
        }
        mTimePop = new DialogPickTime(act);
        mTimePop.showAtLocation(mTime, Gravity.CENTER, 0, 0);
        mTimePop.setOnSelectListener(new DialogPickTime.onSelectListener() {
            @Override
            public void onTimeSelect(String date, long ldate) {
                // Stores the display text and the long value together. The text then passes the
                // placeholder check on submit, and the long passes the ldate == 0 check.
                mTime.setText(date);
                FillOilAppointFragment.this.ldate = ldate;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any popup that is still showing when the fragment is destroyed, so neither
        // stays attached to the screen.
        if (mTimePop != null && mTimePop.isShowing()) {
            mTimePop.dismiss();
        }
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
        }
    }

    private void loadData() {
        // Fetches the city list with OSData.getCitys behind a progress dialog and preselects the
        // city in the callback. An error result only shows its message.
        new AsyncDialog<Result<List<City>>>(act).runAsync(new Callable<Result<List<City>>>() {
                                                                        @Override
                                                                        public Result<List<City>> call() throws Exception {
                                                                            return OSData.getCitys();

                                                                        }
                                                                    }, new CallBack<Result<List<City>>>() {
                                                                        @Override
                                                                        public void run(Result<List<City>> result) {
                                                                            if (result.isOk()) {
                                                                                // Every non-matching entry sets the text to 上海
                                                                                // until a match is found. With an empty list the
                                                                                // text is left unchanged.
                                                                                for (int i = 0; i < result.data.size(); i++) {
                                                                                    if (result.data.get(i).name.equals(loc)) {
                                                                                        mCity.setText(result.data.get(i).name);
                                                                                        break;
                                                                                    } else {
                                                                                        mCity.setText("上海");
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    }, R.string.http_connection

        );
    }
}
