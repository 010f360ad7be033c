/*
 * Renders diary notes as list rows showing each note's day and content, reusing inflated rows
 * through a holder stored in the row's tag.
 */
package com.cyrelin.dabai.ui.healthDiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthNote;

import java.util.ArrayList;
import java.util.List;

public class MyDiaryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HealthNote> healthNotes;
	public MyDiaryAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		// Starting with an empty list makes getCount return 0 until setHealthNotes is called.
		healthNotes = new ArrayList<HealthNote>();
	}
	
	public List<HealthNote> getHealthNotes() {
		return healthNotes;
	}

	/**
	 * The caller's list is kept as given, not copied; getCount and getView read it directly, so it
	 * must not be null.
	 */
	public void setHealthNotes(List<HealthNote> healthNotes) {
		this.healthNotes = healthNotes;
	}

	@Override
	public int getCount() {
		return healthNotes.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are taken straight from healthNotes in getView, so getItem returns null and
		// getItemId returns 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HealthNote healthNote = healthNotes.get(position);
		viewHolder holder;
		// A row is inflated only when there is no recycled view; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(
					R.layout.adapter_my_diary, null);
			holder.mTvData = (TextView) convertView.findViewById(R.id.mTvData);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.mTvContent);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		holder.mTvData.setText(healthNote.getNoteDay());
		holder.mTvContent.setText(healthNote.getContent());
		return convertView;
	}
	
	class viewHolder {
		TextView mTvData, mTvContent;
	}

}
