/*
 * Reply after creating an order: order number, session token, amount and creation time.
 */
package com.garrador.client.bean;

public class OrderCreateResult {

    public String orderNo;
    public String sessionToken;
    public String amount;//	订单金额
    public long orderCreateTime;//	订单创建时间
}
