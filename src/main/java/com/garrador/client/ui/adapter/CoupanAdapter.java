/*
 * Lists coupons with face value, name and validity range, each with a claim action. Tapping the
 * action sends a user who is not logged in to LoginActivity and sends no request. Otherwise it
 * passes a CouponData.get call for that coupon id to AsyncDialog along with the
 * R.string.http_connection string. It then shows a toast with either a success text or the message
 * carried in the Result.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.bean.Coupon;
import com.garrador.client.data.CouponData;
import com.garrador.client.ui.my.LoginActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 优惠券
 */
public class CoupanAdapter extends RecyclerView.Adapter<CoupanAdapter.ViewHolder> implements View.OnClickListener{

	Activity act;
	ArrayList<Coupon> data;
	
	public CoupanAdapter(Activity act, ArrayList<Coupon> data) {
		this.act = act;
		this.data = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupan, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Coupon c = data.get(position);
		holder.mValue.setText(String.valueOf(c.faceValue));
		holder.mDesc.setText("名字:" + c.name);
		// Start and end times are inserted as given, joined by a hyphen inside a fixed label.
		holder.mTime.setText(String.format("使用期限 %s-%s", c.startTime, c.endTime));
		
		// The whole Coupon is stored as the tag, so onClick can read its id without looking up a
		// position.
		holder.mAction.setTag(c);
		holder.mAction.setOnClickListener(this);
		
		
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
	
	@Override
	public void onClick(View v) {
	    // The id is read before the branch and made final so the anonymous Callable below can
	    // capture it.
	    final long id = ((Coupon)v.getTag()).id;
	    // A null App.self.user counts as logged out; in that case only the login screen is opened.
	    if(App.self.user == null){
	        Intent intent = new Intent(act, LoginActivity.class);
            act.startActivity(intent);
	    }else{
            // runAsync receives the request as a Callable and the handling as a CallBack, which
            // gets the Result and picks the toast from isOk.
            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                @Override
                public Result<Integer> call() throws Exception {
                    return CouponData.get(id);
                }
            }, new CallBack<Result<Integer>>() {
                @Override
                public void run(Result<Integer> result) {
                    if (result.isOk()) {
                        Toast.makeText(act, "领取成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, R.string.http_connection);
        }   
	    
	}
	
	
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView mValue, mDesc, mTime, mAction;
		
		public ViewHolder(View itemView) {
			super(itemView);
			mValue = itemView.findViewById(R.id.coupen_face_value);
			mDesc = itemView.findViewById(R.id.coupen_desc);
			mTime = itemView.findViewById(R.id.coupen_time);
			mAction = itemView.findViewById(R.id.get_coupan);
		}
	}

}
