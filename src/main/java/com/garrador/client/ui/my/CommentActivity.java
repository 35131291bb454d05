/*
 * Screen for rating an order: an overall verdict chosen among three mutually exclusive views,
 * three star ratings and a required text comment. It is started through toCommentActivity with the
 * order id, and it closes at once if that id is missing. onRatingChange copies each bar's value
 * into its own int field. Submit checks the text, then comment() builds a parameter map on a
 * background thread and sends it via OSData.saveAppraise. On success it broadcasts
 * OrdersFragment.ACTION_RELOAD locally and finishes.
 */
package com.garrador.client.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.widget.RatingBar;

import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.data.OSData;
import com.garrador.client.utils.StringUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class CommentActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingChangeListener {

    private static final String ORDER_ID = "orderid";

    /**
     * Static launcher that puts the order id under the ORDER_ID extra.
     */
    public static void toCommentActivity(Activity act, long oid) {
        Intent intent = new Intent(act, CommentActivity.class);
        intent.putExtra(ORDER_ID, oid);
        act.startActivity(intent);
    }

    View[] mCommentAll;
    EditText mContent;
    RatingBar[] mRatingBar;
    /**
     * The three ratings stay 0 until their bar reports a change, so an untouched bar is submitted
     * as 0.
     */
    int mCreditRating = 0;
    int mOilRating = 0;
    int mServiceRating = 0;
    long oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("评价");
        // -1 is the default when the extra is absent, so it serves as the "no order" marker.
        oid = getIntent().getLongExtra(ORDER_ID, -1);
        if (oid == -1) {
            // All view setup is in the else branch, so when the screen closes here no listeners
            // are wired.
            finish();
        } else {

            // The array order good, mid, bad is relied on by comment(), which sends index + 1 as
            // totalAppraise (good = 1, mid = 2, bad = 3).
            mCommentAll = new View[3];
            mCommentAll[0] = findViewById(R.id.cmt_good);
            mCommentAll[1] = findViewById(R.id.cmt_mid);
            mCommentAll[2] = findViewById(R.id.cmt_bad);
            // Good starts selected. Clicks only move the selection, so exactly one view is
            // selected at all times.
            mCommentAll[0].setSelected(true);
            for (View l : mCommentAll) {
                l.setOnClickListener(this);
            }

            mRatingBar = new RatingBar[3];
            mRatingBar[0] = findViewById(R.id.rating_bar_credit);
            mRatingBar[1] = findViewById(R.id.rating_bar_oil);
            mRatingBar[2] = findViewById(R.id.rating_bar_service);
            for (RatingBar r : mRatingBar) {
                r.setOnRatingChangeListener(this);
            }
            mContent = findViewById(R.id.content_edite_view);

            findViewById(R.id.submit).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        } else if (R.id.submit == id) {
            // The text is trimmed before the check, and the trimmed text is what gets submitted.
            String content = mContent.getText().toString().trim();
            if (StringUtil.isNull(content)) {
                Toast.makeText(act, "写点儿评价吧", Toast.LENGTH_SHORT).show();
            } else {
                comment(content);
            }
        } else if (R.id.cmt_good == id || R.id.cmt_mid == id || R.id.cmt_bad == id) {
            // Radio-style selection: the clicked view becomes selected and the other two are
            // cleared.
            for (View l : mCommentAll) {
                if (l == v) {
                    l.setSelected(true);
                } else {
                    l.setSelected(false);
                }
            }
        }
    }

    private void comment(final String content) {
        new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                // Built inside call(), so it reads the rating fields and the selected verdict as
                // they are at submit time.
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("userid", App.self.user.id);
                maps.put("orderId", oid);
                maps.put("content", content);
                maps.put("credit", mCreditRating);
                maps.put("quality", mOilRating);
                maps.put("service", mServiceRating);
                // Stops at the first selected view. For example, with mid selected the loop stops
                // at i = 1 and sends totalAppraise = 2.
                for (int i = 0; i < 3; ++i) {
                    if (mCommentAll[i].isSelected()) {
                        maps.put("totalAppraise", (i + 1));
                        break;
                    }
                }
                return OSData.saveAppraise(maps);
            }
        }, new CallBack<Result<Integer>>() {
            @Override
            public void run(Result<Integer> result) {
                if (result != null && result.isOk()) {
                    Toast.makeText(act, "评论成功", Toast.LENGTH_SHORT).show();
                    // Sent on the local broadcast manager with the orders list's action constant,
                    // so a receiver registered for it can reload.
                    LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(OrdersFragment.ACTION_RELOAD));
                    CommentActivity.this.finish();
                } else {
                    Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                }
            }
        }, R.string.http_connection);
    }

    @Override
    public void onRatingChange(RatingBar self, int ratingCount) {
        // Matches the reporting bar by identity to pick the field to update. A bar that is not in
        // the array is ignored.
        if (self == mRatingBar[0]) {
            mCreditRating = ratingCount;
        } else if (self == mRatingBar[1]) {
            mOilRating = ratingCount;
        } else if (self == mRatingBar[2]) {
            mServiceRating = ratingCount;
        }
    }
}
