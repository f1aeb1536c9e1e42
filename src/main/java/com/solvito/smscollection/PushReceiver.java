package com.solvito.smscollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvito.smscollection.utils.DatabaseHelper;

/**
 * Receives pushed content: the "data" extra holds INSERT statements for table data.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new DatabaseHelper(context).update(intent.getStringExtra("data"));
	}
}
