package com.solvito.smscollection.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A ViewPager whose pages move with a transition effect while paging.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		RotateUp
	}

	// Largest turn, in degrees, of a page one whole page away from the centre.
	private static final float ROTATION = 15f;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		switch (effect) {
		case RotateUp:
			// The pages turn about their top centre as they slide, so they swing up out of view.
			setPageTransformer(false, new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					page.setPivotX(page.getWidth() / 2f);
					page.setPivotY(0);
					page.setRotation(-ROTATION * position);
				}
			});
			break;
		}
	}
}
