package com.cyrelin.dabai.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

/**
 * A chart row: a heading of the title followed by the unit in brackets (the title alone when the
 * unit is empty), above a line chart of the data. The row is built in code, so it needs no
 * layout.
 */
public class LineChartItem extends ChartItem {

	private static final int CHART_HEIGHT_DP = 220;

	private final LineData data;
	private final Context context;
	private final String title;
	private final String unit;

	/**
	 * @param data    the lines to chart
	 * @param context used to build the row when getView gets no context
	 * @param title   heading above the chart
	 * @param unit    unit of the values, shown after the title unless empty
	 */
	public LineChartItem(LineData data, Context context, String title, String unit) {
		this.data = data;
		this.context = context;
		this.title = title;
		this.unit = unit;
	}

	@Override
	public int getItemType() {
		return TYPE_LINE_CHART;
	}

	@Override
	public View getView(int position, View convertView, Context c) {
		Holder holder;
		if (convertView != null && convertView.getTag() instanceof Holder) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = buildRow(c != null ? c : context);
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(getHeading());
		holder.chart.setData(data);
		return convertView;
	}

	private String getHeading() {
		String heading = title == null ? "" : title;
		if (unit != null && unit.length() > 0) {
			heading = heading + " (" + unit + ")";
		}
		return heading;
	}

	private static View buildRow(Context c) {
		float density = c.getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);

		LinearLayout row = new LinearLayout(c);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(c);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(Color.rgb(51, 51, 51));
		row.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LineChart chart = new LineChart(c);
		row.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (CHART_HEIGHT_DP * density)));

		Holder holder = new Holder();
		holder.title = title;
		holder.chart = chart;
		row.setTag(holder);
		return row;
	}

	private static class Holder {
		TextView title;
		LineChart chart;
	}
}
