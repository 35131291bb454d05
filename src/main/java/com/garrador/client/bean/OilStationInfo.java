package com.garrador.client.bean;

public class OilStationInfo {
    public String name;    //加油站名称
    public String phone;   //电话
    public String address; //地址
    public String picUrl;  //图片路径
    /**
     * Comma-separated spend-minus-discount pairs: "100-10" means 10 off at 100.
     */
    public String derate;  //满减，如 "100-10,200-30"
    public double credit;  //信用评分
    public int quality;    //油品评分
    public int service;    //服务评分
    public double latitude;    //纬度
    public double longitude;   //经度
    //油价信息
    public Oil[] oils;

    public Oil[] getOils() {
        return oils;
    }
}
