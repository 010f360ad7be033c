package com.cyrelin.dabai.ui.healthDiary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.manager.HealthDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The diary's month grid: six weeks from a Sunday, the shown month's days in black (today in red),
 * the days of the months beside it in grey, and the days that have diary notes (HealthDataManager)
 * in white on green. Start and end positions are the cells of the month's first and last day plus
 * 7, as the diary screen's tap check counts them.
 */
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private Resources res;
	private Calendar firstCell;
	private int showYear, showMonth;
	private int startPosition, endPosition;
	private String today;

	/**
	 * Shows the month jumpMonth months (and jumpYear years) from month_c of year_c.
	 */
	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c,
			int month_c, int day_c) {
		this.context = context;
		this.res = res;
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = month.get(Calendar.YEAR);
		showMonth = month.get(Calendar.MONTH) + 1;
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		startPosition = offset + 7;
		endPosition = offset + month.getActualMaximum(Calendar.DAY_OF_MONTH) - 1 + 7;
		firstCell = (Calendar) month.clone();
		firstCell.add(Calendar.DAY_OF_MONTH, -offset);
		today = String.format(Locale.ROOT, "%d-%02d-%02d", year_c, month_c, day_c);
	}

	private Calendar day(int position) {
		Calendar day = (Calendar) firstCell.clone();
		day.add(Calendar.DAY_OF_MONTH, position);
		return day;
	}

	@Override
	public int getCount() {
		return 42;
	}

	/** The cell's date, "yyyy-MM-dd". */
	@Override
	public String getItem(int position) {
		return String.format(Locale.ROOT, "%1$tY-%1$tm-%1$td", day(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setMinHeight((int) (48 * res.getDisplayMetrics().density));
		}
		String date = getItem(position);
		cell.setText(String.valueOf(day(position).get(Calendar.DAY_OF_MONTH)));
		boolean inMonth = position >= startPosition - 7 && position <= endPosition - 7;
		boolean noted = HealthDataManager.getInstance().getmHealthDatas().contains(date);
		cell.setBackgroundColor(noted ? res.getColor(R.color.action_bar_bg) : Color.TRANSPARENT);
		cell.setTextColor(!inMonth ? Color.GRAY : noted ? Color.WHITE : date.equals(today) ? Color.RED : Color.BLACK);
		return cell;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public int getStartPositon() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	/** The day of the month of the cell. */
	public String getDateByClickItem(int position) {
		return String.valueOf(day(position).get(Calendar.DAY_OF_MONTH));
	}

	/** Drops the marked days. */
	public void clear() {
		HealthDataManager.getInstance().setmHealthDatas(new ArrayList<String>());
		notifyDataSetChanged();
	}
}
