/*
 * First screen of the card-binding flow. It collects the cardholder name and card number and
 * checks that both are non-empty. It then packs them into a BankCardAddReq and hands that to
 * AddCardActivity2. It also listens for the local broadcast ACTION_ADDCARD_FINISH, registered in
 * onCreate and unregistered in onDestroy, so that this screen closes with the rest of the flow
 * when AddCardActivity3 reports a successful bind.
 */
package com.garrador.client.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.BankCardAddReq;
import com.garrador.client.utils.StringUtil;

/**
 * 第一步:填写持卡人姓名和银行卡号
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Broadcast action sent by AddCardActivity3 after a successful bind. The two earlier steps
     * finish when they receive it, and BankCardActivity reloads its list.
     */
    public static final String ACTION_ADDCARD_FINISH = "com.garrador.add.card.finish";

    EditText mName, mCardNo;

    /**
     * Closes this screen when the finish broadcast arrives, so the user does not come back to this
     * form after the card is bound.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("绑定银行卡");
        mName = findViewById(R.id.card_name_edite_view);
        mCardNo = findViewById(R.id.card_no_edite_view);
        findViewById(R.id.next).setOnClickListener(this);
        registReceiver();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.comm_btn_left == vid) {
            finish();
        }else if(R.id.next==vid) {
            // Input is trimmed first, so a name made only of spaces counts as empty and stops here
            // with a toast.
            String name = mName.getText().toString().trim();
            if(StringUtil.isNull(name)){
                Toast.makeText(act,"请填写持卡人姓名",Toast.LENGTH_SHORT).show();
                return;
            }
            String no = mCardNo.getText().toString().trim();
            if(StringUtil.isNull(no)){
                Toast.makeText(act,"请填写银行卡号",Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the name and card number are set here; the next step fills in the remaining
            // fields before the request is sent.
            BankCardAddReq req=new BankCardAddReq();
            req.realName=name;
            req.bankCardNo=no;

            AddCardActivity2.toAddCardActivity2(act,req);
        }
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_ADDCARD_FINISH);
        LocalBroadcastManager.getInstance(act).registerReceiver(finishReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregistReceiver();
    }

    private void unregistReceiver() {
        LocalBroadcastManager.getInstance(act).unregisterReceiver(finishReceiver);
    }
}
