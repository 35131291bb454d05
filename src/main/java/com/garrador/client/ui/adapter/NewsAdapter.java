/*
 * Lists News posts and, depending on type and typeId, lets the user edit, delete or unfavourite
 * them. Tapping a row opens NewsInfoActivity. When type is non-empty, the edit and delete views
 * get the onEdit and onDel listeners. Unless typeId is 1, a long press also opens an AlertDialog
 * wired to those same listeners. onDel deletes through AsyncDialog, choosing Userdata.deleteFav by
 * cid when type is "delfav" and NewsData.del by id otherwise, then removes the item and refreshes
 * on success; alertDialog and selectedNews are shared by the three listeners.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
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
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.bean.News;
import com.garrador.client.data.NewsData;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.news.NewsInfoActivity;
import com.garrador.client.ui.news.NewsPubActivity;
import com.garrador.client.ui.news.NewsPubStepTowActivity;
import com.garrador.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/*
 * 二手市场
 */

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder>
                                                                      implements View.OnClickListener {

    /**
     * The value "delfav" switches deletion to removing a favourite; an empty value turns off all
     * edit, delete and long-press handling.
     */
    String type;
    Activity act;

    ArrayList<News> data;
    /**
     * typeId 1 shows the edit and delete controls on every row and disables the long-press menu.
     */
    int typeId;

    public NewsAdapter(Activity act, ArrayList<News> data, String type, int typeId) {
        this.act = act;
        this.data = data;
        this.type = type;
        this.typeId = typeId;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mPhoto;

        TextView mTitle;

        TextView mPrice;

        TextView mTime;

        TextView mUpdata;

        TextView mDelete;

        TextView mSeparator;

        public ViewHolder(View itemView) {
            super(itemView);

            mPhoto = itemView.findViewById(R.id.news_photo);

            mTitle = itemView.findViewById(R.id.news_title);

            mPrice = itemView.findViewById(R.id.news_price);

            mTime = itemView.findViewById(R.id.news_time);

            mUpdata = itemView.findViewById(R.id.updata_tv);

            mDelete = itemView.findViewById(R.id.delete_tv);

            mSeparator = itemView.findViewById(R.id.textView2);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        News n = data.get(position);

        if (!StringUtil.isNull(n.photo)) {

            // photo may hold several comma-separated URLs; only the first is shown.
            holder.mPhoto.setImageURI(Uri.parse(n.photo.split(",")[0]));

        } else {

            holder.mPhoto.setImageURI(Uri.parse("res://com.garrador.client/" + R.drawable.default_pic));
        }

        holder.mTitle.setText(n.title);

        holder.mPrice.setText(n.price + "元起");

        // The number typeface from App.self is applied on each bind so the date digits use it.
        holder.mTime.setTypeface(App.self.mNumTypeface);

        // A null tag switches to the two-part form, so the line shows date|city instead of
        // date|tag|city.
        if (n.tag != null) {
            // The first 10 characters of createTime are shown as the date.
            holder.mTime.setText(String.format("发布时间:%s|%s|%s", n.createTime.substring(0, 10), n.tag,
                n.city));
        } else {
            holder.mTime.setText(String.format("发布时间:%s|%s", n.createTime.substring(0, 10), n.city));
        }

        // The edit control, the delete control and their separator are shown or hidden as one
        // group.
        if (typeId == 1) {
            holder.mUpdata.setVisibility(View.VISIBLE);
            holder.mDelete.setVisibility(View.VISIBLE);
            holder.mSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.mUpdata.setVisibility(View.GONE);
            holder.mDelete.setVisibility(View.GONE);
            holder.mSeparator.setVisibility(View.GONE);
        }

        // The same News is put on the row and on both controls, so each listener reads the item
        // from whatever view it receives.
        holder.itemView.setTag(n);

        holder.mUpdata.setTag(n);

        holder.mDelete.setTag(n);

        holder.itemView.setOnClickListener(this);

        // Listeners are attached only here, so with an empty type the controls stay without
        // handlers.
        if (!StringUtil.isNull(type)) {
            if (typeId != 1) {
                holder.itemView.setOnLongClickListener(onLongClick);
            }
            holder.mUpdata.setOnClickListener(onEdit);

            holder.mDelete.setOnClickListener(onDel);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // The row's tag gives the tapped News.
        NewsInfoActivity.toNewsInfoActivity(act, (News) v.getTag(), 0L);
    }

    /**
     * Only one dialog is kept, and a showing one is dismissed before acting, so a new long press
     * replaces the dialog rather than stacking another.
     */
    AlertDialog alertDialog;

    private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();

            // For "delfav" the dialog only asks to confirm unfavouriting and wires onDel alone;
            // otherwise it offers edit and delete with both listeners.
            if (type.equals("delfav")) {

                alertDialog = new AlertDialog(act, R.string.confirm_title, "确认要取消收藏吗?",
                    R.string.cancel, R.string.ensure, onDel, null);

            } else {

                alertDialog = new AlertDialog(act, R.string.confirm_title, "", R.string.edit,
                    R.string.delete, onDel, onEdit);
            }

            alertDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

            // The long-pressed item is remembered too; the dialog hands its button listener this
            // row, whose tag is the same item.
            selectedNews = (News) v.getTag();

            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    };

    News selectedNews;

    private View.OnClickListener onDel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag of the tapped view replaces the remembered item; the async work below keeps
            // its own item, so a second action started before it finishes cannot change which
            // item is removed.
            final News item = (News) v.getTag();
            selectedNews = item;

            if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();

            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {

                @Override
                public Result<Integer> call() throws Exception {
                    // The choice of call follows type: favourites are removed by cid, posts are
                    // deleted by id.
                    return type.equals("delfav") ? Userdata.deleteFav(item.cid) : NewsData.del(item.id);
                }
            }, new CallBack<Result<Integer>>() {

                @Override
                public void run(Result<Integer> result) {
                    if (result.isOk()) {

                        // ArrayList.remove drops the first element equal to item, and then the
                        // whole list is redrawn.
                        data.remove(item);

                        notifyDataSetChanged();

                        if (type.equals("delfav")) {
                            Toast.makeText(act, "取消收藏成功", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(act, "删除资讯成功", Toast.LENGTH_SHORT).show();

                            try {
                                // Only post deletions notify local receivers of
                                // ACTION_NEWS_REFRESH.
                                LocalBroadcastManager.getInstance(act)
                                    .sendBroadcast(new Intent(NewsPubStepTowActivity.ACTION_NEWS_REFRESH));
                            } catch (Exception e) {}
                        }

                    } else {
                        // On failure nothing is removed and the result's message is shown.
                        Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, R.string.http_connection);
        }
    };

    private View.OnClickListener onEdit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // selectedNews is updated on the edit path too, and the dialog is closed before
            // NewsPubActivity opens with the item.
            selectedNews = (News) v.getTag();

            if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();

            NewsPubActivity.toNewsPubActivity(act, selectedNews);
        }
    };
}
