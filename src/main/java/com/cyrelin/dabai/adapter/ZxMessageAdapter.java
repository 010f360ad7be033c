/*
 * Binds a list of messages into item_zx_message rows that show the sender's name, time, text and
 * round avatar, plus a new-message badge driven by the isread field. Rows are reused through a
 * ViewHolder kept in the view tag. setmMessageLists replaces the list by reference, so the caller
 * refreshes the view afterwards.
 */
package com.cyrelin.dabai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.Message;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class ZxMessageAdapter extends BaseAdapter {

	private Context mContext;

	private List<Message> mMessageLists;

	public ZxMessageAdapter(Context mContext) {
		this.mContext = mContext;
		// Starts empty so the list is never null before data is set.
		mMessageLists = new ArrayList<>();
	}

	public List<Message> getmMessageLists() {
		return mMessageLists;
	}

	public void setmMessageLists(List<Message> mMessageLists) {
		this.mMessageLists = mMessageLists;
	}

	@Override
	public int getCount() {
		return mMessageLists.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed for any position, so callers read messages through
		// getmMessageLists instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The inflater is looked up from the stored context each time a new row is created.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_zx_message, null);
			holder.mIvHead = (ImageView) convertView.findViewById(R.id.mIvHead);
			holder.mIvNewMsg = (ImageView) convertView
					.findViewById(R.id.mIvNewMsg);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.mTvName);
			holder.mTvTime = (TextView) convertView
					.findViewById(R.id.mTvTime);
			holder.mTvMsg = (TextView) convertView
					.findViewById(R.id.mTvMsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mMessageLists != null && mMessageLists.size() > 0) {
			Message mMsg=mMessageLists.get(position);
			holder.mTvName.setText(mMsg.getTruename());
			holder.mTvTime.setText(mMsg.getCreatetime());
			holder.mTvMsg.setText(mMsg.getText());
			ImageLoader.getInstance().displayImage(mMsg.getAvatar(),
					holder.mIvHead, ImageLoaderOptions.ROUND_OPTION);
			// isread is compared as a string: "0" shows the badge and "1" hides it. getIsread must
			// not return null here.
			if (mMsg.getIsread().equals("0")) {//还未阅读
				holder.mIvNewMsg.setVisibility(View.VISIBLE);
			}else if (mMsg.getIsread().equals("1")) {//已阅读
				holder.mIvNewMsg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mIvHead, mIvNewMsg;
		TextView mTvName, mTvTime, mTvMsg;
	}

}
