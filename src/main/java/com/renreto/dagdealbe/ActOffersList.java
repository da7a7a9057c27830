/*
 * Shows the offers DagDeal holds from the last download, one row per offer with its title, a price
 * line and an optional image that a LoaderImageView loads through the app's shared image cache. A
 * tap passes the row's position to ActOfferDetail, which uses it as the offer's index. The refresh
 * and settings items start another screen and finish this one, so a new list activity shows the
 * next download.
 */
package com.renreto.dagdealbe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renreto.dagdealbe.model.Offer;
import com.renreto.dagdealbe.widgets.LoaderImageView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lists the downloaded offers; a tap opens one in ActOfferDetail.
 */
public class ActOffersList extends Activity {
	private ListView lsvOffers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView, so a phone is locked to portrait before the layout is
		// inflated; a tablet keeps the system's choice.
		initializeOrientation();

		setContentView(R.layout.act_offers_list);

		lsvOffers = (ListView) findViewById(R.id.lsvOffers);
		// The adapter wraps the list instance that getOffers returns now; a later processOffers
		// call assigns a new list, which this adapter never sees.
		lsvOffers.setAdapter(new OfferListAdapter(this, ((DagDeal) getApplicationContext()).getOffers()));
		lsvOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActOffersList.this, ActOfferDetail.class);
				// The position is also the index into DagDeal's offers, valid while the list this
				// adapter wraps is still the current one.
				intent.putExtra("selectedoffer", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actofferslist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menRefresh:
			// The splash screen downloads the offers again
			startActivity(new Intent(this, ActSplash.class));
			// Finishing drops this list, which holds the old offers, so Back does not return to it
			// after the refresh.
			this.finish();
			return true;
		case R.id.menSettings:
			// Settings go back through the splash screen, which opens a new list
			startActivity(new Intent(this, ActSettings.class));
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initializeOrientation() {
		// All activities have a portrait mode; tablets have landscape-mode as
		// well
		if (!DagDeal.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// Adapter for the rows of offers
	private class OfferListAdapter extends ArrayAdapter<Offer> {
		OfferListAdapter(Context context, List<Offer> offers) {
			super(context, R.layout.lsvoffer, offers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only a null convertView inflates a row; a recycled row is reused, so every field
			// below is set again on each call.
			if (v == null)
				v = LayoutInflater.from(getContext()).inflate(R.layout.lsvoffer, parent, false);

			Offer offer = getItem(position);
			((TextView) v.findViewById(R.id.txvOfferTitle)).setText(offer.getTitle());
			// The pattern #0.00 keeps at least one integer digit and exactly two decimals: a price
			// of 199 prints 199.00, one of 0.5 prints 0.50.
			DecimalFormat df = new DecimalFormat("#0.00");
			((TextView) v.findViewById(R.id.txvOfferPrices)).setText(df.format(offer.getPrice()) + getString(R.string.eurosymbol) + " "
					+ getString(R.string.of) + " " + df.format(offer.getDiscount()) + "% " + getString(R.string.discount));

			LoaderImageView imgOffer = (LoaderImageView) v.findViewById(R.id.imgOffer);
			imgOffer.setCache(((DagDeal) getApplicationContext()).getImagesCache(), ((DagDeal) getApplicationContext()).getCachePath());
			imgOffer.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (offer.getImage().equals("")) {
				// The String cast selects the String overload of setImageDrawable; a recycled row
				// is cleared this way before it is hidden.
				imgOffer.setImageDrawable((String) null);
				imgOffer.setVisibility(View.GONE);
			} else {
				// Set back to VISIBLE because a recycled row may have been hidden for an offer
				// without an image.
				imgOffer.setVisibility(View.VISIBLE);
				imgOffer.setImageDrawable(offer.getImage());
			}
			return v;
		}
	}
}
