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

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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
		assertEquals(8, AppRun.app().getOffers().size());
		assertEquals("Citytrip Barcelona", AppRun.app().getOffers().get(0).getTitle());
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
		assertEquals(1, AppRun.app().getOffers().size());
		assertEquals("Rondreis IJsland", AppRun.app().getOffers().get(0).getTitle());
	}

	@Test
	public void serverDownOrABrokenDownloadLeavesTheSplashOpen() throws Exception {
		String url = AppRun.server().getUrl();
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("dagdeal.url", "http://localhost:" + socket.getLocalPort() + "/");
		socket.close();
		try {
			assertSplashStaysOpen(AppRun.launch(), 1);
			// The connection breaks off after the first part of the feed
			try (ServerSocket server = feed("[{\"title\":\"Citytrip Barcelona\",".getBytes(StandardCharsets.UTF_8), 1000, true)) {
				assertSplashStaysOpen(AppRun.launch(), 2);
			}
		} finally {
			System.setProperty("dagdeal.url", url);
		}
	}

	@Test
	public void charactersOfSeveralBytesArriveWhole() throws Exception {
		String url = AppRun.server().getUrl();
		// Characters of two and three bytes stand on the 1024-byte steps in which the feed is read
		String description = "<p>" + "Crème brûlée, één koffie en een taartje voor € 5. ".repeat(45) + "</p>";
		byte[] body = ("[{\"title\":\"Eén crème brûlée\",\"url\":\"http://www.dagsale.nl/deal/creme\",\"description\":\"" + description
				+ "\",\"price\":5,\"discount\":50,\"site\":\"dagsale-nl\",\"image\":\"\"}]").getBytes(StandardCharsets.UTF_8);
		try (ServerSocket server = feed(body, body.length, false)) {
			AppRun.next(AppRun.launch(), ActOffersList.class);
			assertEquals("Eén crème brûlée", AppRun.app().getOffers().get(0).getTitle());
			assertEquals(description, AppRun.app().getOffers().get(0).getDescription());
		} finally {
			System.setProperty("dagdeal.url", url);
		}
	}

	/** Waits until the download has logged its failure as the given error and checks that the splash stays open. */
	private static void assertSplashStaysOpen(ActSplash splash, int errors) throws Exception {
		AppRun.waitFor(() -> ShadowLog.getLogsForTag("Error: ").size() >= errors);
		Thread.sleep(200);
		AppRun.waitFor(() -> true);
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(AppRun.app().getOffers().isEmpty());
	}

	/**
	 * Points the app at a feed server of this test that answers each request with the given
	 * Content-Length and body and, with reset, then breaks the connection off.
	 */
	private static ServerSocket feed(byte[] body, int length, boolean reset) throws IOException {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					while (!request.readLine().isEmpty())
						;
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					answer.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					answer.write(body);
					socket.getOutputStream().write(answer.toByteArray());
					if (reset) {
						Thread.sleep(300);
						socket.setSoLinger(true, 0);
					}
				} catch (Exception e) {
					return;
				}
			}
		}).start();
		System.setProperty("dagdeal.url", "http://localhost:" + server.getLocalPort() + "/");
		return server;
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
