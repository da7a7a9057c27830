/*
 * One deal category the user can switch on or off, stored as a key with an active flag. The
 * display name comes from a fixed key table, so "travel" shows as "Travel" and an unknown key as
 * an empty string. toJSON writes the key under "Key" and the flag under "Value".
 */
package com.renreto.dagdealbe.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements SavedItem {
	private String mKey;
	private boolean mActive;
	
	public Category(String key, boolean active) {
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
	
	private String publicName() {
		return mKey.equals("shopping") ? "Shopping" :
			mKey.equals("travel") ? "Travel" : "";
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
