/*
 * Signs a user in by phone and password and keeps the session in App.self.user. Credentials come
 * from three places: the saved preferences read in onCreate, the form fields when the login button
 * is tapped, and the extras returned by the registration screen. All three end in login, which
 * runs Userdata.login off the main thread. On success it announces the login with a local
 * broadcast, saves or clears credentials according to the remember toggle, and closes;
 * cleanAccount wipes both saved values.
 */
package com.garrador.client.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.User;
import com.garrador.client.data.Userdata;
import com.garrador.client.utils.SharePreferenceUtil;
import com.garrador.client.utils.StringUtil;
import com.garrador.client.utils.UniqueIDUtil;

import java.util.concurrent.Callable;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText mPhoneEt;
    EditText mPwdEt;

    /**
     * Preference key for the saved phone, also read as the extra name in the registration result
     * handled by onActivityResult.
     */
    public static final String PHONE = "u_n_p2";
    public static final String PASSWORD = "settings_p_d2";
    /**
     * Request code that onActivityResult matches to recognise the result of RegistActivity.
     */
    private static final int REQUEST_CODE_REGIST = 98776;
    ImageView mCheck;

    /**
     * Sent through LocalBroadcastManager after a successful login, so only receivers registered
     * inside this app's process hear it.
     */
    public static final String ACTION_LOGIN = "com.hangyubao.client.login";
    public static final String ACTION_LOGOUT = "com.hangyubao.client.logout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        mCheck = findViewById(R.id.checkbox);
        // The remember toggle is an ImageView whose selected state stands for checked. It starts
        // selected, so credentials are saved unless the user turns it off.
        mCheck.setSelected(true);
        mCheck.setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        mPhoneEt = findViewById(R.id.phone_edite_view);
        mPwdEt = findViewById(R.id.pwd_edite_view);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.regist).setOnClickListener(this);

        mPhoneEt.setText(SharePreferenceUtil.getString(App.self, PHONE));
        mPwdEt.setText(SharePreferenceUtil.getString(App.self, PASSWORD));
        // When both saved values are non-empty, login starts at once without a tap. These stored
        // values skip the phone format check that the login button applies.
        if(!StringUtil.isNull(mPhoneEt.getText().toString()) && !StringUtil.isNull(mPwdEt.getText().toString()))
            login(mPhoneEt.getText().toString(), mPwdEt.getText().toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden before any branch runs, so it doesn't stay over the toast or the
        // next screen.
        hideKeyBoard(act);
        if(R.id.forget_pwd == id) {
            turnToActivity(PasswordResetActivity.class, false);
        }
        else if(R.id.login == id) {
            final String phone = mPhoneEt.getText().toString().trim();
            // The phone is checked first, and the password is read and checked only once the phone
            // passes, so each tap shows at most one error toast.
            if(!StringUtil.isPhone(phone)) {
                Toast.makeText(this, getResources().getString(R.string.phone_err), Toast.LENGTH_SHORT).show();
            }
            else {
                final String pwd = mPwdEt.getText().toString().trim();
                if( StringUtil.isNull(pwd)) {
                    Toast.makeText(this, getResources().getString(R.string.pwd_null), Toast.LENGTH_SHORT).show();
                }
                else {
                    login(phone, pwd);
                }
            }
        }
        else if(R.id.regist == id) {
            Intent intent = new Intent(act, RegistActivity.class);
            startActivityForResult(intent, REQUEST_CODE_REGIST);
        }
        else if(R.id.comm_btn_left == id) {
            finish();
        }
        else if(R.id.checkbox == id) {
            mCheck.setSelected(!mCheck.isSelected());
        }
        else if(R.id.comm_btn_left == id) {
            finish();
        }
    }

    private void login(final String phone, final String pwd) {
        new AsyncDialog<Result<User>>(this).runAsync(new Callable<Result<User>>() {
            @Override
            public Result<User> call() throws Exception {
                // The device token from UniqueIDUtil is sent along with the credentials.
                return Userdata.login(phone, pwd, UniqueIDUtil.getDeviceToken());
            }
        }, new CallBack<Result<User>>() {
            @Override
            public void run(Result<User> result) {
                if(result != null && result.isOk()) {
                    App.self.user = result.data;
                    // The broadcast goes out after App.self.user is set, so receivers that read it
                    // see the new user.
                    LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(ACTION_LOGIN));
                    if(mCheck.isSelected()) {
                        SharePreferenceUtil.setValue(App.self, PHONE, phone);
                        SharePreferenceUtil.setValue(App.self, PASSWORD, pwd);
                    }
                    else {
                        // Only the password is cleared. A phone saved by an earlier remembered
                        // login stays and is prefilled next time, but auto-login in onCreate no
                        // longer fires because the password is empty.
                        SharePreferenceUtil.setValue(App.self, PASSWORD, "");
                    }
                    finish();
                }
                else {
                    Toast.makeText(LoginActivity.this, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                }
            }
        }, R.string.http_connection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the registration request is handled. The returned phone and
        // password fill the form and start login at once, without the format checks.
        if(requestCode == REQUEST_CODE_REGIST && resultCode == Activity.RESULT_OK) {
            String phone = data.getStringExtra(PHONE);
            String pwd = data.getStringExtra(PASSWORD);
            mPhoneEt.setText(phone);
            mPwdEt.setText(pwd);
            login(phone, pwd);
        }
    }

    public static void cleanAccount() {
        SharePreferenceUtil.setValue(App.self, PHONE, "");
        SharePreferenceUtil.setValue(App.self, PASSWORD, "");
    }
}
