/*
 * Logged-in user profile: id, ship name and number, balance, order, coupon and card counts, phone,
 * city, image links, status and session token.
 */
package com.garrador.client.bean;

public class User {
    public long id;
    public String shipname;//船名
    public String shipno;//船号
    public double balance;//余额
    public int orderCount;
    public int couponCount;
    public int cardCount;
    public String phone;
    public long registerDate;
    public String lurl;
    public String username;
    public String city;
    public String url;
    public int status;//用户状态

    public  String token;

}
