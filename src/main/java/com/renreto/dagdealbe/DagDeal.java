/*
 * Holds the state every screen shares: the saved site, place and category lists with their active
 * flags, stored as JSON arrays in the DagDeal preferences; the offers of the last download; the
 * image cache map; and the Twitter client and request token. Settings come from initializeSettings
 * or readSettings, are extended by addNewSites and written back by saveSettings. getUrl turns the
 * active keys into the feed query, processOffers parses the answer into the offers that the list
 * and detail read by index, and shareOnTwitter posts with a saved token or starts the sign-in.
 */
package com.renreto.dagdealbe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.renreto.dagdealbe.model.Category;
import com.renreto.dagdealbe.model.Offer;
import com.renreto.dagdealbe.model.Place;
import com.renreto.dagdealbe.model.SavedItem;
import com.renreto.dagdealbe.model.Site;
import com.renreto.dagdealbe.twitter.TwitterNetworkOAuth;
import com.renreto.dagdealbe.twitter.TwitterReceiver;
import com.renreto.dagdealbe.twitter.TwitterSendMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The application: the user's choice of sites, places and categories, the offers of the last
 * download, the image cache and the Twitter session.
 */
public class DagDeal extends Application {
	/**
	 * Every known site key in its default order; initializeSettings and addNewSites build the
	 * saved site list from it.
	 */
	private static final String[] SITES = { "1dayfly-be", "actievandedag-be", "groupon-be", "grouponbestsellers-be",
			"ibood-be", "outspot", "avantisport-nl", "bcc-nl", "centralpoint-nl", "cosmeticadeals-nl", "dagsale-nl",
			"dealbanana-nl", "dealdonkey-be", "euro2deal-nl", "goldendeals-be", "groupactie-nl", "groupolitan-be",
			"holidayblend-nl", "homeandlive-nl", "megagadgets-nl", "onedayprice-nl", "socialdeal-be", "travelbird-be",
			"uitbieden-be" };
	// The most popular sites, active on a first run
	private static final String[] POPULAR_SITES = { "1dayfly-be", "actievandedag-be", "groupon-be", "ibood-be", "outspot" };
	/**
	 * Every place and every category starts active in initializeSettings.
	 */
	private static final String[] PLACES = { "antwerpen", "brugge", "brussel", "de-kempen", "de-kust", "denderstreek",
			"gent", "limburg", "mechelen", "vlaams-brabant", "waasland", "west-vlaamse-leiestreek" };
	private static final String[] CATEGORIES = { "shopping", "travel" };

	/**
	 * The saved lists keep the user's order and each item's active flag; getUrl reads only the
	 * active items, in this order.
	 */
	private ArrayList<Site> mSavedSites = new ArrayList<Site>();
	private ArrayList<Place> mSavedPlaces = new ArrayList<Place>();
	private ArrayList<Category> mSavedCategories = new ArrayList<Category>();
	/**
	 * Replaced, not cleared, by each processOffers call.
	 */
	private ArrayList<Offer> mOffers = new ArrayList<Offer>();
	/**
	 * Maps an image address to a file name under getCachePath; it lives only in memory, so a new
	 * process starts with it empty.
	 */
	private HashMap<String, String> mImagesCache = new HashMap<String, String>();

	/**
	 * Held by the application so the sign-in state outlives any one activity.
	 */
	private Twitter mTwitter;
	private RequestToken mRequestToken;

	public void initializeSettings() {
		mSavedSites = new ArrayList<Site>();
		for (String key : SITES)
			mSavedSites.add(new Site(key, Arrays.asList(POPULAR_SITES).contains(key)));
		mSavedPlaces = new ArrayList<Place>();
		for (String key : PLACES)
			mSavedPlaces.add(new Place(key, true));
		mSavedCategories = new ArrayList<Category>();
		for (String key : CATEGORIES)
			mSavedCategories.add(new Category(key, true));
		// Saving at once lets the next readSettings find these defaults.
		saveSettings();
	}

	public void readSettings(Context context) {
		// Reads the same preferences file that saveSettings writes; a missing key falls back to
		// "[]" and gives an empty list.
		SharedPreferences settings = context.getSharedPreferences("DagDeal", MODE_PRIVATE);
		mSavedSites = new ArrayList<Site>();
		mSavedPlaces = new ArrayList<Place>();
		mSavedCategories = new ArrayList<Category>();
		try {
			// Each entry is an object with a Key string and a Value boolean. On a JSON error the
			// lists keep the items read up to that point and the later ones stay empty.
			JSONArray array = new JSONArray(settings.getString("savedsites", "[]"));
			for (int i = 0; i < array.length(); i++)
				mSavedSites.add(new Site(array.getJSONObject(i).getString("Key"), array.getJSONObject(i).getBoolean("Value")));
			array = new JSONArray(settings.getString("savedplaces", "[]"));
			for (int i = 0; i < array.length(); i++)
				mSavedPlaces.add(new Place(array.getJSONObject(i).getString("Key"), array.getJSONObject(i).getBoolean("Value")));
			array = new JSONArray(settings.getString("savedcategories", "[]"));
			for (int i = 0; i < array.length(); i++)
				mSavedCategories.add(new Category(array.getJSONObject(i).getString("Key"), array.getJSONObject(i).getBoolean("Value")));
		} catch (JSONException e) {
			Log.e("DagDeal", "Settings not readable: " + e.getMessage());
		}
	}

	/**
	 * Appends the known sites that the saved list lacks, inactive, at its end.
	 */
	public void addNewSites() {
		// Keys already saved are skipped, so the user's order and flags stay; nothing is saved
		// here, so a later saveSettings call is needed to keep the additions.
		for (String key : SITES) {
			boolean blnFound = false;
			for (Site site : mSavedSites)
				blnFound = blnFound || site.getKey().equals(key);
			if (!blnFound)
				mSavedSites.add(new Site(key, false));
		}
	}

	public void saveSettings() {
		// commit writes synchronously before it returns, so a read right after sees the new
		// values.
		getSharedPreferences("DagDeal", MODE_PRIVATE).edit()
				.putString("savedsites", toJSON(mSavedSites))
				.putString("savedplaces", toJSON(mSavedPlaces))
				.putString("savedcategories", toJSON(mSavedCategories))
				.commit();
	}

	private String toJSON(List<? extends SavedItem> items) {
		JSONArray array = new JSONArray();
		for (SavedItem item : items)
			array.put(item.toJSON());
		return array.toString();
	}

	/**
	 * The getters hand out the live lists: a caller that reorders or removes items changes this
	 * state directly, and saveSettings must follow to persist it.
	 */
	public ArrayList<Site> getSavedSites() {
		return mSavedSites;
	}

	public ArrayList<Place> getSavedPlaces() {
		return mSavedPlaces;
	}

	public ArrayList<Category> getSavedCategories() {
		return mSavedCategories;
	}

	/**
	 * The feed's address for the active sites (in their saved order), places and categories. The
	 * system property "dagdeal.url" sets the server.
	 */
	public String getUrl() {
		// Example: with sites a and c active and b off, no place active and only category k
		// active, the query ends in sites=a,c&places=&categories=k; an empty group still sends its
		// parameter.
		return System.getProperty("dagdeal.url", "http://localhost:8080/") + "offers?sites=" + activeKeys(mSavedSites)
				+ "&places=" + activeKeys(mSavedPlaces) + "&categories=" + activeKeys(mSavedCategories);
	}

	private String activeKeys(List<? extends SavedItem> items) {
		StringBuilder keys = new StringBuilder();
		for (SavedItem item : items) {
			if (item.isActive())
				keys.append(keys.length() == 0 ? "" : ",").append(item.getKey());
		}
		return keys.toString();
	}

	public void processOffers(String data) {
		// A fresh list each time: a screen that took the old list keeps showing it.
		mOffers = new ArrayList<Offer>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// title, url, description, price, discount and site are required: an entry missing
				// one throws, which drops that entry and every later one while earlier ones stay.
				// A missing image gives the empty string, which ActOffersList reads as no image.
				mOffers.add(new Offer(obj.getString("title"), obj.getString("url"), obj.getString("description"),
						obj.getDouble("price"), obj.getDouble("discount"), obj.getString("site"), obj.optString("image", "")));
			}
		} catch (JSONException e) {
			Log.e("DagDeal", "Offers not readable: " + e.getMessage());
		}
	}

	public ArrayList<Offer> getOffers() {
		return mOffers;
	}

	public HashMap<String, String> getImagesCache() {
		return mImagesCache;
	}

	public String getCachePath() {
		// The app's private cache directory; downloaded image files are stored here under the
		// names the image cache holds.
		return getCacheDir().getPath();
	}

	public static boolean isTablet(Context context) {
		// The size bits of screenLayout rise from small to xlarge, so large and xlarge count as
		// tablets while small, normal and an undefined size of 0 do not.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void sendGATEvent(String category, String action, String label) {
		Log.d("DagDeal", "event " + category + "/" + action + "/" + label);
	}

	public Twitter getTwitter() {
		return mTwitter;
	}

	public void setTwitter(Twitter twitter) {
		mTwitter = twitter;
	}

	public RequestToken getRequestToken() {
		return mRequestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		mRequestToken = requestToken;
	}

	/**
	 * Writes to the DagDeal preferences of the given context, the same file shareOnTwitter reads.
	 */
	public void saveTwitterToken(Context context, String token, String secret) {
		context.getSharedPreferences("DagDeal", MODE_PRIVATE).edit()
				.putString("twittertoken", token)
				.putString("twittersecret", secret)
				.commit();
	}

	/**
	 * Posts with the saved access token; without one the sign-in starts first.
	 */
	public void shareOnTwitter(Activity activity, String message, TwitterReceiver receiver) {
		SharedPreferences settings = getSharedPreferences("DagDeal", MODE_PRIVATE);
		String token = settings.getString("twittertoken", "");
		// No saved token means no sign-in yet; the OAuth task takes the message so it can be
		// posted once sign-in has finished.
		if (token.equals("")) {
			new TwitterNetworkOAuth(activity, message, receiver).execute();
		} else {
			// A new client per post, built from the consumer pair and the saved token and secret;
			// a missing secret reads as the empty string.
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(TwitterNetworkOAuth.CONSUMER_KEY, TwitterNetworkOAuth.CONSUMER_SECRET);
			twitter.setOAuthAccessToken(new AccessToken(token, settings.getString("twittersecret", "")));
			new TwitterSendMessage(twitter, message, receiver).execute();
		}
	}
}
