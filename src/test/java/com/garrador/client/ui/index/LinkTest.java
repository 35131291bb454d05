/*
 * Checks that shared HTTP links resolve, through the package's browsable intent filter, to
 * HrefActivity, which starts the matching screen with the link's id and finishes. A type=1 link
 * opens the station page with os_id and a type=2 link a news item with news_id.
 */
package com.garrador.client.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garrador.client.ui.HrefActivity;
import com.garrador.client.ui.news.NewsInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void sharedLinksOpenTheirStationOrNewsItem() {
		// Each row: the link, the screen it must open, and the extra that must carry the id.
		String[][] links = {{"http://www.shipfuel.example:8080/shipService/api?id=3&type=1", GasStationInfoActivity.class.getName(), "os_id"},
				{"http://www.shipinfo.example:8080/shipService/api?id=4&type=2", NewsInfoActivity.class.getName(), "news_id"}};
		for (String[] link : links) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
			assertEquals(HrefActivity.class.getName(),
					RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
			Activity href = Robolectric.buildActivity(HrefActivity.class, view).setup().get();
			Intent next = shadowOf(href).getNextStartedActivity();
			assertEquals(link[1], next.getComponent().getClassName());
			// The expected id is read off the link, e.g. id=3 gives 3L.
			assertEquals(link[0].contains("id=3") ? 3L : 4L, next.getLongExtra(link[2], 0));
			// HrefActivity only forwards, so it must finish itself.
			assertTrue(href.isFinishing());
		}
	}
}
