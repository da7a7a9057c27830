package com.renreto.dagdealbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunWritesDefaultsDownloadsAndListsOffers() throws Exception {
		AppRun.server();
		ActSplash splash = AppRun.launch();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());

		AppRun.next(splash, ActOffersList.class);
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.pgbDownload)).getProgress());
		assertTrue(splash.isFinishing());
		assertTrue(AppRun.server().getOfferQueries().contains("sites=1dayfly-be,actievandedag-be,groupon-be,ibood-be,outspot"
				+ "&places=antwerpen,brugge,brussel,de-kempen,de-kust,denderstreek,gent,limburg,mechelen,vlaams-brabant,waasland,west-vlaamse-leiestreek"
				+ "&categories=shopping,travel"));
		assertEquals(8, AppRun.app().getOferrs().size());
		assertEquals("Citytrip Barcelona", AppRun.app().getOferrs().get(0).getTitle());
		assertEquals(24, AppRun.app().getSavedSites().size());
	}

	@Test
	public void laterRunKeepsTheSavedChoiceAndAddsNewSites() throws Exception {
		AppRun.server();
		AppRun.app().getSharedPreferences("DagDeal", Context.MODE_PRIVATE).edit()
				.putString("savedsites", "[{\"Key\":\"travelbird-be\",\"Value\":true},{\"Key\":\"ibood-be\",\"Value\":false}]")
				.putString("savedplaces", "[{\"Key\":\"gent\",\"Value\":true}]")
				.putString("savedcategories", "[{\"Key\":\"travel\",\"Value\":true},{\"Key\":\"shopping\",\"Value\":false}]")
				.commit();
		ActSplash splash = AppRun.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AppRun.next(splash, ActOffersList.class);
		assertEquals(24, AppRun.app().getSavedSites().size());
		assertEquals("travelbird-be", AppRun.app().getSavedSites().get(0).getKey());
		assertFalse(AppRun.app().getSavedSites().get(1).isActive());
		assertEquals("1dayfly-be", AppRun.app().getSavedSites().get(2).getKey());
		assertFalse(AppRun.app().getSavedSites().get(2).isActive());
		assertEquals(1, AppRun.app().getOferrs().size());
		assertEquals("Rondreis IJsland", AppRun.app().getOferrs().get(0).getTitle());
	}

	@Test
	public void serverDownLeavesTheSplashOpen() throws Exception {
		String url = AppRun.server().getUrl();
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("dagdeal.url", "http://localhost:" + socket.getLocalPort() + "/");
		socket.close();
		try {
			ActSplash splash = AppRun.launch();
			// DataDownloader logs the failed connection before it hands on the empty body
			AppRun.waitFor(() -> !ShadowLog.getLogsForTag("Error: ").isEmpty());
			Thread.sleep(200);
			AppRun.waitFor(() -> true);
			assertFalse(splash.isFinishing());
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertTrue(AppRun.app().getOferrs().isEmpty());
		} finally {
			System.setProperty("dagdeal.url", url);
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletInLandscapeTakesTheLandscapeSplash() throws Exception {
		AppRun.server();
		ActSplash splash = AppRun.launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, splash.getRequestedOrientation());
		assertEquals(R.drawable.logotablet, shadowOf(((ImageView) splash.findViewById(R.id.imgLogo)).getDrawable()).getCreatedFromResId());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) splash.findViewById(R.id.imgLogo).getParent()).getOrientation());
	}

	@Test
	@Config(qualifiers = "large-port")
	public void tabletInPortraitTakesTheTabletSplash() throws Exception {
		AppRun.server();
		ActSplash splash = AppRun.launch();
		assertEquals(R.drawable.logotablet, shadowOf(((ImageView) splash.findViewById(R.id.imgLogo)).getDrawable()).getCreatedFromResId());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) splash.findViewById(R.id.imgLogo).getParent()).getOrientation());
	}
}
