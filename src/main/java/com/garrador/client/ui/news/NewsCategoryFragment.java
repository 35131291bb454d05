/*
 * Shows a paged, filterable news list for one category id. The fragment first fetches the category
 * description and adds "all" entries to the front of its type, sub type and city lists. It then
 * builds the option arrays for the city, sub type, price and action popups. Choosing a type tab
 * (onChanged) or a popup option (onSelect) stores an index and calls onRefresh, which restarts at
 * page 1; loadNews turns the stored indexes into request parameters and fills newsList. A non-null
 * mAsyncDialog marks a running news request, and a local broadcast, registered once the category
 * loads, also triggers a refresh until the view is destroyed.
 */
package com.garrador.client.ui.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.bean.City;
import com.garrador.client.bean.Filter;
import com.garrador.client.bean.News;
import com.garrador.client.bean.NewsAction;
import com.garrador.client.bean.NewsCategory;
import com.garrador.client.bean.NewsType;
import com.garrador.client.bean.NewsTypeSub;
import com.garrador.client.data.NewsData;
import com.garrador.client.ui.adapter.NewsAdapter;
import com.garrador.client.ui.adapter.NewsTypeAdapter;
import com.garrador.client.ui.widget.PopFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 新闻资讯页面
 */
public class NewsCategoryFragment extends BaseFragment implements RecyclerViewLayout.OnRefreshLoadMoreListener,
        View.OnClickListener, NewsTypeAdapter.OnNewsTypeChangeListener, PopFilter.OnFilterSelectedListener {

    /**
     * Bundle key under which getInstance stores the category id and onCreateView reads it back.
     */
    private static final String ID_TAG = "_id";
    /**
     * Label of the city entry that loadCategory puts first in cityList; loadNews compares the
     * selected city name with it and sends no city parameter when they match.
     */
    private static final String ALL_CITY = "全部地区";
    RecyclerView mTypeRecyclerView;
    RecyclerViewLayout mRecyclerViewLayout;
    NewsTypeAdapter mNewsTypeAdapter;
    NewsAdapter mNewsAdapter;
    TextView mOpCity;
    TextView mOpType;
    TextView mOpPrice;
    TextView mOpAction;
    View mCategoryFilterLayout;
    AsyncDialog mAsyncDialog;

    /**
     * Last successful news response; onLoaderMore reads its totalPage to decide whether another
     * page exists.
     */
    Result<List<News>> resultData;
    /**
     * Passed to NewsAdapter when the adapter is created; loadNews clears or appends to it and then
     * calls notifyDataSetChanged.
     */
    ArrayList<News> newsList = new ArrayList<>();

    /**
     * Category id from the arguments, used to fetch the category and sent as infoType with every
     * news request.
     */
    int id;
    /**
     * 1-based page of the news request: set to 1 by onRefresh, raised by onLoaderMore, and lowered
     * again when a later page fails to load.
     */
    int page = 1;
    /**
     * Positions chosen in each popup. For city and action the same position also indexes cityList
     * and infoActionList, because those Filter arrays are built from the lists in order. onChanged
     * resets all four to 0.
     */
    int mCityIndex = 0;
    int mTypeIndex = 0;
    int mPriceIndex = 0;
    int mActionIndex = 0;

    /**
     * Option lists shown by the popups; onClick opens a popup only when its array is non-null and
     * non-empty, so a null array disables that filter.
     */
    Filter[] mCityFilters;
    Filter[] mTypeFilters;
    Filter[] mPriceFilters;
    Filter[] mActionFilters;

    NewsCategory mNewsCategory;
    /**
     * Scratch array used while loadCategory rebuilds each type's sub type list.
     */
    NewsTypeSub[] subTypes;
    /**
     * Tags given to PopFilter and handed back in onSelect to tell which filter was chosen.
     */
    private static final int CITY_TAG = 1;
    private static final int TYPE_TAG = 2;
    private static final int PRICE_TAG = 3;
    private static final int ACTION_TAG = 4;

    /**
     * onCreateView reads the id from these arguments, so the fragment should be created through
     * this factory.
     */
    public static NewsCategoryFragment getInstance(int id) {
        NewsCategoryFragment fragment = new NewsCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID_TAG, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        id = getArguments().getInt(ID_TAG);
        return inflater.inflate(R.layout.fragment_category_news, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mCategoryFilterLayout = view.findViewById(R.id.category_filter_ll);

        mTypeRecyclerView = view.findViewById(R.id.news_type);
        mTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Must be assigned before loadCategory runs, because loadCategory calls onRefreshing on it
        // straight away.
        mRecyclerViewLayout = view.findViewById(R.id.list);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);

        mNewsAdapter = new NewsAdapter(act, newsList, "", 0);
        mRecyclerViewLayout.setAdapter(mNewsAdapter);

        // All four filter rows go to onClick, which tells them apart by view id.
        view.findViewById(R.id.op_city_ll).setOnClickListener(this);
        view.findViewById(R.id.op_type_ll).setOnClickListener(this);
        view.findViewById(R.id.op_price_ll).setOnClickListener(this);
        view.findViewById(R.id.op_action_ll).setOnClickListener(this);

        mOpCity = view.findViewById(R.id.op_city);

        mOpType = view.findViewById(R.id.op_type);

        mOpPrice = view.findViewById(R.id.op_price);

        mOpAction = view.findViewById(R.id.op_action);

        // No news is requested here; loadCategory calls loadNews only after the category has
        // arrived.
        loadCategory();
    }

    @Override
    public void onClick(View v) {
        // Here id is the clicked view's id and shadows the category id field.
        int id = v.getId();
        if (R.id.op_city_ll == id) {
            if (mCityFilters != null && mCityFilters.length > 0) {
                // The popup opens below the filter bar with the current index preselected, and
                // reports back through onSelect with this tag.
                PopFilter f = new PopFilter(act, mCityIndex, mCityFilters, CITY_TAG);
                f.showAsDropDown(mCategoryFilterLayout, 0, 0);
                f.setOnFilterSelectedListener(this);
            }
        } else if (R.id.op_type_ll == id) {
            if (mTypeFilters != null && mTypeFilters.length > 0) {
                PopFilter f = new PopFilter(act, mTypeIndex, mTypeFilters, TYPE_TAG);
                f.showAsDropDown(mCategoryFilterLayout, 0, 0);
                f.setOnFilterSelectedListener(this);
            }
        } else if (R.id.op_price_ll == id) {
            if (mPriceFilters != null && mPriceFilters.length > 0) {
                PopFilter f = new PopFilter(act, mPriceIndex, mPriceFilters, PRICE_TAG);
                f.showAsDropDown(mCategoryFilterLayout, 0, 0);
                f.setOnFilterSelectedListener(this);
            }
        } else if (R.id.op_action_ll == id) {
            if (mActionFilters != null && mActionFilters.length > 0) {
                PopFilter f = new PopFilter(act, mActionIndex, mActionFilters, ACTION_TAG);
                f.showAsDropDown(mCategoryFilterLayout, 0, 0);
                f.setOnFilterSelectedListener(this);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Only one news load runs at a time. mAsyncDialog is non-null while a request is in flight
        // and is cleared in the loadNews callback. Until the category has loaded, mNewsCategory is
        // null and a refresh asks for the category again.
        if (mNewsCategory == null) {
            loadCategory();
        } else if (mAsyncDialog == null) {
            page = 1;
            loadNews();
        }
    }

    @Override
    public void onLoaderMore() {
        // More pages are requested only while the last response reports more pages than the
        // current one. If that load fails, the loadNews callback rolls page back.
        if (resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadNews();
        }
    }

    private void loadCategory() {
        mRecyclerViewLayout.onRefreshing();
        new AsyncDialog<Result<NewsCategory>>(act).runAsync(new Callable<Result<NewsCategory>>() {
            @Override
            public Result<NewsCategory> call() throws Exception {
                return NewsData.getCategoryInfoType(id);
            }
        }, new CallBack<Result<NewsCategory>>() {
            @Override
            public void run(Result<NewsCategory> result) {
                if (result.isOk()) {
                    mNewsCategory = result.data;
                    // size counts only the server types, before the "all" entry is added.
                    int size = mNewsCategory.infoTypeOneList.length;
                    int subTypeCount = 0;
                    // One extra slot for the "all" entry; server type i lands at index i+1.
                    NewsType[] types = new NewsType[size + 1];
                    types[0] = new NewsType(-1, "全部");
                    for (int i = 1; i < size + 1; i++) {
                        types[i] = mNewsCategory.infoTypeOneList[i - 1];
                    }

                    // prepend an "all types" entry to each sub type list
                    for(int m = 0;m < size;m++) {
                        // types holds the same NewsType objects as infoTypeOneList, so a sub list
                        // replaced here is also seen through types[m + 1]. Example: server sub
                        // types [S1, S2] become [全部类型 with id -1, S1, S2]; loadNews sends no
                        // infoTypeTwo when the id -1 entry is chosen.
                        subTypeCount = mNewsCategory.infoTypeOneList[m].infoTypeTwoList.length;
                        if(subTypeCount > 0) {
                            subTypes = new NewsTypeSub[subTypeCount + 1];
                            subTypes[0] = new NewsTypeSub(-1, "全部类型");
                            for(int k = 1; k < subTypeCount + 1; k++) {
                                subTypes[k] = mNewsCategory.infoTypeOneList[m].infoTypeTwoList[k - 1];
                            }

                            // A type without sub types keeps its empty list.
                            mNewsCategory.infoTypeOneList[m].infoTypeTwoList = subTypes;
                        }
                    }

                    // loadNews uses getSelect() directly as an index into this array: 0 is the
                    // "全部" tab with id -1, and server type i sits at i + 1.
                    mNewsCategory.infoTypeOneList = types;
                    mNewsTypeAdapter = new NewsTypeAdapter(mNewsCategory.infoTypeOneList);
                    mTypeRecyclerView.setAdapter(mNewsTypeAdapter);
                    mNewsTypeAdapter.setOnNewsTypeChangeListener(NewsCategoryFragment.this);
                    // Registered only after a successful category load; onDestroyView unregisters
                    // it.
                    registReceiver();

                    mCategoryFilterLayout.setVisibility(View.VISIBLE);

                    // With no actions the action row is hidden, mActionFilters stays null and no
                    // infoAction parameter is sent.
                    if (mNewsCategory.infoActionList != null && mNewsCategory.infoActionList.length > 0)
                        mOpAction.setText(mNewsCategory.infoActionList[0].infoAction);
                    else
                        mCategoryFilterLayout.findViewById(R.id.op_action_ll).setVisibility(View.GONE);

                    // Price options are fixed; loadNews maps index 1 to price "2" and index 2 to
                    // price "1", and sends no price for index 0.
                    mPriceFilters = new Filter[3];
                    mPriceFilters[0] = new Filter("综合排序");
                    mPriceFilters[1] = new Filter("价格由低到高");
                    mPriceFilters[2] = new Filter("价格由高到低");

                    int citysize = 0;
                    if(mNewsCategory.cityList != null) {
                        citysize = mNewsCategory.cityList.length;
                    }

                    // Example: two server cities A and B become [全部地区, A, B], so mCityIndex 0
                    // means no city filter and 2 means B. A null cityList becomes just [全部地区].
                    City[] citys = new City[citysize + 1];
                    citys[0] = new City(-1L, ALL_CITY);
                    if(citysize > 0) {
                        System.arraycopy(mNewsCategory.cityList, 0, citys, 1, mNewsCategory.cityList.length);
                    }
                    mNewsCategory.cityList = citys;

                    // Built from the extended list, so filter positions equal cityList positions
                    // and onSelect can read cityList[select].
                    mCityFilters = new Filter[mNewsCategory.cityList.length];
                    int j = 0;
                    for (City c : mNewsCategory.cityList) {
                        mCityFilters[j] = new Filter(c.name);
                        j++;
                    }

                    mOpCity.setText(mNewsCategory.cityList[0].name);


                    // Index 0 is now the added "全部" entry, so the first type filters come from its
                    // sub list. When it has none, mTypeFilters keeps its earlier value, null at
                    // first, until onChanged rebuilds it for a tab.
                    if(mNewsCategory.infoTypeOneList != null && mNewsCategory.infoTypeOneList.length > 0 &&
                            mNewsCategory.infoTypeOneList[0].infoTypeTwoList != null && mNewsCategory.infoTypeOneList[0].infoTypeTwoList.length > 0) {
                        mTypeFilters = new Filter[mNewsCategory.infoTypeOneList[0].infoTypeTwoList.length];
                        int i = 0;
                        for (NewsTypeSub n : mNewsCategory.infoTypeOneList[0].infoTypeTwoList) {
                            mTypeFilters[i] = new Filter(n.infoTypeTwo);
                            i++;
                        }
                    }

                    if (mNewsCategory.infoActionList != null && mNewsCategory.infoActionList.length > 0) {
                        mActionFilters = new Filter[mNewsCategory.infoActionList.length];
                        int i  = 0;
                        for (NewsAction n : mNewsCategory.infoActionList) {
                            mActionFilters[i] = new Filter(n.infoAction);
                            i++;
                        }
                    }

                    // News loads only after a successful category load. If the category load
                    // fails, the list stays empty and the spinner stops.
                    loadNews();
                } else {
                    mRecyclerViewLayout.onRefreshComplete();
                }
            }
        }, 0);
    }

    private void loadNews() {
        mRecyclerViewLayout.onRefreshing();
        // The return value of runAsync is kept in mAsyncDialog and cleared at the end of the
        // callback; onRefresh and onLoaderMore start nothing while it is set.
        mAsyncDialog = new AsyncDialog<Result<List<News>>>(act).runAsync(new Callable<Result<List<News>>>() {
            @Override
            public Result<List<News>> call() throws Exception {

                // Parameters are built from the fragment's indexes as they are when call() runs.
                HashMap<String, Object> params = new HashMap<String, Object>();

                try {
                    // Tab 0, "全部", sends only infoType, infoAction and city. Any other tab also
                    // sends infoTypeOne and, unless the id -1 sub type is chosen, infoTypeTwo.
                    // Example: tabs [全部, T1, T2], select 2 and mTypeIndex 1 on [全部类型, S1] give
                    // infoTypeOne = T2.id and infoTypeTwo = S1.id.
                    if (mNewsTypeAdapter.getSelect() > 0) {
                        params.put("infoType", id);

                        if (mNewsCategory.infoActionList != null && mNewsCategory.infoActionList.length > 0)
                            params.put("infoAction", mNewsCategory.infoActionList[mActionIndex].id);

                        if (mNewsCategory.infoTypeOneList != null && mNewsCategory.infoTypeOneList.length > 0 &&
                                mNewsCategory.infoTypeOneList.length > mNewsTypeAdapter.getSelect()) {
                            params.put("infoTypeOne", mNewsCategory.infoTypeOneList[mNewsTypeAdapter.getSelect()].id);
                            if (mNewsCategory.infoTypeOneList[mNewsTypeAdapter.getSelect()].infoTypeTwoList != null &&
                                    mNewsCategory.infoTypeOneList[mNewsTypeAdapter.getSelect()].infoTypeTwoList.length > mTypeIndex &&
                                    mNewsCategory.infoTypeOneList[mNewsTypeAdapter.getSelect()].infoTypeTwoList[mTypeIndex].id != -1)
                                params.put("infoTypeTwo", mNewsCategory.infoTypeOneList[mNewsTypeAdapter.getSelect()].infoTypeTwoList[mTypeIndex].id);
                        }

                        if (mNewsCategory.cityList != null && mNewsCategory.cityList.length > 0) {
                            String city = mNewsCategory.cityList[mCityIndex].name;
                            if(!ALL_CITY.equals(city)) {
                                params.put("city", city);
                            }
                        }
                    } else {
                        params.put("infoType", id);

                        if (mNewsCategory.infoActionList != null && mNewsCategory.infoActionList.length > 0)
                            params.put("infoAction", mNewsCategory.infoActionList[mActionIndex].id);

                        if (mNewsCategory.cityList != null && mNewsCategory.cityList.length > 0) {
                            String city = mNewsCategory.cityList[mCityIndex].name;
                            if(!ALL_CITY.equals(city)) {
                                params.put("city", city);
                            }
                        }
                    }

                    switch (mPriceIndex) {
                        //default 综合排序
                        case 1:
                            params.put("price", "2");
                            break;
                        case 2:
                            params.put("price", "1");
                            break;
                    }
                } catch (Exception e) {

                }
                // Whatever the try block put into params is sent, even if it threw partway.
                return NewsData.getNewsList(params, page);
            }
        }, new CallBack<Result<List<News>>>() {
            @Override
            public void run(Result<List<News>> result) {
                // The spinner stops whether the load succeeded or not.
                mRecyclerViewLayout.onRefreshComplete();
                if (result != null && result.isOk()) {
                    resultData = result;
                    // Page 1 replaces the list; later pages append to it.
                    if (page <= 1) {
                        newsList.clear();
                    }
                    newsList.addAll(result.data);
                    mNewsAdapter.notifyDataSetChanged();
                } else {
                    // A failed later page steps page back, so the next load more asks for the same
                    // page again. A failed first page keeps page at 1 and leaves the current list
                    // unchanged.
                    if (page != 1) page--;
                }
                // Cleared last, after the list update, so another load can start only once this
                // response has been handled.
                mAsyncDialog = null;
            }
        }, 0);

    }

    @Override
    public void onChanged(int select) {
        // A new tab resets every filter to its first option and its default label.
        mCityIndex = 0;
        mTypeIndex = 0;
        mPriceIndex = 0;
        mActionIndex = 0;

        // mCityFilters is filled in the same loadCategory callback that attaches this listener.
        mOpCity.setText(mCityFilters[0].option);
        mOpType.setText(R.string.filter_type);
        mOpPrice.setText(R.string.filter_price);
        if (mActionFilters != null)
            mOpAction.setText(mActionFilters[0].option);

        // Example: a tab whose sub list is [全部类型, S1] gives the type options [全部类型, S1]. A tab
        // without sub types sets null, and onClick then ignores the type row.
        if (mNewsCategory.infoTypeOneList != null && mNewsCategory.infoTypeOneList.length > select &&
                mNewsCategory.infoTypeOneList[select].infoTypeTwoList != null && mNewsCategory.infoTypeOneList[select].infoTypeTwoList.length > 0) {
            mTypeFilters = new Filter[mNewsCategory.infoTypeOneList[select].infoTypeTwoList.length];
            int i = 0;
            for (NewsTypeSub n : mNewsCategory.infoTypeOneList[select].infoTypeTwoList) {
                mTypeFilters[i] = new Filter(n.infoTypeTwo);
                i++;
            }
        } else {
            mTypeFilters = null;
        }
        // Reloads from page 1, unless a load is still running; in that case the reset indexes
        // apply to the next load.
        onRefresh();
    }

    private void registReceiver() {
        // The action name comes from NewsPubStepTowActivity; each matching local broadcast leads
        // to onRefresh.
        IntentFilter filter = new IntentFilter(NewsPubStepTowActivity.ACTION_NEWS_REFRESH);
        LocalBroadcastManager.getInstance(act).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregistReceiver();
    }

    private void unregistReceiver() {
        // Pairs with registReceiver, which loadCategory calls after a successful category load.
        LocalBroadcastManager.getInstance(act).unregisterReceiver(refreshReceiver);
    }

    /**
     * Created with the fragment, so it exists before registReceiver and unregistReceiver use it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public void onSelect(int tag, int select) {
        // The tag picks which index and label to update. City and action labels are read from the
        // category lists, the others from the Filter arrays, in each case at the same position.
        switch (tag) {
            case CITY_TAG:
                mCityIndex = select;
                mOpCity.setText(mNewsCategory.cityList[select].name);
                break;
            case TYPE_TAG:
                mTypeIndex = select;
                mOpType.setText(mTypeFilters[select].option);
                break;
            case PRICE_TAG:
                mPriceIndex = select;
                mOpPrice.setText(mPriceFilters[select].option);
                break;
            case ACTION_TAG:
                mActionIndex = select;
                mOpAction.setText(mNewsCategory.infoActionList[select].infoAction);
                break;
        }
        // Every choice reloads from page 1, unless a load is already running.
        onRefresh();
    }
}
