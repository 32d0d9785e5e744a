/*
 * Binds sensor plans to rows showing the plan name, the set and cancel times, a repeat-day summary
 * and an on/off checkbox, and passes user actions to a SwitchPlanListener. getView fills each row
 * from planList and builds the summary with formatRepeatDays. Icon taps go through
 * ViewHolder.onClick as setTime calls with type 0, 1 or 2. Checkbox toggles go through a
 * PlanCheckListener that is created on each bind and calls onSwitch. The row count stays 0 until
 * setPlanList supplies a list.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.device.SensorPlan;
import com.tg.yj.personal.entity.device.WeedDayData;

import java.util.List;

public class PlanListAdapter extends BaseAdapter {

    private List<SensorPlan> planList;

    private SwitchPlanListener listener;
    private Context context;


    public PlanListAdapter(Context context,SwitchPlanListener listener) {
        this.listener = listener;
        this.context = context;
    }


    /**
     * Joins the names of the selected days with "、", then swaps the text for a preset label in
     * three cases. Index 0 and index 6 are treated as the two ends of the week. For example, with
     * entries 0 and 1 selected the result is "name0、name1", and with nothing selected it is an
     * empty string.
     */
    private String formatRepeatDays(List<WeedDayData> dateList) {

        StringBuilder stringBuffer = new StringBuilder();
        int day = 0;
        for (WeedDayData data : dateList) {

            if (data.isSelect()) {
                day++;
                // A separator is added before every selected entry except the first.
                if (day > 1)
                    stringBuffer.append("、");
                stringBuffer.append(data.getName());
            }

        }

        // With seven selected entries the joined names are replaced by the every_day string.
        if (day == 7) {

            stringBuffer.delete(0, stringBuffer.length());
            stringBuffer.append(context.getString(R.string.every_day));

        }


        // Five selected entries with neither end selected, for example indexes 1 to 5, become the
        // work_day string.
        if (day == 5 && !dateList.get(0).isSelect() && !dateList.get(6).isSelect()) {

            stringBuffer.delete(0, stringBuffer.length());
            stringBuffer.append(context.getString(R.string.work_day));

        }


        // Exactly the two end entries selected become the weekend string.
        if (day == 2 && dateList.get(0).isSelect() && dateList.get(6).isSelect()) {

            stringBuffer.delete(0, stringBuffer.length());
            stringBuffer.append(context.getString(R.string.weekend));
        }


        return stringBuffer.toString();
    }


    @Override
    public int getCount() {
        // A null list is reported as empty, so the list can be shown before setPlanList is called.
        return planList == null ? 0 : planList.size();
    }

    @Override
    public Object getItem(int position) {
        return planList == null ? null : planList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_defense_plan, null);
            // The constructor sets up the icon click handlers and a checkbox listener, but the
            // checkbox listener is replaced at every bind below.
            holder = new ViewHolder(position, convertView);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // a recycled row must report the position it now shows
        holder.position = position;

        SensorPlan plan = planList.get(position);
        holder.nameText.setText(plan.name);
        holder.setTimeText.setText(plan.setTime);
        holder.cancelTimeText.setText(plan.cancelTime);
        holder.repeatText.setText(formatRepeatDays(plan.dateList));

        // Detaching first stops setChecked on a recycled row from firing onSwitch as if the user
        // had toggled it.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(plan.isOpen);
        // The new listener captures this bind's position and holder, and replaces the one the
        // holder installed on itself.
        holder.checkBox.setOnCheckedChangeListener(new PlanCheckListener(holder,position));

        return convertView;
    }

    public void setPlanList(List<SensorPlan> planList) {
        this.planList = planList;
        notifyDataSetChanged();
    }

    public interface SwitchPlanListener {

        /**
         * Receives the holder, the row position and the new checked state.
         */
        void onSwitch(ViewHolder holder, int position, boolean isOpen);
        /**
         * type is 0 for the set-time icon, 1 for the cancel-time icon and 2 for the repeat icon,
         * as mapped in ViewHolder.onClick.
         */
        void setTime(ViewHolder holder, int position, int type);
    }

    public class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        /**
         * Overwritten on every bind, so onClick reports the row the view shows now rather than the
         * row it was first created for.
         */
        int position;
        CheckBox checkBox;
        TextView nameText;
        TextView setTimeText;
        TextView cancelTimeText;
        TextView repeatText;
        ImageView setTimeIcon;
        ImageView cancelTimeIcon;
        ImageView repeatIcon;

        ViewHolder(int pos, View convertView) {
            position = pos;

            checkBox = (CheckBox) convertView.findViewById(R.id.cb_timing);
            nameText = (TextView) convertView.findViewById(R.id.tv_plan_name);
            setTimeText = (TextView) convertView.findViewById(R.id.tv_set_time);
            cancelTimeText = (TextView) convertView.findViewById(R.id.tv_cancel_time);
            repeatText = (TextView) convertView.findViewById(R.id.tv_repeat_time);
            setTimeIcon = (ImageView) convertView.findViewById(R.id.iv_set_time);
            cancelTimeIcon = (ImageView) convertView.findViewById(R.id.iv_cancel_time);
            repeatIcon = (ImageView) convertView.findViewById(R.id.iv_repeat_time);

            setTimeIcon.setOnClickListener(this);
            cancelTimeIcon.setOnClickListener(this);
            repeatIcon.setOnClickListener(this);
            // Active only until the first getView bind swaps in a PlanCheckListener.
            checkBox.setOnCheckedChangeListener(this);
        }



        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            listener.onSwitch(this,position,isChecked);
        }

        @Override
        public void onClick(View v) {
            // Maps the tapped icon's id to a setTime type; any other id is ignored.
            switch (v.getId()) {


                case R.id.iv_set_time:
                    listener.setTime(this,position,0);
                    break;

                case R.id.iv_cancel_time:
                    listener.setTime(this,position,1);
                    break;

                case R.id.iv_repeat_time:
                    listener.setTime(this,position,2);
                    break;

                default:
                    break;


            }

        }


    }

    /**
     * Holds the position and holder fixed at bind time, so each toggle reports the row that was
     * bound when it was attached.
     */
    private class PlanCheckListener implements CompoundButton.OnCheckedChangeListener {


        ViewHolder holder;
        int position;


        PlanCheckListener(ViewHolder holder, int pos) {

            this.holder = holder;
            position = pos;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            listener.onSwitch(holder,position,isChecked);
        }
    }

}
