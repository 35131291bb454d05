/*
 * Hosts a three-tab bottom bar and swaps three child pages in one container. Each page is added on
 * its first selection and after that only shown or hidden. A tab click or a call to scrollTo goes
 * through onClick, which compares the index with currIndex. When the tab changes,
 * setFragmentIndicator builds one transaction that shows the chosen page, hides the others and
 * updates each button's selected state. Two local broadcast receivers are registered at the end of
 * onViewCreated and removed in onDestroyView. Through them, a logout clears the app user and
 * returns to tab 0, and a scroll request opens tab 1 and then rebroadcasts the requested sub-tab.
 */
package com.garrador.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrador.client.App;
import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.ui.index.IndexFragment;
import com.garrador.client.ui.my.LoginActivity;
import com.garrador.client.ui.my.MyFragment;
import com.garrador.client.ui.news.NewsFragment;
import com.garrador.client.ui.widget.TabButton;

/**
 * 主页切换Fragment
 */
public class TabsFragment extends BaseFragment implements TabButton.OnClickListener{

    
    /**
     * Each button gets an index below (0, 1, 2); that index is the value handed back to onClick
     * and matches the tag its page is added under.
     */
    private TabButton mTabIndex, mTabNews, mTabMy;
	private IndexFragment mIndexFragment;
	private NewsFragment mNewsFragment;
	private MyFragment mMyFragment;
	/**
	 * Index of the tab last chosen; onClick skips the transaction when the same index comes in
	 * again.
	 */
	private int currIndex = 0;
	/**
	 * Handled by scrollReceiver; its int extra under ACTION_SCROLL_TAG names the sub-tab to pass
	 * on.
	 */
	public final static String ACTION_SCROLL = "com.garrador.client.scroll_news";
	/**
	 * Sent by scrollReceiver after it switches to tab 1, carrying the same extra it received.
	 */
	public final static String ACTION_SCROLL2 = "com.garrador.client.scroll_news2";
    public final static String ACTION_SCROLL_TAG = "s_index";
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabs, container, false);
	}
	
	/**
	 * Logout and news scroll receivers
	 */
	private void registReceiver(){
		// Both receivers go through the local broadcast manager, so only broadcasts sent inside
		// this app process reach them.
		IntentFilter filter = new IntentFilter(LoginActivity.ACTION_LOGOUT);
		LocalBroadcastManager.getInstance(act).registerReceiver(logoutReceiver, filter);
		
		IntentFilter filter2 = new IntentFilter(ACTION_SCROLL);
        LocalBroadcastManager.getInstance(act).registerReceiver(scrollReceiver, filter2);
	}
	/**
	 * Unregisters here because registration happens in onViewCreated, which ties both receivers to
	 * the view's lifetime rather than the fragment's.
	 */
	public void onDestroyView() {
	    super.onDestroyView();
	    unregistReceiver();
	}
	
	private void unregistReceiver(){
		LocalBroadcastManager.getInstance(act).unregisterReceiver(logoutReceiver);
		LocalBroadcastManager.getInstance(act).unregisterReceiver(scrollReceiver);
	}
	
	
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the app-wide user, then returns to tab 0 along the same path as a tab click.
			App.self.user = null;
			scrollTo(0);
		}
	};
	
	private BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches to tab 1 first, and the delayed send follows because a commit is applied
            // later, not at once. A missing extra defaults to 0.
            scrollTo(1);
            final int tab = intent.getIntExtra(ACTION_SCROLL_TAG, 0);
            // A Handler built with no Looper posts to the current thread's looper, and local
            // broadcasts are delivered on the main thread, so the send runs there 100 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    LocalBroadcastManager.getInstance(act).sendBroadcast(
                            new Intent(ACTION_SCROLL2).putExtra(ACTION_SCROLL_TAG, tab));
                }
            }, 100);
        }
    };
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mTabIndex = view.findViewById(R.id.tab_indx);
		mTabNews = view.findViewById(R.id.tab_news);
		mTabMy = view.findViewById(R.id.tab_my);
		
		mTabIndex.setTitle(R.string.tab_index);
		mTabIndex.setDrawable(R.drawable.tab_index_selector);
		mTabIndex.setIndex(0);
		mTabIndex.setClickListener(this);
		
		mTabNews.setTitle(R.string.tab_news);
		mTabNews.setDrawable(R.drawable.tab_news_selector);
		mTabNews.setIndex(1);
		mTabNews.setClickListener(this);
		
		mTabMy.setTitle(R.string.tab_my);
		mTabMy.setDrawable(R.drawable.tab_my_selector);
		mTabMy.setIndex(2);
		mTabMy.setClickListener(this);
		
		// After the activity is recreated the tabs' pages come back by their tags; taking them up
		// here keeps a second copy from being added over them.
		mIndexFragment = (IndexFragment) getFragmentManager().findFragmentByTag("0");
		mNewsFragment = (NewsFragment) getFragmentManager().findFragmentByTag("1");
		mMyFragment = (MyFragment) getFragmentManager().findFragmentByTag("2");
		// The view always starts on tab 0. currIndex is reset with it, so a following tap on tab 0
		// is ignored.
		setFragmentIndicator(0);
		currIndex = 0;
		// Registering last means no broadcast can arrive before the buttons and page fields are
		// set up.
		registReceiver();
	}
	
	
	@Override
	public void onClick(int index) {
		// Choosing the shown tab again does nothing. For example, with currIndex 1, onClick(1)
		// skips the transaction, while onClick(2) runs it and stores 2.
		if(currIndex!=index) {
			setFragmentIndicator(index);
		}
		currIndex = index;
	}
	
	/**
	 * Entry point used by both receivers; behaves exactly like a tap on the tab with that index.
	 */
	public void scrollTo(int index){
		onClick(index);
	}

	
	/**
	 * Builds one transaction for all three pages. For which = 1, tab 0's page is hidden if it
	 * exists. Tab 1's page is added with tag "1" on first use, or shown otherwise. Tab 2's page is
	 * hidden if it exists, and only the tab 1 button is marked selected. Pages never chosen stay
	 * null and are skipped, and a value outside 0–2 hides every page and deselects every button.
	 */
	private void setFragmentIndicator(int which) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for(int i=0; i<3; i++){
			switch (i) {
			case 0:
				if (which==0) {
					if(mIndexFragment==null){
						mIndexFragment = new IndexFragment();
						ft.add(R.id.fragment_container, mIndexFragment, "0");
					}else{
						ft.show(mIndexFragment);
					}
					mTabIndex.setSelected(true);
				}else{
					if(mIndexFragment!=null){
						ft.hide(mIndexFragment);
					}
					mTabIndex.setSelected(false);
				}
				break;

			case 1:
				if (1==which) {
					if(mNewsFragment==null){
						mNewsFragment = new NewsFragment();
						ft.add(R.id.fragment_container, mNewsFragment, "1");
					}else{
						ft.show(mNewsFragment);
					}
					mTabNews.setSelected(true);
				}else{
					if(mNewsFragment!=null){
						ft.hide(mNewsFragment);
					}
					mTabNews.setSelected(false);
				}
				break;

			case 2:
				if (2==which) {
					if(mMyFragment==null){
						mMyFragment = new MyFragment();
						ft.add(R.id.fragment_container, mMyFragment, "2");
					}else{
						ft.show(mMyFragment);
					}
					mTabMy.setSelected(true);
				}else{
					if(mMyFragment!=null){
						ft.hide(mMyFragment);
					}
					mTabMy.setSelected(false);
				}
				break;
			default:
				break;
			}
		}
		// Allowing state loss lets the switch go through even after the activity has saved its
		// state, as can happen from a broadcast; such a change is then left out of that saved
		// state.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded only to the index page.
		mIndexFragment.onActivityResult(requestCode, resultCode, data);
	}

}
