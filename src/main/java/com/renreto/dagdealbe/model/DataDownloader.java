package com.renreto.dagdealbe.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.renreto.dagdealbe.DagDeal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads text from the application's URL and hands it to the receiver on the UI thread. The
 * execute arguments are not read.
 */
public class DataDownloader extends AsyncTask<String, Integer, String> {
		
	private final ProgressBar mProgressBar;	
	private final DataReceiver mReceiver;
	private String mResult;
	private String mUrl;
	
	public DataDownloader(ProgressBar progressBar, DataReceiver receiver, Context context) {
		this.mProgressBar = progressBar;		
		this.mReceiver = receiver;
		
		// Read once when the object is constructed. The application object must be a DagDeal.
		mUrl = ((DagDeal)context.getApplicationContext()).getUrl();
	}
		
	@Override
    protected String doInBackground(String... params) {
        int count;
        String result = "";
        try {
            URL url = new URL(mUrl);
            URLConnection connection = url.openConnection();
            connection.connect();            
            int lengthOfFile = connection.getContentLength();
            
            // The stream is closed also when a read fails.
            try (InputStream input = new BufferedInputStream(url.openStream(),8192)) {
                byte data[] = new byte[1024];
                // The bytes are decoded once, at the end, so a character split between two reads
                // arrives whole.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;                
                    // Percent of the reported length: 4096 of 8192 bytes gives 50. Without a
                    // reported length (-1, or 0) the bar stays as it is.
                    if (lengthOfFile > 0)
                        publishProgress((int) (total*100/lengthOfFile));                
                    bytes.write(data, 0, count);                
                }
                result = bytes.toString("UTF-8");
            }
            
            mResult = result;
        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            mResult = null;
        }
        
        // The text travels in mResult, not the return value, so onPostExecute ignores its
        // argument. A failed download leaves it null.
        return null;
    }
 
    /**
     * Runs on the UI thread.
     */
    protected void onProgressUpdate(Integer... progress) {
    	mProgressBar.setProgress(progress[0]);
    }
 
    @Override
    protected void onPostExecute(String result) {
    	mReceiver.processData(mResult);
    }
}
