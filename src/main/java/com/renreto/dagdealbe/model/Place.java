/*
 * A region the user can switch on or off for deals, kept as a lowercase key plus an active flag.
 * getName and toString both map the key through one table, for example "de-kempen" to "De Kempen".
 * toJSON writes the key and flag under "Key" and "Value".
 */
package com.renreto.dagdealbe.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements SavedItem {
	private String mKey;
	private boolean mActive;

	public Place(String key, boolean active) {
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
	 * Keys are matched exactly and case-sensitively, so "Gent" or an unlisted key gives an empty
	 * string. A null key throws.
	 */
	private String publicName() {
		return mKey.equals("antwerpen") ? "Antwerpen" :
			mKey.equals("brugge") ? "Brugge" :
			mKey.equals("brussel") ? "Brussel" :
			mKey.equals("de-kempen") ? "De Kempen" :
			mKey.equals("de-kust") ? "De Kust" :
			mKey.equals("denderstreek") ? "Denderstreek" :
			mKey.equals("gent") ? "Gent" :
			mKey.equals("limburg") ? "Limburg" :
			mKey.equals("mechelen") ? "Mechelen" :
			mKey.equals("vlaams-brabant") ? "Vlaams Brabant" :
			mKey.equals("waasland") ? "Waasland" :
			mKey.equals("west-vlaamse-leiestreek") ? "West-Vlaamse Leiestreek" : "";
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
