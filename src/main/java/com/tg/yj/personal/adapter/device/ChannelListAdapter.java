/*
 * Backs a list of rows that each show a title, a detail and a value taken from a ViewData entry.
 * setChannelList swaps in a new list and asks the list to redraw. getView inflates
 * item_channel_list only when no recycled row is offered, and caches the row's three TextViews in
 * a holder stored as the view's tag. getItemViewType reports whatever type was set on the entry,
 * which is 0 unless setType was called.
 */
package com.tg.yj.personal.adapter.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.yj.personal.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount returns 0 before setChannelList is first called.
     */
    private List<ViewData> viewDataList = new ArrayList<>();

    private Context context;

    public ChannelListAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return viewDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return viewDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the type stored on the entry, 0 by default.
        return viewDataList.get(position).getType();
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView( int position, View convertView, ViewGroup parent) {

        ChannelViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout attributes from the XML are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_list,null);
            viewHolder = new ChannelViewHolder(convertView);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }else{
          viewHolder = (ChannelViewHolder) convertView.getTag();
        }
        viewHolder.textView1.setText(viewDataList.get(position).title);
        viewHolder.textView2.setText(viewDataList.get(position).detail);
        viewHolder.textView3.setText(viewDataList.get(position).value);
        return convertView;
    }


    public void setChannelList(List<ViewData> data){

        // The caller's list is kept by reference, not copied, so later edits to it show up on the
        // next redraw.
        viewDataList = data;
        notifyDataSetChanged();
    }

    /**
     * 显示数据类型
     */

    public static class ViewData{

        /**
         * Defaults to 0, which is the value getItemViewType reports for entries whose type is
         * never set.
         */
        private int type = 0;
        String title;
        String detail;
        String value;

        public ViewData(String title, String detail, String value) {
            this.title = title;
            this.detail = detail;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold the three TextViews that are looked up once for
     * each inflated row.
     */
    private class ChannelViewHolder extends RecyclerView.ViewHolder{

        private TextView textView1;
        private TextView textView3;
        private TextView textView2;

        public ChannelViewHolder(View view) {
            super(view);
            textView1 = (TextView) view.findViewById(R.id.tv_01);
            textView3 = (TextView) view.findViewById(R.id.tv_03);
            textView2 = (TextView) view.findViewById(R.id.tv_02);
        }
    }



}
