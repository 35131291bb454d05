// Stand-in for the Baidu search SDK: place searches over the stand-in table (search.core.Places).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A place matches when its name contains the keyword. Each search answers one page (pageNum from
 * 0, pageCapacity places) on the main thread; an empty page is RESULT_NOT_FOUND.
 */
public class PoiSearch {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * Nothing in the city but some in other cities gives AMBIGUOUS_KEYWORD with those cities.
     */
    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        List<CityInfo> others = new ArrayList<>();
        List<String> otherNames = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            if (!p.name.contains(option.keyword)) {
                continue;
            }
            if (Places.sameCity(p.city, option.city)) {
                found.add(p);
            } else if (!otherNames.contains(p.city)) {
                otherNames.add(p.city);
                CityInfo c = new CityInfo();
                c.city = p.city;
                others.add(c);
            }
        }
        if (found.isEmpty() && !others.isEmpty()) {
            PoiResult r = new PoiResult();
            r.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            r.suggestCities = others;
            answer(r);
        } else {
            answerPage(found, option.pageNum, option.pageCapacity);
        }
    }

    public void searchInBound(PoiBoundSearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            if (p.name.contains(option.keyword) && option.bound.contains(p.location)) {
                found.add(p);
            }
        }
        answerPage(found, option.pageNum, option.pageCapacity);
    }

    /**
     * Nearest first.
     */
    public void searchNearby(PoiNearbySearchOption option) {
        final LatLng center = option.location;
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            if (p.name.contains(option.keyword) && distance(center, p.location) <= option.radius) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(center, a.location), distance(center, b.location));
            }
        });
        answerPage(found, option.pageNum, option.pageCapacity);
    }

    /**
     * No answers after this.
     */
    public void destroy() {
        mListener = null;
    }

    private void answerPage(List<PoiInfo> found, int pageNum, int pageCapacity) {
        PoiResult r = new PoiResult();
        int from = pageNum * pageCapacity;
        if (from < found.size()) {
            r.error = SearchResult.ERRORNO.NO_ERROR;
            r.pois = new ArrayList<>(found.subList(from, Math.min(from + pageCapacity, found.size())));
        } else {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        answer(r);
    }

    private void answer(final PoiResult r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(r);
                }
            }
        });
    }

    /**
     * Haversine distance in metres.
     */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
