/*
 * Drives the news publishing screens under Robolectric. Each test logs in, builds a starting
 * activity and taps views, and builds each screen the app starts from the intent that the previous
 * screen recorded. The order of taps and of next calls must therefore follow the order in which
 * the app starts screens. Results from child screens (city picker, phone editor, camera or album)
 * are handed back with receiveResult, using the intent taken from getNextStartedActivityForResult.
 * The tests then check what NewsData.myInfo(1) returns and what the board or my-posts list shows.
 */
package com.garrador.client.ui.news;

import static com.garrador.client.ui.news.NewsBoardTest.text;
import static com.garrador.client.ui.news.NewsBoardTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.News;
import com.garrador.client.data.NewsData;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.index.SelectCityActivity;
import com.garrador.client.ui.my.MyNewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zalvino.recyclerview.RecyclerViewLayout;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * Each test gets a fresh folder for the picture files that photo writes, and JUnit deletes it
	 * after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		AppServer.start();
		// Makes Environment.getExternalStorageState report MEDIA_MOUNTED for every test in this
		// class.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Runs after every test, including one that fails.
		Fresco.shutDown();
	}

	@Test
	public void publishFromTheNewsTabInTwoStepsAndTheBoardReloads() throws Exception {
		Accounts.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView board = NewsBoardTest.list(NewsBoardTest.openNewsTab(main, 0));
		// The board must have loaded at least once before publishing, so the final check sees a
		// reload rather than the first load.
		Wait.until(() -> titles(board).size() > 0);
		((View) main.findViewById(R.id.tablayout).getParent()).findViewById(R.id.comm_btn_right).performClick();
		NewsTypeActivity types = next(main, NewsTypeActivity.class);
		types.findViewById(R.id.add_commodities).performClick();
		NewsPubActivity pub = next(types, NewsPubActivity.class);
		assertTrue(types.isFinishing());
		ViewGroup sale = pub.findViewById(R.id.sale_type), goods = pub.findViewById(R.id.goods_type);
		// Goods tiles fill in asynchronously, so the test waits for all three before reading
		// either tile row.
		Wait.until(() -> goods.getChildCount() == 3);
		assertEquals(Arrays.asList("出售", "求购"), tiles(sale));
		assertEquals(Arrays.asList("船用物料", "船舶设备", "二手船舶"), tiles(goods));

		// Each of these calls taps next with one more field still empty and checks the toast.
		// Together they fix the order of validation: type, price, city, address, contact, phone.
		next(pub, "请选择类型");
		sale.getChildAt(0).performClick();
		goods.getChildAt(1).performClick();
		// Picking the second goods tile preselects its first sub type. Tapping the row and calling
		// NewsBoardTest.pick(1) then switches to the second sub type.
		assertEquals("商品类型 主机配件", text(pub.getWindow().getDecorView(), R.id.goods_type_sub));
		pub.findViewById(R.id.goods_type_sub).performClick();
		NewsBoardTest.pick(1);
		assertEquals("商品类型 导航设备", text(pub.getWindow().getDecorView(), R.id.goods_type_sub));
		next(pub, "请输入价格");
		type(pub, R.id.price_edite_view, "2600");
		next(pub, "请选择城市");
		pub.findViewById(R.id.goods_city_ll).performClick();
		// The for-result record is taken here so the picked city can be handed back to pub. next
		// then builds the picker from the plain started-activity record.
		Intent pickCity = shadowOf(pub).getNextStartedActivityForResult().intent;
		SelectCityActivity cities = next(pub, SelectCityActivity.class);
		RecyclerView cityList = cities.findViewById(R.id.list);
		// Row 1 is bound asynchronously. Tapping it sets the picker's result, which is forwarded
		// to pub right after.
		Wait.until(() -> cityList.findViewHolderForAdapterPosition(1) != null);
		cityList.findViewHolderForAdapterPosition(1).itemView.performClick();
		shadowOf(pub).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("舟山", text(pub.getWindow().getDecorView(), R.id.goods_city));
		next(pub, "请输入地址");
		type(pub, R.id.addr_edite_view, "舟山市定海区码头路1号");
		next(pub, "请输入联系人");
		type(pub, R.id.pub_edite_view, "刘先生");
		next(pub, "请输入联系电话");
		pub.findViewById(R.id.phone_ll).performClick();
		Intent editPhone = shadowOf(pub).getNextStartedActivityForResult().intent;
		PhoneEditActivity phone = next(pub, PhoneEditActivity.class);
		type(phone, R.id.edite_view, "1381234");
		phone.findViewById(R.id.comm_txt_btn_right).performClick();
		// A seven-digit number is refused with a toast, and the editor stays open for a second
		// try.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.edite_view, "13812345678");
		phone.findViewById(R.id.comm_txt_btn_right).performClick();
		shadowOf(pub).receiveResult(editPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());

		pub.findViewById(R.id.next).performClick();
		NewsPubStepTowActivity step2 = next(pub, NewsPubStepTowActivity.class);
		// Opening step two also finishes the first form.
		assertTrue(pub.isFinishing());
		type(step2, R.id.title_edite_view, "出售船用雷达");
		type(step2, R.id.content_edite_view, "九成新，含安装。");
		addPhoto(step2, R.id.take_pic, photo("radar.jpg"));
		step2.findViewById(R.id.submit).performClick();
		// Submitting does not finish step two at once, so the test waits before reading the toast.
		Wait.until(step2::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		News saved = NewsData.myInfo(1).data.get(0);
		// Each field entered across both steps is stored unchanged. The tag is the name of the
		// goods tile that was picked.
		assertEquals("出售船用雷达|九成新，含安装。|2600|舟山|舟山市定海区码头路1号|刘先生|13812345678|船舶设备",
				String.join("|", saved.title, saved.descri, saved.price, saved.city, saved.address, saved.linkMan, saved.phone, saved.tag));
		// These are the four numeric ids stored for the category, action, goods type and sub type
		// chosen above.
		assertEquals(Arrays.asList(1, 1, 2, 4), Arrays.asList(saved.infoType, saved.infoAction, saved.infoTypeOne, saved.infoTypeTwo));
		// The photo is stored as an uploaded address ending in .jpg, not as the local file path.
		assertTrue(saved.photo.matches("http://api\\.fuelapp\\.example:8080/shipService/upload/\\S+\\.jpg"));
		// The board refreshes without any tap and lists the new post first.
		Wait.until(() -> titles(board).get(0).equals("出售船用雷达"));
	}

	@Test
	public void photosStopAtEightRefuseADuplicateAndATapRemovesOne() throws Exception {
		Accounts.login();
		News news = NewsBoardTest.item(3, 6, 11, null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NewsPubStepTowActivity.toNewsPubStepTowActivity(host, news);
		// Step two is opened directly with a ready-made item, which skips the first form.
		NewsPubStepTowActivity step2 = next(host, NewsPubStepTowActivity.class);
		ViewGroup pics = step2.findViewById(R.id.pic_list);
		// Child 0 is the add tile; the test keeps a reference to it to check when it is removed
		// and re-added.
		View add = pics.getChildAt(0);
		step2.findViewById(R.id.add_pic_ll).performClick(); // a camera that hands back no intent
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_pic).performClick();
		shadowOf(step2).receiveResult(shadowOf(step2).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// RESULT_OK with no data intent gives an error toast and adds no picture, so only the add
		// tile remains.
		assertEquals("拍照出错", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pics.getChildCount());
		String first = photo("p0.png");
		addPhoto(step2, R.id.take_pic, first);
		// The fake cursor returns the first photo's path for any column. The album pick therefore
		// resolves to a picture already in the list and is refused.
		shadowOf(step2.getContentResolver()).setCursor(Uri.parse("content://gallery/images/1"), new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String columnName) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int columnIndex) {
				return first;
			}
		});
		addPhoto(step2, R.id.choose_album, "content://gallery/images/1");
		assertEquals("此图片已存在", ShadowToast.getTextOfLatestToast());
		// The first photo plus seven more make eight pictures. At that limit the add tile is
		// detached, so its parent is null.
		for (int i = 1; i < 8; i++) {
			addPhoto(step2, R.id.take_pic, photo("p" + i + ".jpg"));
		}
		assertEquals(8, pics.getChildCount());
		assertNull(add.getParent());

		// Tapping a picture removes it. With 7 pictures left the add tile returns as the last
		// child, so the count stays 8 with the add tile at index 7.
		pics.getChildAt(2).findViewById(R.id.item_pic).performClick();
		assertEquals(8, pics.getChildCount());
		assertEquals(add, pics.getChildAt(7));
		type(step2, R.id.title_edite_view, "船员证书代办");
		step2.findViewById(R.id.submit).performClick();
		Wait.until(step2::isFinishing);
		// The stored photo field joins its entries with commas: 7 entries, one per remaining
		// picture.
		assertEquals(7, NewsData.myInfo(1).data.get(0).photo.split(",").length);
	}

	@Test
	public void aCategoryWithNoActionToPickAndATypeWithoutSubTypesNeedNeither() {
		Accounts.login();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// This category has no sale tiles, so there is no action to pick.
		NewsPubActivity.toNewsPubActivity(host, 3);
		NewsPubActivity pub = next(host, NewsPubActivity.class);
		ViewGroup goods = pub.findViewById(R.id.goods_type);
		Wait.until(() -> goods.getChildCount() == 3);
		assertEquals(0, ((ViewGroup) pub.findViewById(R.id.sale_type)).getChildCount());
		goods.getChildAt(1).performClick();
		assertEquals("商品类型 船员招聘", text(pub.getWindow().getDecorView(), R.id.goods_type_sub));
		goods.getChildAt(2).performClick();
		// The third goods tile has no sub types, so the label is empty.
		assertEquals("", text(pub.getWindow().getDecorView(), R.id.goods_type_sub));
		pub.findViewById(R.id.goods_type_sub).performClick();
		assertNull(pub.mPopGoodsType); // no sub types to pick
		// The form now asks for the price, which shows the type step is complete without an action
		// or a sub type.
		next(pub, "请输入价格");
	}

	@Test
	public void myPostsEditKeepsTheItemAndDeleteRemovesIt() {
		Accounts.login();
		News n = NewsBoardTest.item(4, 9, 17, "求购淡水");
		n.infoAction = 2;
		n.address = "宁波市镇海区";
		n.linkMan = "孙船长";
		n.phone = "13911112222";
		n.photo = "http://api.fuelapp.example:8080/shipService/img/water.png";
		NewsBoardTest.save(n);
		// The stored id is read back to prove later that editing updates this item rather than
		// adding a new one.
		long id = NewsData.myInfo(1).data.get(0).id;

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		Wait.until(() -> main.findViewById(R.id.menu_news) != null);
		main.findViewById(R.id.menu_news).performClick();
		MyNewsActivity mine = next(main, MyNewsActivity.class);
		RecyclerView list = ((RecyclerViewLayout) mine.findViewById(R.id.list)).getmRecyclerView();
		Wait.until(() -> list.findViewHolderForAdapterPosition(0) != null);
		assertEquals(Arrays.asList("求购淡水"), titles(list));
		View row = list.findViewHolderForAdapterPosition(0).itemView;

		row.findViewById(R.id.updata_tv).performClick();
		NewsPubActivity edit = next(mine, NewsPubActivity.class);
		View form = edit.getWindow().getDecorView();
		ViewGroup sale = edit.findViewById(R.id.sale_type), goods = edit.findViewById(R.id.goods_type);
		// This category shows two goods tiles. The form fills in from the item once they are
		// present.
		Wait.until(() -> goods.getChildCount() == 2);
		assertEquals(Arrays.asList("编辑资讯", "100", "舟山", "宁波市镇海区", "孙船长", "13911112222", "商品类型 食品"),
				Arrays.asList(text(form, R.id.comm_txt_title), text(form, R.id.price_edite_view), text(form, R.id.goods_city),
						text(form, R.id.addr_edite_view), text(form, R.id.pub_edite_view), text(form, R.id.phone_tv), text(form, R.id.goods_type_sub)));
		// Sale tile 1 is selected because the item's infoAction was set to 2.
		assertTrue(sale.getChildAt(1).findViewById(R.id.item_name).isSelected());
		assertTrue(goods.getChildAt(1).findViewById(R.id.item_name).isSelected());
		type(edit, R.id.price_edite_view, "90");
		edit.findViewById(R.id.next).performClick();
		NewsPubStepTowActivity step2 = next(edit, NewsPubStepTowActivity.class);
		assertEquals("求购淡水", text(step2.getWindow().getDecorView(), R.id.title_edite_view));
		type(step2, R.id.title_edite_view, "求购淡水20吨");
		step2.findViewById(R.id.submit).performClick();
		Wait.until(step2::isFinishing);
		News saved = NewsData.myInfo(1).data.get(0);
		// There is still one item with the same id, so the edit updated the post in place and left
		// its photo untouched.
		assertEquals(1, NewsData.myInfo(1).data.size());
		assertEquals(Arrays.asList(id, "求购淡水20吨", "90", 17, n.photo), Arrays.asList(saved.id, saved.title, saved.price, saved.infoTypeTwo, saved.photo));

		// The row saved before the edit is reused; deleting it empties both the adapter and the
		// stored list.
		row.findViewById(R.id.delete_tv).performClick();
		Wait.until(() -> "删除资讯成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(0, NewsData.myInfo(1).data.size());
	}

	/** The activity the given one started, as the app starts it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call takes one recorded intent, so calls must come in the order the activities were
		// started. It fails if the next one started was a different class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the new activity's lifecycle through resume, as the app would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps "next" and expects the form's message. */
	private static void next(NewsPubActivity pub, String message) {
		pub.findViewById(R.id.next).performClick();
		// This reads only the latest toast, so any toast shown later in the same tap would replace
		// the one expected.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static List<String> tiles(ViewGroup flow) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			// Reads the item_name text of each tile, in child order.
			out.add(text(flow.getChildAt(i), R.id.item_name));
		}
		return out;
	}

	private String photo(String name) throws Exception {
		File f = folder.newFile(name);
		// Writing the name as the file's content keeps each file non-empty; the absolute path is
		// what gets handed back as a picture.
		Files.write(f.toPath(), name.getBytes());
		return f.getAbsolutePath();
	}

	/** Taps the add tile, the menu's camera or album, and hands back the picture (a file path or a content uri). */
	private static void addPhoto(NewsPubStepTowActivity step2, int source, String picture) {
		step2.findViewById(R.id.add_pic_ll).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(source).performClick();
		Intent asked = shadowOf(step2).getNextStartedActivityForResult().intent;
		// Content uris are passed as they are so the content resolver's cursor answers them.
		// Anything else is treated as a file path and turned into a file uri.
		shadowOf(step2).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(picture.startsWith("content:") ? Uri.parse(picture) : Uri.fromFile(new File(picture))));
	}
}
