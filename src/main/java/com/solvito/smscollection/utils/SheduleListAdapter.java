/*
 * Binds each Shedule in the list to a row inflated from shedule_item and reuses recycled rows
 * through a ViewHolder kept as the row's tag. getView finds the child views once, when a row is
 * first inflated. On every call it then fills in the message, the number with an optional name,
 * the date, the time and the photo. It picks the row background from the item's status, fixes the
 * row height from a dimension resource and sets the row id to the item's id.
 */
package com.solvito.smscollection.utils;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.smscollection.BaseActivity;
import com.solvito.smscollection.R;

import java.util.List;

public class SheduleListAdapter extends ArrayAdapter<Shedule> {
	private final Activity context;
	private final List<Shedule> list;

	public SheduleListAdapter(Activity context, List<Shedule> list) {
		super(context, R.layout.activity_shedules, list);
		this.context = context;
		this.list = list;

	}

	/**
	 * Holds the row's child views, found once at inflation, so a reused row needs no findViewById
	 * lookups.
	 */
	static class ViewHolder {
		protected TextView tvMessage;
		protected TextView tvNumber;
		protected TextView tvDate;
		protected TextView tvTime;
		protected ImageView imgShedule;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.shedule_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
			viewHolder.tvNumber = (TextView) view.findViewById(R.id.tvNumber);
			viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			viewHolder.imgShedule = (ImageView) view.findViewById(R.id.imgShedule);

			view.setTag(viewHolder);
			// The number view's tag carries the current item and is refreshed when a row is
			// reused, so code holding that view can reach the row's data.
			viewHolder.tvNumber.setTag(list.get(position));
		} else {
			view = convertView;
			((ViewHolder) view.getTag()).tvNumber.setTag(list.get(position));
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.tvMessage.setTypeface(BaseActivity.tfr);
		holder.tvMessage.setFocusable(false);
		holder.tvMessage.setFocusableInTouchMode(false);
		holder.tvNumber.setTypeface(BaseActivity.tfr);
		holder.tvNumber.setFocusable(false);
		holder.tvNumber.setFocusableInTouchMode(false);
		holder.tvDate.setTypeface(BaseActivity.tfr);
		holder.tvTime.setTypeface(BaseActivity.tfr);
		holder.tvMessage.setText(list.get(position).getMessage());
		// The name is added only when it is non-empty: number 555 with name Ann shows "555 (Ann)",
		// and with an empty name just "555".
		holder.tvNumber.setText(list.get(position).getNumber() + (list.get(position).getName().equals("") ? "" : " (" + list.get(position).getName() + ")"));
		holder.tvDate.setText(list.get(position).getDate());
		holder.tvTime.setText(list.get(position).getTime());
		// An empty photo string falls back to the default contact icon; otherwise the string is
		// parsed as a URI.
		if (list.get(position).getPhoto().equals("")) {
			holder.imgShedule.setImageResource(R.drawable.ic_action_contact_white);
		} else {
			holder.imgShedule.setImageURI(Uri.parse(list.get(position).getPhoto()));
		}

		LinearLayout lTime = (LinearLayout) view.findViewById(R.id.lTime);
		// An alpha of 50 out of 255 makes the time strip's background mostly transparent.
		lTime.getBackground().setAlpha(50);
		// The background is reset to dark first because a reused row may still have the light
		// colour from an earlier item; any nonzero status switches it to light.
		view.findViewById(R.id.lShedule).setBackgroundResource(R.color.grey_dark);
		if (list.get(position).getStatus() != 0) {
			view.findViewById(R.id.lShedule).setBackgroundResource(R.color.grey_light);
		}

		// The row was inflated without a parent, so the width that fills the parent and the fixed
		// height are set here.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.shedule_height)));
		view.setId(list.get(position).getId());
		return view;
	}
}
