/*
 * Asks for a phone number and returns it to the calling activity as a result extra once it passes
 * validation.
 */
package com.garrador.client.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.utils.StringUtil;

public class PhoneEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the result extra that holds the trimmed number.
     */
    public static final String Phone_TAG = "phone";
    EditText mPhoneEt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the user-info edit layout, changing only its title, input type and right-hand
        // button.
        setContentView(R.layout.activity_update_userinfo);

        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.phone);

        mPhoneEt = findViewById(R.id.edite_view);
        mPhoneEt.setInputType(InputType.TYPE_CLASS_PHONE);

        TextView right = findViewById(R.id.comm_txt_btn_right);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.sure);
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.comm_txt_btn_right == id) {
            String phone = mPhoneEt.getText().toString().trim();
            // An invalid number only shows a toast and keeps the screen open; a valid one is
            // returned with RESULT_OK and the screen closes.
            if(!StringUtil.isPhone(phone)){
                Toast.makeText(act,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent();
                intent.putExtra(Phone_TAG, phone);
                act.setResult(RESULT_OK, intent);
                finish();
            }

        } else if (R.id.comm_btn_left == id) {
            // Leaving this way sets no result, so the caller receives RESULT_CANCELED and no
            // extra.
            finish();
        }
    }
}
