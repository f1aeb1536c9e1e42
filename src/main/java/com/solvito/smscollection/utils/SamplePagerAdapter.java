package com.solvito.smscollection.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over ready-made views: a page is added to the pager when shown and removed when dropped.
 */
public class SamplePagerAdapter extends PagerAdapter {
	private final List<View> pages;

	public SamplePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
