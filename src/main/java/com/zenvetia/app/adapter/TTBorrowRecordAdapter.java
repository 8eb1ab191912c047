/*
 * Shows a user's loan records, with the amount, term, loan date and a colored status badge for
 * each XDUserLoanListResponse.Data entry. getView reuses rows through a ViewHolder, adds a top
 * margin only above the first row, and maps the numeric status to badge text, color and
 * background. Tapping a row opens TTBorrowDetailActivity with the loan's userLoanUuid when the
 * status is 50, 60 or 70, and for any other status shows a toast saying why details cannot be
 * opened. The Context must be an Activity, because the click handler casts it to one when it
 * starts the detail screen.
 */
package com.zenvetia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.activity.TTBorrowDetailActivity;
import com.zenvetia.app.beans.XDUserLoanListResponse;
import com.zenvetia.app.utils.ArithUtils;
import com.zenvetia.app.utils.IntentUtil;
import com.zenvetia.app.utils.TTToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TTBorrowRecordAdapter extends BaseAdapter {

    private List<XDUserLoanListResponse.Data> lists;
    private Context mContext;
    /**
     * One formatter per adapter, used only from getView on the main thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DisplayMetrics displayMetrics;

    public TTBorrowRecordAdapter(Context mContext, List<XDUserLoanListResponse.Data> lists) {
        this.lists = lists;
        this.mContext = mContext;
        // Density is read once here and reused to turn dp into pixels for the first row's top
        // margin.
        displayMetrics = mContext.getResources().getDisplayMetrics();
    }


    public void updateList(List<XDUserLoanListResponse.Data> lists) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.borrow_record_item,
                    null);
            holder.tvBorrowAmount = (TextView) view.findViewById(R.id.tv_borrowAmount);
            holder.tvBorrowTerm = (TextView) view.findViewById(R.id.tv_borrowTerm);
            holder.tvBorrowDate = (TextView) view.findViewById(R.id.tv_borrowDate);
            holder.statusIv = (TextView) view.findViewById(R.id.status_iv);
            holder.rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The same params object is edited and then set back, so the margin change triggers a new
        // layout. Position 0 gets 15dp, which is 45 pixels at density 3. Every other row is reset
        // to 0, because a recycled first row would otherwise keep its margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = (int) (15 * displayMetrics.density);
        } else {
            layoutParams.topMargin = 0;
        }
        holder.contentLayout.setLayoutParams(layoutParams);


        final XDUserLoanListResponse.Data info = lists.get(position);
        // amount arrives as a string and is parsed with Double.valueOf before ArithUtils.round2
        // formats it. The term shows the count followed by its unit description.
        holder.tvBorrowAmount.setText(ArithUtils.round2(Double.valueOf(info.amount)) + "元");
        holder.tvBorrowTerm.setText(info.term + info.termTypeDesc);
        // loanDate is read as epoch milliseconds and formatted in the device's default time zone.
        // An empty value leaves the date blank, and a value that fails to parse is shown as it
        // came.
        String datestr = "";
        if (!TextUtils.isEmpty(info.loanDate)) {
            try {
                Date date = new Date(Long.parseLong(info.loanDate));
                datestr = dateFormat.format(date);
            } catch (Exception exception) {
                datestr = info.loanDate;
            }
        }
        holder.tvBorrowDate.setText(datestr);
        //status : 20 审核中 30 放款中 40 审核未通过 50 待还款 60 已逾期 70 已结清 80 订单失效
        // 90 放款失败 其他 还款中
        final int statusCode = info.status;
        // Each branch sets the size, text, color and background together, because a recycled badge
        // would otherwise keep the style of the row it last showed. A code outside the listed
        // ones, such as 55, falls into the last branch.
        if (statusCode == 20) {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("审核中");
            holder.statusIv.setTextColor(Color.parseColor("#4461D8"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_blue_corner);
        } else if (statusCode == 30) {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("放款中");
            holder.statusIv.setTextColor(Color.parseColor("#4461D8"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_blue_corner);
        } else if (statusCode == 40) {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("审核未通过");
            holder.statusIv.setTextColor(Color.parseColor("#FFFFFF"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_gray_corner);
        } else if (statusCode == 50) {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("待还款");
            holder.statusIv.setTextColor(Color.parseColor("#FF7639"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_orange_corner);
        } else if (statusCode == 60) {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("已逾期");
            holder.statusIv.setTextColor(Color.parseColor("#FA5353"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_red_corner);
        } else if (statusCode == 70) {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("已结清");
            holder.statusIv.setTextColor(Color.parseColor("#7C68E2"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_blue2_corner);
        } else if (statusCode == 80) {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("订单失效");
            holder.statusIv.setTextColor(Color.parseColor("#FFFFFF"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_gray_corner);
        } else if (statusCode == 90) {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("放款失败");
            holder.statusIv.setTextColor(Color.parseColor("#FFFFFF"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_gray_corner);
        } else {
            holder.statusIv.setTextSize(12);
            holder.statusIv.setText("还款中");
            holder.statusIv.setTextColor(Color.parseColor("#FF7639"));
            holder.statusIv.setBackgroundResource(R.drawable.borrow_record_orange_corner);
        }

        // The listener is replaced on every bind, so the closure always holds the current row's
        // info and statusCode.
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these three statuses open the detail screen, and the Bundle carries nothing
                // but userLoanUuid.
                if (statusCode == 50 || statusCode == 60 || statusCode == 70) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userLoanUuid", info.userLoanUuid);
                    IntentUtil.startActivity((Activity) mContext, TTBorrowDetailActivity.class, bundle, false);
                } else {
                    // The toast text follows the same code-to-status mapping as the badge,
                    // including the fallback for unknown codes.
                    String tips = "";
                    if (statusCode == 20) {
                        tips = "该笔审核中，无法查询详情！";
                    } else if (statusCode == 30) {
                        tips = "该笔放款中，无法查询详情！";
                    } else if (statusCode == 40) {
                        tips = "该笔审核未通过，无法查询详情！";
                    } else if (statusCode == 80) {
                        tips = "该笔订单失效，无法查询详情！";
                    } else if (statusCode == 90) {
                        tips = "该笔放款失败，无法查询详情！";
                    } else {
                        tips = "该笔还款中，无法查询详情！";
                    }
                    TTToastUtil.showToast(mContext, tips);
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        private TextView tvBorrowAmount;
        private TextView tvBorrowTerm;
        private TextView tvBorrowDate;
        private TextView statusIv;
        private RelativeLayout contentLayout;
        private RelativeLayout rlContent;
    }
}
