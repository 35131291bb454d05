// Stand-in for the Baidu search SDK: a place detail (the stand-in makes no detail searches).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    String name;
    String address;

    PoiDetailResult() {
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
