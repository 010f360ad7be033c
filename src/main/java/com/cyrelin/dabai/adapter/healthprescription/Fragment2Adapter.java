package com.cyrelin.dabai.adapter.healthprescription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HealthFoodCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the food categories' grid, one category's name each. Each bind gives the cell its
 * normal background again, so refreshing clears the highlight of a tapped cell.
 */
public class Fragment2Adapter extends BaseAdapter {
	private List<HealthFoodCategory> list = new ArrayList<HealthFoodCategory>();
	private LayoutInflater mInflater;

	public Fragment2Adapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_food_category, null, false);
		}
		TextView mTvItemFoodTv = (TextView) convertView.findViewById(R.id.mTvItemFoodTv);
		mTvItemFoodTv.setText(list.get(position).getName());
		mTvItemFoodTv.setBackgroundResource(R.color.food_category);
		return convertView;
	}

	/**
	 * Appends to the current cells.
	 */
	public void addDatas(List<HealthFoodCategory> datas) {
		this.list.addAll(datas);
		notifyDataSetChanged();
	}
}
