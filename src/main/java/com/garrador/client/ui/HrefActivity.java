/*
 * Acts as a pass-through for a link URI: it reads the type and id query parameters, opens the gas
 * station detail for "1" or the news detail for "2", and then finishes itself.
 */
package com.garrador.client.ui;

import android.net.Uri;
import android.os.Bundle;

import com.garrador.client.BaseActivity;
import com.garrador.client.ui.index.GasStationInfoActivity;
import com.garrador.client.ui.news.NewsInfoActivity;

public class HrefActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = this.getIntent().getData();
		String type = uri.getQueryParameter("type");
		long id = 0;
		try {
			// A missing or non-numeric id makes Long.valueOf throw, so nothing opens. Any type
			// other than "1" or "2" also just finishes.
			id = Long.valueOf(uri.getQueryParameter("id"));
		} catch (Exception e) {
			finish();
			return;
		}
		if ("1".equals(type)) {
			GasStationInfoActivity.toGasStationInfoActivity(this, id);
		} else if ("2".equals(type)) {
			NewsInfoActivity.toNewsInfoActivity(HrefActivity.this, null, id);
		}
		finish();
	}
}
