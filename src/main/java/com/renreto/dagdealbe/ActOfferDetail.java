/*
 * Shows one offer from the application's offer list, picked by an index passed in the intent, and
 * lets the user open it in an in-app browser or share it by email, Twitter or Facebook. onCreate
 * reads the index, takes the Offer from the DagDeal application object, fills the text, logo and
 * image views, and wires the buttons of a sharing panel. The share menu item reveals that panel
 * prefilled with the title and URL. The Twitter and Facebook buttons pass the panel's current text
 * to helpers, and those helpers report back through onTwitterResult and onFacebookResult.
 * onActivityResult finishes the Twitter sign-in under request code 10 and hands any other code to
 * the active Facebook session.
 */
package com.renreto.dagdealbe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.renreto.dagdealbe.facebook.FacebookManager;
import com.renreto.dagdealbe.facebook.FacebookReceiver;
import com.renreto.dagdealbe.model.Offer;
import com.renreto.dagdealbe.model.Site;
import com.renreto.dagdealbe.twitter.TwitterReceiver;
import com.renreto.dagdealbe.twitter.TwitterSaveOAuth;
import com.renreto.dagdealbe.widgets.CustomFontButton;
import com.renreto.dagdealbe.widgets.CustomFontTextView;
import com.renreto.dagdealbe.widgets.LoaderImageView;

import java.text.DecimalFormat;

/**
 * Implements both receiver interfaces so that it can pass itself as the callback target to the
 * Twitter and Facebook share helpers.
 */
public class ActOfferDetail extends Activity implements TwitterReceiver, FacebookReceiver {
	
	/**
	 * The sharing panel's views are looked up once in onCreate, after setContentView; onShare and
	 * the button listeners assume they are already set.
	 */
	TextView txvUrlSharing; 
	EditText edtTextSharing;
	RelativeLayout rllSharing;
	CustomFontButton btnFacebookSharing;
	CustomFontButton btnTwitterSharing;
	Button btnEmailSharing;
	Button btnCancelSharing;
	/**
	 * Taken from the application's offer list at index mPosition in onCreate, before any menu item
	 * or listener can read it.
	 */
	Offer mOffer;
	int mPosition;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actofferdetail, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the web and share items to mark the event as consumed. Any other item
		// returns whatever the superclass decides.
		boolean evt=false;
		
		// The web and share items are handled here. All other items go to the superclass.
		switch (item.getItemId()) {

		case R.id.menWeb:
			onWeb();
			evt=true;
			break;
			
		case R.id.menShare:
			onShare();
			evt=true;
			break;
			
		default:
			evt=super.onOptionsItemSelected(item);
			break;
		}
		
		return evt;
	}
	
	private void onShare(){
		// Each call resets the editable text to the offer title, so edits from an earlier opening
		// are lost. The URL label keeps its "Url: " prefix, and the share buttons send that whole
		// label. For a title T and URL U, the shared message is "T Url: U".
		rllSharing.setVisibility(View.VISIBLE);
        edtTextSharing.setText(mOffer.getTitle());
        txvUrlSharing.setText("Url: "+mOffer.getUrl());
 	}
	
	private void onWeb(){
		// Opens the offer inside ActWebBrowser rather than an external browser. The URL gets "/" +
		// versionName + "-BE-" + Build.MODEL appended, so version 1.2 on model M yields U +
		// "/1.2-BE-M".
		Intent intent = new Intent(this, ActWebBrowser.class);
		((DagDeal)getApplicationContext()).sendGATEvent("ui_action", "button_press","openOffer");
		String versionName= "unknown-version";
		try {
			// If the package lookup throws NameNotFoundException, versionName keeps its
			// "unknown-version" default.
			versionName=getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		intent.putExtra("url", mOffer.getUrl()+ "/"+ versionName+"-BE-"+Build.MODEL);
		intent.putExtra("title", mOffer.getTitle());
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initializeOrientation();
		
		setContentView(R.layout.act_offer_detail);
		
		// The launching intent must carry the "selectedoffer" extra. If the extras bundle lacks
		// the key, getInt returns 0 and the first offer is shown.
		mPosition=this.getIntent().getExtras().getInt("selectedoffer");
		
		CustomFontTextView txvDetailOfferName=(CustomFontTextView)findViewById(R.id.txvDetailOfferName);
		CustomFontTextView txvDetailOfferPrice=(CustomFontTextView)findViewById(R.id.txvDetailOfferPrice);
		CustomFontTextView txvDetailOfferDescription=(CustomFontTextView)findViewById(R.id.txvDetailOfferDescription);
		
		rllSharing=(RelativeLayout)findViewById(R.id.rllSharing);
		edtTextSharing=(EditText)findViewById(R.id.edtTextSharing);
		txvUrlSharing=(TextView)findViewById(R.id.txvUrlSharing);
		btnFacebookSharing=(CustomFontButton)findViewById(R.id.btnFacebookSharing);
		btnTwitterSharing=(CustomFontButton)findViewById(R.id.btnTwitterSharing);
		btnEmailSharing=(Button)findViewById(R.id.btnEmailSharing);
		btnCancelSharing=(Button)findViewById(R.id.btnCancelSharing);
		
		ImageView imgDetailSiteLogo=(ImageView)findViewById(R.id.imgDetailSiteLogo);
		LoaderImageView imgDetailOfferImage=(LoaderImageView)findViewById(R.id.imgDetailOfferImage);

		Log.d("Position", String.valueOf(mPosition));
		// The index must lie within the application's current offer list, or get throws.
		mOffer=((DagDeal)getApplicationContext()).getOffers().get(mPosition);
		
		txvDetailOfferName.setText(mOffer.getTitle());
		txvDetailOfferDescription.setText(Html.fromHtml(mOffer.getDescription()));
		// "#0.00" always prints at least one integer digit and exactly two decimals, so 5 becomes
		// "5.00" and 0.5 becomes "0.50". The line reads price, the eurosymbol string, the "of"
		// string, the discount with "% ", then the discount string.
		DecimalFormat df = new DecimalFormat("#0.00");
		txvDetailOfferPrice.setText(df.format(mOffer.getPrice())+ getResources().getString(R.string.eurosymbol)+" "+getResources().getString(R.string.of) + " "+df.format(mOffer.getDiscount())+"% " + getResources().getString(R.string.discount));
		
		
		//Set Site Logo
		if (mOffer.getSite().equals("1dayfly-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logo1dayflylarge); 
		else if (mOffer.getSite().equals("actievandedag-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logoactievandedaglarge);
		else if (mOffer.getSite().equals("groupon-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logogrouponlarge);
		else if (mOffer.getSite().equals("ibood-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logoiboodlarge);
		else if (mOffer.getSite().equals("outspot"))
			imgDetailSiteLogo.setImageResource(R.drawable.logooutspotlarge);

		else if (mOffer.getSite().equals("avantisport-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logoavantisportlarge);
		else if (mOffer.getSite().equals("bcc-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logobcclarge);
		else if (mOffer.getSite().equals("centralpoint-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logocentralpointlarge);
		else if (mOffer.getSite().equals("cosmeticadeals-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logocosmeticadealslarge);
		else if (mOffer.getSite().equals("dagsale-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logodagsalelarge);
		else if (mOffer.getSite().equals("dealbanana-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logodealbananalarge);
		else if (mOffer.getSite().equals("dealdonkey-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logodealdonkeylarge);
		else if (mOffer.getSite().equals("euro2deal-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logoeuro2deallarge);
		else if (mOffer.getSite().equals("goldendeals-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logogoldendealslarge);
		else if (mOffer.getSite().equals("groupactie-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logogroupactielarge);
		else if (mOffer.getSite().equals("groupolitan-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logogroupolitanlarge);
		else if (mOffer.getSite().equals("holidayblend-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logoholidayblendlarge);
		else if (mOffer.getSite().equals("homeandlive-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logohomeandlivelarge);
		else if (mOffer.getSite().equals("megagadgets-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logomegagadgetslarge);
		else if (mOffer.getSite().equals("onedayprice-nl"))
			imgDetailSiteLogo.setImageResource(R.drawable.logoonedaypricelarge);
		else if (mOffer.getSite().equals("socialdeal-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logosocialdeallarge);
		else if (mOffer.getSite().equals("travelbird-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logotravelbirdlarge);
		else if (mOffer.getSite().equals("uitbieden-be"))
			imgDetailSiteLogo.setImageResource(R.drawable.logouitbiedenlarge);
		
		// The shared image cache and its path are set before any image is assigned, so loading can
		// use them.
		imgDetailOfferImage.setCache(((DagDeal) getApplicationContext()).getImagesCache(),
				((DagDeal) getApplicationContext()).getCachePath());
		imgDetailOfferImage.setScaleType(ImageView.ScaleType.FIT_CENTER);	
		// When the offer has an empty image value, the view is set to GONE so the layout collapses
		// instead of leaving a blank gap.
		if (!mOffer.getImage().equals(""))
			imgDetailOfferImage.setImageDrawable(mOffer.getImage());
		else {
			imgDetailOfferImage.setImageDrawable(null);
			imgDetailOfferImage.setVisibility(View.GONE);	
		}

		
		btnEmailSharing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((DagDeal)getApplicationContext()).sendGATEvent("ui_action", "button_press","openMail");
				// The message/rfc822 type narrows the chooser to email-capable apps.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				// Builds a Site from the offer's site key only to get a display name for the
				// subject and body.
				Site site=new Site(mOffer.getSite(),true);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailSubject) + " "   +  site.getName());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.hi)  + "\n\n" + getResources().getString(R.string.emailText1) +" "+ site.getName() + getResources().getString(R.string.emailText2) + " "+mOffer.getTitle()+ getResources().getString(R.string.emailText3) + " "+ mOffer.getUrl()+"\n\n"  + getResources().getString(R.string.greetings));
				// If no app can handle the intent, startActivity throws ActivityNotFoundException,
				// and a toast is shown instead of crashing.
				try {
					startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendemail)));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(ActOfferDetail.this,
							getResources().getString(R.string.noemailclients),
							Toast.LENGTH_LONG).show();
				}

			}	    	
		});
		
		btnCancelSharing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// INVISIBLE rather than GONE, so the hidden panel still keeps its space in the
				// layout.
				rllSharing.setVisibility(View.INVISIBLE);
			}	    	
		});
		
		btnTwitterSharing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sends the possibly edited panel text plus the URL label, not the raw offer
				// fields.
				shareOnTwitter(edtTextSharing.getText().toString(),txvUrlSharing.getText().toString());
			}	    	
		});

		
		btnFacebookSharing.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				shareOnFacebook(edtTextSharing.getText().toString(),txvUrlSharing.getText().toString());
			}	    	
		});
		
	}

	private void initializeOrientation() {
		// Phones are locked to portrait; on tablets the default orientation is left unchanged.
		if (!DagDeal.isTablet(this))
		{
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
	}

	
	private void shareOnFacebook(String text, String url){
		// Creates a new FacebookManager for each share, with this activity as both context and
		// result receiver. Text and URL are joined with a single space.
		FacebookManager facebook=new FacebookManager(this,this);
		facebook.shareMessage(text + " "+ url);
	}
	
	private void shareOnTwitter(String text, String url){
		((DagDeal)getApplicationContext()).shareOnTwitter(this, text + " "+ url,this);
	}
	
	
	@Override
	public void onTwitterResult(int result) {
		// Zero means success and shows nothing; any other value shows an error dialog. Its OK
		// listener is empty, so pressing OK only dismisses it.
		if (result!=0)
		{
			AlertDialog alertDialog=new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getResources().getString(R.string.error));
			alertDialog.setMessage(getResources().getString(R.string.errorshareTwitter));				
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
										
				}
			});
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();	
		}
	}

	@Override
	public void onFacebookResult(int result, String message) {
		// Same rule as the Twitter callback, but the error text is followed by the message
		// supplied by the Facebook helper.
		if (result!=0)
		{
			AlertDialog alertDialog=new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getResources().getString(R.string.error));
			alertDialog.setMessage(getResources().getString(R.string.errorshareFacebook) + " " +message);				
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
										
				}
			});
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();
			
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		String message;
		// Request code 10 carries the Twitter sign-in result. Every other code goes to the
		// Facebook session.
		switch (requestCode) {
		// Twitter sign-in result
		case 10:
			// On RESULT_OK the oauth_verifier extra is required. Without it, the share is reported
			// as failed with code 1 and the method returns early, skipping the superclass call.
			if (resultCode==RESULT_OK){
				message=(String) data.getExtras().get("message");
				String oauthVerifier=(String)data.getExtras().get("oauth_verifier");
				if (oauthVerifier==null){
					onTwitterResult(1);
					return;
				}
				// Exchanges the verifier using the Twitter instance and request token held by the
				// application object, then reports back to this activity.
				TwitterSaveOAuth saveToken=new TwitterSaveOAuth(this,message,oauthVerifier,((DagDeal)getApplicationContext()).getTwitter(),((DagDeal)getApplicationContext()).getRequestToken(),this);
				saveToken.execute();
				
			} else {
				// Any result other than RESULT_OK, such as the user cancelling, is reported as a
				// failure with code 1.
				onTwitterResult(1);
			}
			break;
		default:
			// Forwards the result to the active Facebook session so its login flow can complete.
			// With no active session, the result is ignored.
			Session session = Session.getActiveSession();
			if (session!=null){
				session.onActivityResult(this, requestCode, resultCode, data);
			}
			
			break;
		}
		// Runs for every path except the missing-verifier early return.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
