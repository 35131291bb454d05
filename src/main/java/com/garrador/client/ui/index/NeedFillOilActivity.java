/*
 * Shows a tabbed screen with two fragments, refuel now and book a refuel, titled from string
 * resources in insertion order, and passes every activity result on to both fragments.
 */
package com.garrador.client.ui.index;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrador.client.R;
import com.garrador.client.ui.TabLayoutActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NeedFillOilActivity extends TabLayoutActivity {

    LinkedHashMap<String, Fragment> fragmentHashMap;

    @Override
    protected LinkedHashMap<String, Fragment> getFragments() {
        fragmentHashMap = new LinkedHashMap<String, Fragment>();
        fragmentHashMap.put(getResources().getString(R.string.fill_oil_rightnow), new GasStationListFragment());
        fragmentHashMap.put(getResources().getString(R.string.fill_oil_appoint), new FillOilAppointFragment());
        return fragmentHashMap;
    }

    @Override
    protected int getTitleResId() {
        return R.string.i_want_fill_oil;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relies on getFragments having filled fragmentHashMap already. Every fragment receives
        // every request code and must ignore codes that are not its own.
        Iterator<Map.Entry<String, Fragment>> iter = fragmentHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Fragment> entry = iter.next();
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }
}
