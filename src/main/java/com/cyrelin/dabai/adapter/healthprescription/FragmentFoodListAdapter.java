/*
 * Backs a list of food entries using the same row layout and view ids as the meridian list: the
 * food name fills the title, creation and expiry times fill the two time lines, and the doctor's
 * avatar and name fill the rest. Rows come from list, changed only through addDatas and
 * clearDatas, each of which requests a redraw.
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
import com.cyrelin.dabai.model.FoodList;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class FragmentFoodListAdapter extends BaseAdapter {
	private List<FoodList> list = new ArrayList<FoodList>();
	private LayoutInflater mInflater;
	private Context mContext;

	public FragmentFoodListAdapter(Context context) {
		this.mContext = context;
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

		// The position is the id, so ids move when rows are cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FoodList mFoodList = list.get(position);
		ViewHolder holder = null;
		// Only a new row pays for inflation and view lookups; a recycled one returns its
		// ViewHolder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_fragment3_meridian, null, false);
			holder = new ViewHolder();
			holder.mTvName = (TextView) convertView.findViewById(R.id.mTvName);
			holder.mItFgCreateTimeTv = (TextView) convertView.findViewById(R.id.mItFgCreateTimeTv);
			holder.mItFgUpTimeTv = (TextView) convertView.findViewById(R.id.mItFgUpTimeTv);
			holder.mItFgHeaderIv = (ImageView) convertView.findViewById(R.id.mItFgHeaderIv);
			holder.mItFgNameIv = (TextView) convertView.findViewById(R.id.mItFgNameIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvName.setText(mFoodList.getFoodName());
		holder.mItFgCreateTimeTv.setText("创建时间：" + mFoodList.getCreateTime());
		// The expiry time goes in the view labelled as end time.
		holder.mItFgUpTimeTv.setText("结束时间：" + mFoodList.getExpireTime());
		ImageLoader.getInstance().displayImage(mFoodList.getDoctorAvatar(), holder.mItFgHeaderIv, ImageLoaderOptions.optionsSomeRound);
		holder.mItFgNameIv.setText(mFoodList.getDoctorName());
		return convertView;
	}

	public void addDatas(List<FoodList> datas) {
		// A null datas is ignored without a redraw; otherwise the items are appended to the
		// existing rows.
		if (list != null && datas != null) {
			this.list.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public void clearDatas() {
		this.list.clear();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView mTvName;
		TextView mItFgUpTimeTv;
		TextView mItFgCreateTimeTv;
		ImageView mItFgHeaderIv;
		TextView mItFgNameIv;
	}
}
