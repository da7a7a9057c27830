/*
 * Opens offer details from the list and checks what they show: the texts, price line, site logo
 * and downloaded image of offer 0, the hidden image of offer 1, which has none, and the web menu
 * that loads the offer's address in ActWebBrowser.
 */
package com.renreto.dagdealbe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreto.dagdealbe.widgets.LoaderImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailTest {

	@Test
	public void showsTitleDescriptionPriceLogoAndImage() throws Exception {
		ActOfferDetail detail = AppRun.openDetail(0);
		assertEquals("Citytrip Barcelona", text(detail, R.id.txvDetailOfferName));
		assertEquals("Vlucht en drie nachten hotel.", text(detail, R.id.txvDetailOfferDescription).trim());
		// The price line shows both the price and the discount percentage with two decimals.
		assertEquals("199.00€ van 35.00% korting", text(detail, R.id.txvDetailOfferPrice));
		ImageView logo = (ImageView) detail.findViewById(R.id.imgDetailSiteLogo);
		assertEquals(R.drawable.logo1dayflylarge, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// The sharing panel stays hidden until the share menu is used.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.rllSharing).getVisibility());

		ImageView image = (ImageView) ((LoaderImageView) detail.findViewById(R.id.imgDetailOfferImage)).getChildAt(1);
		// The image arrives after a background download, so the check waits instead of asserting
		// at once.
		AppRun.waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
	}

	@Test
	public void offerWithoutImageHidesTheImage() throws Exception {
		ActOfferDetail detail = AppRun.openDetail(1);
		assertEquals("Bluetooth speaker", text(detail, R.id.txvDetailOfferName));
		// The whole LoaderImageView is gone, not only its inner image.
		assertEquals(View.GONE, detail.findViewById(R.id.imgDetailOfferImage).getVisibility());
	}

	@Test
	public void webMenuOpensTheOfferWithVersionAndModelAndHidesTheBarWhenLoaded() throws Exception {
		ActOfferDetail detail = AppRun.openDetail(0);
		shadowOf(detail).clickMenuItem(R.id.menWeb);
		ActWebBrowser web = AppRun.next(detail, ActWebBrowser.class);
		assertEquals("Citytrip Barcelona", web.getTitle().toString());
		WebView webView = (WebView) web.findViewById(R.id.webview);
		// Expected address: the offer's address plus a suffix that ends in the device's
		// Build.MODEL.
		String url = "http://www.1dayfly.be/deal/barcelona/1.0-BE-" + Build.MODEL;
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		View bar = web.findViewById(R.id.pgbLoadUrl);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The shadow WebView loads nothing by itself, so the test calls the client's
		// onPageFinished to hide the bar.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		assertEquals(View.GONE, bar.getVisibility());
	}

	private static String text(ActOfferDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
