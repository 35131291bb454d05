/*
 * Serializable place with a name, address, city, and coordinates stored as doubles.
 */
package com.garrador.client.bean;

import com.baidu.mapapi.search.core.PoiInfo;

import java.io.Serializable;

public class RunLoc implements Serializable {

    public String name;
    public String addr;
    public double latitude;
    public String city;
    public double longitude;

    /**
     * Copies every field from a map POI; poi.location must be non-null, or reading the coordinates
     * throws NullPointerException.
     */
    public void setAddrDetail(PoiInfo poi) {
        name = poi.name;
        addr = poi.address;
        city=poi.city;
        latitude = poi.location.latitude;
        longitude = poi.location.longitude;
    }
}
