/*
 * Lists Coupon entries with face value, name and expiry, and acts as a picker. Tapping a row puts
 * that Coupon into an Intent under CoupanActivity.COUPAN, sets it as the Activity's OK result and
 * finishes the Activity. The row's tag carries the Coupon from binding to the click.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrador.client.R;
import com.garrador.client.bean.Coupon;
import com.garrador.client.ui.my.CoupanActivity;
import com.garrador.client.utils.StringUtil;

import java.util.ArrayList;

/*
 * 我的优惠券
 */

public class MyCoupanAdapter extends RecyclerView.Adapter<MyCoupanAdapter.ViewHolder>
                                                                    implements View.OnClickListener {

    Activity act;

    ArrayList<Coupon> data;

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mValue;

        TextView mDesc;

        TextView mTime;

        public ViewHolder(View itemView) {
            super(itemView);

            mValue = itemView.findViewById(R.id.coupen_face_value);

            mDesc = itemView.findViewById(R.id.coupen_desc);

            mTime = itemView.findViewById(R.id.coupen_time);
        }
    }

    public MyCoupanAdapter(Activity act, ArrayList<Coupon> data) {
        this.act = act;

        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_my_coupan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Coupon c = data.get(position);

        holder.mValue.setText(String.valueOf(c.faceValue));

        holder.mDesc.setText(c.name);

        // A missing end time becomes an empty string, so the split below works on a non-null
        // value.
        String et = StringUtil.isNull(c.endTime) ? "" : c.endTime;

        try {
            // Only the text before the first space is kept, so a value holding a date, a space and
            // a time shows just the date.
            holder.mTime.setText(String.format("有效期至: %s", et.split(" ")[0]));
        } catch (Exception e) {
            // Any failure while formatting still leaves the label with an empty date, rather than
            // stale text from a recycled row.
            holder.mTime.setText("有效期至: ");
        }

        holder.itemView.setTag(c);

        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();

        intent.putExtra(CoupanActivity.COUPAN, (Coupon) v.getTag());

        // The result must be set before finish so that the calling Activity receives it.
        act.setResult(Activity.RESULT_OK, intent);

        act.finish();
    }
}
