/*
 * Presents a bottom sheet of cease-credit reasons as a two-column grid where each tap toggles a
 * reason, and reports the chosen reason codes to the host. The reason list arrives through
 * getInstance as a serializable argument and is read back in onViewCreated. The adapter flips each
 * bean's isSelected flag. resetButtonStatus then rebuilds selectedList from those flags and
 * restyles the commit button. Commit joins the selected codes and passes them to the
 * OnCommitListener, and the sheet cannot be cancelled by back press or outside taps.
 */
package com.zenvetia.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.beans.CeaseAuthReasonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 退出原因对话框
 */

public class ExitReasonDialog extends BottomSheetDialogFragment {
    private OnCommitListener onCommitListener;
    private List<CeaseAuthReasonBean> dataList = new ArrayList<>();
    private List<CeaseAuthReasonBean> selectedList = new ArrayList<>();
    private Button commitBtn;

    private static final String REASON_LIST = "reasonList";

    /**
     * The list is cast to Serializable, so it must be a Serializable implementation such as
     * ArrayList, or the cast throws.
     */
    public static ExitReasonDialog getInstance(List<CeaseAuthReasonBean> list) {
        ExitReasonDialog dialog = new ExitReasonDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(REASON_LIST, (Serializable) list);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exit_reason_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Replaces the empty initial list; the arguments are only present when the dialog was
        // built through getInstance.
        dataList = (List<CeaseAuthReasonBean>) getArguments().getSerializable(REASON_LIST);

        SpannableString spannableString = new SpannableString("为更好的为您服务，想了解您中断授信的原因");
        // Colors characters 13 to 16, the words 中断授信, in blue; the end index 17 is exclusive.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4463E1")), 13, 17, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.title_tv)).setText(spannableString);

        view.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommitListener != null) {
                    // Joins the codes in dataList order with commas; for example, selected codes A
                    // and C give "A,C", and with nothing selected the listener gets an empty
                    // string. The click does not close the sheet.
                    String reasonCode = "";
                    String commaStr = "";
                    for (CeaseAuthReasonBean bean : selectedList) {
                        reasonCode += (commaStr + bean.dictCode);
                        commaStr = ",";
                    }
                    onCommitListener.onCommit(reasonCode);
                }
            }
        });

        // commitBtn must be assigned before resetButtonStatus runs below, because that method
        // restyles it.
        commitBtn = (Button) view.findViewById(R.id.commit_btn);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new ReasonAdapter());
        // A recreated dialog keeps the beans' flags, so the selection is rebuilt from them.
        resetButtonStatus();

        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 去掉默认背景
        View bgView = getDialog().getWindow().findViewById(R.id.design_bottom_sheet);
        // design_bottom_sheet is the support library's container around the layout; clearing its
        // default background lets the layout's own background show, and the null check covers a
        // missing container.
        if (bgView != null) {
            bgView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        /**
         * @param reasonCode 多个以逗号分开
         */
        void onCommit(String reasonCode);
    }

    /**
     * Binds each reason bean to a TextView whose text color and background follow the bean's
     * isSelected flag.
     */
    private class ReasonAdapter extends RecyclerView.Adapter<ReasonViewHolder> {
        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cease_auth_reason_item, parent, false);
            return new ReasonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            CeaseAuthReasonBean bean = dataList.get(position);
            holder.contentTv.setText(bean.dictName);
            holder.contentTv.setTextColor(Color.parseColor(bean.isSelected ? "#FFFFFF" : "#222222"));
            holder.contentTv.setBackgroundResource(bean.isSelected ? R.drawable.yellow_big_corner : R.drawable.cease_auth_item_normal_bg);

            holder.contentTv.setOnClickListener(v -> {
                // Toggling mutates the bean itself, so the flag lives in the list rather than in
                // the view. notifyDataSetChanged redraws every item, and resetButtonStatus then
                // updates the selection and the button.
                bean.isSelected = !bean.isSelected;
                notifyDataSetChanged();

                resetButtonStatus();
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    private static class ReasonViewHolder extends RecyclerView.ViewHolder {
        TextView contentTv;

        public ReasonViewHolder(View view) {
            super(view);
            contentTv = (TextView) view.findViewById(R.id.content_tv);
        }
    }

    /**
     * Rebuilds selectedList from scratch in dataList order. When it is empty the button shows 暂不评价
     * on the light-blue background; otherwise it shows 提交 on the yellow one.
     */
    private void resetButtonStatus() {
        // 刷新 按钮的状态
        selectedList.clear();
        for (CeaseAuthReasonBean bean : dataList) {
            if (bean.isSelected) {
                selectedList.add(bean);
            }
        }

        commitBtn.setBackgroundResource(selectedList.isEmpty() ? R.drawable.light_blue_corner_bg : R.drawable.yellow_big_corner);
        commitBtn.setText(selectedList.isEmpty() ? "暂不评价" : "提交");
    }
}
