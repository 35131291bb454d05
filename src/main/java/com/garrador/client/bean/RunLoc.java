package com.garrador.client.bean;

import com.baidu.mapapi.search.core.PoiInfo;

import java.io.Serializable;

public class RunLoc implements Serializable {

    public String name;
    public String addr;
    public double latitude;
    public String city;
    public double longitude;

    public void setAddrDetail(PoiInfo ac) {
        name = ac.name;
        addr = ac.address;
        city=ac.city;
        latitude = ac.location.latitude;
        longitude = ac.location.longitude;
    }
}
