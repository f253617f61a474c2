/*
 * Shared constants: the HTTP success code, status flags, and tab, menu, order, sex and money-flow
 * values. It also holds event ids, feed titles, and the URLs and country name used for an IP
 * origin check.
 */
package com.talmetra.app.constant;

public class Code {

    /**
     * The standard HTTP OK status code.
     */
    public static final int HTTP_RESPONSE_SUCCESS = 200;

    //上传七牛
    public static final String QINIU_COMPRESS_PARAMS = "?imageMogr2/interlace/1/quality/75/thumbnail/999";
    /**
     * Uses the same query as QINIU_COMPRESS_PARAMS but ends at "thumbnail/" without a size value.
     */
    public static final String QINIU_COMPRESS_PARAMS_WIDTH = "?imageMogr2/interlace/1/quality/75/thumbnail/";


    //状态 1：启用；0：关闭、删除
    public static final String STATUS_VALID = "1";
    /**
     * Status exists both as ints and as strings. The string forms for valid and deleted carry the
     * same digits as the ints 1 and 0.
     */
    public static final int STATUS_INT_VALID = 1;
    public static final int STATUS_INT_INVALID = 0;
    public static final String STATUS_DELETE = "0";


    //标记tab的类型（首页，订阅，粉丝...）
    public static final int TAB_TYPE_QB = 1;
    public static final int TAB_TYPE_JH = 2;
    public static final int TAB_TYPE_ZEF = 3;
    public static final int TAB_TYPE_SD = 4;


    public static final String TYPE_MORE = "more";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_COMMENT_FEED = "feed";
    /**
     * These types are strings, not ints, so matching them takes equals rather than numeric
     * comparison.
     */
    public static final String TYPE_TREEHOLE_SECRET = "10000911";
    public static final String TYPE_TREEHOLE_DESIRE = "1000091";

    public static final int TTIM_PUSH_MI = 15927;
    public static final int TTIM_PUSH_HW = 15928;

    /**
     * 行为ID
     */
    public static final String EVENT_ID_MALL_PRODUCT_NULL = "EVENT001";
    public static final String EVENT_ID_MALL_SKU_NULL = "EVENT002";//商品为sku为0.

    /**
     * FEED分类
     */
    public static final String TITLE_FEED = "全部";
    public static final String TITLE_NEWS = "新闻";
    public static final String TITLE_CITY = "同城";
    /**
     * 是否匿名
     */
    public static final String TYPE_COMMENT_NOTICE_ANONYMOUS = "notice";

    /**
     * 付款成功，返回的订单状态
     */
    public static final int ORDER_STATUS_UNPAY = 0;
    /**
     * Order status values are not contiguous (0, 1, 3, 8 and -1), so no simple range check covers
     * them all.
     */
    public static final int ORDER_STATUS_UNDELIVER = 1;
    public static final int ORDER_STATUS_DELIVER = 3;
    public static final int ORDER_STATUS_CLOSE = -1;
    public static final int ORDER_STATUS_PAY_CONFIRM = 8;

    /**
     * 通知类型（更多）
     */
    public static final String NOTIFICATION_TYPE_MESSAGE_LIST = "MESSAGE_LIST";//消息

    /**
     * 增加人名币流转状态
     */
    public static final String MONEY_PACKET_PAY = "1";
    /**
     * The flow direction is a string: "1" means paid out and "2" means income.
     */
    public static final String MONEY_PACKET_INCOME = "2";

    /**
     * 性别
     */
    public static final String SEX_MAN = "1";
    public static final String SEX_WOMAN = "2";
    /**
     * SEX_GIRL has the same value as SEX_MAN, and SEX_BOY the same as SEX_WOMAN, so a stored "1"
     * or "2" matches both names in its pair.
     */
    public static final String SEX_GIRL = "1";
    public static final String SEX_BOY = "2";
    public static final String SEX_OTHER = "3";


    public static final String MENU_TYPE_FEED = "FEED";  //跳转FEED
    public static final String MENU_TYPE_W = "W";  //消息
    //跳转通用页面(可分享)
    public static final String MENU_TYPE_GENERIC = "GENERIC";
    //会员卡
    public static final String MENU_TYPE_LCCARD = "LC_CARD";
    public static final String MENU_TYPE_MP = "M_P";
    //跳转商店
    public static final String MENU_TYPE_MALL_STORE = "MALL_STORE";
    //跳转商品
    public static final String MENU_TYPE_MALL_PRODUCT = "MALL_PRODUCT";

    public static final String MENU_TYPE_MALL_INDEX = "MALL_INDEX";


    //超市
    public static final int FIND_STORE_FROM_FIND = 1;
    public static final int FIND_STORE_FROM_MEAL = 2;

    //检查ip来源
    public static final String IP_GET_URL = "http://pv.sohu.com/cityjson?ie=utf-8";
    public static final String IP_JUDGE_URL = "http://ip-api.com/json/"; //新接口JSON

    public static final String IP_COUNTRY_CHINA = "China";
}
