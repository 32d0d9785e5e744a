/*
 * Shows one row per weekday with a checkbox, and keeps the checked states in its own list of
 * copies. setWeekdayList copies the name and selected flag of each entry. Toggling a box writes
 * the new state into the matching copy through DayCheckListener, and getWeekdayList returns that
 * edited list so the caller can read the choices back.
 */
package com.tg.yj.personal.adapter.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.device.WeedDayData;

import java.util.ArrayList;
import java.util.List;

public class WeekDayAdapter extends BaseAdapter {

    private List<WeedDayData> weekdayList = new ArrayList<>();

    private Context context;

    public WeekDayAdapter(Context context){

        this.context =  context;

    }

    @Override
    public int getCount() {
        return weekdayList.size();
    }

    @Override
    public Object getItem(int position) {
        return weekdayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        WeekDayViewHolder holder;
        if(convertView==null){

            convertView = LayoutInflater.from(context).inflate(R.layout.item_weekday_selset,null);
            holder = new WeekDayViewHolder(convertView);
            convertView.setTag(holder);
        }else{

            holder = (WeekDayViewHolder) convertView.getTag();
        }

        // The row text is the every_object string followed by the day's name.
        holder.dayText.setText(context.getString(R.string.every_object));
        holder.dayText.append(weekdayList.get(position).getName());
        // Removing the listener first keeps setChecked on a recycled row from writing into the
        // list.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(weekdayList.get(position).isSelect());
        // The listener captures this bind's position, so a toggle updates the entry the row
        // currently shows.
        holder.checkBox.setOnCheckedChangeListener(new  DayCheckListener(position));
        return convertView;
    }



    public List<WeedDayData> getWeekdayList() {
        // Returns the internal list itself, so the caller sees, and can change, the live selection
        // state.
        return weekdayList;
    }

    public void setWeekdayList(List<WeedDayData> weekdayList) {

        // Clears the list and refills it with new WeedDayData objects, so toggles never change the
        // caller's entries. No redraw is requested here, so a list that is already showing keeps
        // its old rows until it is refreshed some other way.
        this.weekdayList.clear();

        for(WeedDayData data : weekdayList){

            this.weekdayList.add(new WeedDayData(data.getName(),data.isSelect()));
        }
    }

    class  WeekDayViewHolder{

        TextView dayText;
        CheckBox checkBox;

        public WeekDayViewHolder(View convertView){

            dayText = (TextView) convertView.findViewById(R.id.tv_week_day);
            checkBox  = (CheckBox) convertView.findViewById(R.id.check_box);
        }
    }

    private class DayCheckListener implements CompoundButton.OnCheckedChangeListener {

        int position;

        DayCheckListener(int position){

            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Updates only the adapter's copy; the value reaches the caller through
            // getWeekdayList.
            weekdayList.get(position ).setSelect(isChecked);
        }
    }

}
