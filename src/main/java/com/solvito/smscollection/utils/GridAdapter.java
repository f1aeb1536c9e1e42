/*
 * Binds a list of Model items to grid cells, each holding a caption and an icon chosen by the
 * item's getSid value. Each cell's minimum height is one third of the R.id.data view's height,
 * less the ad dimension, so three rows fill that area. Inflated cells keep their child views in a
 * ViewHolder stored as the view's tag. Recycled cells have their height, caption tag, text and
 * icon set again for the new position.
 */
package com.solvito.smscollection.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.smscollection.BaseActivity;
import com.solvito.smscollection.R;

import java.util.List;

public class GridAdapter extends ArrayAdapter<Model> {
	private final Activity context;
	private final List<Model> list;

	static class ViewHolder {
		protected TextView caption;
		protected ImageView icon;
	}

	public GridAdapter(Activity context, List<Model> list) {
		super(context, R.layout.activity_main, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.grid_item, null);
			// Integer arithmetic: a data view of 1200 px with an ad dimension of 150 px gives
			// (1200 - 150) / 3 = 350 px. The height is recomputed on reuse because the data view's
			// height can change.
			view.setMinimumHeight( (context.findViewById(R.id.data).getHeight() - context.getResources().getDimensionPixelSize(R.dimen.ad)) / 3);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.caption = (TextView) view.findViewById(R.id.tvName);
			viewHolder.icon = (ImageView) view.findViewById(R.id.imageView1);
			view.setTag(viewHolder);
			// The caption's tag carries the current Model, and both branches set it so that a
			// recycled cell never keeps the previous item.
			viewHolder.caption.setTag(list.get(position));
		} else {
			view.setMinimumHeight((context.findViewById(R.id.data).getHeight() - context.getResources().getDimensionPixelSize(R.dimen.ad)) / 3);
			((ViewHolder) view.getTag()).caption.setTag(list.get(position));
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		// Turns escaped quotes (\") into plain quotes and deletes every "> sequence before
		// display.
		holder.caption.setText(list.get(position).getName().replace("\\\"", "\"").replace("\">", ""));
		holder.caption.setId(position);
		holder.caption.setTypeface(BaseActivity.tfr);

		// Only sid values 1 to 9 set an icon; any other value leaves whatever image a recycled
		// cell already showed.
		switch (list.get(position).getSid()) {
			case 1:
				holder.icon.setImageResource(R.drawable.boy);
				break;
			case 2:
				holder.icon.setImageResource(R.drawable.girl);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.funny);
				break;
			case 4:
				holder.icon.setImageResource(R.drawable.sad);
				break;
			case 5:
				holder.icon.setImageResource(R.drawable.army);
				break;
			case 6:
				holder.icon.setImageResource(R.drawable.holiday);
				break;
			case 7:
				holder.icon.setImageResource(R.drawable.love);
				break;
			case 8:
				holder.icon.setImageResource(R.drawable.other);
				break;
			case 9:
				holder.icon.setImageResource(R.drawable.favorite);
				break;
		}
        // The cell's id becomes the item's sid and its content description the unstripped name,
        // while the caption's id is the position.
        view.setId(list.get(position).getSid());
        view.setContentDescription(list.get(position).getName());

		return view;
	}
}
