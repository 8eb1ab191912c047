/*
 * Supplies banner images for a grid. Each image is a new rounded, center-cropped ImageView sized
 * from the screen width. The constructor sizes items for two per row, and resetItemSize switches
 * to a three-per-row size. getView reads the size fields only when it builds a view, so a switch
 * affects only views built afterwards. An empty image URL loads a placeholder drawable instead.
 */
package com.zenvetia.app.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvetia.app.R;
import com.zenvetia.app.beans.TTHomeConfigures;

import java.util.List;

public class TTHomeAdvertAdapter extends BaseAdapter {

    private final Context context;
    private final List<TTHomeConfigures.Banner> list;
    private int imgWidth;
    private int imgHeight;


    public TTHomeAdvertAdapter(Context context, List<TTHomeConfigures.Banner> list) {
        this.context = context;
        this.list = list;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        // Two items share the width left after three 14dp gaps. At 1080 px and density 3 this
        // gives (1080 - 126) / 2 = 477.
        int itemWidth = (int) ((widthPixels - 14 * 3 * metrics.density) / 2);
        // The item height keeps a 176:166 ratio, so 477 * 176 / 166 = 505 in integer math. The
        // image then gets half of what is left after a 12dp text line: (505 - 36) / 2 = 234.
        int itemHeight = itemWidth * 176 / 166;

        float textHeight = 12 * metrics.density;
        imgWidth = itemWidth;
        imgHeight = (int) ((itemHeight - textHeight) / 2);
    }

    public void resetItemSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        // Three items share the width after four 13dp gaps, and the height is 65/107 of the width.
        // At 1080 px and density 3 this gives (1080 - 156) / 3 = 308 wide and 308 * 65 / 107 = 187
        // high.
        int itemWidth = (int) ((widthPixels - 13 * 4 * metrics.density) / 3);
        int itemHeight = itemWidth * 65 / 107;
        imgWidth = itemWidth;
        imgHeight = itemHeight;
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
        // convertView is ignored, so every call builds a new view, and each view keeps the size in
        // effect when it was built.
        ImageView imageView = new ImageView(context);
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the view's current size, so the 9dp corner radius
                // follows whatever size layout gives the view. setClipToOutline below is what
                // actually cuts the corners.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 9 * context.getResources().getDisplayMetrics().density);
            }
        });
        imageView.setClipToOutline(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgWidth, imgHeight);
        imageView.setLayoutParams(params);
        TTHomeConfigures.Banner banner = list.get(position);
        Glide.with(context).load(TextUtils.isEmpty(banner.imgUrl) ? R.mipmap.banner_holder_icon : banner.imgUrl).into(imageView);
        return imageView;
    }
}
