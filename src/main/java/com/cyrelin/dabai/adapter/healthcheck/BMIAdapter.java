/*
 * Lists body-measurement records, one row per HealthBlood, showing height in cm, weight in kg, BMI
 * and exam time. getView inflates item_bmi only for new rows and keeps the four text views in a
 * ViewHolder set as the view's tag. The adapter's own list grows through addDatas and empties
 * through clearDatas, and both trigger a redraw.
 */
package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthBlood;

import java.util.ArrayList;
import java.util.List;

public class BMIAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Read by getCount and getView, so every position asked for must be below its size.
	 */
	private List<HealthBlood> records = new ArrayList<HealthBlood>();
	private BitmapUtils mBitmapUtils;

	public BMIAdapter(Context c) {
		mContext = c;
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

		ViewHolder viewHolder = null;
		HealthBlood record = records.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bmi, null);
			viewHolder.tvSSY = (TextView) convertView.findViewById(R.id.tv_ssy);
			viewHolder.tvSZY = (TextView) convertView.findViewById(R.id.tv_szy);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvBmi = (TextView) convertView.findViewById(R.id.tv_bmi);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String bmi = record.getBMI() + "";
		if (!bmi.equals("") && bmi != null) {
			Double.parseDouble(bmi);
		}
		// Labels are built by concatenation, so a record with height 170 and weight 65 shows 身高:
		// 170cm and 体重:65kg.
		viewHolder.tvSSY.setText("身高:  " + record.getHeight() + "cm");
		viewHolder.tvSZY.setText("体重:" + record.getWeight() + "kg");
		// The BMI is printed exactly as getBMI returns it, with no rounding here.
		viewHolder.tvBmi.setText("BMI:" + record.getBMI());
		viewHolder.tvTime.setText(record.getExamtime());
		return convertView;

	}

	class ViewHolder {
		TextView tvTime, tvSSY, tvSZY, tvBmi;
	}

	/**
	 * Appends to the existing rows; clearDatas must run first for a full reload.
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
