/*
 * Shows a fixed array of Oil entries as rows, each with a name, a price per unit and a buy
 * control. The buy control's tag carries its row's Oil, and the adapter itself is the click
 * listener. A tap passes that Oil to PayActivity.toPayActivity, together with the osid and
 * discount given at construction.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrador.client.R;
import com.garrador.client.bean.Oil;
import com.garrador.client.ui.index.PayActivity;

/*
 * 加油 油品列表
 */

public class GasAdapter extends RecyclerView.Adapter<GasAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;

    Oil[] data;

    /**
     * osid and discount are only stored here and handed on to PayActivity with each tap.
     */
    long osid;

    String discount;

    public GasAdapter(Activity act, Oil[] data, long osid, String discount) {
        this.act = act;

        this.data = data;

        this.osid = osid;

        this.discount = discount;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mName;

        TextView mValue;

        TextView mBuy;

        public ViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.gas_name);

            mValue = itemView.findViewById(R.id.gas_value);

            mBuy = itemView.findViewById(R.id.buy);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gas, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Oil o = data[position];

        holder.mName.setText(o.name);

        // Price and unit are joined by a slash, so a price of 7.5 with unit L shows 7.5/L.
        holder.mValue.setText(o.price + "/" + o.unit);

        holder.mBuy.setTag(o);

        holder.mBuy.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    @Override
    public void onClick(View v) {
        // The tag set during binding tells which row's Oil was tapped, so one listener serves
        // every row.
        PayActivity.toPayActivity(act, (Oil) v.getTag(), osid, discount);
    }
}
