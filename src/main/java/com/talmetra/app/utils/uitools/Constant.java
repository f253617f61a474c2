/*
 * Holds app-wide constants: server and client status codes, Message what codes, runnable ids,
 * broadcast actions, SharedPreferences keys, timing values and a few mutable static fields that
 * every caller in the process shares. getErrorMessageInfo turns an integer status code into a
 * user-facing Chinese message by looking it up in a HashMap that the static block fills once, when
 * the class is initialized. Several codes are registered more than once in that block, and the
 * last registration decides the message returned.
 */
package com.talmetra.app.utils.uitools;

import java.util.HashMap;

public class Constant {
    // 常量

    public static short insuranceType = 1;

    /**
     * 区分坐标
     */
    public static int gpsStatus = 0;
    public static final String leXingcoor = "bd09ll";

    /**
     * Alarm kinds are string codes, paired per event as a notification and a lock-screen variant,
     * so they must be compared by string value.
     */
    public static final String SIGNAL_NOTIFICATION = "6";

    public static final String SIGNAL_LOCKSCREEN = "5";

    public static final String EXCEPTIONMOVE_NOTIFICATION = "4";

    public static final String EXCEPTIONMOVE_LOCKSCREEN = "3";

    /**
     * 电动车异动报警提示信息：电动车移动
     */
    public static final String hasAccExceptionMoveNotificationInfo = "我的电动车可能被盗";

    /**
     * 设备未接入情形下的监听电源报警信息
     */
    public static final String deviceNoErcNotificationInfo = "乐行宝设备断电,电瓶可能被盗";

    /**
     * 电动车异动报警提示信息：停车
     */
    public static final String noAccExceptionMoveNotificationInfo = "我的电动车离开停车位置";

    /**
     * 通知栏报警信息播放长度
     */
    public static final int NOTIFICATION_ALARM_LENGTH = 2 * 60 * 1000;

    /**
     * 每隔15分钟进行一次账号有效性检测
     */
    public static final int Account_VALIDATE_INTERAL_TIME = 15;

    /**
     * ,暂停布防时，每隔1小时更新一次服务器时间时间心跳，以达到系统继续生效的效果
     */
    public static final int Pause_Arming_VALIDATE_INTERAL_TIME = 60;

    /**
     * 每隔十分钟进行一次写入归属地信息
     */
    public static final int WRITE_SP_VALIDATE_INTERAL_TIME = 10;

    /**
     * 异动防盗锁屏状态失效时常5min
     */
    public static final int LOCKSCREEN_LOSE_EFFECT = 5 * 60 * 1000;

    /**
     * 异动防盗锁屏通知时间间隔
     */
    public static final int LOCKSCREEN_INTERAL = 5 * 1000;

    /**
     * 系统铃声播放的间隔时间
     */
    public static final int SYSTEM_RINGTONE_INTERAL = 15 * 60 * 1000;

    /**
     * Message what codes with gaps (1, 5, 9 and 10 are not used here); a new code must avoid every
     * listed value, because a handler switching on what cannot tell two equal codes apart.
     */
    public static final int MESSAGE_WHAT_CODE_APP_NEED_UPDATE = 0;// 应用需要更新
    public static final int MESSAGE_WHAT_CODE_ACCOUNT = 2;// 账号相关
    public static final int MESSAGE_WHAT_CODE_USER = 3;// 用户相关
    public static final int MESSAGE_WHAT_CODE_EBIKE = 4;// 电动车相关
    public static final int MESSAGE_WHAT_CODE_REALTIMETRAJECTOR = 6;// 实时轨迹
    public static final int MESSAGE_WHAT_CODE_HEART_BEAT = 7;
    public static final int MESSAGE_WHAT_CODE_SERVER_RECONNECT = 8;// 服务器的长连接发生
    public static final int MESSAGE_WHAT_CODE_GPS_STATUS = 11;// GPS的状态
    public static final int MESSAGE_WHAT_CODE_GPS_CONN = 12;// GPS bind
    public static final int MESSAGE_WHAT_CODE_GPS_UNCONN = 13;// GPS unbind
    public static final int MESSAGE_WHAT_CODE_NOTICE = 14;
    public static final int MESSAGE_WHAT_CODE_GPS = 15;

    public static final int NOTIFICATION_REQUEST_CODE = 1000;
    public static final int SYSTEM_NOTIFICATION_NO = 1000;
    public static final int SYSTEM_BREATH_LIGHT_NO = 9999;
    public static final String INTENT_ACTION_OPEN_BREATH_LIGHT = "OPEN_BREATH_LIGHT";
    public static final String INTENT_ACTION_CLOSE_BREATH_LIGHT = "CLOSE_BREATH_LIGHT";
    public static final String INTEGER_DATA = "integer_data";

    /**
     * Alarm output modes as string codes "0" to "2", kept apart from the numeric state flags
     * further down.
     */
    public static final String ALARM_SOUND = "0";
    public static final String ALARM_VIBRATE = "1";
    public static final String ALARM_BREATH_LIGHT = "2";

    public static final String SHARED_PREFERENCES_KEY_BaoJing_TOTAL__OPEN_CLOSE = "TOTAL__OPEN_CLOSE";

    /**
     * 适用于地图画面详情
     */
    public static final int GPS_CALCULATION = 5;

    /**
     * Runnable identifiers numbered 1 to 12 in a row; a new one should take 13 so it does not
     * collide with an existing id.
     */
    public static final int RUNNABLE_SEND_BROADCAST_RECEIVE = 1;
    public static final int RUNNABLE_GET_MSG_TYPE = 2;
    public static final int RUNNABLE_GET_EBIKE_DATA_REFRESH = 3;
    public static final int RUNNABLE_IS_JUMP_2_LOGIN = 4;
    public static final int RUNNABLE_GET_EBIKE_INFO = 5;
    public static final int RUNNABLE_GET_EBIKE_ARRAYLIST = 6;
    public static final int RUNNABLE_GET_EBIKE_REAL_POLYGON = 7;
    public static final int RUNNABLE_GPS_DEVICE_INFO = 8;
    public static final int RUNNABLE_EBIKE_CONTROL_ZOOM = 9;
    public static final int RUNNABLE_GET_USER_INFO = 10;
    public static final int RUNNABLE_SEND_NOTIFICATION = 11;
    public static final int RUNNABLE_GET_EBIKE_BRAND_LIST = 12;

    /*-----------接口返回的状态区域-----------------*/


    public static final int SUCCESS = 10001;
    /**
     * SUCCESS and SYSTEM_EXECUTE_SUCCESS are both 10001, so a successful response matches either
     * name, and the map only holds one entry for that value.
     */
    public static final int ERROR = 20001;
    /**
     * Shares 20301 with EBIKANOTFOUND, so getErrorMessageInfo gives the same
     * electric-bike-not-found message for either name.
     */
    public static final int EBIKE_NOT_FOUND = 20301;
    /**
     * 电动车已存在
     */
    public static final int EBIKE_EXIST = 20303;


    /*-----------客户端的返回状态区域--------------*/
    /**
     * 请求服务器完全成功
     */
    public static final int SYSTEM_EXECUTE_SUCCESS = 10001;

    /*--------AccountActivity-----------*/

    /**
     * access frequency transfinite.访问的频率超限
     */
    public static final int ACCESS_FREQUENCY_TRANSFINITE = 20922;

    /**
     * visited transfinite.访问的次数上限
     */
    public static final int VISITED_TRANSFINITE = 20921;


    /**
     * Submit sms failure.提交以后发送失败
     */
    public static final int SUBMIT_SMS_FAILURE = 20970;


    public static final int SYSTEM_BUSY = 20968;
    public static final int SYSTEM_NO_DATA = 10005;

    /**
     * Client-side failures use negative codes, which stay clear of the positive codes the server
     * returns.
     */
    public static final int NETWORK_ERROR = -200;
    public static final int SERVER_LINK_FAIL = -201;


    /*---------异常信息---------*/
    public static final int GET_ALARM_FAIL = 20501;

    /*------fragment-map--------*/
    public static final float MAP_NORMAL = 0L;
    public static final float Map_LOOKUP = -30L;

    public static final int samllPhotoType = 1;
    public static final int bigPhotoType = 2;
    public static final int fromExampableListView = 0;
    public static final int fromCurrentCity = 1;
    public static final int fromListView = 2;
    /**
     * Execution codes 10002 to 10004 sit between SYSTEM_EXECUTE_SUCCESS (10001) and SYSTEM_NO_DATA
     * (10005).
     */
    public static final int SYSTEM_EXECUTE_ERROR = 10002;
    public static final int SYSTEM_EXECUTE_PAUSE = 10003;
    public static final int SYSTEM_EXECUTE_ERROR_NOTKNOWN = 10004;

    /**
     * User codes use the 201xx range; 20110 has no named constant and appears only as a literal
     * key in the message map.
     */
    public static final int USER_NOT_FOUND = 20101;
    // 用户不存在
    public static final int USER_NOT_EXIST = 20102;
    //手机号码已注册
    public static final int PHONENUM_REGISTER = 20103;

    //手机号不合法
    public static final int PHONENUM_ERROR = 20104;

    //请输入正确的密码
    public static final int PASSWORD_ERROR = 20105;

    //用户权限不够
    public static final int USER_LEVER_LOW = 20106;

    public static final int NO_VALIDATE = 20107;
    public static final int VALIDATE_FIAL = 20108;
    public static final int VALIDATE_ERROR = 20109;

    //新密码不能和旧密码相同
    public static final int NEW_OLD_PASSWORD_SAME = 20112;
    // 一天获取验证码的次数已达上限
    public static final int VALIDATE_CODE_SMS_UPPER_LIMIT = 20111;

    /**
     * SMS throttling codes use the 209xx range; both repeat codes map to the same "already sent,
     * please wait" message.
     */
    public static final int REPEAT_SAME_PHONE_NO_30_SECONDS_SEND_SAME_CONTENT = 20908;


    public static final int REPEAT_SAME_PHONE_NO_5_MINUTES_SEND_MORE_THAN_3_TIMES_SAME_CONTENT = 20909;


    public static final int SMS_ERROR = 20999;


    public static final int SAME_PHONE_NO_SEND_IN_24_HOURS_MORE_THAN_LIMIT = 20917;


    public static final int OTHER_ERROR = 20998;


    /**
     * These are message texts rather than status codes, so they never go through
     * getErrorMessageInfo.
     */
    public static final String OLD_PASSWORD_ERROR = "旧密码输入错误";
    public static final String REGULAR_TIME_SET_START_GREATER_THAN_END = "设置失败,开始时间应该小于结束时间";

    //设备已经有人在使用了
    public static final int GPS_ALREADY_SELF_BIND = 20203;


    /**
     * Self-bound and others-bound devices both map to the same "device already in use" message, so
     * the user cannot tell the two cases apart from the text.
     */
    public static final int GPS_ALREADY_OTHERS_BIND = 20204;


    public static final int EBIKAISNOTEXIST = 20302;


    public static final int EBIKANOTFOUND = 20301;

    /**
     * The {0} placeholder must be filled with the question id; with java.text.MessageFormat, a
     * numeric id such as 1234 gets grouping separators (QUESTION-DETAIL-1,234 in many locales), so
     * passing the id as a string keeps the key stable.
     */
    public static String SHARED_PREFERENCES_KEY_QUESTION_DETAIL_ID = "QUESTION-DETAIL-{0}";

    /**
     * These keys are not final; reassigning one anywhere changes the key for every later reader
     * and writer of that preference.
     */
    public static String SHARED_PREFERENCES_KEY_QUESTION_LIST = "QUESTION-LIST";

    public static String SHARED_PREFERENCES_KEY_EBIKE = "EBIKE-INFO";

    public static String SHARED_PREFERENCES_KEY_USER_ID = "USER-ID";

    public static String SHARED_PREFERENCES_KEY_LEXING_KEY = "LEXING-KEY";

    public static String SHARED_PREFERENCES_KEY_ALARM_VOICE_FLAG = "ALARM-VOICE-FLAG";

    public static String SHARED_PREFERENCES_KEY_PHONE = "PHONE";
    public static String SHARED_PREFERENCES_KEY_PASSWORD = "PASSWORD";

    /**
     * 状态开
     */
    public static String STATE_OPEN_STRING = "1";
    /**
     * 状态关
     */
    public static String STATE_CLOSE_STRING = "0";
    /**
     * 自定义的定制状态开机
     */
    public static int STATE_OPEN = 1;
    /**
     * 自定义的定制状态关机
     */
    public static int STATE_CLOSE = 0;

    public static int TITLE_STRING_MAX_LENGTH = 10;
    public static int EBIKE_ACTIVITY_LIST_EBIKE_NAME_STRING_MAX_LENGTH = 8;

    public static String currentMobileDefaultPosition = "江苏省南京市栖霞区马土路 ";
    public static String currentMobileDefaultCity = "南京市";
    public static String LEXING_INFO_SHARED_PREFERENCES = "LEXING_INFO";
    /**
     * Mutable static shared by the whole process; any write is seen by every later reader.
     */
    public static int todayIndex = 0;
    public static int LINK_SERVER_COUNT_NUM = 5;


    /**
     * Integer update flags, 1 meaning data needs refreshing and 0 meaning it does not.
     */
    public static int DATA_NEED_UPDATE = 1;
    public static int DATA_NOT_UPDATE = 0;
    /**
     * Broadcast action strings; a sender and its receiver must use the same constant, or the
     * intent will not match the receiver's filter.
     */
    public static final String ACTION_UPDATE_ALL = "com.feature.test.update_all";

    public static final String ACTION_UPDATE_ALL_UPDATETIME = "com.feature.test.update_all_refresh_time";

    // ----没有登录后，跳转到登陆界面发出的广播----
    public static final String ACTION_NOT_LOGIN = "com.lexing.notlogin";
    public static final String ACTION_LOGIN_NOTBINDDEVICE = "com.lexing.login_not_binddevice";

    // 地图比例尺
    public static final int[] SCALE = {1, 20, 50, 100, 200, 500, 1000, 2000,
            5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
            2000000, 5000000};
    /**
     * Mutable static flag shared across the process, initially true.
     */
    public static boolean isPlayPolyson = true;

    /**
     * Checks containsKey before get, so an unregistered code returns "未知错误" rather than null. For
     * example, 20110 returns "找不到文件" even though no constant names it, while 12345 falls through
     * to the default. The int is autoboxed to an Integer key.
     */
    public static String getErrorMessageInfo(int errorCode) {
        if (ERROR_MESSAGE_INFO.containsKey(errorCode)) {
            return ERROR_MESSAGE_INFO.get(errorCode);
        } else {
            return "未知错误";
        }
    }

    /**
     * Must stay declared above the static block: the block uses it by simple name, and Java
     * rejects such a use before the declaration. It is filled during class initialization and only
     * read afterwards.
     */
    private static final HashMap<Integer, String> ERROR_MESSAGE_INFO = new HashMap<Integer, String>();

    static {
        // Registration order matters, because a later put for the same code replaces the earlier
        // message.
        ERROR_MESSAGE_INFO.put(NETWORK_ERROR, "当前网络不可用,请检查你的网络设置");
        ERROR_MESSAGE_INFO.put(SERVER_LINK_FAIL, "服务器连接不上，正在恢复中");
        ERROR_MESSAGE_INFO.put(GET_ALARM_FAIL, "获取报警信息失败");
        ERROR_MESSAGE_INFO.put(SYSTEM_NO_DATA, "无数据");
        ERROR_MESSAGE_INFO.put(SYSTEM_EXECUTE_SUCCESS, "系统成功执行");
        ERROR_MESSAGE_INFO.put(SYSTEM_EXECUTE_ERROR, "系统错误");
        ERROR_MESSAGE_INFO.put(SYSTEM_EXECUTE_PAUSE, "系统暂停");
        ERROR_MESSAGE_INFO.put(SYSTEM_EXECUTE_ERROR_NOTKNOWN, "系统未知错误");
        // ERROR (20001) is registered with a pagination-parameter message, so any response
        // carrying 20001 shows that text.
        ERROR_MESSAGE_INFO.put(ERROR, "分页参数错误");
        ERROR_MESSAGE_INFO.put(USER_NOT_FOUND, "找不到对应的用户");
        ERROR_MESSAGE_INFO.put(USER_NOT_EXIST, "用户不存在");
        ERROR_MESSAGE_INFO.put(PHONENUM_REGISTER, "手机号已注册");
        ERROR_MESSAGE_INFO.put(PHONENUM_ERROR, "手机号不合法");
        ERROR_MESSAGE_INFO.put(PASSWORD_ERROR, "密码错误");
        ERROR_MESSAGE_INFO.put(USER_LEVER_LOW, "用户权限不够");
        ERROR_MESSAGE_INFO.put(NO_VALIDATE, "没有发送验证码");
        ERROR_MESSAGE_INFO.put(VALIDATE_FIAL, "验证码已失效");
        ERROR_MESSAGE_INFO.put(VALIDATE_ERROR, "验证码错误");
        ERROR_MESSAGE_INFO.put(20110, "找不到文件");
        ERROR_MESSAGE_INFO.put(VALIDATE_CODE_SMS_UPPER_LIMIT, "今日获取验证码次数已达上限");
        ERROR_MESSAGE_INFO.put(NEW_OLD_PASSWORD_SAME, "新密码不能和旧密码相同");
        ERROR_MESSAGE_INFO.put(20201, "找不到对应的GPS");
        ERROR_MESSAGE_INFO.put(20202, "GPS不存在");
        ERROR_MESSAGE_INFO.put(GPS_ALREADY_SELF_BIND, "该设备已被使用");
        ERROR_MESSAGE_INFO.put(GPS_ALREADY_OTHERS_BIND, "该设备已被使用");
        ERROR_MESSAGE_INFO.put(EBIKANOTFOUND, "找不到对应的电动车");
        ERROR_MESSAGE_INFO.put(EBIKAISNOTEXIST, "电动车不存在");
        ERROR_MESSAGE_INFO.put(EBIKE_EXIST, "电动车已存在");
        // Same code as an earlier entry; this put replaces "获取报警信息失败", so lookups of
        // GET_ALARM_FAIL return "找不到对应的报警".
        ERROR_MESSAGE_INFO.put(GET_ALARM_FAIL, "找不到对应的报警");
        ERROR_MESSAGE_INFO.put(20502, "报警不存在");
        ERROR_MESSAGE_INFO.put(20904, "手机号码不存在");
        ERROR_MESSAGE_INFO.put(SAME_PHONE_NO_SEND_IN_24_HOURS_MORE_THAN_LIMIT, "访问次数超限");
        ERROR_MESSAGE_INFO.put(SYSTEM_BUSY, "系统繁忙");
        ERROR_MESSAGE_INFO.put(
                REPEAT_SAME_PHONE_NO_30_SECONDS_SEND_SAME_CONTENT, "验证码已发送，请稍候");
        ERROR_MESSAGE_INFO
                .put(REPEAT_SAME_PHONE_NO_5_MINUTES_SEND_MORE_THAN_3_TIMES_SAME_CONTENT,
                        "验证码已发送，请稍候");
        // Replaces the "访问次数超限" entry registered above for this code, so lookups return
        // "今日发送次数已超限制".
        ERROR_MESSAGE_INFO.put(SAME_PHONE_NO_SEND_IN_24_HOURS_MORE_THAN_LIMIT, "今日发送次数已超限制");
        // Several SMS failure codes share one retry message; this applies to SYSTEM_BUSY too,
        // whose earlier "系统繁忙" entry is replaced below.
        ERROR_MESSAGE_INFO.put(SUBMIT_SMS_FAILURE, "发送失败，请重试");
        ERROR_MESSAGE_INFO.put(VISITED_TRANSFINITE, "发送失败，请重试");
        ERROR_MESSAGE_INFO.put(ACCESS_FREQUENCY_TRANSFINITE, "发送失败，请重试");
        ERROR_MESSAGE_INFO.put(SYSTEM_BUSY, "发送失败，请重试");
        ERROR_MESSAGE_INFO.put(OTHER_ERROR, "发送失败，请重试");
        ERROR_MESSAGE_INFO.put(SMS_ERROR, "发送失败，请重试");
    }

}
