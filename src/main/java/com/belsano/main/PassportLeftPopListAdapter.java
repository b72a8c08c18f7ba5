/*
 * Supplies one row per menu item to the side panel's ListView, showing the label, an icon loaded
 * by Glide from the item's icon string, and a red dot when the item's flag is set. Rows are
 * recycled through a ViewHolder stored in the view tag. Highlighting reads the selected and hidden
 * positions from the PassportLeftPop singleton, so notifyDataSetChanged after a click repaints the
 * chosen row.
 */
package com.belsano.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.ui.data.PassportLeftPopItemData;

import java.util.ArrayList;
import java.util.List;

public class PassportLeftPopListAdapter extends BaseAdapter {
    private Context context;//运行上下文
    /**
     * The constructor replaces this with the caller's list, so item changes such as red-dot flags
     * appear after notifyDataSetChanged.
     */
    private List<PassportLeftPopItemData> listData = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public PassportLeftPopListAdapter(Context context, List<PassportLeftPopItemData> listData) {
        this.context = context;
        this.listData = listData;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation and view lookup happen only for new rows; recycled rows reuse the views cached
        // in the holder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(GetResourceIDUtils.getResourceId(context, "layout", "passport_left_pop_item"), null);
            holder = new ViewHolder();
            holder.tvDesc = (TextView) convertView.findViewById(GetResourceIDUtils.getResourceId(context, "id", "tvDesc"));
            holder.imgIcon = (ImageView) convertView.findViewById(GetResourceIDUtils.getResourceId(context, "id", "imgIcon"));
            holder.imgRedPoint = (ImageView) convertView.findViewById(GetResourceIDUtils.getResourceId(context, "id", "imgRedPoint"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PassportLeftPopItemData data = listData.get(position);
        String icon = data.getIcon();
        boolean redPoint = data.isRedPoint();
        String desc = data.getDesc();
        holder.tvDesc.setText(desc);
        // INVISIBLE keeps the dot's space, so labels do not shift when the badge toggles.
        holder.imgRedPoint.setVisibility(redPoint ? View.VISIBLE : View.INVISIBLE);
        Glide.with(context).load(icon).into(holder.imgIcon);
        // The chosen row gets the highlight color unless it is the hidden tab; every row sets its
        // background because recycled views keep the previous row's color.
        if (PassportLeftPop.getInstance().onItemClickPosition == position && PassportLeftPop.getInstance().hiddenButtonPosition != position) {
            convertView.setBackgroundResource(GetResourceIDUtils.getResourceId(context, "color", "nb_left_pop_listview_item"));
        } else {
            convertView.setBackgroundResource(GetResourceIDUtils.getResourceId(context, "color", "nb_left_pop_listview"));
        }
        return convertView;
    }

    private final class ViewHolder {
        public TextView tvDesc;
        public ImageView imgIcon;
        public ImageView imgRedPoint;
    }
}
