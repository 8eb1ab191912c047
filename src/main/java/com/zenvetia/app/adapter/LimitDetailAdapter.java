/*
 * Feeds a ListView with credit-limit change records, one row per GetCreditDetail.ResultList entry
 * in the list it holds. getView inflates or reuses a row, keeps its child views in a ViewHolder
 * stored as the view tag, fills the texts, colors the amount by its sign flag, and picks a
 * background and divider from the row's position in the list. updateList swaps in a new list and
 * asks the list view to redraw. The list must not be null, because getCount, getItem and getView
 * all read it directly.
 */
package com.zenvetia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.beans.GetCreditDetail;

import java.util.List;

/**
 * 额度明细adapter
 */
public class LimitDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<GetCreditDetail.ResultList> lists;

    public LimitDetailAdapter(Context mContext, List<GetCreditDetail.ResultList> lists) {
        this.lists = lists;
        this.mContext = mContext;
    }

    /**
     * Stores the reference as given rather than copying entries, so later changes the caller makes
     * to that list show up on the next redraw.
     */
    public void updateList(List<GetCreditDetail.ResultList> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow its record across updateList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A recycled row already carries the ViewHolder built here in its tag, so the findViewById
        // lookups run only once for each inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_get_gredit_detial_adapter,
                    null);
            holder.tv_bizType = (TextView) view.findViewById(R.id.tv_bizType);
            holder.tv_balancePosition = (TextView) view.findViewById(R.id.tv_balance_position);
            holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            holder.tv_createTime = (TextView) view.findViewById(R.id.tv_createTime);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.content_view);
            holder.lineView = view.findViewById(R.id.line_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GetCreditDetail.ResultList resultListsBean = lists.get(position);
        // Every field below is set on each call, because a reused row still holds the previous
        // item's texts, colors and visibility.
        holder.tv_balancePosition.setText("可用额度:"+ resultListsBean.balanceAfter);
        holder.tv_createTime.setText(resultListsBean.createTime);
        if (!TextUtils.isEmpty(resultListsBean.bizTypeDesc)){
            holder.tv_bizType.setText(resultListsBean.bizTypeDesc);
        } else {
            // A recycled row shows the layout's own label again, not the previous item's.
            holder.tv_bizType.setText("额度变动");
        }
        // Only an exact "+" flag gets the first color, and any other flag falls to the second. The
        // flag is also printed in front of the amount, so a flag of "+" with 500 shows as "+500".
        if (resultListsBean.balanceChangeFlag.equals("+")){
            holder.tv_amount.setTextColor(Color.parseColor("#3A3D7A"));
        }else {
            holder.tv_amount.setTextColor(Color.parseColor("#B18F47"));
        }
        holder.tv_amount.setText(resultListsBean.balanceChangeFlag+resultListsBean.balanceChange);


        //是否显示分割线条
        if (lists.size() == 1){
            holder.contentLayout.setBackgroundResource(R.drawable.white_bg_shape);
            holder.lineView.setVisibility(View.GONE);
        }else {
            if (position == 0){
                holder.contentLayout.setBackgroundResource(R.drawable.white_top_corner_eight);
                holder.lineView.setVisibility(View.VISIBLE);
            }else if (position == lists.size() - 1){
                holder.contentLayout.setBackgroundResource(R.drawable.white_bottom_corner_eight);
                holder.lineView.setVisibility(View.GONE);
            }else {
                holder.contentLayout.setBackgroundResource(R.color.white);
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Holds the child views of one inflated row, so getView can refill them without searching the
     * view tree again.
     */
    public class ViewHolder {
        private TextView tv_bizType;
        private TextView tv_balancePosition;
        private TextView tv_amount;
        private TextView tv_createTime;
        private View lineView;
        private RelativeLayout contentLayout;
    }
}
