/*
 * Shows one news item's details and a pager of its photos. The item arrives either as a serialized
 * News in the launching intent or, when that is absent, is fetched by id through NewsData.info;
 * both paths end in setNewsInfo, which fills the views and then reports the view to the server.
 * The favourite, share and dial actions in onClick use mNews once it is loaded and fall back to
 * the id from the intent. toNewsInfoActivity is the launcher that writes both extras.
 */
package com.garrador.client.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.App;
import com.garrador.client.BaseFragmentActivity;
import com.garrador.client.R;
import com.garrador.client.bean.News;
import com.garrador.client.data.NewsData;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.my.LoginActivity;
import com.garrador.client.utils.DateUtil;
import com.garrador.client.utils.ShareUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class NewsInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	ViewPager mViewPager;
	TextView imgPagerIndicator;

	/**
	 * Extra keys shared by toNewsInfoActivity and onCreate.
	 */
	private static final String NEWS_ID = "news_id";
	private static final String NEWS = "news";
	
	/**
	 * Null until set from the intent or by the loadNews callback.
	 */
	News mNews ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_info);

		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		findViewById(R.id.btn_fav).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		
		mViewPager = findViewById(R.id.house_img_pager);
		imgPagerIndicator = findViewById(R.id.img_pager_indicator);
		mNews = (News)getIntent().getSerializableExtra(NEWS);
		if(mNews != null){
			setNewsInfo();
		}else{
			// nid is read only on this branch and defaults to 0 when the extra is missing; when a
			// News was passed it stays 0 and the fallbacks use mNews.id instead.
			nid = getIntent().getLongExtra(NEWS_ID, 0);
			loadNews();
		}
	}

	private void setNewsInfo(){
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.tab_news);
		((TextView) findViewById(R.id.news_title)).setText(mNews.title);
		((TextView) findViewById(R.id.news_price)).setText("￥" + mNews.price);
		((TextView) findViewById(R.id.news_time)).setText(DateUtil.getStandardDate(DateUtil.stringToLong(mNews.createTime, "yy-MM-dd HH:mm:ss")));
		((TextView) findViewById(R.id.news_content)).setText(mNews.descri);
		((TextView) findViewById(R.id.news_view_count)).setText((mNews.reviewCount + 1) +"人浏览");
		((TextView) findViewById(R.id.news_loc_tv)).setText(mNews.address);
		TextView phone = findViewById(R.id.tv_phone);
		phone.setText(mNews.phone);
		phone.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_pub)).setText(mNews.linkMan);

		if(mNews.photo != null){
			// Photo URLs are one comma-separated string.
			String [] urls = mNews.photo.split(",");
			photos = Arrays.asList(urls);
		}

		if(photos != null && photos.size() > 0){
			ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), photos);
			// Up to five photo pages on each side of the current one are kept alive.
			mViewPager.setOffscreenPageLimit(5);
			mViewPager.setAdapter(adapter);
			mViewPager.setPageMargin(3);
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Positions are zero-based while the indicator is one-based: position 0 of 3
					// photos shows "1/3".
					setPageIndicator(position + 1, photos.size());
				}

			});
			// Sets the indicator for the first page, since the listener only reports later page
			// changes.
			setPageIndicator(1, photos.size());
		}
		// Runs on every call, so a reload through loadNews reports another view.
		viewReport();
	}

	/**
	 * The state adapter may destroy off-screen page fragments and rebuild them; each page gets the
	 * whole list plus its own position, and the title is read from mNews when getItem runs.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private List<String> imgs;

		public ImagePagerAdapter(FragmentManager fm, List<String> list) {
			super(fm);
			imgs = list;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return SimpleImageFragment.newInstance(mNews.title,   imgs, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	List<String> photos;
	long nid;
	/**
	 * On success the fetched item replaces mNews and the screen is filled; on failure the Result's
	 * message is shown as a toast and the views stay empty.
	 */
	private void loadNews(){
		new AsyncDialog<Result<News>>(act).runAsync(new Callable<Result<News>>() {

			@Override
			public Result<News> call() throws Exception {
				return NewsData.info(nid);
			}

		}, new CallBack<Result<News>>(){

			@Override
			public void run(Result<News> result) {
				if(result.isOk()){
					mNews = result.data;
					setNewsInfo();
				}else{
					Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
				}
			}

		}, R.string.http_connection);
	}
	
	private void viewReport(){
		// The result is ignored, and 0 is passed instead of the message resource that the other
		// calls use.
		new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {

			@Override
			public Result<Integer> call() throws Exception {
				return NewsData.viewNews(mNews.id);
			}

		}, new CallBack<Result<Integer>>(){

			@Override
			public void run(Result<Integer> result) {
			}

		}, 0);
	}
	/**
	 * With no photos the indicator is hidden and the empty placeholder is shown instead.
	 */
	private void setPageIndicator(int current, int all){
		imgPagerIndicator.setVisibility( all > 0 ? View.VISIBLE : View.GONE);
		if(all > 0){
			imgPagerIndicator.setText(current + "/" + all);
			findViewById(R.id.pager_empty).setVisibility(View.GONE);
		}else{
			findViewById(R.id.pager_empty).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.comm_btn_left == id){
			finish();
		}else if(R.id.btn_fav == id){
			if(App.self.user == null){
				turnToActivity(LoginActivity.class, false);
			}else{
				new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {

					@Override
					public Result<Integer> call() throws Exception {
						// The first argument 2 is the same value as the type parameter of the
						// share link below.
						return Userdata.savefavorite(2, mNews==null? nid : mNews.id);
					}

				}, new CallBack<Result<Integer>>(){

					@Override
					public void run(Result<Integer> result) {
						if(result.isOk()){
							Toast.makeText(act, "收藏成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
						}
					}

				}, R.string.http_connection);
			}
		}else if(R.id.btn_share == id){
			// 调用分享
			String shareurl = String.format("%sid=%s&type=2", "http://www.shipinfo.example:8080/shipService/api?", mNews==null? nid : mNews.id);
			// Stays empty when mNews or its photo string is null, because the split then throws
			// and the exception is swallowed; otherwise the first photo is used.
			String photo = "";
			try {
				photo = mNews.photo.split(",")[0] ;
			} catch (Exception e) {
			}
			// Before the item has loaded (or when loading failed) only the link is shared.
			ShareUtil.doShare(act, mNews==null? null : mNews.title , mNews==null? null : mNews.descri, photo, shareurl);
		}else if(R.id.tv_phone == id){
			try {
				Intent intent= new Intent(android.content.Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in; any failure, such
				// as no dialer app or mNews still being null, is swallowed.
				Uri data = Uri.parse("tel:" + mNews.phone);
				intent.setData(data);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Both extras are always written; when news is null, onCreate falls back to loading the item
	 * by id.
	 */
	public static void toNewsInfoActivity(Activity act, News news, long id){
		Intent intent = new Intent(act, NewsInfoActivity.class);
		intent.putExtra(NEWS, news);
		intent.putExtra(NEWS_ID, id);
		act.startActivity(intent);
	}
}
