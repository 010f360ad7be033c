package com.cyrelin.dabai.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once started, turns to the next page every interval, back to the first after
 * the last.
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 5000;

	private final Runnable mNextPage = new Runnable() {
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.mInterval = interval;
	}

	public void startAutoScroll() {
		removeCallbacks(mNextPage);
		postDelayed(mNextPage, mInterval);
	}

	public void stopAutoScroll() {
		removeCallbacks(mNextPage);
	}
}
