/*
 * Shows each Food as a row from item_food: the cover loaded by Universal Image Loader with the
 * optionsSomeRound options, the name and the calorie text. Rows reuse their views through a
 * ViewHolder kept in each row's tag.
 */
package com.cyrelin.dabai.adapter.healthprescription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.Food;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The foods of a category, one row each: cover, name and calories. Rows only grow through addDatas
 * and are emptied by clearDatas.
 */
public class FoodListAdapter extends BaseAdapter {
	private List<Food> list = new ArrayList<Food>();
	private LayoutInflater mInflater;

	public FoodListAdapter(Context context) {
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
		// The food is read before the view is set up, so a position past the list's end throws
		// IndexOutOfBoundsException before anything is inflated.
		Food food = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_food, null, false);
			holder = new ViewHolder();
			holder.mIvFoodCover = (ImageView) convertView.findViewById(R.id.mIvFoodCover);
			holder.mTvFoodName = (TextView) convertView.findViewById(R.id.mTvFoodName);
			holder.mTvFoodReliang = (TextView) convertView.findViewById(R.id.mTvFoodReliang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Universal Image Loader ties the load to the ImageView, so in a recycled row this load
		// replaces one started earlier for another food.
		ImageLoader.getInstance().displayImage(food.getCover(), holder.mIvFoodCover, ImageLoaderOptions.optionsSomeRound);
		holder.mTvFoodName.setText(food.getName());
		holder.mTvFoodReliang.setText(food.getReliang());
		return convertView;
	}

	/**
	 * Appends to the current rows. Call clearDatas first to replace them.
	 */
	public void addDatas(List<Food> datas) {
		// A null list makes addAll throw NullPointerException, and duplicates are kept, so adding
		// the same page twice shows its rows twice.
		this.list.addAll(datas);
		notifyDataSetChanged();
	}

	public void clearDatas() {
		this.list.clear();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView mIvFoodCover;
		TextView mTvFoodName;
		TextView mTvFoodReliang;
	}
}
