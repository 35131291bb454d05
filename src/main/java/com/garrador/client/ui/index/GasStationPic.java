/*
 * Full-screen view of one gas station picture. The image URL comes from the "pic_url" extra and
 * the title from "gas_name", and tapping the picture closes the screen.
 */
package com.garrador.client.ui.index;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.R;

public class GasStationPic extends AppCompatActivity implements View.OnClickListener {


    String strPicUrl;
    SimpleDraweeView mGasPic;//加油站图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_station_pic);

        strPicUrl = getIntent().getStringExtra("pic_url");
        mGasPic = findViewById(R.id.img_gas_station);
        // A missing or empty URL leaves the image view without a source instead of parsing an
        // empty Uri.
        if(!TextUtils.isEmpty(strPicUrl)){
            mGasPic.setImageURI(Uri.parse(strPicUrl));
        }
        setTitle(getIntent().getStringExtra("gas_name"));
        mGasPic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
