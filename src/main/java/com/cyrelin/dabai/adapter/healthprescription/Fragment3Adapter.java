/*
 * Backs a list of meridian entries, each row showing the entry's name, creation time, end date,
 * and its doctor's avatar and name. Rows come from list, which addDatas appends to and clearDatas
 * empties, each followed by a redraw request; getView recycles rows through a ViewHolder kept in
 * the row's tag.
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
import com.cyrelin.dabai.model.MeridianList;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class Fragment3Adapter extends BaseAdapter {
	private List<MeridianList> list = new ArrayList<MeridianList>();
	private LayoutInflater mInflater;
	private Context mContext;

	public Fragment3Adapter(Context context) {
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

		// The position serves as the id, so ids shift when rows are cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read once and used for every field below; position must be below getCount().
		MeridianList mMeridianList = list.get(position);
		ViewHolder holder = null;
		// Inflation and view lookups happen only when no row is offered for reuse; a reused row
		// brings its ViewHolder back through getTag.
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
		holder.mTvName.setText(mMeridianList.getName());
		holder.mItFgCreateTimeTv.setText("创建时间：" + mMeridianList.getCreateTime());
		holder.mItFgUpTimeTv.setText("结束时间：" + mMeridianList.getEndDate());
		ImageLoader.getInstance().displayImage(mMeridianList.getDoctorAvatar(), holder.mItFgHeaderIv, ImageLoaderOptions.optionsSomeRound);
		holder.mItFgNameIv.setText(mMeridianList.getDoctorName());
		return convertView;
	}

	/**
	 * Appends to the existing rows; clearDatas must come first to replace them.
	 */
	public void addDatas(List<MeridianList> datas) {
		this.list.addAll(datas);
		notifyDataSetChanged();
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
