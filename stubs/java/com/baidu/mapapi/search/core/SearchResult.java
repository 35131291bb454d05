// Stand-in for the Baidu search SDK: base of the search results, with their error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        // nothing in the asked city, but in other cities (PoiResult.getSuggestCityList)
        AMBIGUOUS_KEYWORD
    }

    public ERRORNO error;
}
