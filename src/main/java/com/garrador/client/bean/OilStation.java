package com.garrador.client.bean;

public class OilStation {
    public long id;
    public String name;    //加油站名称
    public String picUrl;  //图片路径
    /**
     * Coordinates arrive as strings and must be parsed before use on a map.
     */
    public String latitude;    //纬度
    public String longitude;   //经度
    public String derate;  //减免费用
    public int couponFlag; //是否获取优惠券
    public long cid;
    public int credit; //评论总体星级
    public String appraiseNum;
    public int status;
    //油价信息
    public Oil[] oils;

}
