/*
 * Shows the user's bound bank cards and lets them add a card or unbind one. loadData fetches the
 * list through BandCardData.list, rebuilds one inflated row per card inside a LinearLayout and
 * sets the user's card count to the list size. The list reloads on creation, after each successful
 * unbind and whenever the ACTION_ADDCARD_FINISH broadcast reports a new card. mAsyncDialog holds
 * the running load, so only one load runs at a time and onDestroy can cancel it.
 */
package com.garrador.client.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.BankCard;
import com.garrador.client.data.BandCardData;

import java.util.List;
import java.util.concurrent.Callable;

public class BankCardActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout mLinearLayout;

    /**
     * Cards from the last successful load; set to null at the start of each load.
     */
    List<BankCard> resultData;
    /**
     * Non-null while a list load is running; set back to null at the end of its callback, whether
     * the load worked or not.
     */
    AsyncDialog mAsyncDialog;

    /**
     * One listener shared by every row's delete view; it reads the card to unbind from the tag
     * that loadData sets on the view.
     */
    private View.OnClickListener onCardDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final BankCard card = (BankCard) v.getTag();
            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                @Override
                public Result<Integer> call() throws Exception {
                    return BandCardData.unsign(card.id);
                }
            }, new CallBack<Result<Integer>>() {
                @Override
                public void run(Result<Integer> result) {
                    if (result != null && result.isOk()) {
                        Toast.makeText(act, "解绑成功!", Toast.LENGTH_SHORT).show();
                        // The count is kept from dropping below zero. The reload that follows sets
                        // it to the server's list size anyway.
                        if(App.self.user.cardCount>0){
                            App.self.user.cardCount--;
                        }
                        loadData();
                    } else {
                        Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                    }
                }
            }, R.string.http_connection);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("我的银行卡");
        mLinearLayout = findViewById(R.id.card_list);
        findViewById(R.id.add_card).setOnClickListener(this);
        registReceiver();
        loadData();
    }

    private void loadData() {
        // If a load is already running, this call does nothing, so an unbind or broadcast during a
        // load does not start a second request.
        if (mAsyncDialog == null) {
            resultData = null;
            mAsyncDialog = new AsyncDialog<Result<List<BankCard>>>(act).runAsync(new Callable<Result<List<BankCard>>>() {
                @Override
                public Result<List<BankCard>> call() throws Exception {
                    return BandCardData.list();
                }
            }, new CallBack<Result<List<BankCard>>>() {
                @Override
                public void run(Result<List<BankCard>> result) {
                    if (result != null && result.isOk()) {
                        // Old rows are removed only after a successful fetch, so on failure the
                        // previous list stays on screen.
                        mLinearLayout.removeAllViews();
                        resultData = result.data;
                        App.self.user.cardCount=result.data.size();
                        for (BankCard card : resultData) {
                            View v = LayoutInflater.from(act).inflate(R.layout.item_my_bank_card, mLinearLayout, false);
                            ((TextView) v.findViewById(R.id.bank_name)).setText(card.bankName);
                            ((TextView) v.findViewById(R.id.bank_no)).setText("尾号 " + card.cardNo + "  "+card.bankCardTypeName);
                            SimpleDraweeView logo = v.findViewById(R.id.card_logo);
                            switch (card.bankCode){
                                case "ICBC":
                                    //工商银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_icbc));
                                    break;
                                case "ABC":
                                    //农业银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_abc));
                                    break;
                                case "CCB":
                                    //建设银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_ccb));
                                    break;
                                case "CMB":
                                    //招商银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_cmb));
                                    break;
                                case "CMBC":
                                    //民生银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_cmbc));
                                    break;
                                case "GDB":
                                    //广发银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_gdb));
                                    break;
                                case "BOC":
                                    //中国银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_boc));
                                    break;
                                case "CEB":
                                    //光大银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_ceb));
                                    break;
                                case "SZPAB":
                                    //平安银行
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_szpab));
                                    break;
                                case "PSBC":
                                    //邮储
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_psbc));
                                    break;
                                case "SPDB":
                                    //浦发
                                    logo.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_spdb));
                                    break;
                            }
                            View del = v.findViewById(R.id.delete);
                            // The card is stored in the tag so that onCardDelete knows which card
                            // to unbind.
                            del.setTag(card);
                            del.setOnClickListener(onCardDelete);
                            mLinearLayout.addView(v);
                        }
                        App.self.user.cardCount=resultData.size();
                    } else {
                        Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                    }
                    // Cleared last, after either outcome, so the next loadData call can start a
                    // new request.
                    mAsyncDialog = null;
                }
            }, R.string.http_connection);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.add_card == vid) {
            // Opens the first step of the add flow; when binding succeeds, the finish broadcast
            // makes this screen reload.
            turnToActivity(AddCardActivity.class, false);
        } else if (R.id.comm_btn_left == vid) {
            finish();
        }
    }

    /**
     * Despite its field name, this receiver does not close the screen; it reloads the list after a
     * card has been added.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    private void registReceiver() {
        IntentFilter filter = new IntentFilter(AddCardActivity.ACTION_ADDCARD_FINISH);
        LocalBroadcastManager.getInstance(act).registerReceiver(finishReceiver, filter);
    }

    private void unregistReceiver() {
        LocalBroadcastManager.getInstance(act).unregisterReceiver(finishReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load that is still running is cancelled through mAsyncDialog before the receiver is
        // removed.
        if (mAsyncDialog != null) {
            mAsyncDialog.cancle();
        }
        unregistReceiver();
    }
}
