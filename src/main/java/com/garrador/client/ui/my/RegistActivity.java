/*
 * Registers an account in two steps on one screen. Step one takes the phone number and requires
 * the agreement checkbox, whose selected state stands for checked and which starts selected;
 * doNext then stores the phone in mPhone and swaps to step two. Step two requests an SMS code for
 * that stored phone, then validates code, password and nickname. It submits these with the
 * optional ship name and number through Userdata.register. On success it returns the phone and
 * password to the calling activity with RESULT_OK, and TimeCount locks the code button for 60
 * seconds after each sent code.
 */
package com.garrador.client.ui.my;

import android.app.Activity;
import android.content.Intent;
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
import com.garrador.client.ui.index.WebActivity;
import com.garrador.client.utils.StringUtil;

import java.util.concurrent.Callable;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    EditText mPhoneEt, mCodeEt, mPwdEt, mNicknameEt, mShipNameEt, mShipNoEt;
    /**
     * Step containers that doNext hides and shows, plus the agreement checkbox.
     */
    View mStep1, mStep2, mCheckRegist;
    TextView mGetCode;
    TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.regist);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        mStep1 = findViewById(R.id.step1);
        mPhoneEt = findViewById(R.id.phone_edite_view);
        findViewById(R.id.next).setOnClickListener(this);
        mCheckRegist = findViewById(R.id.checkbox_step1);
        // Agreement starts accepted; tapping it toggles the selected state rather than a checked
        // state.
        mCheckRegist.setSelected(true);
        mCheckRegist.setOnClickListener(this);

        mStep2 = findViewById(R.id.step2);
        mCodeEt = mStep2.findViewById(R.id.code_edite_view);
        mGetCode = findViewById(R.id.get_code_rv);
        mGetCode.setOnClickListener(this);
        mPwdEt = mStep2.findViewById(R.id.pwd_edite_view);
        mNicknameEt = mStep2.findViewById(R.id.nike_edite_view);
        mShipNameEt = mStep2.findViewById(R.id.shipname_edite_view);
        mShipNoEt = mStep2.findViewById(R.id.shipno_edite_view);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.reg_protocal).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        } else if (R.id.next == id) {
            String phone = mPhoneEt.getText().toString().trim();
            // Phone format is checked before agreement, so an invalid phone shows phone_err even
            // when the box is unticked.
            if (!StringUtil.isPhone(phone))
                Toast.makeText(act, R.string.phone_err, Toast.LENGTH_SHORT).show();
            else {
                if (!mCheckRegist.isSelected())
                    Toast.makeText(act, R.string.not_agree_regist, Toast.LENGTH_SHORT).show();
                else
                    doNext(phone);
            }
        } else if (R.id.checkbox_step1 == id) {
            mCheckRegist.setSelected(!mCheckRegist.isSelected());
        } else if (R.id.get_code_rv == id) {
            // Uses the phone captured at step one, not the field's current text; step two is only
            // reached after doNext sets it.
            getCode(mPhone);
        } else if (R.id.submit == id) {
            // Validation stops at the first failure: empty code, empty password, password under 6
            // characters (5 is refused, 6 accepted), then empty nickname.
            String code = mCodeEt.getText().toString().trim();
            if (StringUtil.isNull(code))
                Toast.makeText(act, R.string.code_null, Toast.LENGTH_SHORT).show();
            else {
                String pwd = mPwdEt.getText().toString().trim();
                if (StringUtil.isNull(pwd))
                    Toast.makeText(act, R.string.pwd_null, Toast.LENGTH_SHORT).show();
                else if (pwd.length() < 6)
                    Toast.makeText(act, "密码最少输入6位", Toast.LENGTH_SHORT).show();
                else {
                    String nickname = mNicknameEt.getText().toString().trim();
                    if (StringUtil.isNull(nickname))
                        Toast.makeText(act, R.string.nike_null, Toast.LENGTH_SHORT).show();
                    else {
                        //注册用户
                        regist(code, pwd, nickname);
                    }
                }
            }

        } else if (R.id.reg_protocal == id) {
            // Opens the service terms in WebActivity under the servprotocol title.
            WebActivity.toWebActivity(act, R.string.servprotocol, "http://www.portal.example:8088/terms/fwxy.html");
        }
    }

    /**
     * Phone accepted at step one, reused for the code request, the registration and the returned
     * result.
     */
    String mPhone;

    private void doNext(String phone) {
        mPhone = phone;
        mStep1.setVisibility(View.GONE);
        mStep2.setVisibility(View.VISIBLE);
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
                    // Restarting replaces any running countdown, so only one timer updates the
                    // button.
                    if (mTimeCount != null)
                        mTimeCount.cancel();
                    mTimeCount = new TimeCount(60 * 1000, 1000);
                    mTimeCount.start();
                    Toast.makeText(act, R.string.get_code_ok, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
            }
        }, R.string.http_connection);
    }

    private void regist(final String code, final String pwd, final String nickname) {
        new AsyncDialog<Result<Integer>>(this).runAsync(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                // Ship name and number are not validated; they are read from their fields when the
                // request runs, so either may be empty.
                return Userdata.register(mPhone, code, pwd, nickname,
                        mShipNameEt.getText().toString().trim(),
                        mShipNoEt.getText().toString().trim());
            }
        }, new CallBack<Result<Integer>>() {
            @Override
            public void run(Result<Integer> result) {
                if (result != null && result.isOk()) {
                    Toast.makeText(RegistActivity.this, R.string.reg_ok, Toast.LENGTH_SHORT).show();
                    // The caller receives the phone and the plain password under LoginActivity's
                    // PHONE and PASSWORD keys.
                    Intent intent = new Intent();
                    intent.putExtra(LoginActivity.PHONE, mPhone);
                    intent.putExtra(LoginActivity.PASSWORD, pwd);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else
                    Toast.makeText(RegistActivity.this, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
            }
        }, R.string.http_connection);
    }

    class TimeCount extends CountDownTimer {
        /**
         * Countdown text format, filled with the whole seconds remaining.
         */
        private String mRestTime = getResources().getString(R.string.get_auth_code_rest_time);

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncating division, so 12,700 ms remaining shows as 12.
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
        // Cancels a running countdown so it cannot update the button after destruction.
        if (mTimeCount != null)
            mTimeCount.cancel();
        mTimeCount = null;
    }
}
