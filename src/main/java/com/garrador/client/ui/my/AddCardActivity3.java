/*
 * Final screen of the card-binding flow. It shows the reserved phone number, asks the server for a
 * verification code, then submits the code to finish binding. Getting the code calls
 * BandCardData.pfs with the full request and keeps the returned BankCardReqResult. The later
 * BandCardData.sign call needs its requestNo, so a code must be fetched before submit works. After
 * each successful fetch, a TimeCount countdown locks the get-code button for sixty seconds. On a
 * successful bind the screen raises the user's card count and sends ACTION_ADDCARD_FINISH, so the
 * earlier steps close and the card list reloads.
 */
package com.garrador.client.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.BankCardAddReq;
import com.garrador.client.bean.BankCardReqResult;
import com.garrador.client.data.BandCardData;
import com.garrador.client.utils.StringUtil;

import java.util.concurrent.Callable;

/**
 * 第三步:输入验证码
 */
public class AddCardActivity3 extends BaseActivity implements View.OnClickListener {

    private static final String REQ_TAG = "tag";

    public static void toAddCardActivity3(Activity act, BankCardAddReq req) {
        Intent it = new Intent(act, AddCardActivity3.class);
        it.putExtra(REQ_TAG, req);
        act.startActivity(it);
    }


    TextView mGetCode;
    EditText mCodeEt;
    BankCardAddReq req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card3);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("绑定银行卡");
        // The request arrives fully filled from step two; without it the screen closes.
        req = (BankCardAddReq) getIntent().getSerializableExtra(REQ_TAG);
        if (req == null) {
            finish();
            return;
        }
        mGetCode = findViewById(R.id.get_code_rv);
        mGetCode.setOnClickListener(this);
        ((TextView) findViewById(R.id.phone_edite_view)).setText(req.mobileNo);
        mCodeEt = findViewById(R.id.code_edite_view);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.comm_btn_left == vid) {
            finish();
        }else if (R.id.submit==vid) {
            final String code = mCodeEt.getText().toString().trim();
            if(StringUtil.isNull(code)){
                Toast.makeText(act,"请输入验证码",Toast.LENGTH_SHORT).show();
                return;
            }
            // Submitting needs the requestNo from a successful get-code call. Until there is one,
            // this stops and prompts the user to fetch a code.
            if(mBankCardReqResult==null){
                //提示重新获取验证码
                Toast.makeText(act,"请获取验证码",Toast.LENGTH_SHORT).show();
                return;
            }
            /**
             * 最终签约
             * 绑卡接口:参数:requestNo，验证码
             */
            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                @Override
                public Result<Integer> call() throws Exception {
                    return BandCardData.sign(mBankCardReqResult.requestNo,code);
                }
            }, new CallBack<Result<Integer>>() {
                @Override
                public void run(Result<Integer> result) {
                    // On failure the server's message is shown, or a generic network error string
                    // when no result came back at all.
                    if(result != null && result.isOk()){
                        //绑定成功
                        App.self.user.cardCount++;
                        Toast.makeText(act,"绑定成功",Toast.LENGTH_SHORT).show();
                        // The broadcast closes AddCardActivity and AddCardActivity2 and makes
                        // BankCardActivity reload; this screen then finishes itself.
                        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(AddCardActivity.ACTION_ADDCARD_FINISH));
                        finish();
                    }else{
                        Toast.makeText(act,result != null ? result.message : getString(R.string.http_err),Toast.LENGTH_SHORT).show();
                    }
                }
            },R.string.http_connection);

        }else if(R.id.get_code_rv==vid) {
            /**获取验证码
             * 预签约接口，提交签约信息，获取绑卡请求号和银行返回的签约验证码
             * */
            new AsyncDialog<Result<BankCardReqResult>>(act).runAsync(new Callable<Result<BankCardReqResult>>() {
                @Override
                public Result<BankCardReqResult> call() throws Exception {
                    return BandCardData.pfs(req);
                }
            }, new CallBack<Result<BankCardReqResult>>() {
                @Override
                public void run(Result<BankCardReqResult> result) {
                    if(result != null && result.isOk()){
                        // Each successful fetch replaces the stored result, so sign uses the
                        // requestNo from the most recent code request.
                        mBankCardReqResult=result.data;
                        // Any running countdown is cancelled first, so two timers never update the
                        // button at the same time.
                        if(mTimeCount!=null){
                            mTimeCount.cancel();
                        }
                        // A total of 60000 ms with 1000 ms ticks gives about one button update per
                        // second for one minute.
                        mTimeCount = new TimeCount(60000, 1000);
                        mTimeCount.start();

                        Toast.makeText(act,R.string.get_code_ok,Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(act,result != null ? result.message : getString(R.string.http_err),Toast.LENGTH_SHORT).show();
                    }
                }
            },R.string.http_connection);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here so its tick and finish callbacks stop changing the button
        // after the screen is destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        mTimeCount = null;
    }

    TimeCount mTimeCount;
    BankCardReqResult mBankCardReqResult;

    /**
     * Countdown that locks the get-code button while it runs and unlocks it when it ends.
     */
    class TimeCount extends CountDownTimer {

        private String mRestTime = getResources().getString(R.string.get_auth_code_rest_time);

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Clearing the field marks that no countdown is active. The button's text,
            // clickability and enabled state are then restored.
            mTimeCount = null;
            mGetCode.setText(R.string.get_code);
            mGetCode.setClickable(true);
            mGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Remaining milliseconds are divided by 1000 with integer division, so 45300 ms fills
            // the format string with 45.
            mGetCode.setText(String.format(mRestTime, millisUntilFinished / 1000));
            mGetCode.setClickable(false);
            mGetCode.setEnabled(false);
        }
    }
}
