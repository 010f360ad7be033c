package com.cyrelin.dabai.model;

import android.content.Context;
import android.view.View;

/**
 * One row of a chart list. The adapters that show these rows declare three view types, so
 * getItemType must return 0, 1 or 2, and a row only gets a convertView that an item of the same
 * type built.
 */
public abstract class ChartItem {

	/** View type of the rows built by {@link LineChartItem}. */
	public static final int TYPE_LINE_CHART = 0;

	/**
	 * @return the view type of this row, below 3
	 */
	public abstract int getItemType();

	/**
	 * Builds the row, or refills convertView when it is a row of the same type.
	 */
	public abstract View getView(int position, View convertView, Context context);
}
