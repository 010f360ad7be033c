/*
 * Feeds the health check grid one cell per name, each a TextView from item_health_check. Names
 * only grow through addDatas, and a ViewHolder in each cell's tag spares the findViewById lookup
 * when a cell is recycled.
 */
package com.cyrelin.dabai.adapter.healthcheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelin.dabai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the health check grid. Each cell shows one check name, in the order of
 * R.array.health_array.
 */
public class HealthCheckAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> names = new ArrayList<String>();

	public HealthCheckAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		return names.size();
	}

	public String getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A new cell is inflated and given its holder here, so a recycled cell already carries a
		// holder and the cast on getTag holds as long as only this adapter fills these views.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_health_check, null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(names.get(position));
		return convertView;

	}

	class ViewHolder {
		TextView tvName;
	}

	/**
	 * Appends to the shown cells and redraws.
	 */
	public void addDatas(List<String> datas) {

		names.addAll(datas);
		notifyDataSetChanged();
	}
}
