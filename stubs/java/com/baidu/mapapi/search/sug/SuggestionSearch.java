// Stand-in for the Baidu search SDK: suggests places of the stand-in table (search.core.Places).
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the places of the option's city whose name contains the keyword, answering on the
 * main thread.
 */
public class SuggestionSearch {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            if (p.name.contains(option.keyword) && Places.sameCity(p.city, option.city)) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = p.name;
                found.add(info);
            }
        }
        final SuggestionResult r = new SuggestionResult();
        if (!found.isEmpty()) {
            r.suggestions = found;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(r);
                }
            }
        });
    }

    /**
     * No answers after this.
     */
    public void destroy() {
        mListener = null;
    }
}
