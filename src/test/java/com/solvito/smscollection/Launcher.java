package com.solvito.smscollection;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the launcher's part under Robolectric, then prints the home screen's tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Resolves the MAIN/LAUNCHER intent from the manifest and creates and resumes that activity. */
	public static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		return Phone.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** The captions of the home screen's tiles, as its grid shows them. */
	public static String[] tiles(Activity home) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		ListAdapter adapter = grid.getAdapter();
		String[] captions = new String[adapter.getCount()];
		for (int i = 0; i < captions.length; i++) {
			// GridAdapter gives each caption its position as id.
			captions[i] = ((TextView) adapter.getView(i, null, grid).findViewById(i)).getText().toString();
		}
		return captions;
	}

	@Test
	public void start() throws Exception {
		for (String caption : tiles(launch())) {
			System.out.println(caption);
		}
	}
}
