/*
 * Second screen of the card-binding flow. It receives the partly filled BankCardAddReq from step
 * one and collects the ID number, the reserved phone number, the bank and agreement consent. It
 * completes the request with these and passes it to AddCardActivity3. The bank comes back from
 * BankActivity through onActivityResult and is held in mBank until Next is pressed. Like step one,
 * it finishes itself on the ACTION_ADDCARD_FINISH local broadcast.
 */
package com.garrador.client.ui.my;

import android.app.Activity;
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
import com.garrador.client.bean.Bank;
import com.garrador.client.bean.BankCardAddReq;
import com.garrador.client.ui.index.WebActivity;
import com.garrador.client.utils.StringUtil;

/**
 * 第二步:填写身份证号和预留手机号,选择银行类型
 */
public class AddCardActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key shared by toAddCardActivity2 and onCreate; both must use the same key or onCreate
     * reads null and closes.
     */
    private static final String REQ_TAG = "tag";

    /**
     * Entry point called by step one; it puts the request into the intent under REQ_TAG and starts
     * this screen.
     */
    public static void toAddCardActivity2(Activity act, BankCardAddReq req) {
        Intent it = new Intent(act, AddCardActivity2.class);
        it.putExtra(REQ_TAG, req);
        act.startActivity(it);
    }

    private static final int RQ_BANK = 97584;

    BankCardAddReq req;
    TextView mBankInfo;
    EditText mIdCard, mPhone;
    Bank mBank;
    View agree;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card2);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("绑定银行卡");
        // Without a request from step one there is nothing to complete, so the screen closes at
        // once.
        req = (BankCardAddReq) getIntent().getSerializableExtra(REQ_TAG);
        if (req == null) {
            finish();
            return;
        }
        mBankInfo = findViewById(R.id.bank_info_view);
        mBankInfo.setOnClickListener(this);
        mIdCard = findViewById(R.id.id_edite_view);
        mPhone = findViewById(R.id.phone_edite_view);
        agree=findViewById(R.id.checkbox_step1);
        // Consent starts selected. Its state lives only in the view's selected flag, and each tap
        // on the checkbox flips it.
        agree.setSelected(true);
        agree.setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.agreement_tv).setOnClickListener(this);
        registReceiver();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.comm_btn_left == vid) {
            finish();
        }else if(R.id.next==vid) {
            String idcard = mIdCard.getText().toString().trim();
            if(StringUtil.isNull(idcard)){
                Toast.makeText(act,"请填写您的身份证号",Toast.LENGTH_SHORT).show();
                return;
            }
            String phone = mPhone.getText().toString().trim();
            if(StringUtil.isNull(phone)){
                Toast.makeText(act,"请填写银行卡的预留手机号",Toast.LENGTH_SHORT).show();
                return;
            }
            // Checks run in a fixed order: ID number, phone, bank, then consent. The first one
            // that fails shows its toast and stops the step.
            if(mBank==null){
                Toast.makeText(act,"请选择银行类型",Toast.LENGTH_SHORT).show();
                return;
            }
            if(!agree.isSelected()){
                Toast.makeText(act,"必须要同意支付协议",Toast.LENGTH_SHORT).show();
                return;
            }
            req.bankCode=mBank.bankCode;
            req.bankName=mBank.bankName;
            // Card type and ID type are fixed codes, since only debit cards and ID cards are
            // offered.
            req.bankCardType="DR";//目前只有借记卡
            req.idNo=idcard;
            req.idType="IC";//目前只有身份证
            req.mobileNo=phone;

            AddCardActivity3.toAddCardActivity3(act,req);
        }else if (R.id.bank_info_view==vid){
            // The request code lets onActivityResult recognise the bank picker's reply.
            startActivityForResult(new Intent(act, BankActivity.class), RQ_BANK);
        }else if(R.id.agreement_tv==vid){
            //支付协议
            WebActivity.toWebActivity(act, R.string.payprotocol, "http://www.pay.example:8088/app/zhifu.html");
        }else if(R.id.checkbox_step1==vid){
            agree.setSelected(!agree.isSelected());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request code is taken. A cancelled pick keeps the previous
        // bank, or none.
        if(Activity.RESULT_OK==resultCode && requestCode==RQ_BANK){
            mBank = (Bank) data.getSerializableExtra(BankActivity.BANK);
            // The label shows the chosen bank name followed by a savings-card suffix.
            mBankInfo.setText(mBank.bankName+"  储蓄卡");
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void registReceiver() {
        IntentFilter filter = new IntentFilter(AddCardActivity.ACTION_ADDCARD_FINISH);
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
