/*
 * Binds a list of Model items to single-column rows, each holding a caption and a marker image.
 * The marker shows only for items whose getIsNew() is 1. Inflated rows keep their child views in a
 * ViewHolder stored as the view's tag, and recycled rows are refilled for the new position.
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

public class ListAdapter extends ArrayAdapter<Model> {
	private final Activity context;
	private final List<Model> list;

	static class ViewHolder {
		protected TextView caption;
        protected ImageView ivNew;
	}

	public ListAdapter(Activity context, List<Model> list) {
		super(context, R.layout.activity_main, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.caption = (TextView) view.findViewById(R.id.tvName);
            viewHolder.ivNew = (ImageView) view.findViewById(R.id.ivNew);
			view.setTag(viewHolder);
			// The caption's tag carries the current Model; it is also reset in the recycled branch
			// so that the tag follows the displayed position.
			viewHolder.caption.setTag(list.get(position));
		} else {
			((ViewHolder) view.getTag()).caption.setTag(list.get(position));
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		// Turns escaped quotes (\") into plain quotes and deletes every "> sequence, the same
		// cleanup GridAdapter applies.
		holder.caption.setText(list.get(position).getName().replace("\\\"", "\"").replace("\">", ""));
        // Both branches are needed, because a recycled row would otherwise keep the marker
        // visibility of the item it showed before.
        if (list.get(position).getIsNew() == 1) {
            holder.ivNew.setVisibility(View.VISIBLE);
        } else {
            holder.ivNew.setVisibility(View.GONE);
        }
		holder.caption.setId(position);
		holder.caption.setTypeface(BaseActivity.tfr);
        // The row's id is the item's sid and its caption's id is the position, so the two ids
        // carry different values.
        view.setId(list.get(position).getSid());
        view.setContentDescription(list.get(position).getName());
		return view;
	}
}
