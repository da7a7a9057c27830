/*
 * Loads settings and downloads offer data, then shows the offers list. It picks a phone or tablet
 * layout and treats an empty saved-sites preference as a first run. It then reads settings and
 * starts a DataDownloader, which reports back through processData. Returned data goes to the
 * application object, and the offers list replaces this screen. A result for request code 1 starts
 * another download.
 */
package com.renreto.dagdealbe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.renreto.dagdealbe.model.DataDownloader;
import com.renreto.dagdealbe.model.DataReceiver;

public class ActSplash extends Activity implements DataReceiver {
	private ProgressBar pgbDownload;
	private DataDownloader dataDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeOrientation();

		// Tablets get the landscape layout when the application object reports landscape; other
		// tablets use the tablet layout, and phones the plain one.
		if (DagDeal.isTablet(this) && ((DagDeal) getApplicationContext()).isLandscape())
			setContentView(R.layout.act_splash_tablet_landscape);
		else if (DagDeal.isTablet(this))
			setContentView(R.layout.act_splash_tablet);
		else
			setContentView(R.layout.act_splash);

		pgbDownload = (ProgressBar) findViewById(R.id.pgbDownload);

		// On a first run defaults are created before settings are read, so readSettings follows in
		// both branches.
		if (checkFirstTime()) {
			firstTime();
			((DagDeal) getApplicationContext()).readSettings(this);
		} else {
			((DagDeal) getApplicationContext()).readSettings(this);

			// Add eventually new sites to saveditemarray in case new sites were
			// installed
			((DagDeal) getApplicationContext()).addNewSites();
		}
		dataDownloader = new DataDownloader(pgbDownload, this, this);
		dataDownloader.execute();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// A new downloader is built for each download rather than reusing the previous one.
			dataDownloader = new DataDownloader(pgbDownload, this, this);
			dataDownloader.execute();
		}
	}

	@Override
	public void processData(String data) {
		// For a failed (null) or empty result the splash stays open and no offers are processed.
		if (data != null && !data.equals("")) {
			((DagDeal) getApplicationContext()).processOffers(data);
			Intent intent = new Intent(this, ActOffersList.class);
			startActivity(intent);
			this.finish();
		}
	}

	private boolean checkFirstTime() {
		SharedPreferences settings = getSharedPreferences("DagDeal", MODE_PRIVATE);
		// A missing or empty "savedsites" string under the "DagDeal" preferences counts as a first
		// run.
		return settings.getString("savedsites", "").equals("");
	}

	private void firstTime() {
		((DagDeal) getApplicationContext()).initializeSettings();

		new AlertDialog.Builder(this).setTitle("Welkom bij DagDeal")
				.setMessage("Momenteel zijn de populairste dagaanbieders geselecteerd. Je kan je eigen favorieten kiezen in de instellingen (met de knop rechtsboven).")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	private void initializeOrientation() {
		// All activities have a portrait mode; tablets have landscape-mode as
		// well
		if (!DagDeal.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
