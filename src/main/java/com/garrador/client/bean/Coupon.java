/*
 * Serializable coupon with id, name, type, face value, limit, validity dates or days, station id
 * and status.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class Coupon implements Serializable {

    public long id;
    public String name;
    public int type;
    public double faceValue;//    面值
    public String desc;//    说明
    public String endTime;//    结束日期
    public String limitValue;//    限制值
    public long osId;//    加油站id
    public String startTime;//    开始日期
    public String effectiveDay;//    有效天数
    public int status;
}
