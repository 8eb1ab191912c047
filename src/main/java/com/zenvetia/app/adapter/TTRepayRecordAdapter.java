/*
 * Turns a list of XDRepayDetailResponse.Data repayment records into rows for an AdapterView such
 * as ListView. Each row is inflated from xd_item_hk_record and shows the amount, the date and
 * time, the repayment type text and a bank label. The adapter holds the caller's list reference
 * and does not copy it, so new data goes in through updateList. getView reuses recycled rows
 * through a ViewHolder stored as the view tag. Because a recycled row still carries the previous
 * position's text and margin, every binding step sets each field again.
 */
package com.zenvetia.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.beans.XDRepayDetailResponse;

import java.util.List;

public class TTRepayRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing data read directly by getCount, getItem and getView, so it must be non-null before
     * the adapter is attached.
     */
    private List<XDRepayDetailResponse.Data> list;
    private Context mContext;
    /**
     * Taken once from the constructor's context so getView can turn the 15 dp first-row margin
     * into pixels.
     */
    private DisplayMetrics displayMetrics;

    public TTRepayRecordAdapter(Context context, List<XDRepayDetailResponse.Data> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.mContext = context;
        this.displayMetrics = mContext.getResources().getDisplayMetrics();
    }

    /**
     * Swaps in a new list and notifies observers so the visible rows are rebound from it.
     */
    public void updateList(List<XDRepayDetailResponse.Data> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot and not a record, and it can point
        // elsewhere after updateList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // On a row's first use, inflate it and cache its child views in a holder stored as the
        // tag. Recycled rows take the else branch and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.xd_item_hk_record, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvHKMoney = (TextView) convertView.findViewById(R.id.tv_HKMoney);
            holder.tvHKChannel = (TextView) convertView.findViewById(R.id.tv_HKChannel);
            holder.tvHKFrom = (TextView) convertView.findViewById(R.id.tv_HKFrom);
            holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only row 0 gets a top gap. The else branch resets the gap to 0 because a recycled view
        // may have been row 0 before. Example: density 2.0 gives 30 px and density 3.0 gives 45
        // px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
        if (position == 0) {
            params.topMargin = (int) (15 * displayMetrics.density);
        } else {
            params.topMargin = 0;
        }
        holder.contentLayout.setLayoutParams(params);

        XDRepayDetailResponse.Data data = list.get(position);

        // The amount text is shown as received, with the yuan sign appended and no number
        // formatting.
        holder.tvHKMoney.setText(data.repayAmount + "元");

        if (TextUtils.isEmpty(data.createDate)) {
            holder.dateTv.setText("");
            holder.tvTime.setText("");
        } else {
            // createDate is split on single spaces. A value with exactly one space, "day time",
            // puts day in dateTv and time in tvTime. Any other part count puts the whole string in
            // dateTv and clears tvTime.
            String[] split = data.createDate.split(" ");

            if (split.length == 2) {
                holder.dateTv.setText(split[0]);
                holder.tvTime.setText(split[1]);
            } else {
                holder.dateTv.setText(data.createDate);
                holder.tvTime.setText("");
            }
        }

        holder.tvHKChannel.setText(data.repayTypeDesc);

        // The bank label needs both the name and the card. Only the card's last four characters
        // are shown, so bank X with a card ending in 1234 reads X(1234).
        if (TextUtils.isEmpty(data.bankName) || TextUtils.isEmpty(data.bankCard)) {
            holder.tvHKFrom.setText("");
        } else {
            holder.tvHKFrom.setText(data.bankName + "(" + data.bankCard.substring(data.bankCard.length() - 4) + ")");
        }
        return convertView;
    }

    /**
     * Holds one row's child views so rebinding avoids repeated lookups.
     */
    public class ViewHolder {
        private TextView tvTime;
        private TextView tvHKMoney;
        private TextView tvHKChannel;
        private TextView tvHKFrom;
        private LinearLayout contentLayout;
        private TextView dateTv;
    }
}
