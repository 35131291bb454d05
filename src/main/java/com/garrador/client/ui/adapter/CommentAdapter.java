/*
 * Binds Comment objects to rows that show the commenter's picture, name, a formatted time, a star
 * rating and the comment text.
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
import com.garrador.client.R;
import com.garrador.client.bean.Comment;
import com.garrador.client.utils.DateUtil;
import com.garrador.client.utils.StringUtil;

import java.util.ArrayList;

/**
 * 评论
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

	Activity act;
	ArrayList<Comment> data;
	int select = -1;
	
	public CommentAdapter(Activity act, ArrayList<Comment> data) {
		this.act = act;
		this.data = data;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Comment c = data.get(position);
		if(!StringUtil.isNull(c.userPic)){
			holder.mSimpleDraweeView.setImageURI(Uri.parse(c.userPic));
		}else{
			holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.garrador.client/" + R.drawable.default_pic));
		}
		
		holder.mUserName.setText(c.userName);
		// createTime is parsed with the pattern yy-MM-dd HH:mm:ss into a long, and that value is
		// handed to getStandardDate to get the displayed text.
		holder.mTime.setText(DateUtil.getStandardDate(DateUtil.stringToLong(c.createTime, "yy-MM-dd HH:mm:ss")));
		// The cast drops any fraction, so a quality of 4.5 shows 4 stars.
		holder.mRatingBar.setStar((int)c.quality);
		holder.mContent.setText(c.content);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
	

	static class ViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView mSimpleDraweeView;
		TextView mUserName, mTime;
		RatingBar mRatingBar;
		TextView mContent;
		
		public ViewHolder(View itemView) {
			super(itemView);
			mSimpleDraweeView = itemView.findViewById(R.id.user_head);
			mUserName = itemView.findViewById(R.id.user_name);
			mTime = itemView.findViewById(R.id.comment_time);
			mRatingBar = itemView.findViewById(R.id.comment_rating);
			// Rows only display a rating, so the bar is made non-clickable once, when the holder
			// is created, rather than on each bind.
			mRatingBar.setClickable(false);
			mContent = itemView.findViewById(R.id.comment_content);
		}
	}

}
