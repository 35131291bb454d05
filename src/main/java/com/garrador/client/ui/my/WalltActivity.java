/*
 * Shows the wallet balance and card count from the shared App.self.user and links to the
 * consumption, bank-card and recharge screens. Both values are rewritten in onResume, so changes
 * made on those screens appear on return.
 */
package com.garrador.client.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;

public class WalltActivity extends BaseActivity implements View.OnClickListener{

	private TextView mWallt;
	private TextView mCardNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallt);
		
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.my_wallt_title);
		mWallt = findViewById(R.id.wallt_value);
		// The numeric typeface is applied only when the app has one loaded.
		if(App.self.mNumTypeface != null){
			mWallt.setTypeface(App.self.mNumTypeface);
		}
		mWallt.setText(String.valueOf(App.self.user.balance));
		findViewById(R.id.money_ll).setOnClickListener(this);
		findViewById(R.id.my_card_ll).setOnClickListener(this);
		mCardNum = findViewById(R.id.my_card_num);
		// The count is followed by the unit "张", so 3 cards shows as "3张".
		mCardNum.setText(App.self.user.cardCount + "张");
		findViewById(R.id.recharge).setOnClickListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		// These repeat the onCreate assignments so the display follows changes to the shared user
		// object.
		mWallt.setText(String.valueOf(App.self.user.balance));
		mCardNum.setText(App.self.user.cardCount + "张");
	}
	
	@Override
	public void onClick(View v) {
		if(R.id.money_ll == v.getId()){
			turnToActivity(ConsumptionActivity.class, false);
		}else if(R.id.comm_btn_left == v.getId()){
			finish();
		}else if(R.id.my_card_ll == v.getId()){
			turnToActivity(BankCardActivity.class, false);
		}else if(R.id.recharge == v.getId()){
			turnToActivity(ChargeActivity.class, false);
		}
	}

}
