/*
 * Serializable holder for one message: its id, account, title, text, attached object, read flag
 * and time.
 */
package com.tg.yj.personal.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable {
    public long msgId;
    public String account;
    public String title;
    public String content;
    public Object msgObject;
    public int isRead;//0 未读，1已读
    public String time;
}
