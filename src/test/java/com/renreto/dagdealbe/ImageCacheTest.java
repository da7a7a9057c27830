/*
 * Checks LoaderImageView's cache through the app and on its own: a downloaded image is stored in
 * the cache directory and later shown from that file, a view rebound while a download runs keeps
 * its latest image, and a failed download shows the default drawable or hides the image.
 */
package com.renreto.dagdealbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renreto.dagdealbe.widgets.LoaderImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void downloadedImageIsSavedAndShownFromItsFileNextTime() throws Exception {
		ActOffersList list = AppRun.openList();
		String url = AppRun.app().getOffers().get(0).getImage();
		// Expected name: img_, the MD5 of the address as 32 lower-case hex digits, then .png;
		// BigInteger(1, …) reads the digest as positive and %032x restores the leading zeros that
		// toString would drop.
		String name = "img_" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes()))) + ".png";
		// Waiting for the cache entry puts the file check after the download.
		AppRun.waitFor(() -> name.equals(AppRun.app().getImagesCache().get(url)));
		File file = new File(AppRun.app().getCachePath(), name);
		assertTrue(file.length() > 0);

		ListView lsvOffers = (ListView) list.findViewById(R.id.lsvOffers);
		lsvOffers.performItemClick(lsvOffers.getChildAt(0), 0, 0);
		ActOfferDetail detail = AppRun.next(list, ActOfferDetail.class);
		LoaderImageView view = (LoaderImageView) detail.findViewById(R.id.imgDetailOfferImage);
		ImageView image = (ImageView) view.getChildAt(1);
		assertEquals(View.VISIBLE, image.getVisibility());
		// A hidden first child with a visible ImageView means loading has ended; the bitmap's
		// source path shows it came from the cached file.
		assertEquals(View.GONE, view.getChildAt(0).getVisibility());
		assertEquals(file.getPath(), shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void viewBoundAgainWhileADownloadRunsKeepsItsLastImage() throws Exception {
		String images = AppRun.server().getUrl() + "images/";
		HashMap<String, String> cache = new HashMap<String, String>();
		// A separate view fills a local cache with one image first, so the row below can find that
		// image there.
		LoaderImageView cached = new LoaderImageView(AppRun.app(), (String) null);
		cached.setCache(cache, AppRun.app().getCachePath());
		cached.setScaleType(ImageView.ScaleType.FIT_CENTER);
		cached.setImageDrawable(images + "ibood-be-senseo.png");
		AppRun.waitFor(() -> cache.containsKey(images + "ibood-be-senseo.png"));

		// A recycled row: bound to an image that downloads, then to one in the cache
		LoaderImageView row = new LoaderImageView(AppRun.app(), (String) null);
		row.setCache(cache, AppRun.app().getCachePath());
		row.setScaleType(ImageView.ScaleType.FIT_CENTER);
		row.setImageDrawable(images + "bcc-nl-televisie.png");
		// Rebound before its first download ends: the second address is already cached, so the row
		// shows it at once, and the earlier download must not replace it when it finishes.
		row.setImageDrawable(images + "ibood-be-senseo.png");
		// Downloads run one after another: when a later one is done, the row's has been applied
		LoaderImageView later = new LoaderImageView(AppRun.app(), (String) null);
		// This view has no cache set; its failed download only marks that the queue has moved past
		// the row's download.
		later.setImageDrawable(images + "missing.png");
		AppRun.waitFor(() -> later.getChildAt(0).getVisibility() == View.GONE);

		ImageView image = (ImageView) row.getChildAt(1);
		assertEquals(new File(AppRun.app().getCachePath(), cache.get(images + "ibood-be-senseo.png")).getPath(),
				shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void failedDownloadShowsTheDefaultDrawableOrHidesTheImage() throws Exception {
		String url = AppRun.server().getUrl() + "images/missing.png";
		LoaderImageView withDefault = new LoaderImageView(AppRun.app(), (String) null);
		ColorDrawable drawable = new ColorDrawable(0xFF808080);
		withDefault.setDefaultDrawable(drawable);
		withDefault.setScaleType(ImageView.ScaleType.FIT_CENTER);
		withDefault.setImageDrawable(url);
		LoaderImageView without = new LoaderImageView(AppRun.app(), (String) null);
		without.setImageDrawable(url);

		// Both first children hidden means both loads have ended.
		AppRun.waitFor(() -> withDefault.getChildAt(0).getVisibility() == View.GONE && without.getChildAt(0).getVisibility() == View.GONE);
		// assertSame requires the very drawable object that was given.
		assertSame(drawable, ((ImageView) withDefault.getChildAt(1)).getDrawable());
		assertEquals(View.VISIBLE, withDefault.getChildAt(1).getVisibility());
		// Without a default drawable the ImageView itself is hidden.
		assertEquals(View.GONE, without.getChildAt(1).getVisibility());
	}
}
