/*
 * Screen where the user types a charge amount, picks a bank card in a PopPay popup and submits a
 * charge order. charge() parses the amount; if no card is chosen yet it opens the popup, whose
 * onChoosed callback stores the card and calls charge() again. With a card set,
 * BandCardData.chargeOrder runs off the UI thread through AsyncDialog. On success the screen opens
 * PayCodeActivity with the order number, card, amount and CHARGE_TAG, then closes itself; on
 * failure it shows a toast.
 */
package com.garrador.client.ui.my;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.BankCard;
import com.garrador.client.bean.OrderCreateResult;
import com.garrador.client.data.BandCardData;
import com.garrador.client.ui.index.PayCodeActivity;
import com.garrador.client.ui.index.PopPay;

import java.util.concurrent.Callable;

public class ChargeActivity extends BaseActivity implements View.OnClickListener, PopPay.OnBankCardChoosed {

    /**
     * Passed as the last argument of PayCodeActivity.toPayCodeActivity for orders created here.
     */
    public static final String CHARGE_TAG = "charge";
    EditText mNumberEt;
    PopPay mPopPay;
    /**
     * Last parsed amount. It is a field because both the background order call and the popup built
     * in chooseCard read it.
     */
    double amount = 0;
    /**
     * Null until the user picks a card in the popup. Once set, later taps on recharge go straight
     * to the order call without showing the popup again.
     */
    BankCard bankCard;
    Button rechargeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("充值");
        mNumberEt = findViewById(R.id.edite_view);
        TextView right = findViewById(R.id.comm_txt_btn_right);
        rechargeBtn = findViewById(R.id.recharge);
        right.setVisibility(View.GONE);
        rechargeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden for every click before it is dispatched.
        hideKeyBoard(act);
        if (R.id.recharge == id) {
            charge();
        } else if (R.id.comm_btn_left == id) {
            finish();
        }
    }

    private void charge() {
        String num = mNumberEt.getText().toString().trim();
        // Empty or non-numeric text makes Double.valueOf throw, so amount becomes 0 and the prompt
        // toast shows. For example "abc" gives 0, while "12.5" gives 12.5.
        try {
            amount = Double.valueOf(num);
        } catch (Exception e) {
            amount = 0;
        }
        if (amount > 0) {
            if (bankCard == null) {
                // Opens the popup and returns. The order is placed later, when onChoosed calls
                // charge() again.
                chooseCard();
            } else {
                new AsyncDialog<Result<OrderCreateResult>>(act).runAsync(new Callable<Result<OrderCreateResult>>() {
                    @Override
                    public Result<OrderCreateResult> call() throws Exception {
                        // Runs on a background thread and sends the card id as a string.
                        return BandCardData.chargeOrder(String.valueOf(bankCard.id), amount);
                    }
                }, new CallBack<Result<OrderCreateResult>>() {
                    @Override
                    public void run(Result<OrderCreateResult> result) {
                        if (result != null && result.isOk()) {
                            OrderCreateResult data = result.data;
                            // The amount is passed through String.valueOf, so an entry of 50
                            // arrives as "50.0".
                            PayCodeActivity.toPayCodeActivity(act, data.orderNo,
                                    bankCard,String.valueOf(amount), CHARGE_TAG);
                            // Finishing here means pressing back from the pay code screen does not
                            // return to this form.
                            ChargeActivity.this.finish();
                        } else {
                            // A null result gets the generic http_err string, because there is no
                            // server message to show.
                            Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
            }
        } else {
            Toast.makeText(act, "请输入充值金额", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a popup that is still showing keeps its window from outliving the activity.
        if (mPopPay != null && mPopPay.isShowing()) {
            mPopPay.dismiss();
        }
    }

    private void chooseCard() {
        // Only one popup is shown at a time. A new one is built on each call so it carries the
        // current amount.
        if (mPopPay != null && mPopPay.isShowing()) {
            mPopPay.dismiss();
        }
        mPopPay = new PopPay(act, "", String.valueOf(amount),false);
        mPopPay.setOnBankCardChoosed(this);
        mPopPay.showAtLocation(mNumberEt, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onChoosed(BankCard bankCard) {
        // Stores the chosen card, then re-runs charge(), which parses the amount from the text
        // field again.
        this.bankCard = bankCard;
        charge();
    }
}
