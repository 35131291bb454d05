/*
 * Bank-card picker popup. It loads the user's cards through BandCardData in the background and
 * inflates one row per card into a plain LinearLayout. Tapping a row either opens PayCodeActivity
 * for the order and price given to the constructor, or hands the card to a registered callback,
 * depending on toCodePay. An "add card" button opens AddCardActivity and closes the calling
 * activity.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.R;
import com.garrador.client.bean.BankCard;
import com.garrador.client.data.BandCardData;
import com.garrador.client.ui.my.AddCardActivity;
import com.garrador.client.ui.my.OrdersActivity;

import java.util.List;
import java.util.concurrent.Callable;

public class PopPay extends PopupWindow implements View.OnClickListener {
    Activity act;
    String orderNo;
    String price;
    /**
     * Chooses what a card tap does: true starts the pay-code screen, false only reports the card
     * through mOnBankCardChoosed.
     */
    boolean toCodePay;
    LinearLayout mLinearLayout;
    private OnBankCardChoosed mOnBankCardChoosed;
    /**
     * Reset to null before each load and filled only on success; nothing in this class reads it.
     */
    List<BankCard> resultData;
    public PopPay(Activity act,String orderNo,String price,boolean toCodePay) {
        super(act);
        this.act = act;
        this.orderNo = orderNo;
        this.price = price;
        this.toCodePay = toCodePay;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        View root = LayoutInflater.from(act).inflate(R.layout.pop_choose_bank_card,null);
        setContentView(root);
        mLinearLayout = root.findViewById(R.id.recycler_view);
        root.findViewById(R.id.add_new_card).setOnClickListener(this);
        // Starts the card request during construction, so the list may still be loading when the
        // popup is shown.
        loadData();
        root.findViewById(R.id.close).setOnClickListener(this);
    }

    private void loadData(){
        resultData = null;
        new AsyncDialog<Result<List<BankCard>>>(act).runAsync(new Callable<Result<List<BankCard>>>() {
            @Override
            public Result<List<BankCard>> call() throws Exception {
                return BandCardData.list();
            }
        }, new CallBack<Result<List<BankCard>>>() {
            @Override
            public void run(Result<List<BankCard>> result) {
                // On failure the existing rows stay and the server message is shown as a toast.
                if (result.isOk()){
                    // Clears earlier rows so that a repeated load does not stack duplicate cards.
                    mLinearLayout.removeAllViews();
                    resultData = result.data;
                    for (BankCard card:result.data){
                        // Inflating with the parent but attachToRoot false gives the row the
                        // LinearLayout's layout params; it is added explicitly after setup.
                        View item = LayoutInflater.from(act).inflate( R.layout.item_my_bank_card,mLinearLayout,false);
                        ((TextView)item.findViewById(R.id.bank_name)).setText(card.bankName);
                        ((TextView)item.findViewById(R.id.bank_no)).setText("尾号 "+card.cardNo+"  "+card.bankCardTypeName);
                        SimpleDraweeView simpleDraweeView = item.findViewById(R.id.card_logo);
                        // Bank codes without a case keep the view's default image.
                        switch (card.bankCode){
                            case "ICBC" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_icbc));
                                break;
                            case "ABC" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_abc));
                                break;
                            case "CCB" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_ccb));
                                break;
                            case "CMB" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_cmb));
                                break;
                            case "CMBC" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_cmbc));
                                break;
                            case "GDB" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_gdb));
                                break;
                            case "BOC" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_boc));
                                break;
                            case "CEB" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_ceb));
                                break;
                            case "SZPAB" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_szpab));
                                break;
                            case "PSBC" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_psbc));
                                break;
                            case "SPDB" :
                                simpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/"+R.drawable.logo_spdb));
                                break;
                        }
                        // The row layout is shared with a card-management list, and deletion is
                        // hidden here because this popup only selects.
                        item.findViewById(R.id.delete).setVisibility(View.GONE);
                        // The card is stored on the row so onCardChoose can get it back from the
                        // clicked view.
                        item.setTag(card);
                        item.setOnClickListener(onCardChoose);
                        mLinearLayout.addView(item);
                    }
                }else {
                    Toast.makeText(act,result.message,Toast.LENGTH_SHORT).show();
                }
            }
        },R.string.http_connection);
    }

    /**
     * One listener is shared by all rows; the card comes from the view's tag, not from a position.
     */
    private View.OnClickListener onCardChoose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (toCodePay) {
                PayCodeActivity.toPayCodeActivity(act, orderNo, (BankCard) v.getTag(),price,"pay");
                dismiss();
                // The calling activity is closed after starting the pay-code screen unless it is
                // an OrdersActivity, which stays on the back stack.
                if (!(act instanceof OrdersActivity))
                act.finish();
            }else {
                // With no registered callback, a tap in this mode only dismisses the popup.
                if (mOnBankCardChoosed!=null)
                    mOnBankCardChoosed.onChoosed((BankCard) v.getTag());
                dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.add_new_card:
                // Adding a card dismisses the popup and finishes the calling activity, so the user
                // does not come back to this picker after AddCardActivity.
                Intent intent = new Intent(act,AddCardActivity.class);
                act.startActivity(intent);
                dismiss();
                act.finish();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }

    /**
     * Only used when toCodePay is false; set it before the user can tap a card.
     */
    public void setOnBankCardChoosed(OnBankCardChoosed onBankCardChoosed) {
        mOnBankCardChoosed = onBankCardChoosed;
    }

    public interface OnBankCardChoosed{
        void onChoosed(BankCard bankCard);
    }
}
