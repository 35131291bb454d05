/*
 * Offers four kinds of news to add and opens the publish screen for the chosen one, closing itself
 * afterwards.
 */
package com.garrador.client.ui.news;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;

public class NewsTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_type);

        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.add_news);
        findViewById(R.id.add_commodities).setOnClickListener(this);
        findViewById(R.id.add_ship_service).setOnClickListener(this);
        findViewById(R.id.add_marine_service).setOnClickListener(this);
        findViewById(R.id.add_distribution_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.comm_btn_left == id) {
            finish();
        } else if (R.id.add_commodities == id) {
            NewsPubActivity.toNewsPubActivity(act, 1);
            finish();
        } else if (R.id.add_ship_service == id) {
            NewsPubActivity.toNewsPubActivity(act, 2);
            finish();
        } else if (R.id.add_marine_service == id) {
            NewsPubActivity.toNewsPubActivity(act, 3);
            finish();
        } else if (R.id.add_distribution_info == id) {
            NewsPubActivity.toNewsPubActivity(act, 4);
            finish();
        }
    }
}
