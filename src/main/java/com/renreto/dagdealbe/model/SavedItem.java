/*
 * Shared shape of Category, Place and Site: key, on/off flag, name, JSON.
 */
package com.renreto.dagdealbe.model;

import org.json.JSONObject;

public interface SavedItem {
	public String getKey();
	public boolean isActive();
	public void setActive(boolean active);
	public String getName();	
	public JSONObject toJSON();
}
