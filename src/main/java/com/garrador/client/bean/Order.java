/*
 * Serializable order record with order and merchant numbers, station and product ids, booking
 * time, address, store name and image, amount, consume code, and an int status. The class also
 * defines the named status codes below.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class Order implements Serializable {

    /**
     * The codes run 0 to 9 and then 11 and 12, with no constant for 10, so any mapping by range
     * must not assume contiguous values.
     */
    public static final int WAIT_PAY = 0;//等待付款中
    public static final int PAY_SUCCEED = 1;   //付款成功
    public static final int PAY_FAILED = 2;   //付款失败
    public static final int EXPIRED = 3;         //订单过期
    public static final int UNDO = 4;         //订单撤销
    public static final int Refund = 5; //退款
    public static final int Refund_success = 6; //成功退款
    public static final int Refund_failed = 7;
    public static final int Refund_success_part = 8;
    public static final int FINISHED = 9;//订单完成
    public static final int NEW_APPOINT = 11;//新预约
    public static final int NEW_APPOINT_WAIT_PAY = 12;      //未付款预约


    public String orderNo;      //订单号
    public long osId;           //加油站id
    public long productId;      //信息ID
    public long type;           //订单类型
    public String createTime;   //交易时间
    public long id;             //订单id
    public String num;
    public String price;
    public String bookTime;     //预约时间
    public String addr;         //地址
    public String sftOrderNo;   //商户订单号
    public String osName;       //店名
    public String osPicUrl;     //订单的图片链接
    /**
     * Amounts such as money and price are strings, so any arithmetic on them needs parsing first.
     */
    public String money;        //交易金额
    public String consumeCode;  //消费码
    public String productName;      //产品类型
    public int status;

}
