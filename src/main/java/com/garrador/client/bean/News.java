/*
 * Serializable listing with title, description, contact, photo, price, city, address and tag. It
 * is classified by infoType, infoTypeOne, infoTypeTwo and infoAction ids, and carries a review
 * count and the poster's user id.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class News implements Serializable {

    public long id;
    public String title;
    public String descri;
    public String linkMan;
    public String phone;
    public String photo;
    public String price;
    public int infoType;
    public int infoTypeOne;
    public int infoTypeTwo;
    public int infoAction;
    public long cid;
    public long reviewCount;
    public long userId;
    public String city;
    public String address;
    public String tag;

    public String createTime;
}
