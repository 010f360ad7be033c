/*
 * Lists doctor advice records, one row per Advice, showing exam time, conclusion and advice text.
 * getView inflates item_doctor only for new rows and caches the three text views in a ViewHolder
 * on the view's tag. Unlike the other adapters, addDatas replaces the data outright.
 */
package com.cyrelin.dabai.adapter.healthdoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.Advice;

import java.util.ArrayList;
import java.util.List;

public class XueYaDoctorAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so the list shows no rows until addDatas is called.
	 */
	private List<Advice> advices = new ArrayList<Advice>();
	private BitmapUtils mBitmapUtils;

	public XueYaDoctorAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return advices.size();
	}

	public Advice getItem(int position) {
		return advices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		Advice advice = advices.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_doctor, null);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvYj = (TextView) convertView.findViewById(R.id.tv_yj);
			viewHolder.tvJy = (TextView) convertView.findViewById(R.id.tv_jy);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvYj.setText(advice.getConclusion());
		viewHolder.tvJy.setText(advice.getAdvice());
		viewHolder.tvTime.setText(advice.getExamtime());
		return convertView;

	}

	class ViewHolder {
		TextView tvTime, tvYj, tvJy;
	}

	public void addDatas(List<Advice> rows) {

		// Takes the caller's list object itself, so the caller's later edits appear after the next
		// notify, and clearDatas empties the caller's list too.
		advices = rows;
		notifyDataSetChanged();
	}

	/**
	 * Clears whichever list addDatas last handed in, or the initial empty one.
	 */
	public void clearDatas() {
		advices.clear();
		notifyDataSetChanged();
	}
}
