/*
 * Receives downloaded text, or null when the download failed.
 */
package com.renreto.dagdealbe.model;

public interface DataReceiver {
	public void processData(String data);	
}
