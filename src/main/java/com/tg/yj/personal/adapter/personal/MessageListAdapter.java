/*
 * Binds stored messages to rows that show the title, the content, a formatted time and an unread
 * marker. setList keeps the given list by reference and asks the list to redraw. getView inflates
 * item_list_view_message only when no recycled row is offered, and caches the row's views in a
 * MessageViewHolder stored as the view's tag.
 */
package com.tg.yj.personal.adapter.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.MessageEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends BaseAdapter {

    private List<MessageEntity> messageList;
    /**
     * Formats to the minute with the device's default time zone; one instance is reused for every
     * row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);

    private Context context;

    public MessageListAdapter(Context context){
        this.context =  context;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty, so the list can be shown before setList is called.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList == null ? null : messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position,View convertView, ViewGroup parent) {

        MessageViewHolder messageViewHolder;
        if(convertView==null){

            convertView =  LayoutInflater.from(context).inflate(R.layout.item_list_view_message,null);
            messageViewHolder = new MessageViewHolder(convertView);
            convertView.setTag(messageViewHolder);
        }else{

            messageViewHolder = (MessageViewHolder) convertView.getTag();
        }

        MessageEntity entity = messageList.get(position);
        messageViewHolder.titleText.setText(entity.title);
        messageViewHolder.contentText.setText(entity.content);
        // time holds epoch milliseconds as a decimal string, as PushReceiver writes it. A
        // non-numeric value makes parseLong throw out of getView.
        Date date = new Date(Long.parseLong(entity.time));
        messageViewHolder.dateText.setText(dateFormat.format(date));

        // Only isRead equal to 0 shows the marker. Both branches set the visibility so a recycled
        // row never keeps the previous message's state.
        if(entity.isRead ==  0){
            messageViewHolder.readIcon.setVisibility(View.VISIBLE);
        }else{
            messageViewHolder.readIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setList(List<MessageEntity> list){
        this.messageList = list;
        notifyDataSetChanged();
    }

    class MessageViewHolder{

        TextView titleText;
        TextView dateText;
        TextView contentText;
        ImageView readIcon;

        public MessageViewHolder(View convertView) {
            titleText = (TextView) convertView.findViewById(R.id.tv_message_title);
            dateText = (TextView)convertView.findViewById(R.id.tv_message_date);
            contentText = (TextView) convertView.findViewById(R.id.tv_message_content);
            readIcon  = (ImageView) convertView.findViewById(R.id.img_read);
        }
    }
}
