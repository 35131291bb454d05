/*
 * Builds the account tab: avatar, name, wallet balance and a count of unexpired coupons, plus menu
 * entries that open other screens. Most entries send a signed-out user to LoginActivity instead;
 * feedback and settings open either way. State is shared through App.self.user, which resetInfo
 * reads and updateInfo replaces, and through couponNum, which loadData's callback writes and
 * resetInfo shows. On each resume the fragment redraws at once with the values it already holds,
 * so the coupon text shows the previous count until loadData's callback rewrites it.
 */
package com.garrador.client.ui.my;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.App;
import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.bean.Coupon;
import com.garrador.client.bean.User;
import com.garrador.client.data.CouponData;
import com.garrador.client.data.Userdata;
import com.garrador.client.utils.DateUtil;
import com.garrador.client.utils.StringUtil;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    SimpleDraweeView mHead;
    TextView mWallt;
    TextView mCoupan;
    TextView mName;
    TextView phoneNumTv;

    /**
     * Coupons from the last successful load whose end time is still ahead; its size becomes
     * couponNum.
     */
    ArrayList<Coupon> data = new ArrayList<>();
    Result<List<Coupon>> resultData;
    int couponNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mHead = view.findViewById(R.id.user_head);
        mHead.setOnClickListener(this);
        view.findViewById(R.id.menu_orders).setOnClickListener(this);
        view.findViewById(R.id.menu_favs).setOnClickListener(this);
        view.findViewById(R.id.menu_feedback).setOnClickListener(this);
        view.findViewById(R.id.menu_more).setOnClickListener(this);
        view.findViewById(R.id.menu_news).setOnClickListener(this);

        phoneNumTv = view.findViewById(R.id.phone_number_tv);
        phoneNumTv.setTypeface(App.self.mNumTypeface);

        mWallt = view.findViewById(R.id.my_wallt);
        mWallt.setOnClickListener(this);
        mCoupan = view.findViewById(R.id.my_coupan);
        mCoupan.setOnClickListener(this);
        mName = view.findViewById(R.id.user_name);
        mName.setOnClickListener(this);

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(App.self.user != null)
            updateInfo();
        loadData();
        resetInfo();
    }

    private void resetInfo() {
        if(App.self.user != null) {
            // The balance is formatted to two decimals before it goes into the wallet string, e.g.
            // 12.5 becomes 12.50.
            mWallt.setText(String.format(getResources().getString(R.string.my_wallt), new DecimalFormat("#.00").format(App.self.user.balance)));
            // "#.00" formats a zero balance as ".00"
            if(mWallt.getText().equals("钱包:.00元")){
                mWallt.setText("钱包:0.00元");
            }
            mCoupan.setText(String.format(getResources().getString(R.string.my_coupan), couponNum));
            if(!StringUtil.isNull(App.self.user.url))
                mHead.setImageURI(Uri.parse(App.self.user.url.replace("http://", "http://www.")));
            // A null username shows as empty text rather than the login prompt.
            mName.setText(App.self.user.username != null ? App.self.user.username : "");
        }
        else {
            // The signed-out state shows a zero balance, zero coupons and the login prompt in the
            // name slot.
            mWallt.setText(String.format(getResources().getString(R.string.my_wallt), "0.00"));
            mCoupan.setText(String.format(getResources().getString(R.string.my_coupan), 0));
            mName.setText(R.string.login);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.user_head == id) {
            if(App.self.user == null) {
                turnToActivity(LoginActivity.class);
            }
            else {
                turnToActivity(UserInfoActivity.class);
            }
        }
        else if(R.id.menu_orders == id) {
            if(App.self.user == null) {
                turnToActivity(LoginActivity.class);
            }
            else {
                turnToActivity(OrdersActivity.class);
            }
        }
        else if(R.id.menu_favs == id) {
            if(App.self.user == null) {
                turnToActivity(LoginActivity.class);
            }
            else {
                turnToActivity(FavriteActivity.class);
            }
        }
        else if(R.id.menu_feedback == id) {
            turnToActivity(FeedBackActivity.class);
        }
        else if(R.id.menu_more == id) {
            turnToActivity(SettingActivity.class);
        }
        else if(R.id.my_wallt == id) {
            if(App.self.user == null) {
                turnToActivity(LoginActivity.class);
            }
            else {
                turnToActivity(WalltActivity.class);
            }
        }
        else if(R.id.my_coupan == id) {
            if(App.self.user == null) {
                turnToActivity(LoginActivity.class);
            }
            else {
                turnToActivity(CoupanActivity.class);
            }
        }
        else if(R.id.user_name == id) {
            // Once signed in, tapping the name does nothing; it only serves as a login entry.
            if(App.self.user == null) {
                turnToActivity(LoginActivity.class);
            }
        }
        else if(R.id.menu_news == id) {
            if(App.self.user == null) {
                turnToActivity(LoginActivity.class);
            }
            else {
                turnToActivity(MyNewsActivity.class);
            }
        }
    }

    private void updateInfo() {
        new AsyncDialog<Result<User>>(act).runAsync(new Callable<Result<User>>() {
            @Override
            public Result<User> call() throws Exception {
                HashMap<String, String> params = new HashMap<>();
                // The request body is a JSON-like string built by hand, with the username escaped
                // by JSONObject.quote. Only the current name is sent, and the user returned
                // replaces App.self.user before the views are redrawn.
                params.put("userInfo", "{username:" + JSONObject.quote(App.self.user.username) + "}");
                return Userdata.updateUser(params);
            }
        }, new CallBack<Result<User>>() {
            @Override
            public void run(Result<User> result) {
                if(result != null && result.isOk()) {
                    App.self.user = result.data;
                    resetInfo();
                }
            }
        }, 0);
    }

    private void loadData() {
        new AsyncDialog<Result<List<Coupon>>>(act).runAsync(new Callable<Result<List<Coupon>>>() {
            @Override
            public Result<List<Coupon>> call() throws Exception {
                // Only page 1 of the user's coupons is requested, so coupons on later pages are
                // not counted.
                return CouponData.listUser(1);
            }
        }, new CallBack<Result<List<Coupon>>>() {
            @Override
            public void run(Result<List<Coupon>> result) {
                if (result != null && result.isOk()) {
                    // The list is cleared only after a successful response; a failed load leaves
                    // the earlier list and count in place.
                    data.clear();
                    resultData = result;
                    for (Coupon c : result.data) {
                        // A coupon is kept when now minus its end time is negative, i.e. it ends
                        // later. An end one hour ahead gives about -3600000 ms and is kept; an end
                        // one second ago gives +1000 and is dropped. End times are parsed with a
                        // two-digit-year pattern.
                        if(System.currentTimeMillis() - DateUtil.stringToLong(c.endTime, "yy-MM-dd HH:mm:ss") < 0)
                            data.add(c);
                    }
                    couponNum = data.size();
                    mCoupan.setText(String.format(getResources().getString(R.string.my_coupan), couponNum));
                }
            }
        }, 0);
    }
}
