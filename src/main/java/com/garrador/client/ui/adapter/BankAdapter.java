/*
 * Lists banks in a RecyclerView using the city row layout with its check mark hidden. Tapping a
 * row puts that Bank into a result Intent under BankActivity.BANK, sets RESULT_OK on the hosting
 * activity and finishes it. The adapter itself is the click listener for every row and finds the
 * tapped row through the position stored as the view's tag.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.client.R;
import com.garrador.client.bean.Bank;
import com.garrador.client.ui.my.BankActivity;

import java.util.ArrayList;

/**
 * 银行列表：点一项把银行返回给调用的页面并关闭
 */
public class BankAdapter extends RecyclerView.Adapter<BankAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;
    /**
     * Backs the list directly; changes to it show only after the adapter is notified.
     */
    ArrayList<Bank> data;

    public BankAdapter(Activity act, ArrayList<Bank> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.city_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bank bank = data.get(position);
        holder.mName.setText(bank.bankName);
        // The reused row layout has a check mark that this list never shows.
        holder.mCheck.setVisibility(View.GONE);

        // The position is read back in onClick; reset on every bind because rows are recycled.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        // The tag holds the adapter position written in onBindViewHolder, so it always matches the
        // row last bound to this view.
        it.putExtra(BankActivity.BANK, data.get((Integer) v.getTag()));
        act.setResult(Activity.RESULT_OK, it);
        act.finish();
    }

    /**
     * Caches the name text and check image of one row so binding avoids repeated view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.city_name);
            mCheck = itemView.findViewById(R.id.select);
        }
    }
}
