/*
 * Checks the sharing panel of the first offer's detail: its texts and cancel, the mail chooser and
 * the toast shown when no mail app can take it, Twitter sign-in through ActTwitterWebActivity
 * followed by posts with the saved token, a sign-in callback without a verifier, and Facebook
 * posts. DealServer's recorded statuses and the Facebook log lines show what was sent, and a
 * repeated post must end in the dialog that error() reads.
 */
package com.renreto.dagdealbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.DealServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The shared text: the offer title, then the URL line as the panel shows it.
	 */
	private static final String MESSAGE = "Citytrip Barcelona Url: http://www.1dayfly.be/deal/barcelona";

	@Test
	public void shareMenuShowsTitleAndUrlAndCancelHidesThePanel() throws Exception {
		ActOfferDetail detail = share();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rllSharing).getVisibility());
		assertEquals("Citytrip Barcelona", ((EditText) detail.findViewById(R.id.edtTextSharing)).getText().toString());
		assertEquals("Url: http://www.1dayfly.be/deal/barcelona", ((TextView) detail.findViewById(R.id.txvUrlSharing)).getText().toString());
		detail.findViewById(R.id.btnCancelSharing).performClick();
		// Cancel makes the panel INVISIBLE, as it was before the share menu, not GONE.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.rllSharing).getVisibility());
	}

	@Test
	public void emailOpensTheMailChooserOrToastsWithoutMailApp() throws Exception {
		ActOfferDetail detail = share();
		detail.findViewById(R.id.btnEmailSharing).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Bekijk deze deal van 1DayFly.be", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hallo,\n\nIk vond deze deal op 1DayFly.be: Citytrip Barcelona. Bekijk hem hier: "
				+ "http://www.1dayfly.be/deal/barcelona\n\nGroeten", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With activity checking on, Robolectric resolves each started intent against installed
		// activities and throws ActivityNotFoundException when none matches, which is the case for
		// the mail chooser here.
		shadowOf(AppRun.app()).checkActivities(true);
		detail.findViewById(R.id.btnEmailSharing).performClick();
		assertEquals("Er is geen e-mailprogramma geïnstalleerd.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterSignsInOnceThenPostsWithTheSavedTokenAndRefusesARepeat() throws Exception {
		DealServer server = AppRun.server();
		ActOfferDetail detail = share();
		ShadowActivity.IntentForResult signIn = startSignIn(detail);
		ActTwitterWebActivity web = Robolectric.buildActivity(ActTwitterWebActivity.class, signIn.intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		// The sign-in page is fetched over HTTP from the address the WebView was told to load; its
		// first href is the link the user would follow.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(shadowOf(webView).getLastLoadedUrl()));
		assertTrue(link.find());
		// true means the client handles that address itself instead of loading it, and doing so
		// finishes the web activity with a result.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
		assertTrue(web.isFinishing());
		// The web activity's result is handed back to the detail, as the system would do after the
		// activity finished.
		shadowOf(detail).receiveResult(signIn.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		AppRun.waitFor(() -> server.getStatuses().contains(MESSAGE));
		// The access token is now stored, so later posts skip the sign-in.
		assertFalse(AppRun.app().getSharedPreferences("DagDeal", Context.MODE_PRIVATE).getString("twittertoken", "").isEmpty());

		((EditText) detail.findViewById(R.id.edtTextSharing)).setText("Nog een deal");
		detail.findViewById(R.id.btnTwitterSharing).performClick();
		List<String> statuses = server.getStatuses();
		AppRun.waitFor(() -> statuses.get(statuses.size() - 1).equals("Nog een deal Url: http://www.1dayfly.be/deal/barcelona"));
		// Drains every activity started for a result since the sign-in; none may carry the sign-in
		// request code 10.
		for (ShadowActivity.IntentForResult started; (started = shadowOf(detail).getNextStartedActivityForResult()) != null;)
			assertTrue("no second sign-in", started.requestCode != 10);
		assertNull(error());

		// Same text as the post before, which is refused as a repeat, so the error dialog appears.
		detail.findViewById(R.id.btnTwitterSharing).performClick();
		AppRun.waitFor(() -> error() != null);
		assertEquals("Het bericht kon niet op Twitter geplaatst worden.", error());
	}

	@Test
	public void twitterCallbackWithoutVerifierShowsTheError() throws Exception {
		ActOfferDetail detail = share();
		ShadowActivity.IntentForResult signIn = startSignIn(detail);
		ActTwitterWebActivity web = Robolectric.buildActivity(ActTwitterWebActivity.class, signIn.intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		// A callback address with no verifier parameter; the web activity's result still goes back
		// as RESULT_OK.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "twitter-callback:///?denied=1");
		shadowOf(detail).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		assertEquals("Het bericht kon niet op Twitter geplaatst worden.", error());
	}

	@Test
	public void facebookPostsToTheFeedOnceAndShowsTheErrorOfARepeat() throws Exception {
		ActOfferDetail detail = share();
		detail.findViewById(R.id.btnFacebookSharing).performClick();
		// The post shows as a log line under the Facebook tag, with the feed path and the message.
		AppRun.waitFor(() -> ShadowLog.getLogsForTag("Facebook").stream().anyMatch(log -> log.msg.equals("me/feed: " + MESSAGE)));
		assertNull(error());

		// A later change of the open session, such as a token update, posts nothing again
		Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(detail, Arrays.asList("publish_actions")));
		((EditText) detail.findViewById(R.id.edtTextSharing)).setText("Nog een deal");
		detail.findViewById(R.id.btnFacebookSharing).performClick();
		AppRun.waitFor(() -> ShadowLog.getLogsForTag("Facebook").stream().anyMatch(log -> log.msg.startsWith("me/feed: Nog een deal")));
		// Drains the main looper once more so any callback queued by the session change runs
		// before the error check.
		AppRun.waitFor(() -> true);
		assertNull(error());

		// A third tap with unchanged text: the feed refuses the duplicate and its error text
		// appears in the dialog.
		detail.findViewById(R.id.btnFacebookSharing).performClick();
		AppRun.waitFor(() -> error() != null);
		assertEquals("Het bericht kon niet op Facebook geplaatst worden: (#506) Duplicate status message", error());
	}

	private static ActOfferDetail share() throws Exception {
		ActOfferDetail detail = AppRun.openDetail(0);
		shadowOf(detail).clickMenuItem(R.id.menShare);
		return detail;
	}

	private static ShadowActivity.IntentForResult startSignIn(ActOfferDetail detail) throws Exception {
		detail.findViewById(R.id.btnTwitterSharing).performClick();
		// A one-element array lets the lambda keep a match across passes, since
		// getNextStartedActivityForResult removes each entry it returns.
		ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
		// The activities started before, without a request code, come first
		AppRun.waitFor(() -> {
			ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
			// Entries with another request code are skipped; once found, the match stays.
			signIn[0] = started != null && started.requestCode == 10 ? started : signIn[0];
			return signIn[0] != null;
		});
		assertEquals(ActTwitterWebActivity.class.getName(), signIn[0].intent.getComponent().getClassName());
		assertEquals(MESSAGE, signIn[0].intent.getStringExtra("message"));
		return signIn[0];
	}

	/** The message of the error dialog on show, or null. */
	private static String error() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog with the error title counts; String.valueOf turns a null title
		// into "null", which never matches.
		if (dialog == null || !dialog.isShowing() || !"Fout".equals(String.valueOf(shadowOf(dialog).getTitle())))
			return null;
		return shadowOf(dialog).getMessage().toString();
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole page, decoded as UTF-8; the stream is closed even when reading
			// fails.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
