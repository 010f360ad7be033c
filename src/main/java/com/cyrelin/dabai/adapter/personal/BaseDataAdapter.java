/*
 * Fills a list of thirteen personal-profile rows from one PersonalData object. The row count comes
 * from the fixed label array, not from the data, so the list always has thirteen rows. setData
 * only swaps the object and does not notify, so the caller must refresh the list for new values to
 * show. getView reuses row views through a ViewHolder tag, always sets the label, and fills the
 * value, unit and right-hand arrow only once data is non-null.
 */
package com.cyrelin.dabai.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.PersonalData;
import com.cyrelin.dabai.util.Logger;

public class BaseDataAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private PersonalData data;

	/**
	 * Row labels in display order; each index is the position that the switch in getView handles,
	 * e.g. index 6 is the row that gets the KG unit.
	 */
	private String[] mNames = { "用户名", "用户类型", "真实姓名", "手机号码", "性别", "生日",
			"体重", "身高", "步长", "步行目标", "健康目标", "健康评分", "备注" };
	public BaseDataAdapter(Context context) {
		super();
		this.mInflater = LayoutInflater.from(context);
	}


	public PersonalData getData() {
		return data;
	}


	/**
	 * Stores the reference only; rows already on screen keep their old text until the list
	 * redraws.
	 */
	public void setData(PersonalData data) {
		this.data = data;
	}


	@Override
	public int getCount() {
		return mNames.length;
	}

	/**
	 * getItem and getItemId carry no data; rows are read by position inside getView only.
	 */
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
		ViewHolder holder;
		// A new row is inflated once and its child views are cached in a ViewHolder tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_item_personal, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.mTvName);
			holder.mTvValue = (TextView) convertView.findViewById(R.id.mTvValue);
			holder.mTvUnit = (TextView) convertView.findViewById(R.id.mTvUnit);
			holder.mImgRight = (ImageView) convertView.findViewById(R.id.mImgRight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mTvName.setText(mNames[position]);
		// While data is null, rows show only their labels.
		if(data != null){
			Logger.i("test", "positon:"+ position);
			// Numeric getters are joined with "" to turn them into text. Positions 6 to 9 also set
			// a unit, positions 1 and 4 show the right arrow and disable the value, and the rest
			// hide the arrow. Position 11 has no case, so that row gets only its label.
			switch (position) {
			case 0:
				holder.mTvValue.setText(data.getUserName());
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 1:
				holder.mTvValue.setText(data.getUserType());
				holder.mTvValue.setEnabled(false);
				holder.mImgRight.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.mTvValue.setText(data.getTrueName());
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 3:
				holder.mTvValue.setText(data.getMobile()+"");
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 4:
				holder.mTvValue.setText(data.getSex());
				holder.mImgRight.setVisibility(View.VISIBLE);
				holder.mTvValue.setEnabled(false);
				break;
			case 5:
				holder.mTvValue.setText(data.getBirth());
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 6:
				holder.mTvValue.setText(data.getWeight()+"");
				holder.mTvUnit.setText("KG");
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 7:
				holder.mTvValue.setText(data.getHeight()+"");
				holder.mTvUnit.setText("CM");
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 8:
				holder.mTvValue.setText(data.getStepLength()+"");
				holder.mTvUnit.setText("cm");
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 9:
				holder.mTvValue.setText(data.getStepGoal()+"");
				holder.mTvUnit.setText("步");
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 10:
				holder.mTvValue.setText(data.getHealthGoal());
				holder.mImgRight.setVisibility(View.GONE);
				break;
			case 12:
				holder.mTvValue.setText(data.getRemarks());
				holder.mImgRight.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Child views of one row, kept as that row's tag.
	 */
	static class ViewHolder {
		TextView mTvName;
		TextView mTvValue;
		TextView mTvUnit;
		ImageView mImgRight;
	}

}
