/*
 * Checks the list screen end to end: a row tap starts the detail with that row's position, and
 * refresh finishes the list, goes through the splash screen to a new list and makes DealServer
 * answer another offers query.
 */
package com.renreto.dagdealbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffersListTest {

	@Test
	public void rowTapOpensThatOfferAndRefreshDownloadsAgain() throws Exception {
		ActOffersList list = AppRun.openList();
		ListView lsvOffers = (ListView) list.findViewById(R.id.lsvOffers);
		assertEquals("Bluetooth speaker", ((TextView) lsvOffers.getChildAt(1).findViewById(R.id.txvOfferTitle)).getText().toString());

		lsvOffers.performItemClick(lsvOffers.getChildAt(2), 2, 2);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ActOfferDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("selectedoffer", -1));

		// Counted before the refresh, so the check below shows a new download rather than the
		// first one.
		int queries = AppRun.server().getOfferQueries().size();
		shadowOf(list).clickMenuItem(R.id.menRefresh);
		assertTrue(list.isFinishing());
		AppRun.next(AppRun.next(list, ActSplash.class), ActOffersList.class);
		assertTrue(AppRun.server().getOfferQueries().size() > queries);
	}
}
