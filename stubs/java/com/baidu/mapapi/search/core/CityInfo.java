// Stand-in for the Baidu search SDK: a city where a city search would find the keyword.
package com.baidu.mapapi.search.core;

public class CityInfo {

    public String city;
}
