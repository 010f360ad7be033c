/*
 * Feeds a grid of six fixed entries to a grid view. Each entry pairs a title from GroupData with
 * the icon at the same index in the drawable array. getView inflates a cell or reuses a recycled
 * one, then sets the icon as the image view's background and the title as its text.
 */
package com.cyrelin.dabai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.dabai.R;

import java.util.ArrayList;
import java.util.List;

public class MainBottomAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> GroupData = new ArrayList<String>();// 存放一级视图的数据
	/**
	 * The icon at index i belongs to the title at GroupData index i. getView reads both with one
	 * position, so the array needs at least as many entries as GroupData or it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] drawable = new int[] { R.drawable.btn_consult,
			R.drawable.ic_main_health_zx, R.drawable.ic_main_health_cf,
			R.drawable.ic_main_health_assesment, R.drawable.ic_main_health_jc,
			R.drawable.ic_main_health_zs };

	public MainBottomAdapter(Context context) {
		super();
		this.mContext = context;
		GroupData.add("咨询消息");
		GroupData.add("咨询专家");
		GroupData.add("健康处方");
		GroupData.add("健康评估");
		GroupData.add("健康监测");
		GroupData.add("健康知识");
	}

	@Override
	public int getCount() {
		// The count comes from the titles list, six here, matching the six icons.
		return GroupData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.item_main_gridview,
					null);

			holder = new ViewHolder();
			holder.mTvItemMainName = (TextView) convertView
					.findViewById(R.id.mTvItemMainName);
			holder.mIvImg = (ImageView) convertView.findViewById(R.id.mIvImg);

			convertView.setTag(holder);
		}
		int drawId = drawable[position];
		Drawable draw = mContext.getResources().getDrawable(drawId);
		// View.setBackground needs API level 16 or higher.
		holder.mIvImg.setBackground(draw);
		holder.mTvItemMainName.setText(GroupData.get(position));

		return convertView;
	}

	/**
	 * Sets the icon's bounds to its minimum size, since setCompoundDrawables does not size it,
	 * then places it above the text.
	 */
	private void changeTextDraw(int drawId, TextView view) {
		Drawable drawable = mContext.getResources().getDrawable(drawId);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		view.setCompoundDrawables(null, drawable, null, null);
	}

	class ViewHolder {
		ImageView mIvImg;
		TextView mTvItemMainName;
	}
}
