/*
 * Shows a list of Friends as rows with an avatar, name, optional sex label, score and send-message
 * control. The list starts empty and is filled through getmFriends or replaced with setmFriends.
 * Avatars are loaded through the ImageLoader singleton with ImageLoaderOptions.optionsSomeRound.
 * Tapping the send control opens MessageDetailActivity with that friend's name and user id.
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
import com.cyrelin.dabai.model.Friends;
import com.cyrelin.dabai.ui.message.MessageDetailActivity;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsAdapter extends BaseAdapter {

	private List<Friends> mFriends;
	private Context mContext;

	public MyFriendsAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mFriends = new ArrayList<Friends>();
	}

	public List<Friends> getmFriends() {
		return mFriends;
	}

	public void setmFriends(List<Friends> mFriends) {
		this.mFriends = mFriends;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener created below can capture this row's friend.
		final Friends friends = mFriends.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_myfriends, null);
			holder = new ViewHolder();
			holder.mIvPhoto = (ImageView) convertView
					.findViewById(R.id.mIvPhoto);
			holder.mTvName = (TextView) convertView.findViewById(R.id.mTvName);
			holder.mTvSex = (TextView) convertView.findViewById(R.id.mTvSex);
			holder.mTvMainScore = (TextView) convertView
					.findViewById(R.id.mTvPoint);
			holder.mTvSendMsg = (TextView) convertView
					.findViewById(R.id.mTvSendMsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row's id is reset to its position on every bind, so a recycled view carries its
		// latest position.
		convertView.setId(position);
		holder.mTvName.setText(friends.getTruename());
		// A null or empty sex hides the label with GONE so it takes no space. The else branch must
		// set it VISIBLE again because a recycled row may have been hidden.
		if (friends.getSex() == null || friends.getSex().equals("")) {
			holder.mTvSex.setVisibility(View.GONE);
		} else {
			holder.mTvSex.setVisibility(View.VISIBLE);
			holder.mTvSex.setText(friends.getSex());
		}

		holder.mTvMainScore.setText(friends.getScore());
		ImageLoader.getInstance().displayImage(friends.getAvatar(),
				holder.mIvPhoto, ImageLoaderOptions.optionsSomeRound);
		// A new listener replaces the old one on each bind, so a recycled row opens the chat for
		// the friend it now shows.
		holder.mTvSendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user id is appended to "" to pass it as a string.
				MessageDetailActivity.startActivity(mContext,
						friends.getTruename(), friends.getUserid() + "");
			}
		});
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		ImageView mIvPhoto;
		TextView mTvName;
		TextView mTvSex;
		// 分数
		TextView mTvMainScore;
		// 发送消息
		TextView mTvSendMsg;
	}

}
