package com.tg.yj.personal.utils;

/**
 * Shared constants. Many values are keys or numbers exchanged with other code and with devices, so
 * changing one breaks every reader that expects the old value.
 */
public class Constants {
    /** 根目录名 **/
    public static final String ROOT_FILEDIR = ".TGFamily";

    /** 根目录路径 **/
    public static final String ROOT_PATH = "/.TGFamily/";

    /**
     * 用户头像保存的路径
     **/
    public static final String HEAD_FILEDIR = "head";

    /**
     * 预设位目录
     **/
    public static final String PRESET_FILEDIR = "preset";

    /**
     * 图片目录
     **/
    public static final String IMAGE_FILEDIR = "TGImage";

    /**
     * 录像目录
     **/
    public static final String RECODE_FILEDIR = "TGRecode";

    /**
     * 录像目录
     **/
    public static final String VIDEO_FILEDIR = "TGVideo";

    /**
     * 报警截图和录像目录
     **/
    public static final String ALARM_FILEDIR = "TGAlarm";

    /** 缓存文件夹 **/
    public static final String CACHE_FILEDIR = "cache";

    /** 斜杠 **/
    public static final String OBLIQUE = "/";

    /** 图片的保存路径 **/
    public static final String IMAGE_PATH = OBLIQUE + ROOT_FILEDIR + OBLIQUE;

    /** 视频的保存路径 **/
    public static final String VIDEO_PATH = OBLIQUE + ROOT_FILEDIR + OBLIQUE;

    /** 图片的后缀名 **/
    public static final String IMAGE_SUFFIX = ".jpg";

    /** bmp图片后缀名 **/
    public static final String IMAGE_BMP_SUFFIX = ".bmp";

    /** 视频的后缀名 **/
    public static final String VIDEO_SUFFIX = ".mp4";

    /** 视频的后缀名 **/
    public static final String H264_SUFFIX = ".h264";

    /** 音频的后缀名 **/
    public static final String AUDIO_SUFFIX = ".aac";

    /**
     * Values 1, 2, 3, 4 and 6 are used, and 5 is not defined here.
     */
    public static final int DEVICE_TYPE_IPC = 0x01;//IPC摄像头
    public static final int DEVICE_TYPE_LVS = 0x02;//盒子
    //监控点
    public static final int DEVICE_TYPE_INDIVIDUAL = 3;
    //监控点--小车
    public static final int DEVICE_TYPE_LVSCAM = 4;
    //报警服务
    public static final int DEVICE_TYPE_AS = 6;

    public static final int APPTYPE = 26;

    /**
     * Ends with an open query parameter, so callers append the value directly.
     */
    public static final String SHARE_WEIXIN = "http://hlsplayer.camcloud.example/hls.htm?hls=";

    /**
     * Language codes start at 1, so 0 matches none of them.
     */
    public static final int CHINESE = 1;
    public static final int ENGLISH = 2;
    public static final int SPANISH = 3;

    public static final String QR_CODE = "qr_code";//二维码
    //上次登录的ip和端口
    public static final String LOGIN_IP_ADDR = "login_ip_addr";
    public static final String LOGIN_PORT = "login_port";

    public static final String LOGIN_WEB_IP_ADDR = "login_web_ip_addr";//上一次登录

    //另一台手机登录的ip和端口
    public static final String OTHER_LOGIN_IP_ADDR = "other_login_ip_addr";
    public static final String OTHER_LOGIN_PORT = "other_login_port";

    public static final int ISNEEDSMOOTH = 1;
    public static final String WECAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * A prefix that ends with "pkgname=", so the package name is appended to it.
     */
    public static final String UPDATE_VERSION_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=";
    public static final String WSIP = "openapi.camcloud.example";
    public static final String IPADDR = "ipc.camcloud.example";

    public static final int IP_PORT = 13000;

    public static final String OTHER_IPADDR = "203.0.113.12";
    public static final int OTHER_IP_PORT = 13000;

    public static final String MSG_LOGIN_IN_OTHER_PLACE = "account_login_in_other_place";

    public static final String PARKED_DOMAIN = "ipcbackup.camcloud.example";
    /**
     * Not final, unlike its neighbours, so it can be reassigned at run time and readers see the
     * current value.
     */
    public static String CLOUD_STORAGE_IP = "nodejs-api.camcloud.example";

    //用于小视频的宽高
    public static final int SCREEN_WIDTH = 100;
    public static final int SCREEN_HEIGHT = 100;

    //用于监测网络变化
    public static final String NetChangeNotice = "android.net.conn.CONNECTIVITY_CHANGE";
    // 是否保持屏幕长亮
    public static final boolean SCREENLONGLIGHT = true;
    /**
     * Each name carries its value, so changing a value without renaming the constant makes the
     * name misleading.
     */
    public static final int DELAYED_TIME_1000 = 1000;

    public static final String IPC_SERVICE_IP = "192.168.1.1";
    public static final int IPC_SERVICE_PORT = 11609;
    public static final String IDENTIFY_SERVICE_IP = "192.168.1.176";
    public static final int IDENTIFY_SERVICE_PORT = 21858;

    //定时间
    public static final int DELAYED_TIME_5 = 5;
    public static final int DELAYED_TIME_10 = 10;
    public static final int DELAYED_TIME_40 = 40;
    public static final int DELAYED_TIME_100 = 100;
    public static final int DELAYED_TIME_300 = 300;
    public static final int DELAYED_TIME_500 = 500;
    public static final int DELAYED_TIME_2000 = 2000;
    public static final int DELAYED_TIME_3000 = 3000;
    public static final int DELAYED_TIME_5000 = 5000;
    public static final int SENCOD_60 = 60;

    /**
     * 通用数据传递相关参数
     */
    // 设备id
    public static final String DEVICE_ID = "device_id";
    // 设备类型
    public static final String DEVICE_TYPE = "device_type";
    // 云存设备type
    public static final String CLOUD_DEVICE_TYPE = "cloud_device_type";
    // 是否需要添加音频穿透
    public static final String IS_SOUND_ADD = "is_sound_add";

    public static final String INTENT_KEY_DEVICE_INFO = "device_info";
    public static final String INTENT_KEY_AS_INFO = "as_info";
    public static final String INTENT_KEY_AS_IP = "as_ip";

    /**
     * 播放类型
     */
    public enum PlayType {
        /**
         * The codes are fixed explicitly, so getType stays 0, 1, 2 even if the constants are
         * reordered. Use getType, not ordinal, when a numeric code is needed.
         */
        REALPLAY(0), VODPLAY(1), CLOUDPLAY(2);
        private int typeCode;

        PlayType(int typeCode) {
            this.typeCode = typeCode;
        }

        public int getType() {
            return this.typeCode;
        }
    }

    /**
     * 报警服务报文号
     */
    public static final int PROTOCOL_AS_GET_IP_CONFIG = 0x4000;
    public static final int PROTOCOL_AS_SET_IP_CONFIG = 0x4001;
    public static final int PROTOCOL_AS_GET_DEVICE = 0x4002;
    public static final int PROTOCOL_AS_ADD_DEVICE = 0x4003;
    public static final int PROTOCOL_AS_DEl_DEVICE = 0x4004;
    public static final int PROTOCOL_AS_MDF_DEVICE = 0x4005;
    public static final int PROTOCOL_AS_GET_DEVICE_CHANNAL = 0x4006;
    public static final int PROTOCOL_AS_GET_DEVICE_CHANNAL_CGQ = 0x4007;
    public static final int PROTOCOL_AS_MODIFY_DEVICE_CHANNAL_CGQ = 0x4008;
    public static final int PROTOCOL_AS_ADD_DEVICE_CHANNAL_CGQ = 0x4009;
    /**
     * The sequence jumps from 0x4009 to 0x4010, leaving 0x400A to 0x400F unassigned. A code cannot
     * be found by adding an index to 0x4000.
     */
    public static final int PROTOCOL_AS_DELETE_DEVICE_CHANNAL_CGQ = 0x4010;
    public static final int PROTOCOL_AS_GET_DEVICE_CHANNAL_TYPE = 0x4011;
    public static final int PROTOCOL_AS_GET_DEVICE_CHANNAL_BYID = 0x4012;
    public static final int PROTOCOL_AS_GET_FACTORY_TYPE = 0x4013;
    public static final int PROTOCOL_AS_GET_ALARM_TYPE = 0x4014;
    public static final int PROTOCOL_AS_GET_DEVICE_TYPE = 0x4015;

    /**
     * IPC报文号
     */
    public static final int PROTOCOL_DEVICE_FIND_DEVICE_REQ = 0xEB01;
    public static final int PROTOCOL_DEVICE_LOGIN_REQ = 0xEB02;
    public static final int PROTOCOL_DEVICE_LOGOUT_REQ = 0xEB03;
    public static final int PROTOCOL_DEVICE_GET_CHANNAL_REQ = 0xEB04;
    public static final int PROTOCOL_DEVICE_START_REAL_STREAM_REQ = 0xEB05;
    public static final int PROTOCOL_DEVICE_STOP_REAL_STREAM_REQ = 0xEB06;
    public static final int PROTOCOL_DEVICE_FIND_FILE_REQ = 0xEB07;
    public static final int PROTOCOL_DEVICE_START_VIDEO_STREAM_REQ = 0xEB08;
    public static final int PROTOCOL_DEVICE_STOP_VIDEO_STREAM_REQ = 0xEB09;
    public static final int PROTOCOL_DEVICE_SET_DEVICE_ID_REQ = 0xEB0a;
    public static final int PROTOCOL_DEVICE_GET_DEVICE_ID_REQ = 0xEB0b;
    public static final int PROTOCOL_DEVICE_GET_CONFIG_REQ = 0xEB0d;
    public static final int PROTOCOL_DEVICE_SET_CONFIG_REQ = 0xEB0c;
    public static final int PROTOCOL_DEVICE_MUTI_NERWORK_SETTING_REQ = 0xEB0e;
    public static final int PROTOCOL_DEVICE_MUTI_NERWORK_GETTING_REQ = 0xEB0f;
    public static final int PROTOCOL_DEVICE_GET_IPCDEVICE_CONFIG_REQ = 0xEB10;
    public static final int PROTOCOL_DEVICE_SET_IPCDEVICE_CONFIG_REQ = 0xEB11;
    public static final int PROTOCOL_DEVICE_SET_RECORD_TASK_CONFIG_REQ = 0xEB12;
    public static final int PROTOCOL_DEVICE_RE_BOOT_CONFIG_REQ = 0xEB13;
    public static final int PROTOCOL_DEVICE_CLEAR_CACHE_CONFIG_REQ = 0xEB14;
    public static final int PROTOCOL_DEVICE_DEL_IPCDEVICE_CONFIG_REQ = 0xEB19;
    public static final int PROTOCOL_DEVICE_GET_RECORD_TASK_STATE = 0xEB18;
    public static final int PROTOCOL_DEVICE_GET_STORAGE_INF_REQ = 0xEB16;
    public static final int PROTOCOL_DEVICE_SET_DEVICE_TIME_REQ = 0xEB15;
    public static final int PROTOCOL_DEVICE_GET_DEVICE_TIME_REQ = 0xEB17;

    public static final int PROTOCOL_DEVICE_DEL_SEARCH_MANUAL = 0xEB1a;
    public static final int PROTOCOL_DEVICE_SET_PRESET = 0xEB1c;
    public static final int PROTOCOL_DEVICE_GOTO_PRESET = 0xEB1d;
    public static final int PROTOCOL_DEVICE_GET_PRESETS = 0xEB1b;
    public static final int PROTOCOL_DEVICE_GET_THINGS_DEVICEINFOS = 0XEB20;
    public static final int PROTOCOL_DEVICE_SET_THINGS_DEVICEINFOS = 0XEB21;
    public static final int PROTOCOL_DEVICE_DEL_THINGS_DEVICEINFOS = 0XEB22;
    public static final int PROTOCOL_DEVICE_GET_TRANSDUCER_CFG = 0XEB1e;
    public static final int PROTOCOL_DEVICE_GET_ADD_TRANSDUCER = 0XEB1f;
    public static final int PROTOCOL_DEVICE_GET_AKEYARM = 0XEB24;
    public static final int PROTOCOL_DEVICE_SET_AKEYARM = 0XEB23;
    public static final int PROTOCOL_DEVICE_SET_TCPIP_DEVICE_CONFID = 0XEB26;
    public static final int PROTOCOL_DEVICE_GET_TCPIP_DEVICE_CONFIG = 0XEB25;
}
