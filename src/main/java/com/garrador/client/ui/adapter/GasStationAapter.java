/*
 * Binds a list of OilStation entries to rows showing photo, name, rating, review count, distance
 * and tag badges. Tapping a row opens GasStationInfoActivity with the station id. Binding reads
 * only the station and App.self.loc. The row view's tag holds its station, so the single click
 * listener, which is the adapter itself, can find it. Each visibility and text is set on both
 * branches because rows are recycled and would otherwise keep values from an earlier station.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvino.widget.RatingBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.bean.OilStation;
import com.garrador.client.ui.index.GasStationInfoActivity;
import com.garrador.client.utils.AmapUtil;
import com.garrador.client.utils.StringUtil;

import java.util.ArrayList;

/*
 * 加油站列表
 */

public class GasStationAapter extends RecyclerView.Adapter<GasStationAapter.ViewHolder>
                                                                   implements View.OnClickListener {

    Activity act;

    ArrayList<OilStation> data;

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView photo;

        TextView mStationName;

        TextView mDistance;

        RatingBar mRating;

        TextView mRatingCount;

        TextView mTagCoupen;

        TextView mTagDiscount;

        TextView mDiscount;

        public ViewHolder(View itemView) {
            super(itemView);

            photo = itemView.findViewById(R.id.img_station);

            mStationName = itemView.findViewById(R.id.station_name);

            mDistance = itemView.findViewById(R.id.distance);

            mRating = itemView.findViewById(R.id.station_rating);

            mRatingCount = itemView.findViewById(R.id.station_rating_count);

            mTagCoupen = itemView.findViewById(R.id.tag_coupan);

            mTagDiscount = itemView.findViewById(R.id.tag_discount);

            mDiscount = itemView.findViewById(R.id.discount);
        }
    }

    public GasStationAapter(Activity act, ArrayList<OilStation> data) {
        this.act = act;

        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_gasstation, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        OilStation o = data.get(position);

        holder.mStationName.setText(o.name);

        if (!StringUtil.isNull(o.picUrl)) {

            holder.photo.setImageURI(Uri.parse(o.picUrl));

        } else {

            holder.photo.setImageURI(Uri.parse("res://com.garrador.client/" + R.drawable.default_pic));
        }

        // 评分
        holder.mRating.setmClickable(false);
        holder.mRating.setStar(o.credit);
        // The review count is wrapped in parentheses, so 12 shows as (12).
        holder.mRatingCount.setText("(" + o.appraiseNum + ")");

        // Only a couponFlag of exactly 1 shows the coupon badge; any other value hides it.
        if (o.couponFlag == 1) {
            holder.mTagCoupen.setVisibility(View.VISIBLE);
        } else {
            holder.mTagCoupen.setVisibility(View.GONE);
        }

        // 计算距离
        if (App.self.loc != null) {
            // calcDistance is only called once a location is known; otherwise the text is cleared
            // rather than left over from a recycled row.
            holder.mDistance.setText(AmapUtil.calcDistance(o.latitude, o.longitude));
        } else {
            holder.mDistance.setText("");
        }

        // An empty derate hides both the discount badge and its text; otherwise both show
        // together.
        if (StringUtil.isNull(o.derate)) {
            holder.mTagDiscount.setVisibility(View.GONE);
            holder.mDiscount.setVisibility(View.GONE);
        } else {
            holder.mTagDiscount.setVisibility(View.VISIBLE);
            holder.mDiscount.setVisibility(View.VISIBLE);

            // Only the first comma-separated rule is shown, read as "threshold-amount"; e.g.
            // "100-10,200-30" shows 满100减10.
            String[] info = o.derate.split(",")[0].split("-");

            // Expects the first rule to contain a hyphen, so that both the threshold and the
            // amount are present.
            holder.mDiscount.setText("满" + info[0] + "减" + info[1]);
        }

        holder.itemView.setTag(o);

        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // The tag set in onBindViewHolder identifies the station; only its id is passed on.
        GasStationInfoActivity.toGasStationInfoActivity(act, ((OilStation) v.getTag()).id);
    }
}
