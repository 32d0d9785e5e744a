/*
 * Holds a device's cloud-storage state as received and reduces it to one local status code plus a
 * string resource id for its message. setServiceLocalStatus is the entry point. With a non-empty
 * expireTime, it measures how far the current time lies past that expiry and checks the purchase
 * and switch flags. With an empty one, it decides from serviceStatus and cloudSwitch alone. The
 * date format is created in the constructor and used only to parse expireTime.
 */
package com.tg.yj.personal.entity.device;

import android.util.Log;

import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CloudStatus implements Serializable {
    public long deviceId;
    public String deviceNodeid;
    public int serviceStatus = 0;//0:没有购买此项服务 1购买服务
    public int cloudSwitch = 0;// 1:打开云存储 0:关闭云存储
    public String message = "";
    public String expireTime;
    public String serialNum = "";
    public int expireStatus = 0;
    public String expireTips = "";

    public int serviceDays; //已购时长
    public int reserveDays; //储存时长

    public int localStatus;
    public int resStatus; //本地状态  消息的提示语
    public static final int STATUS_UN_PROVIDE = 0;//未开通 未购买云套餐或者套餐过期已超过7天
    public static final int STATUS_ACTIVE = 1;  //服务正常使用
    public static final int STATUS_CLOSED = 2;  //已购买 但设备云关闭
    public static final int STATUS_WILL_EXPIRE = 3;  //购买服务即将到期
    public static final int STATUS_EXPIRED = 4; //服务已过期


    private SimpleDateFormat dateFormat;

    public CloudStatus() {
        //初始化日期格式
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    private void updateLocalStatus() {
        // Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000, worked out in long
        // arithmetic.
        long timeMillis_7 = 7L * 24L * 60L * 60L * 1000L;
        try {
            Calendar calendar = Calendar.getInstance();
            // If expireTime cannot be parsed, this throws, and the catch leaves localStatus and
            // resStatus at their earlier values.
            calendar.setTime(dateFormat.parse(expireTime));
            long expireTimeMillis = calendar.getTimeInMillis();

            long currentTimeMillis = System.currentTimeMillis();
            // The offset is positive once the expiry has passed and negative while it lies ahead.
            // For example, an expiry three days ahead gives about -259200000, which is inside the
            // seven-day window.
            long offset = currentTimeMillis - expireTimeMillis;
            System.out.println("expireTimeMillis --- " + expireTimeMillis);
            System.out.println("currentTimeMillis -- " + currentTimeMillis);
            System.out.println("offset ------------- " + offset);
            System.out.println("timeMillis_7 ------- " + timeMillis_7);

            // The branches are checked in order. A purchased service that is not within seven days
            // of expiry falls through to the cloudSwitch test, and so does an unpurchased one
            // whose expiry is still ahead.
            if (serviceStatus == 0 && offset >= timeMillis_7) {
                //服务已过期超过7天  未开通
                resStatus = R.string.un_provide;
                localStatus = STATUS_UN_PROVIDE;

            } else if (serviceStatus == 0 && offset < timeMillis_7 && offset >= 0) {
                //过期不到7天 已过期
                resStatus = R.string.expired;
                localStatus = STATUS_EXPIRED;

            } else if (serviceStatus == 1 && offset < 0 && offset > -timeMillis_7) {
                //7天内即将过期
                resStatus = R.string.will_expire;
                localStatus = STATUS_WILL_EXPIRE;

            } else if (cloudSwitch == 1) {
                resStatus = R.string.normal_used;
                localStatus = STATUS_ACTIVE;

            } else {
                resStatus = R.string.close_status;//已关闭
                localStatus = STATUS_CLOSED;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setServiceLocalStatus() {
        // A null expireTime also takes this branch, because "".equals(null) is false, and then it
        // fails to parse inside updateLocalStatus.
        if (!"".equals(expireTime)) {
            updateLocalStatus();

        } else {
            // If serviceStatus is neither 0 nor 1, none of these branches runs and both fields
            // keep their earlier values.
            if (serviceStatus == 1 && cloudSwitch == 1) {
                //云服务正常使用
                resStatus = R.string.normal_used;
                localStatus = STATUS_ACTIVE;
            } else if ((serviceStatus == 1 && cloudSwitch == 0)) {
                //云服务已关闭
                resStatus = R.string.already_close;
                localStatus = STATUS_CLOSED;
            } else if (serviceStatus == 0) {
                //云服务未开通
                resStatus = R.string.un_provide;
                localStatus = STATUS_UN_PROVIDE;
            }
        }
        Log.e("tag", "最终状态  " + localStatus + "  :  " + TgApplication.getContext().getString(resStatus));
    }
}
