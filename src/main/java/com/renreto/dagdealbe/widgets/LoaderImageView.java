/*
 * Shows a remote image inside a LinearLayout that holds an indeterminate spinner and an ImageView,
 * switching which one is visible as a load moves on. setImageDrawable either decodes a file
 * already listed in an optional address-to-file-name cache map on the calling thread, or starts a
 * DownLoadImage task. That task fetches the image in the background, writes it as a PNG into the
 * cache directory and shows it in onPostExecute. mUrl is the shared state that tells a finishing
 * task whether its result is still wanted. setCache and the size setters only affect loads started
 * after them, while the scale type and default drawable are read when a result is shown.
 */
package com.renreto.dagdealbe.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class LoaderImageView extends LinearLayout {
	
	private ImageView mImage;
	private ProgressBar mSpinner;
	private Context mContext;
	/**
	 * Set only when a download completes; the cache-file path shows its bitmap without storing it
	 * here.
	 */
	private Drawable mDrawable;
	/**
	 * Latest address passed to setImageDrawable, compared by each finishing DownLoadImage.
	 */
	private String mUrl;
	/**
	 * Shown on failure when non-null; when null, a failure hides both the image and the spinner.
	 */
	private Drawable mDefaultDrawable;
	private ScaleType mScale;
	/**
	 * Target size in dp for decoding cached files; a zero height means decoding at full size,
	 * whatever the width.
	 */
	private int mWidth;
	private int mHeight;
	
	/**
	 * Maps an image address to a file name under mPath. The map given to setCache is used
	 * directly, so views handed the same map share entries. Null turns off both cache lookups and
	 * saving.
	 */
	private HashMap<String, String> mCache;
	private String mPath;
	
	/**
	 * Used both as Message.what for imageLoadedHandler and as the DownLoadImage result code.
	 */
	private static final int COMPLETE = 0;
	private static final int FAILED = 1;
	
    // Applies a COMPLETE or FAILED load result to the image and spinner views
    private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
        
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
                case COMPLETE:                   
                    mImage.setScaleType(mScale);
                    mImage.setImageDrawable(mDrawable);
                    mImage.setVisibility(VISIBLE);
                    mSpinner.setVisibility(View.GONE);
                    Log.d("mUrl",mUrl + hashCode());
                    break;
                case FAILED:
                	 if (mDefaultDrawable != null) {                    
	                     mImage.setScaleType(mScale);
	                     mImage.setImageDrawable(mDefaultDrawable);
	                     mImage.setVisibility(VISIBLE);
	                     mSpinner.setVisibility(View.GONE);
                	 } else {
	                     mSpinner.setVisibility(View.GONE);
	                     mImage.setVisibility(View.GONE);
                	 }
                    break;
            }
            return true;
		}
    });
    
    /**
     * Reads the unnamespaced "image" attribute as the first address; when it is absent, nothing
     * loads and the spinner is hidden. The first load runs while mCache is still null, so it
     * always downloads.
     */
    public LoaderImageView(Context context, AttributeSet aSet) {
        super(context,aSet);
        instantiate(context, aSet.getAttributeValue(null, "image"));
        mCache = null;
        mDefaultDrawable = null;
    }
    
    /**
     * Starts loading imageUrl at once, so, as with the XML constructor, the first load bypasses
     * any cache.
     */
    public LoaderImageView(Context context, String imageUrl) {
        super(context);
        instantiate(context, imageUrl);
        mCache = null;
        mDefaultDrawable = null;
        mUrl = imageUrl;
    }
    
    private void instantiate(final Context context, final String imageUrl) {
        mContext = context;
        
        mImage = new ImageView(mContext);
        mImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        mSpinner = new ProgressBar(mContext);
        mSpinner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSpinner.setIndeterminate(true);
        
        // The spinner is added first, so it comes before the image in the layout's order.
        addView(mSpinner);
        addView(mImage);
        
        mUrl = imageUrl;
        
        if (mUrl!=null) {
            setImageDrawable(mUrl);
        } else {
            mSpinner.setVisibility(View.GONE);
        }
        
        // Reset after the first load has started; that load is a download, which does not read
        // these sizes.
        mWidth = 0;
        mHeight = 0;
    }
    
    public void setImageDrawable(String aUrl) {
    	// Stored before anything else so that tasks started for earlier addresses find a mismatch
    	// and drop their results.
    	mUrl = aUrl;
    	mDrawable = null;
    	// Clears the previous image so it is not left showing while this address loads.
    	mImage.setImageDrawable(null);
        // A null address only clears the image and leaves the visibility of the spinner and the
        // image as it was.
        if (aUrl != null) {
        	
        	mSpinner.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.GONE);
            
            // On a cache hit, the file is decoded on the calling thread, not in a task.
            if (mCache != null && mCache.containsKey(aUrl)) {
            	String imgPath = mPath + "/" + mCache.get(aUrl);
            	File imgFile = new File(imgPath);
            	Bitmap b = null;
            	if (imgFile.exists()) {
            		try {
            			// Only the height is checked; with a height set and a width of zero,
            			// calculateInSampleSize scales by height alone.
            			if (mHeight != 0) {
            				b = decodeSampledBitmapFromFile(imgPath, mWidth, mHeight);
            			} else {
            				b = BitmapFactory.decodeFile(imgPath);
            			}
            			
            			mImage.setScaleType(mScale);
        				mImage.setImageBitmap(b);
        				mImage.setVisibility(VISIBLE);
                        mSpinner.setVisibility(View.GONE);
        			} catch (OutOfMemoryError er) {
        				er.printStackTrace();
        				imageLoadedHandler.sendEmptyMessage(FAILED);
        			}
            	} else {
            		// The listed file is gone, so the entry is dropped and the image is fetched
            		// again; a successful save adds the entry back.
            		mCache.remove(aUrl);
            		DownLoadImage imageDown = new DownLoadImage(aUrl);
		            imageDown.execute();
            	}
            } else {
            	DownLoadImage imageDown = new DownLoadImage(aUrl);
	            imageDown.execute();
            }
        }
    }
    
    /**
     * Decodes the stream that the URL's content returns, and try-with-resources closes that
     * stream. The drawable can be null when the bytes do not decode.
     */
    private Drawable getDrawableFromUrl(String aUrl) throws IOException, MalformedURLException {
        try (java.io.InputStream in = (java.io.InputStream)new URL(aUrl).getContent()) {
            return Drawable.createFromStream(in, "name");
        }
    }
    
    
    /**
     * Read when an image is shown, not when loading starts, so a change also applies to a load
     * that is already running.
     */
    public void setScaleType(ScaleType aScaleType) {
    	mScale = aScaleType;
    }
    
    /**
     * Stores the map as given, together with the directory its file names are relative to. Loads
     * started before this call do not look the map up.
     */
    public void setCache(HashMap<String, String> aCache, String aPath) {
    	mCache = aCache;
    	mPath = aPath;
    }

    /**
     * Fetches one address off the main thread. The address comes from the constructor, and execute
     * is called with no parameters.
     */
    private class DownLoadImage extends AsyncTask<String, Integer, Integer> {

    	private String url;
    	private Drawable drawable;
    	
    	@Override
    	protected Integer doInBackground(final String... params) {
    		int result = FAILED;
    		
    		try {
                // The result stays with this task until onPostExecute, so a later setImageDrawable
                // call on the same view can't swap or clear it while this task is still running.
                drawable = getDrawableFromUrl(url);
                // Saving runs here on the background thread, and only when a cache is set.
                if (mCache != null && url != null && drawable != null) {
                	saveDrawable(drawable, url);
                }
                // Set once the fetch returns without an exception, including when the drawable
                // came back null.
                result = COMPLETE;
            } catch (MalformedURLException e) {
                
            } catch (IOException e) {
                
            }
    		
    		return result;
    	}
    	
    	@Override
    	protected void onPostExecute(Integer result) {
    		// A view bound again to another address since this task began keeps that address's image.
    		if (!url.equals(mUrl))
    			return;
    		// COMPLETE stores the drawable in mDrawable before showing it; FAILED follows the same
    		// steps as the handler's failure branch.
    		switch (result) {
            case COMPLETE:                   
                mDrawable = drawable;
                mImage.setScaleType(mScale);
                mImage.setImageDrawable(mDrawable);
                mImage.setVisibility(VISIBLE);
                mSpinner.setVisibility(View.GONE);
                Log.d("mUrl",mUrl + hashCode());
	            break;
	        case FAILED:
	        	 if (mDefaultDrawable != null) {                    
                     mImage.setScaleType(mScale);
                     mImage.setImageDrawable(mDefaultDrawable);
                     mImage.setVisibility(VISIBLE);
                     mSpinner.setVisibility(View.GONE);
            	 } else {
                     mSpinner.setVisibility(View.GONE);
                     mImage.setVisibility(View.GONE);
            	 }
                break;
	        }
    	}
    	    
        public DownLoadImage(String url) {
        	this.url = url;
		}
    }
    
    /**
     * Runs on the DownLoadImage background thread. The drawable must be a BitmapDrawable. Its
     * bitmap is written as PNG, where the quality argument of 100 has no effect because the format
     * is lossless.
     */
    private void saveDrawable(Drawable d, String url) {
        BitmapDrawable bd = (BitmapDrawable) d;
        Bitmap bitmap = bd.getBitmap();
        
        // The name depends only on the address, so fetching the same address again overwrites the
        // same file, named img_ followed by 32 hex digits and .png.
        final String fileName = "img_" + md5(url) + ".png";
        
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mPath + "/" + fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
        	if (out != null) {
        		// Flush and close are tried separately, so a failed flush still lets the stream be
        		// closed.
        		try{out.flush();} catch (IOException e) {e.printStackTrace();}
        	
        		try{
		            out.close();
		            // The cache entry is added whenever the stream was opened and closed without
		            // IOException, even if compress threw, so the map can name a file that holds
		            // no complete image. It is added on the main thread, where the views read the map.
		            imageLoadedHandler.post(new Runnable() {
		            	public void run() {
		            		mCache.put(url, fileName);
		            	}
		            });
		        }catch(IOException e){e.printStackTrace();}
        	}
        }
    }
    
    /**
     * Returns the MD5 digest of the string's bytes, in the platform's default charset, as 32
     * lowercase hex digits, or null if MD5 is unavailable.
     */
    private String md5(String string) {      
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(string.getBytes());
            byte[] byteData = digest.digest();
             
            // Create Hex String
            final int len = byteData.length;
            StringBuilder hexString = new StringBuilder(len * 2);
            for (int i = 0; i < len; i++) {
                // Masking before the shift keeps the signed byte from extending its sign. For byte
                // 0xA3 (-93), the high nibble 10 gives 'a' and the low nibble 3 gives '3'.
                hexString.append(Character.forDigit((byteData[i] & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit((byteData[i] & 0x0f), 16));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Shows the given drawable at once without touching mUrl, so a download still running for mUrl
     * replaces it when that download finishes.
     */
    public void setDrawable(Drawable dw) {
    	mImage.setScaleType(mScale);
        mImage.setImageDrawable(dw);
        mImage.setVisibility(VISIBLE);
        mSpinner.setVisibility(View.GONE);
    }
    
    /**
     * Read only when a failure is shown.
     */
    public void setDefaultDrawable(Drawable dwable) {
    	mDefaultDrawable = dwable;
    }
    
    /**
     * Decodes only the bounds first to learn the file's size, then converts the dp request to
     * pixels and decodes with the resulting sample size.
     */
    private Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {

    	Log.d("Width", String.valueOf(reqWidth));
    	Log.d("Height", String.valueOf(reqHeight));
    	
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Rounds dp to pixels: 100 dp at density 1.5 gives (int)(150 + 0.5) = 150, and 101 dp
        // gives (int)(151.5 + 0.5) = 152.
        reqWidth = (int) (reqWidth * metrics.density + 0.5);
        reqHeight = (int) (reqHeight * metrics.density + 0.5);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        
        Log.d("InSamplesize", String.valueOf(options.inSampleSize));
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Picks the smaller of the rounded height and width ratios. Example: a 1000 by 800 image
     * requested at 200 by 200 gives ratios 5 and 4, so the result is 4. An image within both
     * bounds keeps 1. A reqWidth of zero makes the width ratio Integer.MAX_VALUE, so the height
     * ratio wins. The decoder may round the value down to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        
        return inSampleSize;
    }
    
    /**
     * In dp; takes effect on the next decode of a cached file.
     */
    public void setWidthDp(int w) {
    	mWidth = w;
    }
    
    /**
     * A non-zero height turns on sampled decoding of cached files.
     */
    public void setHeightDp(int h) {
    	mHeight = h;
    }
}
