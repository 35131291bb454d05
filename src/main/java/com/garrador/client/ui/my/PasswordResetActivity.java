/*
 * Resets a forgotten password by phone: the user requests an SMS code, then submits phone, code
 * and the new password twice. Button clicks go through onClick, which validates input with
 * StringUtil before calling getCode or resetPwd. Both methods run a Userdata request through
 * AsyncDialog and, on failure, show the server message or a generic network error. A successful
 * code request starts TimeCount, which disables the code button for 60 seconds and then re-enables
 * it; onDestroy cancels any running countdown.
 */
package com.garrador.client.ui.my;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.data.Userdata;
import com.garrador.client.utils.StringUtil;

import java.util.concurrent.Callable;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {

    TextView mGetCode;
    EditText mCodeEt, mPhoneEt, mPwdEt, mPwd2Et;
    /**
     * Running countdown, or null when none is active; onFinish and onDestroy clear it.
     */
    TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_reset);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("找回密码");
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        mPhoneEt = findViewById(R.id.phone_edite_view);
        mCodeEt = findViewById(R.id.code_edite_view);
        mPwdEt = findViewById(R.id.pwd_edite_view);
        mPwd2Et = findViewById(R.id.pwd2_edite_view);
        mGetCode = findViewById(R.id.get_code_rv);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.get_code_rv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        } else if (R.id.get_code_rv == id) {
            // Only a number that passes StringUtil.isPhone is sent; anything else prompts the user
            // to enter a phone number.
            String phone = mPhoneEt.getText().toString().trim();
            if(StringUtil.isPhone(phone)){
                getCode(phone);
            }else
                Toast.makeText(act, "请输入手机号", Toast.LENGTH_SHORT).show();

        } else if (R.id.reset == id) {
            // Checks run in order and stop at the first failure: phone format, non-empty code,
            // non-empty password, then the trimmed confirmation must exactly equal the trimmed
            // password.
            String phone = mPhoneEt.getText().toString().trim();
            if(StringUtil.isPhone(phone)){
                String code = mCodeEt.getText().toString().trim();
                if(StringUtil.isNull(code)){
                    Toast.makeText(act, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String pwd = mPwdEt.getText().toString().trim();
                if(StringUtil.isNull(pwd)){
                    Toast.makeText(act, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String pwd2 = mPwd2Et.getText().toString().trim();
                if(!pwd2.equals(pwd)){
                    Toast.makeText(act, "请输入相同的密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                resetPwd(phone,code,pwd);
            }else
                Toast.makeText(act, "请输入手机号", Toast.LENGTH_SHORT).show();

        }
    }

    private void resetPwd( final String phone, final String code, final String pwd) {
        new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                // Userdata.resetPwd takes the password before the code, the reverse of this
                // method's parameter order.
                return Userdata.resetPwd(phone,pwd,code);
            }
        }, new CallBack<Result<Integer>>() {
            @Override
            public void run(Result<Integer> result) {
                // On success the screen closes. Otherwise the server's message is shown, or the
                // http_err text when no result came back at all.
                if (result != null && result.isOk()) {
                    Toast.makeText(act, "密码已经修改", Toast.LENGTH_SHORT).show();
                    finish();
                } else
                    Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
            }
        }, R.string.http_connection);

    }

    private void getCode(final String phone) {
        new AsyncDialog<Result<Integer>>(this).runAsync(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                return Userdata.getCode(phone);
            }
        }, new CallBack<Result<Integer>>() {
            @Override
            public void run(Result<Integer> result) {
                if (result != null && result.isOk()) {
                    // Any earlier countdown is cancelled before a new one starts, so two timers
                    // never write to the button at once.
                    if (mTimeCount != null)
                        mTimeCount.cancel();
                    // 60,000 ms in total, with a tick every 1,000 ms.
                    mTimeCount = new TimeCount(60 * 1000, 1000);
                    mTimeCount.start();
                    Toast.makeText(act, R.string.get_code_ok, Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
            }
        }, R.string.http_connection);
    }

    class TimeCount extends CountDownTimer {
        /**
         * Format string filled with whole seconds left; it is read from the enclosing activity's
         * resources when the timer is created.
         */
        private String mRestTime = getResources().getString(R.string.get_auth_code_rest_time);

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left shows as 59.
            mGetCode.setText(String.format(mRestTime, millisUntilFinished / 1000));
            mGetCode.setClickable(false);
            mGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Marks that no countdown is running, then restores the button's label and
            // clickability.
            mTimeCount = null;
            mGetCode.setText(R.string.get_code);
            mGetCode.setClickable(true);
            mGetCode.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks from updating the button after the activity is destroyed.
        if (mTimeCount != null)
            mTimeCount.cancel();
        mTimeCount = null;
    }
}
