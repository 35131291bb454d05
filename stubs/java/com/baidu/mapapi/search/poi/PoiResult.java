// Stand-in for the Baidu search SDK: one page of places found by a PoiSearch.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> pois;
    List<CityInfo> suggestCities;

    PoiResult() {
    }

    /**
     * The places of this page; null unless error is NO_ERROR.
     */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    /**
     * Cities holding the keyword when error is AMBIGUOUS_KEYWORD, else null.
     */
    public List<CityInfo> getSuggestCityList() {
        return suggestCities;
    }
}
