/*
 * Lists blood-lipid records from HealthBlood, four values per row: cholesterol, LDL, triglycerides
 * and HDL, each followed by mmol/L, plus the time added. Rows come from item_xuezi, inflated once
 * and then reused through a ViewHolder kept in the view's tag. The list is appended by addDatas
 * and emptied by clearDatas, each followed by notifyDataSetChanged.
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

public class XueZiAdapter extends BaseAdapter {
	private Context mContext;
	private List<HealthBlood> records = new ArrayList<HealthBlood>();
	private BitmapUtils mBitmapUtils;

	public XueZiAdapter(Context c) {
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
					R.layout.item_xuezi, null);
			// The five views are looked up only when a row is first inflated, so rebinding a
			// recycled row skips findViewById.
			viewHolder.tvSSY = (TextView) convertView.findViewById(R.id.tv_ssy);
			viewHolder.tvSZY = (TextView) convertView.findViewById(R.id.tv_szy);
			viewHolder.tvSSY1 = (TextView) convertView
					.findViewById(R.id.tv_ssy1);
			viewHolder.tvSZY1 = (TextView) convertView
					.findViewById(R.id.tv_szy1);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each value sits between its label and the unit, so a CHOL of 4.2 shows as 胆固醇:4.2mmol/L.
		viewHolder.tvSSY.setText("胆固醇:" + record.getCHOL() + "mmol/L");
		viewHolder.tvSZY.setText("低密度脂胆固醇:" + record.getLDL() + "mmol/L");
		viewHolder.tvSSY1.setText("甘油三脂:" + record.getTRIG() + "mmol/L");
		viewHolder.tvSZY1.setText("高密度脂胆固醇:" + record.getHDL() + "mmol/L");
		// This row shows getAddtime, whereas the BMI rows show getExamtime.
		viewHolder.tvTime.setText(record.getAddtime());
		return convertView;

	}

	class ViewHolder {
		TextView tvTime, tvSSY, tvSZY, tvSSY1, tvSZY1;
	}

	/**
	 * Adds the rows to those already held instead of replacing them.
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
