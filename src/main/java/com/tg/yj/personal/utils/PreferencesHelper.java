/*
 * Wraps one private SharedPreferences file with a catalogue of key names and typed getters and
 * setters. A single editor is made in the constructor and reused by every write. Each put, remove
 * and clear commits at once, so the change is persisted before the method returns. getInstance
 * lazily keeps one shared helper, but the public constructor also lets callers build separate
 * helpers over the same file.
 */
package com.tg.yj.personal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * @see(SharedPreference 简单封装)
 */

public class PreferencesHelper 
{
	public static final String IPC_UUID = "ipc_uuid";

	public static final String FIRST_LUNCH = "FIRST_LUNCH";  	          //第一次进入APP
	public static final String CURRENT_VERSION = "CURRENT_VERSION";  	  //当前APP版本
    public static final String DEVICE_FIRST = "device_first";
    public static final String MORELOGIN = "morelogin";                   //保存多账户选择界面信息
    public static final String AUTOLOGIN = "autologin";  
    public static final String LATELY_ACCOUNT = "lately_account";         // 上次登录时输入的帐号，登录成功后更新帐号
    public static final String LATELY_NICKNAME = "lately_nickname";       // 上次登录时的账户昵称，不需要更新
    public static final String LATELY_PASSWORD = "lately_password";       // 上次登录时输入的密码
    public static final String LATELY_REMBER_PWD = "lately_rember_pwd";   // 上次登录时是否记住密码

    public static final String ACCOUNTCOUNT = "accountcount";             //云账户(用户-密码)帐号对的数量
    public static final String ACCOUNT = "account_";                      //云账户(用户-密码)帐号对
    public static final String REGISTERACOOUNT = "registeracoount";       //注册账户(用户-密码-邮箱)
    public static final String RECODEREGTYPE = "recoderegtype";           //记录注册类型

    public static final String CLEAR = "clear";                           //延时清昨日视频 延时时间 记录	           
    public static final String UPDATE = "update";                        //第一次更新  今日已經提示過一次了   
    public static final String SHARPNESS = "sharpness";                  //0高清  1标清                         
    public static final String CLOUDSTORAGESWITCH = "cloud_storage_switch"; //云触发  0关  1开  
    public static final String SOUND_SWITCH = "sound_switch";             //声音触发开关

    public static final String OPEN_NITIFI = "open_nitifi_";              // 推送通知
    /**
     * File name given to getSharedPreferences. Every helper instance reads and writes this one
     * file.
     */
    public static final String DEFAULT_NAME = "zentalix_shared_file";
    private static PreferencesHelper instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    //报警推送设置
    public static final String ALARMREPEATCOUNT = "alarmrepeatcount";  	          //报警推送重复天数
    public static final String ALARMREPEATWEEK = "alarmrepeatweek_";  	          //报警推送重复星期
    public static final String ALARMACTIVITYSWITCH = "alarmactivityswitch";  	  //报警推送活动开关
    /**
     * The stored key text does not match the constant's name, so always look this key up through
     * the constant.
     */
    public static final String ALARMSTARTTIME = "alarmrepeatweek";  	              //报警推送活动开始时间
    public static final String ALARMENDTIME = "alarmendtime";  	                  //报警推送活动结束时间

    //移动端拍照设置
    public static final String CAMREPEATCOUNT = "camrepeatcount";  	          //移动端拍照重复天数
    public static final String CAMREPEATWEEK = "camrepeatweek_";  	              //移动端拍照重复星期
    public static final String CAMACTIVITYSWITCH = "camactivityswitch";  	      //移动端拍照活动开关
    public static final String CAMSTARTTIME = "camstarttime";  	              //移动端拍照活动开始时间
    public static final String CAMENDTIME = "camendtime";  	                  //移动端拍照活动结束时间


    /**
     * Opens the shared file. The editor obtained here is reused by every later write of this
     * instance.
     */
    public PreferencesHelper(Context context) 
    {
        preferences = context.getSharedPreferences(DEFAULT_NAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * The first caller's context creates the shared instance. Later calls ignore their context
     * argument.
     */
    public static PreferencesHelper getInstance(Context context) 
    {
        if (instance == null) 
        {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    /**
     * Removes every key in the file, not only the ones listed above, and commits immediately.
     */
    public void clear() 
    {
        editor.clear();
        editor.commit();
    }

    public boolean contains(String key) 
    {
        return preferences.contains(key);
    }

    public Map<String, ?> getAll() 
    {
        return preferences.getAll();
    }

    public boolean getBoolean(String key, boolean defValue) 
    {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) 
    {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) 
    {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key) 
    {
        // A missing key comes back as an empty string, not null.
        return preferences.getString(key, "");
    }

    public String getString(String key, String defValue) 
    {
        return preferences.getString(key, defValue);
    }

    /**
     * An int argument resolves to this overload rather than the Object one.
     */
    public void put(String key, int value) 
    {
        editor.putInt(key, value);
        editor.commit();
    }

    public void put(String key, long value) 
    {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Dispatches on the runtime type: String, Integer, Boolean, Float and Long each use their own
     * put call. Anything else is stored as its toString text, so reading it back needs getString.
     * For example, put(key, 3.5) boxes to Double, which has no branch, so the text "3.5" is
     * stored. A null object fails every instanceof and then throws on toString.
     */
    public void put(String key, Object object) 
    {
        if (object instanceof String) 
        {
            editor.putString(key, (String) object);
        } 
        else if (object instanceof Integer) 
        {
            editor.putInt(key, (Integer) object);
        } 
        else if (object instanceof Boolean) 
        {
            editor.putBoolean(key, (Boolean) object);
        } 
        else if (object instanceof Float) 
        {
            editor.putFloat(key, (Float) object);
        } 
        else if (object instanceof Long) 
        {
            editor.putLong(key, (Long) object);
        } 
        else 
        {
            editor.putString(key, object.toString());
        }
        editor.commit();
    }

    public void put(String key, String value) 
    {
        editor.putString(key, value);
        editor.commit();
    }

    public void put(String key, boolean value) 
    {
        editor.putBoolean(key, value);
        editor.commit();
    }


    public void remove(String key) 
    {
        // Removing a key that is absent changes nothing except running the commit.
        editor.remove(key);
        editor.commit();
    }
}
