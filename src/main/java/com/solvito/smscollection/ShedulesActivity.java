/*
 * Lists the stored schedules and reloads them from DatabaseHelper in every onResume, so edits made
 * in SheduleActivity appear on return. Swiping items away deletes their rows and removes them from
 * the list, and tapping an item opens SheduleActivity with that schedule's "id" extra. An "empty"
 * label replaces the list whenever it has no items.
 */
package com.solvito.smscollection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvito.smscollection.utils.DatabaseHelper;
import com.solvito.smscollection.utils.Shedule;
import com.solvito.smscollection.utils.SheduleListAdapter;

import java.util.List;

public class ShedulesActivity extends BaseActivity {

	private SheduleListAdapter adapter;
	private List<Shedule> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shedules);

		// banner
		AdView adview = (AdView) this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		try {
			adview.loadAd(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		data = dbh.getShedules(-2);
		if (data != null) {
			adapter = new SheduleListAdapter(this, data);

			TextView empty = (TextView) findViewById(R.id.empty);
			SwipeListView list = (SwipeListView) findViewById(R.id.listView1);

			// Exactly one of the empty label and the list is visible, chosen by whether the
			// adapter has any items.
			empty.setVisibility((adapter.getCount() > 0) ? View.GONE
					: View.VISIBLE);
			list.setVisibility(adapter.getCount() == 0 ? View.GONE
					: View.VISIBLE);

			list.setSwipeListViewListener(new BaseSwipeListViewListener() {
				// Positions arrive in descending order, so removing an index from data does not
				// shift the positions still to be removed; the adapter wraps this same list, so
				// notifyDataSetChanged shows the removals.
				public void onDismiss(int[] reverseSortedPositions) {
					for (int position : reverseSortedPositions) {
						DatabaseHelper dbh = new DatabaseHelper(
								getApplicationContext());
						dbh.removeShedule(data.get(position).getId());
						data.remove(position);
					}
					adapter.notifyDataSetChanged();

					TextView empty = (TextView) findViewById(R.id.empty);
					SwipeListView list = (SwipeListView) findViewById(R.id.listView1);

					empty.setVisibility((adapter.getCount() > 0) ? View.GONE
							: View.VISIBLE);
					list.setVisibility(adapter.getCount() == 0 ? View.GONE
							: View.VISIBLE);
				}
			});

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent shedule = new Intent(getApplicationContext(),
							SheduleActivity.class);
					// SheduleActivity reads this "id" extra to load, save and delete the record
					// and to key its alarm.
					shedule.putExtra("id",
							adapter.getItem(position).getId());
					ShedulesActivity.this.startActivity(shedule);
				}
			});

			list.setAdapter(adapter);
		} else {
			TextView empty = (TextView) findViewById(R.id.empty);
			SwipeListView list = (SwipeListView) findViewById(R.id.listView1);
			empty.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

}
