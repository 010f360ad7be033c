package com.cyrelin.dabai.adapter;

import android.content.Context;

/**
 * The users the add-a-friend screen finds: the same rows as the friends list.
 */
public class AddFriendsAdapter extends MyFriendsAdapter {

	public AddFriendsAdapter(Context mContext) {
		super(mContext);
	}
}
