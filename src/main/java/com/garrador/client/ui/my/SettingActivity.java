/*
 * Shows the about-us text. onCreate sets up the title bar and then calls loadData. loadData has
 * AsyncDialog call Userdata.aboutUs and hand the result to a callback. On success the callback
 * puts the text into the about_us view; otherwise it shows the server message as a toast.
 */
package com.garrador.client.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.Protocal;
import com.garrador.client.data.Userdata;

import java.util.concurrent.Callable;

/**
 * 更多：关于我们
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    TextView mAboutUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("关于我们");
        mAboutUs = findViewById(R.id.about_us);
        loadData();
    }

    private void loadData() {
        // The Callable only returns Userdata.aboutUs(), and the CallBack receives that result;
        // R.string.http_connection is passed to AsyncDialog as its last argument.
        new AsyncDialog<Result<Protocal>>(act).runAsync(new Callable<Result<Protocal>>() {
            @Override
            public Result<Protocal> call() throws Exception {
                return Userdata.aboutUs();
            }
        }, new CallBack<Result<Protocal>>() {
            @Override
            public void run(Result<Protocal> result) {
                // Success needs a non-null result that isOk and carries data; a null result shows
                // nothing, and any other failure shows result.message.
                if (result != null && result.isOk() && result.data != null) {
                    mAboutUs.setText(result.data.aboutUs);
                } else if (result != null) {
                    Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                }
            }
        }, R.string.http_connection);
    }

    @Override
    public void onClick(View v) {
        if (R.id.comm_btn_left == v.getId()) {
            finish();
        }
    }
}
