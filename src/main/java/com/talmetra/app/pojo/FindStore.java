package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class FindStore {
    private String id;
    private String type;	//	场馆类型
    private String type_id;	//	类型id
    private String title;	//	场馆标题
    private String sub_title;	//	子标题
    /**
     * These flags are boxed Integer, so an unset value stays null rather than 0 and must be
     * checked before unboxing.
     */
    private Integer opening;	//	是否营业
    private String open_desc;	//	营业状态
    private String current_open_time;	//	今天上下班时间段
    private String project_type_desc;	//	环境
    private String lat;	//	纬度
    private String lng;	//	经度
    private String distance;	//	距离
    private String parking_info;	//	停车信息
    private String thumb;	//	缩略图
    private Integer is_recomm;	//	是否推荐
    private Integer allow_evaluate;	//	是否可以评论
    private String visible_address;	//	可见区域
    private String order_num;	//	总预约人数
    private String pay_level;	//	支付水平
    private String lc_card_image;	//	乐城卡图片url地址
    private String card_image_size;	//	乐城卡图片宽高
    private String address_desc;	//	地址描述
    private String store_desc;	//	场馆介绍
    private String consume_desc;	//	消费须知
    private String project_address;	//	场馆位置描述
    private String lc_desc;	//	乐城卡简单描述
    private String feed_id;	//	feed_id
    /**
     * The lists start as null, not empty.
     */
    private List<Opentime> opentime;	//	营业时间段
    private List<String> images;	//	场馆图片
    private String content;	//	场馆详情内容
    private Share share;	//	门店分享信息
    private String contact_phone;	//	联系电话
    private String website;	//	官网
    private List<Evaluate> evaluate_result;	//	点评结果
    private List<Evaluate> evaluate_my;	//	我的点评
    private String exponential;	//	影响力指数
    private String exponential_desc;	//	影响力展示文本
}
