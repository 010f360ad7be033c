/*
 * Backs a list of doctor notices: each row shows the doctor's avatar and name, the notice's create
 * time and create date, and its text. Rows come from list, appended to by addDatas and emptied by
 * clearDatas, each followed by a redraw request, and getView reuses rows through a ViewHolder
 * stored as the row's tag.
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
import com.cyrelin.dabai.model.Notice;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class Fragment4Adapter extends BaseAdapter {
	private List<Notice> list = new ArrayList<Notice>();
	private LayoutInflater mInflater;
	private Context mContext;

	public Fragment4Adapter(Context context) {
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
		// Positions double as ids, so an id can name a different notice after the list is cleared
		// and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notice notice = list.get(position);
		ViewHolder holder = null;
		// Views are looked up only for a freshly inflated row; recycled rows get them back from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_fragment4_zengyan, null, false);
			holder = new ViewHolder();
			holder.mItFgHeaderIv = (ImageView) convertView.findViewById(R.id.mItFgHeaderIv);
			holder.mItFgNameIv = (TextView) convertView.findViewById(R.id.mItFgNameIv);
			holder.mItFgTimeIv = (TextView) convertView.findViewById(R.id.mItFgTimeIv);
			holder.mItFgDate = (TextView) convertView.findViewById(R.id.mItFgDate);
			holder.mItFgCreateTimeTv = (TextView) convertView.findViewById(R.id.mItFgCreateTimeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(notice.getDoctorAvatar(), holder.mItFgHeaderIv, ImageLoaderOptions.optionsSomeRound);
		holder.mItFgNameIv.setText(notice.getDoctorName());
		holder.mItFgTimeIv.setText(notice.getCreateTime());
		holder.mItFgDate.setText(notice.getCreateDate());
		// The view with id mItFgCreateTimeTv holds the notice body here, not a time.
		holder.mItFgCreateTimeTv.setText(notice.getText());
		return convertView;
	}

	/**
	 * Appends; call clearDatas first to replace rather than extend the rows.
	 */
	public void addDatas(List<Notice> datas) {
		this.list.addAll(datas);
		notifyDataSetChanged();
	}

	public void clearDatas() {
		this.list.clear();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView mItFgHeaderIv;
		TextView mItFgNameIv;
		TextView mItFgTimeIv;
		TextView mItFgDate;
		TextView mItFgCreateTimeTv;
	}
}
