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

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void downloadedImageIsSavedAndShownFromItsFileNextTime() throws Exception {
		ActOffersList list = AppRun.openList();
		String url = AppRun.app().getOferrs().get(0).getImage();
		String name = "img_" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes()))) + ".png";
		AppRun.waitFor(() -> name.equals(AppRun.app().getImagesCache().get(url)));
		File file = new File(AppRun.app().getCachePath(), name);
		assertTrue(file.length() > 0);

		ListView lsvOffers = (ListView) list.findViewById(R.id.lsvOffers);
		lsvOffers.performItemClick(lsvOffers.getChildAt(0), 0, 0);
		ActOfferDetail detail = AppRun.next(list, ActOfferDetail.class);
		LoaderImageView view = (LoaderImageView) detail.findViewById(R.id.imgDetailOfferImage);
		ImageView image = (ImageView) view.getChildAt(1);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, view.getChildAt(0).getVisibility());
		assertEquals(file.getPath(), shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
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

		AppRun.waitFor(() -> withDefault.getChildAt(0).getVisibility() == View.GONE && without.getChildAt(0).getVisibility() == View.GONE);
		assertSame(drawable, ((ImageView) withDefault.getChildAt(1)).getDrawable());
		assertEquals(View.VISIBLE, withDefault.getChildAt(1).getVisibility());
		assertEquals(View.GONE, without.getChildAt(1).getVisibility());
	}
}
