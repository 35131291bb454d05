/*
 * Lists Baidu map POI search results, showing each result's name and address, with a check mark on
 * the selected row. index holds the selection and starts at the first row. A tap stores the row
 * position from the view tag, reports the chosen PoiInfo to an optional OnPoiChange listener and
 * then redraws all rows. reset puts the selection back on the first row.
 */
package com.garrador.client.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.garrador.client.R;

import java.util.ArrayList;

public class SeachResultAdapter extends RecyclerView.Adapter<SeachResultAdapter.ViewHolder> implements View.OnClickListener {

    ArrayList<PoiInfo> data;


    public SeachResultAdapter(ArrayList<PoiInfo> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.map_nearby_poi_listitem, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PoiInfo info = data.get(position);
        holder.mContent.setText(info.name);
        holder.mContent2.setText(info.address);
        // The list starts with the first result checked, because index begins at 0.
        if (index == position) {
            holder.mCheck.setVisibility(View.VISIBLE);
        } else holder.mCheck.setVisibility(View.GONE);
        // The shared onClick reads this position back to find the tapped result.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mContent, mContent2;
        ImageView mCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            mContent = itemView.findViewById(R.id.tv_content);
            mContent2 = itemView.findViewById(R.id.tv_content_2);
            mCheck = itemView.findViewById(R.id.img_check);
        }
    }

    /**
     * Selected row index.
     */
    int index = 0;

    /**
     * Only changes the field. Rows show the new selection after the next rebind, for example after
     * the caller notifies the adapter of new results.
     */
    public void reset() {
        index = 0;
    }


    public interface OnPoiChange {
        void onChanged(PoiInfo poi);
    }

    private OnPoiChange mOnPoiChange;

    @Override
    public void onClick(View v) {
        // The tag must be the Integer set in onBindViewHolder, and it must still be a valid index
        // into data for the get below.
        index = (int) v.getTag();
        // The listener is optional. Without it, a tap only moves the check mark.
        if (null != mOnPoiChange) {
            mOnPoiChange.onChanged(data.get(index));
        }
        // Runs after the callback, so the listener sees the new index before the rows are redrawn.
        notifyDataSetChanged();
    }



    public void setOnPoiChange(OnPoiChange onPoiChange) {
        this.mOnPoiChange = onPoiChange;
    }
}
