/*
 * Lists authorization steps, showing each AuthItem as an icon loaded with Glide, a name, and a
 * state button whose text and style depend on authState. Tapping the state button passes that
 * row's item to the XDAuthBtnInter given to the constructor, and the adapter decides nothing about
 * what follows. Rows are reused through a ViewHolder kept in the view tag. updateList swaps the
 * list and triggers a redraw.
 */
package com.zenvetia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenvetia.app.R;
import com.zenvetia.app.beans.AuthItem;
import com.zenvetia.app.others.XDAuthBtnInter;

import java.util.List;

public class TTAuthListAdapter extends BaseAdapter {

    private List<AuthItem> list;
    private LayoutInflater inflater;
    private Context mContext;
    private RequestOptions options;
    private XDAuthBtnInter authBtnInter;

    public TTAuthListAdapter(Context mContext, List<AuthItem> list, XDAuthBtnInter mListener) {
        inflater = LayoutInflater.from(mContext);
        this.list = list;
        this.mContext = mContext;
        // A plain RequestOptions with no settings of its own, shared by every icon load in
        // getView.
        options = new RequestOptions();
        authBtnInter = mListener;
    }

    public void updateList(List<AuthItem> list) {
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
            convertView = inflater.inflate(R.layout.xd_item_auth, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvStart = (TextView) convertView.findViewById(R.id.tv_start);
            holder.splitView = convertView.findViewById(R.id.split_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last row hides its divider and every other row shows it. The else branch is needed
        // because a recycled row may have last been used at the final position.
        if (position == list.size() - 1) {
            holder.splitView.setVisibility(View.GONE);
        } else {
            holder.splitView.setVisibility(View.VISIBLE);
        }
        final AuthItem authItem = list.get(position);
        // Loads the icon by resource id with a 600 ms cross-fade. Loading into the same ImageView
        // lets Glide replace any earlier request made for a recycled row.
        Glide.with(mContext).load(authItem.authIconResId).transition(DrawableTransitionOptions.
                withCrossFade(600)).apply(options).into(holder.ivIcon);
        holder.tvName.setText(authItem.authName);
        // Only authState 0 counts as not authenticated, and any other value, including a negative
        // one, gets the authenticated style.
        if (authItem.authState == 0) {
            holder.tvStart.setText("未认证");
            holder.tvStart.setBackgroundResource(R.drawable.no_auth_bg);
            holder.tvStart.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.tvStart.setText("已认证");
            holder.tvStart.setBackgroundResource(R.drawable.has_auth_bg);
            holder.tvStart.setTextColor(Color.parseColor("#9BA4AC"));
        }
        // A new listener is set on every bind, so a recycled button reports the item it now shows,
        // not the one it was first built for.
        holder.tvStart.setOnClickListener(v -> {
            authBtnInter.call(authItem);
        });
        return convertView;
    }

    public class ViewHolder {
        private TextView tvName;
        private ImageView ivIcon;
        private TextView tvStart;
        private View splitView;
    }
}
