/*
 * Shows a user's fuel orders as RecyclerView rows and turns taps on them into payment, review or
 * gas-station screens. onBindViewHolder fills the text fields and then sets the action button in
 * three passes: a switch on status that sets the status label and a first action state, a block
 * that overrides visibility for order types 3 and 4, and a last switch that forces the button
 * visible for unpaid, appointment and status-13 orders. The action and status views carry the
 * Order as their tag and share onClick. That method sends types 3 and 4 to
 * FeaturedGasStationActivity and routes other orders by status. The station photo and name carry
 * the station id and share onOsClick.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.bean.Order;
import com.garrador.client.ui.index.FeaturedGasStationActivity;
import com.garrador.client.ui.index.GasStationInfoActivity;
import com.garrador.client.ui.my.CommentActivity;
import com.garrador.client.ui.my.OrdersFragment;
import com.garrador.client.utils.StringUtil;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> implements View.OnClickListener {




    /**
     * The constructor keeps this list without copying it, so the caller's later changes show up at
     * the next bind; the caller must still notify the adapter about them.
     */
    ArrayList<Order> data;
    /**
     * onClick uses it to open the payment chooser and to get the host activity for the comment
     * screen.
     */
    OrdersFragment fragment;
    /**
     * Starts FeaturedGasStationActivity in onClick, while act is what gets passed to
     * GasStationInfoActivity.
     */
    Context context;
    Activity act;

    public OrderAdapter(Activity act, ArrayList<Order> data, OrdersFragment fragment, Context context) {
        this.act = act;
        this.data = data;
        this.fragment = fragment;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params and lets
        // RecyclerView attach it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Order order = data.get(position);
        holder.mOrder.setText(String.valueOf(order.orderNo));
        // For example, productName "92#" and num 30 give "92#/共30升".
        holder.mOilValue.setText(order.productName + "/共" + order.num + "升");
        holder.mPrice.setText(order.money + "元");
        holder.mTime.setTypeface(App.self.mNumTypeface);
        // Drops a trailing ".0", so "12:30:00.0" becomes "12:30:00". createTime must not be null,
        // because endsWith would throw.
        if (order.createTime.endsWith(".0")) {
            holder.mTime.setText(order.createTime.substring(0, order.createTime.length() - 2));
        } else holder.mTime.setText(order.createTime);
        holder.mName.setText(order.osName);
        // Tagging the Order lets onClick recover it. Some cases below set the tag and listener
        // again with the same values.
        holder.mAction.setTag(order);
        holder.mAction.setOnClickListener(this);

        //加载头像
        if (!StringUtil.isNull(order.osPicUrl)) {
            holder.mOsPhoto.setImageURI(Uri.parse(order.osPicUrl));
        } else holder.mOsPhoto.setImageURI(Uri.parse("res://com.garrador.client/" + R.drawable.default_pic));
        // onOsClick casts this tag back to Long, so it must stay a boxed station id.
        holder.mOsPhoto.setTag(order.osId);
        holder.mName.setTag(order.osId);
        holder.mOsPhoto.setOnClickListener(onOsClick);
        holder.mName.setOnClickListener(onOsClick);
        // Cleared on every bind so a recycled row never keeps another order's code. Only
        // PAY_SUCCEED fills it again.
        holder.consumeCode.setText("");
        switch (order.status) {
            case Order.WAIT_PAY:
            case Order.PAY_FAILED:
            case Order.NEW_APPOINT_WAIT_PAY:
                //未支付订单
                holder.mAction.setVisibility(View.VISIBLE);
                holder.mAction.setTag(order);
                holder.mAction.setOnClickListener(this);
                holder.mAction.setText("支付");
                holder.mStatus.setText("待支付");
                break;
            case Order.PAY_SUCCEED://已付款/交易成功（加油）
                holder.mAction.setVisibility(View.VISIBLE);
                //付款成功订单
                holder.mAction.setTag(order);
                holder.mAction.setOnClickListener(this);
                holder.mAction.setVisibility(View.GONE);
                holder.mStatus.setText("付款成功");
                // Both a real null and the literal text "null" count as having no consume code.
                if (order.consumeCode == null || order.consumeCode.equals("null")) {
                    holder.consumeCode.setText("");
                } else {
                    holder.consumeCode.setText(order.consumeCode);
                }
                break;
            case Order.EXPIRED:
                //已过期
                holder.mAction.setVisibility(View.GONE);
                holder.mStatus.setText("已过期");
                break;
            case Order.UNDO://撤销交易
                holder.mAction.setVisibility(View.GONE);
                holder.mStatus.setText("撤销成功");
                break;
            case Order.Refund://退款中
                //退款状态
                holder.mAction.setVisibility(View.GONE);
                holder.mStatus.setText("退款中");
                break;
            case Order.Refund_success:
                //退款成功
                holder.mAction.setVisibility(View.GONE);
                holder.mStatus.setText("退款成功");
                break;
            case Order.Refund_failed://退款失败
                holder.mAction.setVisibility(View.GONE);
                holder.mStatus.setText("退款失败");
                break;
            case Order.Refund_success_part:
                holder.mAction.setVisibility(View.GONE);
                holder.mStatus.setText("部分退款成功");

                break;
            case Order.FINISHED://交易完成（再次加油）
                holder.mAction.setVisibility(View.VISIBLE);
                holder.mAction.setTag(order);
                holder.mAction.setOnClickListener(this);
                holder.mAction.setText("再次加油");
                holder.mStatus.setText("已完成");
                break;
            case Order.NEW_APPOINT://预约
                holder.mAction.setVisibility(View.GONE);
                holder.mAction.setText("支付");
                holder.mStatus.setText("新建预约订单");
                break;
            // Hidden here, but both later passes can show it again, labelled for review.
            case 13:
                //后台验证完成
                holder.mAction.setVisibility(View.GONE);
                holder.mAction.setText("评价");
                holder.mStatus.setText("后台已验证");
                break;
            // Unlisted statuses get no label and no action text, so a recycled row shows nothing
            // of the order it held before; a later block may still show the action.
            default:
                holder.mAction.setVisibility(View.GONE);
                holder.mAction.setText("");
                holder.mStatus.setText("");
                break;
        }

        // Finished, fully refunded, undone and expired orders get the dark dot. Every other
        // status, including partial refunds, gets the yellow one.
        if (Order.FINISHED == order.status || Order.Refund_success == order.status || Order.UNDO == order.status || Order.EXPIRED == order.status) {
            holder.mStatusDot.setBackgroundResource(R.drawable.drak_point);
        } else holder.mStatusDot.setBackgroundResource(R.drawable.yellow_point);
//crm 历史订单显示
        if (order.type == 3 || order.type == 4) {
            if (order.status == Order.NEW_APPOINT) {
                holder.mAction.setVisibility(View.VISIBLE);
                //crm 预约订单
            } else if (order.status == Order.PAY_SUCCEED) {
                //crm 加油成功订单
                holder.mAction.setVisibility(View.GONE);
            } else if (order.status == 13) {
                //后台已验证
                holder.mAction.setText("评价");
                holder.mAction.setVisibility(View.VISIBLE);
            }else if (order.status==88){
                holder.mAction.setVisibility(View.VISIBLE);
            }
            else {
                holder.mAction.setVisibility(View.GONE);

            }
        } else if (order.status == Order.PAY_SUCCEED) {
            holder.mAction.setText("评价");
            holder.mAction.setVisibility(View.VISIBLE);
        }
        // Runs last, so these statuses show the action whatever the two earlier blocks chose,
        // including the type 3/4 branch that hides most statuses.
        switch (order.status) {
            case Order.WAIT_PAY:
            case Order.PAY_FAILED:
            case Order.NEW_APPOINT://预约
            case Order.NEW_APPOINT_WAIT_PAY:
                holder.mAction.setVisibility(View.VISIBLE);
                break;
            case 13:
                //后台已验证
                holder.mAction.setVisibility(View.VISIBLE);
                break;
        }
        // The status label shares the action's handler, so tapping it does the same thing.
        holder.mStatus.setTag(order);
        holder.mStatus.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // Both mAction and mStatus carry the Order set in onBindViewHolder.
        Order order = (Order) v.getTag();
//crm 网站的订单
        if (order.type == 3 || order.type == 4) {
            // Every type 3 or 4 order goes here regardless of status. putExtra needs Order to be
            // Parcelable or Serializable.
            Intent intent = new Intent(context, FeaturedGasStationActivity.class);
            intent.putExtra("order",order);
            context.startActivity(intent);
        } else {
            // Statuses not listed, such as expired or refunded, do nothing when tapped.
            switch (order.status) {
                case Order.PAY_FAILED:
                case Order.WAIT_PAY:
                case Order.NEW_APPOINT_WAIT_PAY:
                // A plain appointment also opens the payment chooser, so the user pays to confirm
                // it.
                case Order.NEW_APPOINT:
                    //重新选择支付方式
                    fragment.showPayChoose(order);
                    break;
                case Order.PAY_SUCCEED:
                    //评论
                    CommentActivity.toCommentActivity(fragment.getActivity(), order.id);
                    break;
                case Order.FINISHED:
                    //再次加油
                    GasStationInfoActivity.toGasStationInfoActivity(act, order.osId);
                    break;
                case 13:
                    //评论
                    CommentActivity.toCommentActivity(fragment.getActivity(), order.id);
                    break;
            }
        }
    }

    /**
     * One listener is shared by every row's photo and name, and each view's tag identifies which
     * station to open.
     */
    private View.OnClickListener onOsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GasStationInfoActivity.toGasStationInfoActivity(act, (Long) v.getTag());
        }
    };

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mOrder, mOilValue, mStatus, mPrice, mTime, mName;
        TextView mAction;
        SimpleDraweeView mOsPhoto;
        View mStatusDot;
        TextView consumeCode;

        public ViewHolder(View itemView) {
            super(itemView);
            mOrder = itemView.findViewById(R.id.order_id);
            mOilValue = itemView.findViewById(R.id.oil_value);
            mStatus = itemView.findViewById(R.id.order_status);
            mPrice = itemView.findViewById(R.id.oil_price);
            mTime = itemView.findViewById(R.id.order_time);
            mName = itemView.findViewById(R.id.station_name);
            mAction = itemView.findViewById(R.id.order_action);
            mOsPhoto = itemView.findViewById(R.id.station_head);
            mStatusDot = itemView.findViewById(R.id.order_status_dot);
            consumeCode = itemView.findViewById(R.id.consumeCode);
        }
    }

}
