/*
 * Shows the user's favorite stations as rows with a picture and a name. A tap opens
 * GasStationInfoActivity for the station's id. A long press opens a confirmation dialog, and its
 * onDel action calls Userdata.deleteFav with the station's cid. On success that station is removed
 * from the list and the list is refreshed. The long-press and confirm listeners share two fields:
 * the pending station and the open dialog.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.widget.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.R;
import com.garrador.client.bean.OilStation;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.index.GasStationInfoActivity;
import com.garrador.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 收藏的加油站
 */
public class FavGasStationAdapter extends RecyclerView.Adapter<FavGasStationAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;
    ArrayList<OilStation> data;

    public FavGasStationAdapter(Activity act, ArrayList<OilStation> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_fav_gasstation, parent, false));
        return holder;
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
        // The tag holds the OilStation itself, and both the tap and long-press listeners read it
        // from there.
        holder.itemView.setTag(o);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(onLongClick);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // Details are opened by id, while removal in onDel uses cid.
        GasStationInfoActivity.toGasStationInfoActivity(act, ((OilStation) v.getTag()).id);
    }

    /**
     * Set by the long-press listener and read by onDel, so only one station is pending at a time;
     * a new long press replaces it.
     */
    OilStation selectedStation;
    /**
     * Holds the most recent dialog so that a new long press or the confirm action can dismiss it.
     */
    AlertDialog alertDialog;
    private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A dialog still showing is dismissed before a new one is created, so only one is on
            // screen.
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }
            // onDel is handed to the dialog as a button listener, and null is passed in the last
            // listener slot.
            alertDialog = new AlertDialog(act, R.string.confirm_title, "确认要取消收藏吗?", R.string.cancel, R.string.ensure,onDel, null);
            alertDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
            selectedStation = (OilStation) v.getTag();
            // Returning true consumes the long press, so the row's ordinary click listener does
            // not also fire.
            return true;
        }
    };

    private View.OnClickListener onDel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed first so it is gone before the request starts.
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }
            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                public Result<Integer> call() throws Exception {
                    // cid is read from selectedStation when the Callable runs, not when the dialog
                    // was opened.
                    return Userdata.deleteFav(selectedStation.cid);
                }
            }, new CallBack<Result<Integer>>() {
                public void run(Result<Integer> result) {
                    if (result.isOk()) {
                        // Removal is by object, matching the same OilStation held in the list.
                        // notifyDataSetChanged then rebinds every row, since no position is kept
                        // for the removed item.
                        data.remove(selectedStation);
                        notifyDataSetChanged();
                        Toast.makeText(act,"取消收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, R.string.http_connection);
        }
    };

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView photo;
        TextView mStationName;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.station_photo);
            mStationName = itemView.findViewById(R.id.station_name);
        }
    }

}
