/*
 * A deal website the user can switch on or off, held as a key with an active flag and built like
 * Category and Place. getName and toString turn the key into a display name through one fixed
 * table. toJSON writes the key under "Key" and the flag under "Value", so an active item becomes
 * {"Key": key, "Value": true}.
 */
package com.renreto.dagdealbe.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Site implements SavedItem {
	private String mKey;
	private boolean mActive;
	
	public Site(String key, boolean active) {
		mKey = key;
		mActive = active;
	}

	@Override
	public String getKey() {
		return mKey;
	}
	
	public void setKey(String key) {
		mKey = key;
	}
	
	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean active) {
		mActive = active;
	}
	
	public String getName() {
		return publicName();
	}

	@Override
	public String toString() {
		return publicName();
	}
	
	/**
	 * The chain tests keys in order and stops at the first exact match. A key missing from it,
	 * including one that differs only in case, yields an empty string, and a null key throws.
	 * Adding a site means adding a line here.
	 */
	private String publicName() {
		return mKey.equals("1dayfly-be") ? "1DayFly.be" :
			mKey.equals("actievandedag-be") ? "ActieVanDeDag.be" :
			mKey.equals("groupon-be") ? "Groupon" :
			mKey.equals("grouponbestsellers-be") ? "Groupon (Bestsellers)" :
			mKey.equals("ibood-be") ? "iBood" :
			mKey.equals("outspot") ? "Outspot" :
			mKey.equals("avantisport-nl") ? "Avantisport" :
			mKey.equals("bcc-nl") ? "BCC" :
			mKey.equals("centralpoint-nl") ? "Centralpoint" :
			mKey.equals("cosmeticadeals-nl") ? "Cosmeticadeals" :
			mKey.equals("dagsale-nl") ? "Dagsale" :
			mKey.equals("dealbanana-nl") ? "Dealbanana" :
			mKey.equals("dealdonkey-be") ? "Dealdonkey" :
			mKey.equals("euro2deal-nl") ? "Euro2Deal" :
			mKey.equals("goldendeals-be") ? "Goldendeals" :
			mKey.equals("groupactie-nl") ? "Groupactie" :
			mKey.equals("groupolitan-be") ? "Groupolitan" :
			mKey.equals("holidayblend-nl") ? "HolidayBlend" :
			mKey.equals("homeandlive-nl") ? "Home and Live" :
			mKey.equals("megagadgets-nl") ? "Megagadgets" :
			mKey.equals("onedayprice-nl") ? "OneDayPrice" :
			mKey.equals("socialdeal-be") ? "SocialDeal" :
			mKey.equals("travelbird-be") ? "TravelBird" :
			mKey.equals("uitbieden-be") ? "Uitbieden" : "";
	}
	
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Key", mKey);
			obj.put("Value", mActive);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
