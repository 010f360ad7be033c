/*
 * Binds a list of HasPayed records to list rows, one row per record. Each row shows the payment
 * method as an icon and label, plus the months, a dash before the doctor name, the amount, and the
 * begin and end times. getCount and getView read whichever list is current, whether filled through
 * getmHasPayeds or replaced with setmHasPayeds.
 */
package com.cyrelin.dabai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.HasPayed;

import java.util.ArrayList;
import java.util.List;

public class HasPayedAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list; getCount and getView dereference it directly, so it must stay
	 * non-null.
	 */
	private List<HasPayed> mHasPayeds;
	private Context mContext;

	public HasPayedAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mHasPayeds = new ArrayList<HasPayed>();
	}

	public List<HasPayed> getmHasPayeds() {
		return mHasPayeds;
	}

	public void setmHasPayeds(List<HasPayed> mHasPayeds) {
		this.mHasPayeds = mHasPayeds;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mHasPayeds.size();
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
		HasPayed hasPayed = mHasPayeds.get(position);
		ViewHolder holder = null;
		// With no recycled row, the layout is inflated and its child views are looked up once and
		// cached in a holder kept as the view's tag; a recycled row reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_has_payed, null);
			holder = new ViewHolder();
			holder.mIvPaytype = (ImageView) convertView
					.findViewById(R.id.mIvPaytype);
			holder.mTvMonths = (TextView) convertView
					.findViewById(R.id.mTvMonths);
			holder.mTvNameAndTitle = (TextView) convertView
					.findViewById(R.id.mTvNameAndTitle);
			holder.mTvMoney = (TextView) convertView
					.findViewById(R.id.mTvMoney);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.mTvTime);
			holder.mTvEndTime = (TextView) convertView
					.findViewById(R.id.mTvEndTime);
			holder.mTvPaytype = (TextView) convertView
					.findViewById(R.id.mTvPaytype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 判断支付的方式，1表示支付宝，否则为银联
		if (hasPayed.getPaytype().equals("1")) {
			holder.mIvPaytype.setBackgroundResource(R.drawable.ic_alipay);
			holder.mTvPaytype.setText("支付宝");
		} else {
			holder.mIvPaytype.setBackgroundResource(R.drawable.ic_common_pay);
			holder.mTvPaytype.setText("银联");
		}
		holder.mTvMonths.setText(hasPayed.getMonths());
		holder.mTvNameAndTitle.setText("-" + hasPayed.getDoctorName());
		// Appending "" gives setText a string form of the amount.
		holder.mTvMoney.setText(hasPayed.getMoney() + "");
		holder.mTvTime.setText(hasPayed.getBeginTime());
		holder.mTvEndTime.setText(hasPayed.getEndTime());
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row needs no findViewById calls.
	 */
	class ViewHolder {
		ImageView mIvPaytype;
		TextView mTvMonths;
		TextView mTvNameAndTitle;
		TextView mTvMoney;
		TextView mTvTime;
		TextView mTvEndTime;
		TextView mTvPaytype;
	}

}
