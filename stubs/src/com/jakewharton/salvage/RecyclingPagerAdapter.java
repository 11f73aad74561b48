// Stand-in for salvage's RecyclingPagerAdapter (com.jakewharton.salvage, not served by any registry here): a
// support-v4 PagerAdapter whose subclasses implement getView(position, convertView, container) like a list
// adapter; a page that leaves the pager is kept and handed back as convertView for the next page.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private final Deque<View> scrapViews = new ArrayDeque<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, scrapViews.poll(), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrapViews.push(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** After notifyDataSetChanged the pager builds its pages again, so new data shows. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
