/*
 * Runs the first step of publishing a news item, or of editing one. The screen is opened with a
 * category id for a new item, or with an existing News to edit. It loads that category through
 * NewsData behind an AsyncDialog, then builds two rows of tiles, one for sale actions and one for
 * goods types, and prefills the form when editing. The tile click listeners, the sub type popup
 * callback and the activity results fill the shared fields action, type, mTypeIndex, city and
 * phone. The "next" branch of onClick checks those fields and passes the filled News to the
 * following step. initNews must run only after both rows are built, because it finds tiles by
 * their tags and clicks them.
 */
package com.garrador.client.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.widget.FlowLayout;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.City;
import com.garrador.client.bean.Filter;
import com.garrador.client.bean.News;
import com.garrador.client.bean.NewsAction;
import com.garrador.client.bean.NewsCategory;
import com.garrador.client.bean.NewsType;
import com.garrador.client.bean.NewsTypeSub;
import com.garrador.client.data.NewsData;
import com.garrador.client.ui.index.SelectCityActivity;
import com.garrador.client.ui.widget.PopFilter;
import com.garrador.client.utils.DensityUtils;
import com.garrador.client.utils.ScreenUtils;
import com.garrador.client.utils.StringUtil;

import java.util.concurrent.Callable;

/**
 * Implements OnFilterSelectedListener so the sub type popup can report its choice through
 * onSelect.
 */
public class NewsPubActivity extends BaseActivity implements View.OnClickListener,
		PopGoodsType.OnFilterSelectedListener {

	/**
	 * These are the extra keys; each launcher at the bottom supplies exactly one of them.
	 */
	private static final String TAG_ID = "_id";
	private static final String TAG_NEWS = "_news";

	FlowLayout mFlowLayoutGoodsType;// 类型
	FlowLayout mFlowLayoutSaleType;// 出售

	/**
	 * These request codes let onActivityResult tell the city picker's result from the phone
	 * editor's.
	 */
	private static final int RQ_CITY = 0x000B;// 城市
	private static final int RQ_PHONE = 0x000C;// 联系电话

	/**
	 * Category id sent to NewsData; it stays -1 only until onCreate resolves edit mode.
	 */
	int cid;
	NewsCategory mNewsCategory;

	String city;// 城市名称
	TextView mCity;// 城市

	// 联系人
	EditText mPub;

	// 电话
	String phone;
	TextView mPhone;

	// 价格
	EditText mPrice;

	// 地址
	EditText mAddr;

	News news;

	private TextView mSubType;
	private static final int TYPE_TAG = 0x03CD;

	/**
	 * Position in the current type's infoTypeTwoList. It is reset to 0 when a different goods type
	 * is picked, set by onSelect, and checked against the list bounds when "next" is pressed.
	 */
	int mTypeIndex = 0;
	Filter[] mTypeFilters;
	PopGoodsType mPopGoodsType;
	PopFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_news);
		// When the id extra is absent, getIntExtra returns the -1 default, so the News extra is
		// read instead; with neither extra the screen closes.
		cid = getIntent().getIntExtra(TAG_ID, -1);
		if (cid == -1) {
			news = (News) getIntent().getSerializableExtra(TAG_NEWS);
			if (news == null) {
				finish();
				// Returning here skips the view setup and the load for a screen that is already
				// finishing.
				return;
			}
			cid = news.infoType;
		}
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		if (news == null) {
			((TextView) findViewById(R.id.comm_txt_title))
					.setText(R.string.news_pub_title);
		} else {
			((TextView) findViewById(R.id.comm_txt_title))
					.setText(R.string.news_edit_title);
		}

		mFlowLayoutSaleType = findViewById(R.id.sale_type);
		mFlowLayoutGoodsType = findViewById(R.id.goods_type);

		findViewById(R.id.goods_city_ll).setOnClickListener(this);// 城市

		findViewById(R.id.phone_ll).setOnClickListener(this);// 电话
		findViewById(R.id.next).setOnClickListener(this);// 下一步
		mPrice = findViewById(R.id.price_edite_view);

		mCity = findViewById(R.id.goods_city);

		mPhone = findViewById(R.id.phone_tv);
		mPhone.setOnClickListener(this);

		mPub = findViewById(R.id.pub_edite_view);
		findViewById(R.id.next).setOnClickListener(this);
		mAddr = findViewById(R.id.addr_edite_view);

		mSubType = findViewById(R.id.goods_type_sub);
		mSubType.setOnClickListener(this);

		// The load comes last because its callback writes into the views looked up above.
		loadCategory();

	}

	private void loadCategory() {
		new AsyncDialog<Result<NewsCategory>>(act)
				.runAsync(new Callable<Result<NewsCategory>>() {
					@Override
					public Result<NewsCategory> call() throws Exception {
						return NewsData.getCategoryInfoType(cid);
					}
				}, new CallBack<Result<NewsCategory>>() {
					@Override
					public void run(Result<NewsCategory> result) {
						if (result.isOk()) {
							// Any action named "出售/求购" gets no tile, so child positions in the
							// sale row can differ from list positions; that is why the row is
							// later searched by tag.
							mNewsCategory = result.data;
							// NewsAction

							if (mNewsCategory.infoActionList != null
									&& mNewsCategory.infoActionList.length > 0) {
								int index = 0;
								for (final NewsAction action : mNewsCategory.infoActionList) {
									if ("出售/求购".equals(action.infoAction)) {
										continue;
									}
									View view = LayoutInflater.from(
											getApplicationContext()).inflate(
											R.layout.item_news_action,
											mFlowLayoutSaleType, false);
									FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) view
											.getLayoutParams();
									// For example, with a 1080 px screen, 48 px horizontal margins
									// and 10 dp = 30 px, each tile is (1080 - 96 - 30) / 2 = 477
									// px wide.
									int margen = DensityUtils.dp2px(
											getApplicationContext(), 10.0F);
									// Two tiles per row: screen width minus both horizontal
									// margins and one 10dp gap, halved.
									params.width = ((int) (ScreenUtils
											.getScreenWidth(getApplicationContext())
											- (2 * getResources()
													.getDimension(R.dimen.activity_horizontal_margin)) - margen)) / 2;
									// index counts only the tiles actually added, so the skipped
									// action does not break the pairing; every second tile gets
									// the 10 dp gap on its left.
									if (index % 2 == 1) {
										params.leftMargin = margen;
									}

									((TextView) view.findViewById(R.id.item_name))
											.setText(action.infoAction);
									view.setTag(action);
									view.setOnClickListener(onSaleTypeClickListener);

									mFlowLayoutSaleType.addView(view);
									index++;
								}
							} else {
								// With no actions the sale row stays empty, so the "next" check
								// stops requiring an action.
								findViewById(R.id.sale_type_tip).setVisibility(
										View.GONE);
								mFlowLayoutSaleType.setVisibility(View.GONE);
							}
							int index = 0;
							// NewsType 商品类型
							for (final NewsType type : mNewsCategory.infoTypeOneList) {

								// The tile is inflated against the sale row only to get FlowLayout
								// layout params, and is then added to the goods row.
								View view = LayoutInflater.from(
										getApplicationContext()).inflate(
										R.layout.item_news_action,
										mFlowLayoutSaleType, false);
								FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) view
										.getLayoutParams();
								int margen = DensityUtils.dp2px(
										getApplicationContext(), 10.0F);
								params.width = ((int) (ScreenUtils
										.getScreenWidth(getApplicationContext())
										- (2 * getResources()
												.getDimension(R.dimen.activity_horizontal_margin)) - margen)) / 2;
								if (index % 2 == 1) {
									params.leftMargin = margen;
								}

								((TextView) view.findViewById(R.id.item_name))
										.setText(type.infoTypeOne);
								view.setTag(type);
								view.setOnClickListener(onGoodsTypeClickListener);

								mFlowLayoutGoodsType.addView(view);

								index++;
							}

							// This runs inside the success callback, after both rows hold their
							// tiles, because it clicks them.
							initNews();
						} else {
							// On a failed load the server message is shown and the screen closes,
							// since no tiles can be offered.
							Toast.makeText(act, result.message,
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}, R.string.http_connection);
	}

	private void initNews() {
		// Any exception during prefill ends it and is swallowed, leaving the fields set before it
		// in place.
		try {

			if (news != null) {

				mPrice.setText(news.price);

				city = news.city;
				mCity.setText(city);
				mAddr.setText(news.address);
				mPub.setText(news.linkMan);
				phone = news.phone;
				mPhone.setText(news.phone);

				if (mNewsCategory.infoActionList != null) {
					int size = mNewsCategory.infoActionList.length;
					for (int i = 0; i < size; i++) {
						NewsAction newsAction = mNewsCategory.infoActionList[i];
						if (newsAction.id == news.infoAction) {
							for (int j = 0; j < mFlowLayoutSaleType
									.getChildCount(); j++) {
								View view = mFlowLayoutSaleType.getChildAt(j);
								// Tags are compared by reference, matching the very NewsAction
								// object attached to the tile.
								if (view.getTag() == newsAction) {
									view.findViewById(R.id.item_name)
											.setSelected(true);
									view.findViewById(R.id.select)
											.setVisibility(View.VISIBLE);
									// The click runs onSaleTypeClickListener, which sets action
									// and clears the other tiles.
									view.performClick();
									action = (NewsAction) view.getTag();
								}
							}
							break;
						}
					}
				}
				// Child index equals list index here because every goods type gets a tile, none
				// skipped.
				for (int index = 0; index < mNewsCategory.infoTypeOneList.length; index++) {
					NewsType newsType = mNewsCategory.infoTypeOneList[index];
					if (newsType.id == news.infoTypeOne) {
						// The click runs onGoodsTypeClickListener, which sets type and lastType,
						// resets mTypeIndex to 0 and rebuilds mTypeFilters. The block below
						// therefore sees the edited item's type.
						mFlowLayoutGoodsType.getChildAt(index).performClick();
					}
				}

				if (type != null && type.infoTypeTwoList != null
						&& type.infoTypeTwoList.length > 0) {
					// This restores the saved sub type's position, overriding the 0 that the click
					// above just set.
					for (int j = 0; j < type.infoTypeTwoList.length; j++) {
						if (type.infoTypeTwoList[j].id == news.infoTypeTwo) {
							mTypeIndex = j;
							if (type != null && type.infoTypeTwoList != null
									&& type.infoTypeTwoList.length > 0) {
								mSubType.setText("商品类型 "
										+ type.infoTypeTwoList[j].infoTypeTwo);
							}
							break;
						}
					}

				}

			}
		} catch (Exception e) {
		}
	}

	private void showGoodsType(View v, Filter[] typeFilters) {
		// An open popup is closed before it is replaced, so only one is ever showing.
		if (mPopGoodsType != null && mPopGoodsType.isShowing()) {
			mPopGoodsType.dismiss();
		}
		// The current mTypeIndex is handed to the popup along with the filters.
		mPopGoodsType = new PopGoodsType(act, mTypeIndex, typeFilters, v);
		mPopGoodsType.showAsDropDown(v, 0, 2);
		mPopGoodsType.setOnFilterSelectedListener(this);
		mPopGoodsType.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	NewsAction action;
	/**
	 * Makes the sale tiles single choice: the tapped tile shows item_name selected and its select
	 * marker, and every other tile is cleared.
	 */
	private View.OnClickListener onSaleTypeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			action = (NewsAction) v.getTag();
			int size = mFlowLayoutSaleType.getChildCount();
			for (int i = 0; i < size; i++) {
				View view = mFlowLayoutSaleType.getChildAt(i);
				if (view.getTag() == action) {
					view.findViewById(R.id.item_name).setSelected(true);
					view.findViewById(R.id.select).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.item_name).setSelected(false);
					view.findViewById(R.id.select).setVisibility(View.GONE);
				}
			}
		}
	};

	NewsType type;
	NewsType lastType;

	/**
	 * Changing to a different type resets the sub type to the first entry. Tapping the current
	 * type again keeps the earlier choice; for example, mTypeIndex 2 survives a repeat tap on the
	 * same tile.
	 */
	private View.OnClickListener onGoodsTypeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			hideKeyBoard(act);

			type = (NewsType) v.getTag();

			// The list length matches the child count because every goods type got a tile.
			int size = mNewsCategory.infoTypeOneList.length;
			for (int i = 0; i < size; i++) {
				View view = mFlowLayoutGoodsType.getChildAt(i);
				if (view.getTag() == type) {
					view.findViewById(R.id.item_name).setSelected(true);
					view.findViewById(R.id.select).setVisibility(View.VISIBLE);

					if (lastType != type) {
						mTypeIndex = 0;

						if (type != null && type.infoTypeTwoList != null
								&& type.infoTypeTwoList.length > 0) {
							mSubType.setText("商品类型 "
									+ type.infoTypeTwoList[0].infoTypeTwo);
						}
					}
					lastType = type;
				} else {
					view.findViewById(R.id.item_name).setSelected(false);
					view.findViewById(R.id.select).setVisibility(View.GONE);
				}

			}

			type = (NewsType) v.getTag();
			if (type != null && type.infoTypeTwoList != null
					&& type.infoTypeTwoList.length > 0) {
				// Filters for the sub type popup are rebuilt from the chosen type; a type with no
				// sub types offers none.
				mTypeFilters = new Filter[type.infoTypeTwoList.length];
				int j = 0;
				for (NewsTypeSub n : type.infoTypeTwoList) {
					mTypeFilters[j] = new Filter(n.infoTypeTwo);
					j++;
				}

			} else {
				mTypeFilters = null;
				mSubType.setText("");
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches the clicks from the back button, the city row, the phone row and text,
		// "next", and the sub type label.
		int id = v.getId();
		if (R.id.comm_btn_left == id) {
			// 取消发布
			finish();
		} else if (R.id.goods_city_ll == id) {
			// 更换城市
			SelectCityActivity.toSelectCityActivity(act, RQ_CITY);
		} else if (R.id.phone_ll == id || R.id.phone_tv == id) {
			// 更换电话
			Intent it = new Intent(act, PhoneEditActivity.class);
			startActivityForResult(it, RQ_PHONE);
		} else if (R.id.next == id) {
			// 下一步

			// An action is required only when the sale row offers a tile to pick.
			if ((mFlowLayoutSaleType.getChildCount() > 0 && action == null)
					|| type == null) {
				Toast.makeText(act, "请选择类型", Toast.LENGTH_SHORT).show();
			} else {

				// Checks run in order: type, price, city, address, contact, phone. The first
				// failure shows a toast and stops.
				String price = mPrice.getText().toString().trim();
				if (StringUtil.isNull(price)) {
					Toast.makeText(act, "请输入价格", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isNull(city)) {
					Toast.makeText(act, "请选择城市", Toast.LENGTH_SHORT).show();
				} else {
					String addr = mAddr.getText().toString().trim();
					if (StringUtil.isNull(addr)) {
						Toast.makeText(act, "请输入地址", Toast.LENGTH_SHORT).show();
					} else {
						String linkman = mPub.getText().toString().trim();
						if (StringUtil.isNull(linkman)) {
							Toast.makeText(act, "请输入联系人", Toast.LENGTH_SHORT)
									.show();
						} else {
							if (StringUtil.isNull(phone)) {
								Toast.makeText(act, "请输入联系电话",
										Toast.LENGTH_SHORT).show();
							} else {
								// When editing, the same News object is updated, so fields this
								// screen does not set keep their values.
								if (news == null) {
									news = new News();
								}

								news.infoType = this.cid;
								if (action != null) {
									news.infoAction = action.id;
								}

								news.infoTypeOne = type.id;

								if (type.infoTypeTwoList != null
										&& type.infoTypeTwoList.length > 0) {
									// A stale index falls back to the first sub type; for example,
									// a list of 2 with mTypeIndex 3 stores the id at position 0.
									if (type.infoTypeTwoList.length > mTypeIndex) {
										news.infoTypeTwo = type.infoTypeTwoList[mTypeIndex].id;
									} else {
										news.infoTypeTwo = type.infoTypeTwoList[0].id;
									}

								} else {
									// An edited item moved to a type without sub types keeps
									// none.
									news.infoTypeTwo = 0;
								}

								news.price = price;

								news.city = city;// city

								news.address = addr;// 地址

								news.tag = type.infoTypeOne;// tag

								news.phone = phone;// 手机号
								news.linkMan = linkman;// 联系人

								// These checks repeat the earlier ones against the values just
								// copied into news.
								if (StringUtil.isNull(news.phone)) {
									Toast.makeText(act, "请输入手机号",
											Toast.LENGTH_SHORT).show();
								} else if (StringUtil.isNull(news.price)) {
									Toast.makeText(act, "请输入价格",
											Toast.LENGTH_SHORT).show();
								} else if (StringUtil.isNull(city)) {
									Toast.makeText(act, "请选择城市",
											Toast.LENGTH_SHORT).show();
								} else {
									// The filled News goes on to the next step and this screen
									// closes.
									NewsPubStepTowActivity
											.toNewsPubStepTowActivity(act, news);
									finish();
								}
							}
						}
					}
				}

			}
		} else if (R.id.goods_type_sub == id) {
			// The sub type popup opens only when the chosen type has sub types, because
			// mTypeFilters is null otherwise.
			if (mTypeFilters != null) {
				showGoodsType(v, mTypeFilters);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored. A city result supplies a City whose name is kept; a phone
		// result supplies the string from PhoneEditActivity.
		if (resultCode == RESULT_OK) {
			if (requestCode == RQ_CITY) {
				City c = (City) data.getSerializableExtra(SelectCityActivity.CITY_TAG);
				city = c.name;
				mCity.setText(city);// 城市
			} else if (requestCode == RQ_PHONE) {
				phone = data.getStringExtra(PhoneEditActivity.Phone_TAG);
				mPhone.setText(phone);
			}
		}
	}

	@Override
	public void onSelect(View v, int select, String name) {
		// The popup's position is stored for the "next" step and for the next popup's initial
		// selection.
		mTypeIndex = select;
		mSubType.setText("商品类型 " + name);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A popup that is still showing is closed along with the activity whose views it is
		// anchored to.
		if (mPopGoodsType != null && mPopGoodsType.isShowing()) {
			mPopGoodsType.dismiss();
		}
	}

	/**
	 * Opens the screen for a new item: only the id extra is sent, so onCreate treats it as the
	 * category and leaves news null.
	 */
	public static void toNewsPubActivity(Activity act, int id) {
		Intent intent = new Intent(act, NewsPubActivity.class);
		intent.putExtra(TAG_ID, id);
		act.startActivity(intent);
	}

	/**
	 * Opens the screen to edit news; the category id is left out so onCreate reads the News
	 * extra.
	 */
	public static void toNewsPubActivity(Activity act, News news) {
		Intent intent = new Intent(act, NewsPubActivity.class);
		intent.putExtra(TAG_NEWS, news);
		act.startActivity(intent);
	}
}
