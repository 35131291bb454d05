/*
 * Fades the splash layout in over one second, then opens MainActivity. Meanwhile it tries a
 * background login using the phone and password saved in shared preferences.
 */
package com.garrador.client;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.bean.User;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.my.LoginActivity;
import com.garrador.client.utils.SharePreferenceUtil;
import com.garrador.client.utils.StringUtil;
import com.garrador.client.utils.UniqueIDUtil;

import java.util.concurrent.Callable;

public class SplashActivity extends BaseActivity {

    private  View startView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String phone = SharePreferenceUtil.getString(App.self, LoginActivity.PHONE);
        String pwd = SharePreferenceUtil.getString(App.self, LoginActivity.PASSWORD);
        // Auto-login starts only when StringUtil.isNull is false for both saved values. The
        // animation starts either way, and the redirect does not wait for the login to finish.
        if(!StringUtil.isNull(phone)&&!StringUtil.isNull(pwd)){
            autoLogin(phone,pwd);
        }
        anim();
    }

    /**
     * Runs Userdata.login off the UI thread through AsyncDialog, passing the device token, and
     * handles the result in the callback.
     */
    private void autoLogin(final String phone,final String pwd){
        final AsyncDialog<Result<User>> toDo = new AsyncDialog<Result<User>>(SplashActivity.this);
        toDo.runAsync(new Callable<Result<User>>() {
            public Result<User> call() throws Exception {
                return Userdata.login(phone, pwd, UniqueIDUtil.getDeviceToken());
            }
        }, new CallBack<Result<User>>() {
            @Override
            public void run(Result<User> data) {
                // A null or not-ok result leaves App.self.user untouched. On success the user is
                // stored and both credentials are written back to preferences.
                if (null != data && data.isOk()) {
                    App.self.user = data.data;
                    SharePreferenceUtil.setValue(App.self, LoginActivity.PHONE, phone);
                    SharePreferenceUtil.setValue(App.self, LoginActivity.PASSWORD, pwd);
                }
            }
        }, 0);
    }

    private void anim() {

        startView=findViewById(R.id.app_splash_layout);
        // Alpha goes from 0.3 to 1.0 over 1000 ms, so the layout starts at 30% opacity.
        final AlphaAnimation am = new AlphaAnimation(0.3f, 1.0f);
        am.setDuration(1000);
        startView.setAnimation(am);
        am.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                redirectToMain();
            }
        });
    }

    private void redirectToMain() {

        // Does not launch MainActivity when the activity is already finishing, e.g. after the user
        // backs out during the fade.
        if (!isFinishing()) {
            turnToActivity(MainActivity.class, true);
        }
    }

}
