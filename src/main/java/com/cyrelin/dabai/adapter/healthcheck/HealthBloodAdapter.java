/*
 * Keeps the records in one list, which addDatas appends to and clearDatas empties, notifying the
 * list to redraw each time. getView reuses a row or inflates the subclass's layout, lets bind fill
 * the subclass's fields, then sets the shared time field.
 */
package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthBlood;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of health check records: each row shows its values (bind) and the exam time (tv_time).
 */
public abstract class HealthBloodAdapter extends BaseAdapter {
	private Context mContext;
	private int mLayout;
	private List<HealthBlood> records = new ArrayList<HealthBlood>();

	public HealthBloodAdapter(Context c, int layout) {
		mContext = c;
		mLayout = layout;
	}

	public int getCount() {
		return records.size();
	}

	public HealthBlood getItem(int position) {
		return records.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the root's XML layout params are dropped.
			convertView = LayoutInflater.from(mContext).inflate(mLayout, null);
		}
		HealthBlood record = records.get(position);
		bind(convertView, record);
		// Runs after bind, so a bind that writes tv_time is overwritten.
		setText(convertView, R.id.tv_time, record.getExamtime());
		return convertView;
	}

	/** Shows the record's values in the row. */
	protected abstract void bind(View row, HealthBlood record);

	/**
	 * The id must name a TextView inside this row.
	 */
	protected static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	/**
	 * Appends; call clearDatas first to reload from scratch.
	 */
	public void addDatas(List<HealthBlood> rows) {
		records.addAll(rows);
		notifyDataSetChanged();
	}

	public void clearDatas() {
		records.clear();
		notifyDataSetChanged();
	}
}
