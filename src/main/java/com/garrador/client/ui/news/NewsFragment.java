/*
 * Shows a news screen whose four category pages sit in a swipeable pager tied to a tab strip, with
 * a title-bar button that opens a login screen or a news-type screen depending on whether a user
 * is signed in. The categories are built in insertion order in a LinkedHashMap keyed by their
 * title strings, then copied into the pager's adapter, so map order is tab order. While the view
 * exists, a local broadcast receiver listens for TabsFragment's scroll action and moves the pager
 * to the tab index carried in the intent.
 */
package com.garrador.client.ui.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.client.App;
import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.ui.TabsFragment;
import com.garrador.client.ui.my.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewsFragment extends BaseFragment implements View.OnClickListener{

	ViewPager mViewPager ;
	/**
	 * Last tab index applied through showTab; starts at the first tab.
	 */
	int index = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		registReceiver();
		// The shared title bar is reused here: its left button is hidden and the right one becomes
		// the add button handled in onClick.
		view.findViewById(R.id.comm_btn_left).setVisibility(View.GONE);
		ImageView right = view.findViewById(R.id.comm_btn_right);
		right.setImageResource(R.drawable.news_add);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		((TextView)view.findViewById(R.id.comm_txt_title)).setText(R.string.tab_news);

		mViewPager = view.findViewById(R.id.viewpager);
		// The adapter is filled before setupWithViewPager so the tab strip takes its labels from
		// getPageTitle of a complete adapter.
		setupViewPager(mViewPager);
		TabLayout tabLayout = view.findViewById(R.id.tablayout);
		tabLayout.setupWithViewPager(mViewPager);
	}


	private void setupViewPager(ViewPager viewPager) {
		// The child fragment manager is used because the category pages are nested inside this
		// fragment.
		Adapter adapter = new Adapter(getChildFragmentManager());
		LinkedHashMap<String,Fragment> maps = getFragments();
		Iterator<Map.Entry<String,Fragment>> iter = maps.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,Fragment> entry = iter.next();
			adapter.addFragment(entry.getValue(), entry.getKey());
		}
		viewPager.setAdapter(adapter);
	}

	/**
	 * Keys are the localized titles, so two identical title strings would overwrite one entry and
	 * leave fewer than four tabs; the numbers 1 to 4 are the category values handed to each page.
	 */
	private LinkedHashMap<String,Fragment> getFragments(){
		LinkedHashMap<String,Fragment> fragmentHashMap = new LinkedHashMap<String,Fragment>();
		fragmentHashMap.put(getResources().getString(R.string.commodities), NewsCategoryFragment.getInstance(1));
		fragmentHashMap.put(getResources().getString(R.string.ship_service), NewsCategoryFragment.getInstance(2));
		fragmentHashMap.put(getResources().getString(R.string.marine_service), NewsCategoryFragment.getInstance(3));
		fragmentHashMap.put(getResources().getString(R.string.distribution_info), NewsCategoryFragment.getInstance(4));
		return fragmentHashMap;
	}

	/**
	 * The upper bound 4 is the number of categories in getFragments. Out-of-range or early calls
	 * (pager not yet created) are ignored.
	 */
	private void showTab(int tab){
		if(tab >=0 && tab < 4 && mViewPager != null){
			index = tab;
			mViewPager.setCurrentItem(index);
		}
	}
	
	/**
	 * Keeps two parallel lists; addFragment appends to both, so position i always pairs a page
	 * with its title.
	 */
	public static class Adapter extends FragmentPagerAdapter {
		private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		private final ArrayList<String> mFragmentTitles = new ArrayList<String>();

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitles.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.comm_btn_right == id){
			// A null user means nobody is signed in, so the login screen is opened instead.
			if(App.self.user == null){
				turnToActivity(LoginActivity.class);
			}else{
				turnToActivity(NewsTypeActivity.class);
			}
		}
	}
	
	private Handler mHandler = new Handler();
	private BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields 0, the first tab; for example an extra of 2 selects the third
			// tab, while 7 or -1 is ignored by showTab.
			showTab(intent.getIntExtra(TabsFragment.ACTION_SCROLL_TAG, 0));
		}

	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregistReceiver();
	}

	private void registReceiver(){
		IntentFilter filter = new IntentFilter(TabsFragment.ACTION_SCROLL2);
		// act comes from BaseFragment; local broadcasts stay inside this app's process.
		LocalBroadcastManager.getInstance(act).registerReceiver(scrollReceiver, filter);
	}

	private void unregistReceiver(){
		LocalBroadcastManager.getInstance(act).unregisterReceiver(scrollReceiver);
	}


}
