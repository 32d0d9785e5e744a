/*
 * Holds one device channel's settings as public fields: identity, login, maker, network addresses
 * and a display size. It also orders channels by IP address. compareTo and the nested comparator
 * turn ip into a number the same way, so a sort gives a stable result only when every entry's ip
 * is set and holds only digits once its dots are gone.
 */
package com.tg.yj.personal.entity.device;

import android.support.annotation.NonNull;

import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.Serializable;
import java.util.Comparator;

public class ChannelEntity implements Serializable, Comparable<ChannelEntity> {

    public int id;
    public String join_time;
    public int device_type;
    public String device_name;
    public String device_desc;
    public String user_name; //登录用户名
    public String user_passwd; //登录用户密码

    public int chn_no;   //通道号
    public int deviceID;
    public String deviceName;
    public String desc;
    public int deviceType;
    public String mac;
    public String uuid;
    public int port;
    public String chn_name; //通道名称
    public int factoryType = 0;
    public String factoryName = "";
    public int enable;  //启用禁用状态
    public int ipc_type;
    public String serialNum;
    public String alarm_bind;
    public int device_upload;

    public String user;  //设备的登录用户
    public String pwd;   //登录密码
    public String ip;
    public String nodeId;
    public int type = 0;
    public String describe = "";
    public String gateway; //网关
    public String ipversion; //IP版本
    public String mask;
    public String url;

    public String upper_threshold;
    public int width;
    public int height;

    // 按去掉点号后的 IP 数值比较
    @Override
    public int compareTo(@NonNull ChannelEntity another) {
        // This stays -1 when ip is null or not numeric: the catch logs the error and this channel
        // sorts before the other.
        int value = -1;
        try {
            long x = Long.parseLong(this.ip.replace(".", ""));
            long y = Long.parseLong(another.ip.replace(".", ""));
            value = Long.compare(x, y);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return value;
    }

    /**
     * A raw Comparator that casts both Objects to ChannelEntity. It returns 0 when a cast or a
     * parse fails, so such pairs count as equal here, unlike the -1 that compareTo gives.
     */
    public static class ChannelEntityComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            int value = 0;
            try {
                ChannelEntity x = (ChannelEntity) first;
                ChannelEntity y = (ChannelEntity) second;
                long xx = Long.parseLong(x.ip.replace(".", ""));
                long yy = Long.parseLong(y.ip.replace(".", ""));
                value = Long.compare(xx, yy);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            return value;
        }
    }
}
