/*
 * Lets the user switch saved sites, places and categories on or off and reorder the sites, then
 * saves settings and opens the splash screen again. Each toggle list has a row adapter whose
 * toggle writes the active flag straight into the saved item the row shows. The order menu item
 * swaps the toggle list of sites for a drag-sortable list of saved sites. The first back press
 * swaps back; the next one saves settings through the application object and opens ActSplash.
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renreto.dagdealbe.model.SavedItem;
import com.renreto.dagdealbe.model.Site;
import com.renreto.dagdealbe.widgets.DragSortListView;

import java.util.List;

public class ActSettings extends Activity {
	private DragSortListView lsvSitesOrder;
	private ListView lsvSites;
	private ListView lsvPlaces;
	private ListView lsvCategories;
	private ScrollView scvSettings;

	private SiteAdapter adapter;
	private MenuItem mnuOrder;
	private SavedItemListAdapter mAdapter;

	/**
	 * True while the drag list replaces the toggle list; onBackPressed uses it to choose between
	 * leaving order mode and leaving the screen.
	 */
	private boolean blnOrderMode = false;

	// Move the dragged site to its new position
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Removing before inserting makes to an index into the shortened list: dragging A from
			// 0 to 2 in [A, B, C, D] gives [B, C, A, D]. ArrayAdapter redraws its list after each
			// change by default.
			Site item = adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.remove(adapter.getItem(which));
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actsettings, menu);
		// Kept so onOrder can hide the order item and onBackPressed can show it again; order mode
		// can only start from this menu, so the field is set by then.
		mnuOrder = menu.getItem(0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean blnResult = true;

		switch (item.getItemId()) {
		case R.id.menOrder:
			onOrder();
			break;
		default:
			blnResult = super.onOptionsItemSelected(item);
			break;
		}
		return blnResult;
	}

	private void onOrder() {
		blnOrderMode = true;
		// INVISIBLE keeps the hidden list's space in the layout, and scrolling to the top brings
		// the drag list into view.
		lsvSites.setVisibility(View.INVISIBLE);
		lsvSitesOrder.setVisibility(View.VISIBLE);
		mnuOrder.setVisible(false);
		scvSettings.fullScroll(ScrollView.FOCUS_UP);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeOrientation();

		setContentView(R.layout.act_settings);

		// Custom title bar layout
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windowtitle);

		// dragview
		lsvSitesOrder = (DragSortListView) findViewById(R.id.lsvSitesOrder);

		lsvSites = (ListView) findViewById(R.id.lsvSites);
		lsvPlaces = (ListView) findViewById(R.id.lsvPlaces);
		lsvCategories = (ListView) findViewById(R.id.lsvCategories);

		scvSettings = (ScrollView) findViewById(R.id.scvSettings);

		// dragview
		lsvSitesOrder.setDropListener(onDrop);
		lsvSitesOrder.setRemoveListener(onRemove);
		// Drag and remove edit the list this call returns, since ArrayAdapter works on the list it
		// is given.
		adapter = new SiteAdapter(((DagDeal) getApplicationContext()).getSavedSites());
		lsvSitesOrder.setAdapter(adapter);

		// The 0 row resource is never used, because getView inflates lsvsaveditem itself.
		mAdapter = new SavedItemListAdapter(this, 0, ((DagDeal) getApplicationContext()).getSavedSites());
		lsvSites.setAdapter(mAdapter);

		lsvPlaces.setAdapter(new SavedItemListAdapter(this, 0, ((DagDeal) getApplicationContext()).getSavedPlaces()));
		lsvCategories.setAdapter(new SavedItemListAdapter(this, 0, ((DagDeal) getApplicationContext()).getSavedCategories()));

		// Set height (auto-expand) - set same height to all items
		ViewGroup.LayoutParams lp = lsvSites.getLayoutParams();
		// The list gets a fixed height of rows × (divider + 75) pixels: 5 sites with a 1-pixel
		// divider give 5 × 76 = 380.
		lp.height = lsvSites.getCount() * (lsvSites.getDividerHeight() + 75);
		lsvSites.setLayoutParams(lp);
		// The same LayoutParams object goes to the drag list, so both site lists share this
		// height.
		lsvSitesOrder.setLayoutParams(lp);

		// Set height (auto-expand) - set same height to all items
		lp = lsvPlaces.getLayoutParams();
		lp.height = lsvPlaces.getCount() * (lsvPlaces.getDividerHeight() + 75);
		lsvPlaces.setLayoutParams(lp);
	}

	private void initializeOrientation() {
		// All activities have a portrait mode; tablets have landscape-mode as
		// well
		if (!DagDeal.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		// In order mode, back returns to the toggle list and restores the order menu item instead
		// of leaving the screen.
		if (blnOrderMode) {
			mnuOrder.setVisible(true);

			// Update list according to new order
			mAdapter.notifyDataSetChanged();

			lsvSites.setVisibility(View.VISIBLE);
			lsvSitesOrder.setVisibility(View.INVISIBLE);
			blnOrderMode = false;
		} else {
			((DagDeal) getApplicationContext()).saveSettings();

			// After the save, ActSplash opens again and this activity finishes, so it is not left
			// on the back stack.
			Intent intent = new Intent(this, ActSplash.class);
			startActivity(intent);
			this.finish();
		}
	}

	// Adapter for the drag-sortable list of sites
	private class SiteAdapter extends ArrayAdapter<Site> {
		public SiteAdapter(List<Site> sites) {
			super(ActSettings.this, R.layout.lsvsite, R.id.txvSite, sites);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

	// Make adapter for ListView
	private class SavedItemListAdapter extends ArrayAdapter {
		List mItems;
		Context mContext;

		SavedItemListAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
			mItems = objects;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused, and a row is inflated only when none is given. The click
			// listener is replaced on each bind, so it carries the position of the item now shown.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.lsvsaveditem, null);
			}

			SavedItem item = (SavedItem) mItems.get(position);

			if (item != null) {
				TextView txvKeyName = (TextView) v.findViewById(R.id.txvKeyName);
				ToggleButton tbtActive = (ToggleButton) v.findViewById(R.id.tbtActive);
				tbtActive.setOnClickListener(new ToggleButtonClickListener(position));

				txvKeyName.setText(item.getName());
				tbtActive.setChecked(item.isActive());
			}

			return v;
		}

		// click event ToggleButton of row in ListView
		class ToggleButtonClickListener implements View.OnClickListener {
			private int position;

			public ToggleButtonClickListener(int pos) {
				position = pos;
			}

			/**
			 * By the time onClick runs, the click has already flipped the toggle, so isChecked is
			 * the new state, which is written into the saved item in the list.
			 */
			@Override
			public void onClick(View v) {
				// Perform action on click
				boolean on = ((ToggleButton) v).isChecked();
				((SavedItem) mItems.get(position)).setActive(on);
			}
		}
	}
}
