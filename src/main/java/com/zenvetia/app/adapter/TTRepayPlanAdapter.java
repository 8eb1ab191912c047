/*
 * Lists the installments of a repayment plan, showing the term number, due date and amount due for
 * each XDRralPlanResponse. The from value given at construction picks one of two modes: 0 hides
 * the status column and right-aligns the content, and any other value shows a status badge. Rows
 * are reused through a ViewHolder kept in the view tag. updateList swaps the list and redraws.
 */
package com.zenvetia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.beans.XDRralPlanResponse;

import java.util.List;

public class TTRepayPlanAdapter extends BaseAdapter {

    private List<XDRralPlanResponse> list;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor and never changed, so switching modes needs a new adapter.
     */
    private int from;

    public TTRepayPlanAdapter(Context mContext, List<XDRralPlanResponse> list, int from) {
        inflater = LayoutInflater.from(mContext);
        this.list = list;
        this.from = from;
    }

    public void updateList(List<XDRralPlanResponse> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.xd_item_hk_plan, null);
            holder.tvIssue = (TextView) convertView.findViewById(R.id.tv_issue);
            holder.tvExpireDate = (TextView) convertView.findViewById(R.id.tv_expireDate);
            holder.tvShouldRepayAmount = (TextView) convertView.findViewById(R.id.tv_shouldRepayAmount);
            holder.llStatus = (LinearLayout) convertView.findViewById(R.id.ll_status);
            holder.llYHContent = (LinearLayout) convertView.findViewById(R.id.ll_YHContent);
            holder.tvRepayStatus = (TextView) convertView.findViewById(R.id.tv_repayStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final XDRralPlanResponse info = list.get(position);
        // The term number is followed by the period suffix, while the expiry date and amount are
        // shown exactly as they arrive.
        holder.tvIssue.setText(info.currTerm + "期");
        holder.tvExpireDate.setText(info.expireDate);
        holder.tvShouldRepayAmount.setText(info.shouldRepayAmount);
        // In mode 0 the badge is hidden, so its text and style are left untouched.
        if (from == 0) {
            holder.llStatus.setVisibility(View.GONE);
            holder.llYHContent.setGravity(Gravity.RIGHT);
        } else {
            holder.llStatus.setVisibility(View.VISIBLE);
            // Status 1 gets the gray style with the description from the data. Any other status is
            // checked for overdue days first.
            if (info.status == 1) {
                holder.tvRepayStatus.setBackgroundResource(R.drawable.xd_hk_plan_gray_shape);
                holder.tvRepayStatus.setTextColor(Color.parseColor("#FFFFFF"));
                holder.tvRepayStatus.setText(info.statusDesc);
            } else {
                String overDueDays = info.overDueDays;
                // The empty check keeps a blank string away from parseInt. A positive day count
                // replaces the description with the overdue label, while "0" or a blank value
                // keeps the orange style and statusDesc. For example, "3" shows as overdue and "0"
                // shows statusDesc.
                if (!TextUtils.isEmpty(overDueDays) && Integer.parseInt(overDueDays) > 0) {
                    holder.tvRepayStatus.setBackgroundResource(R.drawable.borrow_record_red_corner);
                    holder.tvRepayStatus.setTextColor(Color.parseColor("#FA5353"));
                    holder.tvRepayStatus.setText("已逾期");
                } else {
                    holder.tvRepayStatus.setBackgroundResource(R.drawable.borrow_record_orange_corner);
                    holder.tvRepayStatus.setTextColor(Color.parseColor("#FF7639"));
                    holder.tvRepayStatus.setText(info.statusDesc);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views, built once for each inflated row.
     */
    public class ViewHolder {
        private TextView tvIssue;
        private TextView tvExpireDate;
        private TextView tvShouldRepayAmount;
        private TextView tvRepayStatus;
        private LinearLayout llStatus;
        private LinearLayout llYHContent;
    }
}
