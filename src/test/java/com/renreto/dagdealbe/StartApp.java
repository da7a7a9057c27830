package com.renreto.dagdealbe;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric as a user starts it, against the stand-in server, and
 * prints the offers list as it shows. Left out of the test run; README names its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server: " + AppRun.server().getUrl());
		ActOffersList list = AppRun.next(AppRun.launch(), ActOffersList.class);
		ListView lsvOffers = (ListView) list.findViewById(R.id.lsvOffers);
		System.out.println("DagDeal, " + lsvOffers.getCount() + " deals:");
		for (int i = 0; i < lsvOffers.getCount(); i++) {
			View row = lsvOffers.getAdapter().getView(i, null, lsvOffers);
			System.out.println("  " + ((TextView) row.findViewById(R.id.txvOfferTitle)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.txvOfferPrices)).getText());
		}
	}
}
