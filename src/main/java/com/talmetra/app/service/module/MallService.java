/*
 * Wraps the /y/mall endpoints, each as a static method that posts the caller's body with isAuth
 * true through the inherited HttpPost. Every call starts its own thread and returns at once; the
 * outcome arrives only through the handle's Success or Error. A reply goes to Success only when
 * its code is 200.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

public class MallService extends  BaseService {

    public static final class URL_MALL {

        public static final String index = "/y/mall/index";//商城首页列表
        public static final String productTypes = "/y/mall/productTypes";
        public static final String productList = "/y/mall/productList";
        public static final String getUserBrokenMoney = "/y/mall/getUserBrokenMoney";

        public static final String storeList = "/y/mall/storeList";
        public static final String indexSearch = "/y/mall/indexSearch";//首页搜索
        public static final String storeDetail = "/y/mall/storeDetail";
        public static final String productDetail = "/y/mall/productDetail";

        /**
         * The constant names getPrice, orderDetail, createOrder and wechatPay differ from their
         * path text, so the server endpoint they reach can be changed here without touching the
         * methods or their callers.
         */
        public static final String getPrice = "/y/mall/getPriceV2";//获取价格
        public static final String orderDetail = "/y/mall/orderDetailV2";//订单详情
        public static final String orderList = "/y/mall/orderList";//订单列表
        public static final String createOrder = "/y/mall/createOrderV21";//创建订单
        public static final String cancelOrder = "/y/mall/cancelOrder";//取消订单


        public static final String alipay = "/y/mall/alipay";//支付宝支付
        public static final String wechatPay = "/y/mall/wechatPayAndroid";//微信支付
        public static final String tracking = "/y/mall/tracking";//某个订单的物流详情
        public static final String getMoneyRule= "/y/mall/getMoneyRule";


        public static final String payone = "/y/mall/payone";//体验专享开始求助
        public static final String getCartProducts= "/y/mall/getCartProducts";//获取送礼列表

        public static final String transfer = "/y/mall/transfer";//体验专享转账
        public static final String transferimage = "/y/mall/transferimage";//体验专享转账图片

        public static final String paypal = "/y/mall/paypal";

    }
    //paypal
    public static void paypal(JSONObject jsonobject, DataServiceHandle handle){
        // A network failure reaches Error as an object holding only isError=true, and a non-200
        // reply reaches Error with the full reply, so a payment handler can tell a failed request
        // from a rejected one.
        HttpPost(URL_MALL.paypal, jsonobject, handle, true);
    }

    //体验转账
    public static void transfer(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.transfer, jsonobject, handle, true);
    }
    //体验转账图片
    public static void transferimage(JSONObject jsonobject, DataServiceHandle handle){
        // This goes through HttpPost rather than HttpUploadFile, so its body is built by
        // getFormBody, and a non-object success carries the reply's message.
        HttpPost(URL_MALL.transferimage, jsonobject, handle, true);
    }


    //获取送礼列表
    public static void getCartProducts(JSONObject jsonobject, DataServiceHandle handle){
        // When the reply's data is an array rather than an object, Success receives the whole
        // reply, so the handler must read the list out of it.
        HttpPost(URL_MALL.getCartProducts, jsonobject, handle, true);
    }

    public static void getMoneyRule(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.getMoneyRule, jsonobject, handle, true);
    }
    //首页列表
    public static void index(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.index, jsonobject, handle, true);
    }

    //首页搜索
    public static void indexSearch(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.indexSearch, jsonobject, handle, true);
    }

    public static void productTypes(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.productTypes, jsonobject, handle, true);
    }

    public static void productList(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.productList, jsonobject, handle, true);
    }

    //可使用的币
    public static void getUserBrokenMoney(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.getUserBrokenMoney, jsonobject, handle, true);
    }


    public static void storeList(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.storeList, jsonobject, handle, true);
    }

    public static void storeDetail(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.storeDetail, jsonobject, handle, true);
    }

    public static void productDetail(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.productDetail, jsonobject, handle, true);
    }


    public static void getPrice(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.getPrice, jsonobject, handle, true);
    }

    public static void orderDetail(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.orderDetail, jsonobject, handle, true);
    }

    public static void orderList(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.orderList, jsonobject, handle, true);
    }

    public static void createOrder(JSONObject jsonobject, DataServiceHandle handle){
        // Each call posts a new request with no de-duplication, so calling twice sends two order
        // requests, each with its own callback.
        HttpPost(URL_MALL.createOrder, jsonobject, handle, true);
    }

    public static void cancelOrder(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.cancelOrder, jsonobject, handle, true);
    }


    public static void alipay(JSONObject jsonobject, DataServiceHandle handle){
        // If a payment needs data from createOrder's reply, start it from createOrder's Success,
        // because the order request may not have finished when createOrder returns.
        HttpPost(URL_MALL.alipay, jsonobject, handle, true);
    }

    public static void wechatPay(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_MALL.wechatPay, jsonobject, handle, true);
    }

    public static void tracking(JSONObject jsonobject, DataServiceHandle handle){
        // Example: tracking(body, h) posts to URL_BASE plus "/y/mall/tracking"; a reply
        // {"code":200,"data":{...},"message":"ok"} gives h.Success with the data object and "ok".
        HttpPost(URL_MALL.tracking, jsonobject, handle, true);
    }

    public static void payone(JSONObject jsonobject, DataServiceHandle handle){
        // Like the other methods, this sends the auth flag, so RequestParams builds the body the
        // same way as for the order and payment calls above.
        HttpPost(URL_MALL.payone, jsonobject, handle, true);
    }





}
