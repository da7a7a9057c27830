/*
 * Drives the app through Robolectric as a user would: server starts DealServer, launch builds the
 * splash activity from a launcher intent, and next builds the activity that another one started.
 * waitFor lets the main looper and the background threads progress, so openList and openDetail
 * chain these steps to reach a screen after the download.
 */
package com.renreto.dagdealbe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import stubs.DealServer;

/**
 * Runs the app as the launcher starts it, against the stand-in server of this process.
 */
class AppRun {

	/**
	 * Starts the stand-in server once for this process. Android's URL.getContent() gives the
	 * stream of an image, where the desktop JVM gives an AWT image source: the host is made to
	 * answer as Android does.
	 */
	static DealServer server() throws Exception {
		// A JVM accepts only one content handler factory and throws an Error on a second call, so
		// the factory is installed only while dagdeal.url is still unset.
		if (System.getProperty("dagdeal.url") == null) {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					// Every content type gets the raw stream; the factory ignores the type it is
					// given.
					return connection.getInputStream();
				}
			});
		}
		return DealServer.start();
	}

	static DagDeal app() {
		return (DagDeal) RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper and the background tasks run until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass first runs what is queued on the main looper, so waitFor(() -> true) just
			// drains it once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause lets background threads run; after 15 seconds the assertion fails the
			// test.
			Thread.sleep(20);
		}
	}

	static ActSplash launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(ActSplash.class, intent.setClass(RuntimeEnvironment.getApplication(), ActSplash.class)).setup().get();
	}

	/** Starts the app and waits for the offers list. */
	static ActOffersList openList() throws Exception {
		server();
		return next(launch(), ActOffersList.class);
	}

	/** Taps a row of the offers list and opens the detail that it starts. */
	static ActOfferDetail openDetail(int position) throws Exception {
		ActOffersList list = openList();
		ListView lsvOffers = (ListView) list.findViewById(R.id.lsvOffers);
		// The row comes from getView with no convertView, so the tap works whether or not the list
		// has been laid out; the position also serves as the id.
		lsvOffers.performItemClick(lsvOffers.getAdapter().getView(position, null, lsvOffers), position, position);
		return next(list, ActOfferDetail.class);
	}

	/** Waits for the activity that the given one starts next, and starts it. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call takes the oldest one
		// still queued; an earlier start that nobody consumed fails the class check.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
