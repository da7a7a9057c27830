/*
 * Drives the settings screen reached from the offers list: toggling a site saves it and adds it to
 * the next download, a drag in order mode reorders the sites and, after the second Back, the
 * offers, and a sideways fling removes a site from the saved list.
 */
package com.renreto.dagdealbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renreto.dagdealbe.widgets.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void toggledSiteIsSavedAndDownloadedAfterBack() throws Exception {
		ActSettings settings = openSettings();
		ListView lsvSites = (ListView) settings.findViewById(R.id.lsvSites);
		// Row 22 holds the 23rd site key, which is not among the sites active by default.
		assertEquals("TravelBird", ((TextView) lsvSites.getChildAt(22).findViewById(R.id.txvKeyName)).getText().toString());
		lsvSites.getChildAt(22).findViewById(R.id.tbtActive).performClick();

		settings.onBackPressed();
		assertTrue(savedSites().contains("{\"Key\":\"travelbird-be\",\"Value\":true}"));
		AppRun.next(AppRun.next(settings, ActSplash.class), ActOffersList.class);
		// Active sites come in saved order, so the toggled site follows the five default ones and
		// the next parameter starts right after it.
		assertTrue(AppRun.app().getUrl().contains("sites=1dayfly-be,actievandedag-be,groupon-be,ibood-be,outspot,travelbird-be&"));
		assertEquals("Rondreis IJsland", AppRun.app().getOffers().get(8).getTitle());
	}

	@Test
	public void dragReordersBackLeavesOrderModeUnsavedAndTheNextBackOrdersTheOffers() throws Exception {
		ActSettings settings = openSettings();
		String saved = savedSites();
		DragSortListView lsvSitesOrder = order(settings);
		// Row 0 is pressed and released over row 4 at the same x, so there is no sideways move and
		// the list reports drop(0, 4).
		touch(lsvSitesOrder, 0, 10, 4, 10);

		settings.onBackPressed();
		assertFalse(settings.isFinishing());
		assertNull(shadowOf(settings).getNextStartedActivity());
		// The first Back only leaves order mode: the activity stays, nothing starts and the
		// preferences are unchanged.
		assertEquals(saved, savedSites());
		ListView lsvSites = (ListView) settings.findViewById(R.id.lsvSites);
		assertEquals(View.VISIBLE, lsvSites.getVisibility());
		// Drains the main looper once so the site list redraws in the new order.
		AppRun.waitFor(() -> true);
		assertEquals("ActieVanDeDag.be", ((TextView) lsvSites.getChildAt(0).findViewById(R.id.txvKeyName)).getText().toString());
		// Moving row 0 to position 4 shifts the others up: a b c d e becomes b c d e a.
		assertEquals("1DayFly.be", ((TextView) lsvSites.getChildAt(4).findViewById(R.id.txvKeyName)).getText().toString());

		settings.onBackPressed();
		AppRun.next(AppRun.next(settings, ActSplash.class), ActOffersList.class);
		assertEquals("Bluetooth speaker", AppRun.app().getOffers().get(0).getTitle());
		// The offer that came first before the move is now at index 6, after the query lists its
		// site fifth.
		assertEquals("Citytrip Barcelona", AppRun.app().getOffers().get(6).getTitle());
	}

	@Test
	public void sidewaysFlingRemovesTheSite() throws Exception {
		ActSettings settings = openSettings();
		DragSortListView lsvSitesOrder = order(settings);
		// From x 10 to the width minus 10 on the same row: with a width of 480 that is 460 pixels,
		// above the 240 limit, so row 1 is removed.
		touch(lsvSitesOrder, 1, 10, 1, lsvSitesOrder.getWidth() - 10);
		// The 24 saved sites drop to 23, and the site after the removed one moves up to index 1.
		assertEquals(23, AppRun.app().getSavedSites().size());
		assertEquals("groupon-be", AppRun.app().getSavedSites().get(1).getKey());
	}

	private static ActSettings openSettings() throws Exception {
		ActOffersList list = AppRun.openList();
		shadowOf(list).clickMenuItem(R.id.menSettings);
		return AppRun.next(list, ActSettings.class);
	}

	private static DragSortListView order(ActSettings settings) {
		shadowOf(settings).clickMenuItem(R.id.menOrder);
		DragSortListView lsvSitesOrder = (DragSortListView) settings.findViewById(R.id.lsvSitesOrder);
		assertEquals(View.VISIBLE, lsvSitesOrder.getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.lsvSites).getVisibility());
		return lsvSitesOrder;
	}

	/** Presses on one row at x and lets go over another at toX. */
	private static void touch(ListView list, int row, int x, int toRow, int toX) {
		long time = SystemClock.uptimeMillis();
		View from = list.getChildAt(row);
		View to = list.getChildAt(toRow);
		// Both events use the middle of their row in y, so pointToPosition finds that row.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, to.getTop() + to.getHeight() / 2, 0));
	}

	private static String savedSites() {
		return AppRun.app().getSharedPreferences("DagDeal", Context.MODE_PRIVATE).getString("savedsites", "");
	}
}
