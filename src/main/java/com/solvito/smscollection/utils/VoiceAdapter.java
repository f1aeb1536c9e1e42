/*
 * Binds each VoiceModel to a row inflated from voice_item and caches the caption and its container
 * in a ViewHolder kept as the row's tag. getView sets the caption to the item's name. When the
 * hosting activity's local class name is VoiceActivity, it also applies plain styling. The row id
 * becomes the item's sid, and its content description becomes the name.
 */
package com.solvito.smscollection.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.smscollection.R;

import java.util.List;

public class VoiceAdapter extends ArrayAdapter<VoiceModel> {
	private final Activity context;
	private final List<VoiceModel> list;

	public VoiceAdapter(Activity context, List<VoiceModel> list) {
		super(context, R.layout.activity_main, list);
		this.context = context;
		this.list = list;
	}

	static class ViewHolder {
		protected TextView caption;
		protected RelativeLayout lay;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.voice_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.lay = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
			viewHolder.caption = (TextView) view.findViewById(R.id.textView1);

			view.setTag(viewHolder);
			// The caption tag holds the current item and is refreshed on reuse, so it always
			// matches the row being shown.
			viewHolder.caption.setTag(list.get(position));
		} else {
			view = convertView;
			((ViewHolder) view.getTag()).caption.setTag(list.get(position));
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.caption.setText(list.get(position).getName());
		// The caption id follows the list position, while the row itself gets the item's sid
		// below.
		holder.caption.setId(position);
		// Plain styling when the list is shown inside VoiceActivity
		if (context.getLocalClassName().equals("VoiceActivity")) {
			// This styling is only ever applied, never undone, so in other activities rows keep
			// whatever voice_item defines.
			holder.lay.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			holder.caption.setTextColor(context.getResources().getColor(R.color.black));
			// A zero radius removes the text shadow.
			holder.caption.setShadowLayer(0, 0, 0, context.getResources().getColor(android.R.color.transparent));
		}

		view.setId(list.get(position).getSid());
		view.setContentDescription(list.get(position).getName());
		return view;
	}
}
