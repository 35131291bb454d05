/*
 * Collects feedback text and an optional email, checks that the text isn't blank, then sends both
 * through Userdata.advice off the main thread. onCreate binds the views before any click can
 * arrive. onClick sends the back button to finish and the submit button to validation. feedBack
 * reports the outcome by toast and closes the screen only on success.
 */
package com.garrador.client.ui.my;

import android.os.Bundle;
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

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    EditText mEditText;
    EditText mEditTextEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.feed_back_title);
        findViewById(R.id.submit).setOnClickListener(this);
        mEditText = findViewById(R.id.content_edite_view);
        mEditTextEmail = findViewById(R.id.email_edite_view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.comm_btn_left == id) {
            finish();
        }
        else if(R.id.submit == id) {
            // Content is trimmed, so input made only of spaces counts as empty and gets a toast
            // instead of being sent.
            String content =  mEditText.getText().toString().trim();
            if(StringUtil.isNull(content)) {
                Toast.makeText(this, R.string.input_feed_back_null, Toast.LENGTH_SHORT).show();
            }
            else {
                feedBack(content);
            }
        }
    }

    private void feedBack(final String content) {
        new AsyncDialog<Result<Integer>>(this).runAsync(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                // The email field is read here on the worker, untrimmed and unchecked, so an empty
                // address is sent as it is.
                return Userdata.advice(content, mEditTextEmail.getText().toString());
            }
        }, new CallBack<Result<Integer>>() {
            @Override
            public void run(Result<Integer> result) {
                if(result != null && result.isOk()) {
                    Toast.makeText(FeedBackActivity.this, R.string.feed_back_ok, Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {
                    // A null result means no response object came back, so the generic network
                    // error string is shown in place of a server message; the screen stays open so
                    // the user can try again.
                    Toast.makeText(FeedBackActivity.this, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                }
            }
        }, R.string.http_connection);
    }
}
