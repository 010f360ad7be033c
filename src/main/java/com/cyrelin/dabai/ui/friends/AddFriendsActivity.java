/*
 * Shows users that the current user can add as friends, with a search box that queries the server
 * again on each text change. The first load and each search both go through
 * MyFriendsTask.QueryAllFriendsList. Their replies arrive on handler as MYFRIENDS messages and
 * replace mFriends and the adapter's data. Tapping a row asks for confirmation and then sends an
 * add request for that row's user; its ADDFRIENDS reply shows a toast and closes the screen. The
 * screen is opened for a result, and leaving by the back icon reports result code 3.
 */
package com.cyrelin.dabai.ui.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.AddFriendsAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.MyFriendsTask;
import com.cyrelin.dabai.model.Friends;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsActivity extends BaseActivity{
	private static final String TAG = AddFriendsActivity.class.getSimpleName();
	
	private CommonActionBar mActionBar;
	private Context mContext;
	private ListView mlvFriends;
	private AddFriendsAdapter mAdapter;
	private EditText mEtsearch;
	private List<Friends> mFriends;
	private ArrayList<Friends> mSearchDatas; 
	public static void startActivity(Activity context) {
		Intent intent=new Intent();
		intent.setClass(context, AddFriendsActivity.class);
		// Request code 1 lets the calling activity recognize this screen's result when it comes
		// back.
		context.startActivityForResult(intent, 1);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriends);
		mContext =this;
		initActionBar();
		mlvFriends=(ListView) findViewById(R.id.mlvFriends);
		mAdapter=new AddFriendsAdapter(mContext);
		showProgreessDialog("数据加载中");
		// An empty search string is sent for the first load.
		MyFriendsTask.getInstance().QueryAllFriendsList(handler,"");
		mlvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder mbuilder=new AlertDialog.Builder(mContext);
				mbuilder.setMessage("确定添加好友？");
				mbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is final so that this later callback uses the row that was
						// tapped.
						addFriend(position);
					}

					private void addFriend(int position) {
						// The user id is read from mFriends, the list last given to the adapter,
						// when the user confirms. Both ids are sent as decimal strings built by
						// concatenation, so user 12 becomes "12".
						int friendid = mFriends.get(position).getUserid();
						showProgreessDialog("添加好友中");
						//添加好友
						MyFriendsTask.getInstance().AddFriendsList(Constants.getUserBean().getUser_id()+"",friendid+"",handler);
					}
				});
				mbuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				mbuilder.create().show();
			}
		});
		mEtsearch=(EditText) findViewById(R.id.mEtMyFriendsSearch);
		mEtsearch.addTextChangedListener(new TextWatcher() {
			// Each change, including deleting characters, starts a new request with the whole
			// current text. Each reply replaces the list as it arrives, so the last reply to come
			// back is the one that stays shown.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.e(TAG, "onTextChanged s:"+s.toString());
				showProgreessDialog("搜索中");
				MyFriendsTask.getInstance().QueryAllFriendsList(handler, s.toString());
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.i(TAG,"beforeTextChanged mSearchDoctors:"+mSearchDatas);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Logger.i(TAG,"afterTextChanged mSearchDoctors:"+mSearchDatas);
			}
		});
	}
	
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Result code 3 is set only on this path. Finishing after a successful add
						// sets no result, so the caller then receives RESULT_CANCELED.
						AddFriendsActivity.this.setResult(3, null);
						finish();
					}
				});
		mActionBar.setActionBarTitle("添加亲友");
		mSupportActionBar.setCustomView(mActionBar);
	}
	
	/**
	 * Runs on the main thread that created it. what selects between list replies (MYFRIENDS) and
	 * add replies (ADDFRIENDS), and arg1 gives the outcome.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MYFRIENDS:
				doMessage(msg);
				break;
			case Constants.ADDFRIENDS:
				doMessageAdd(msg);
				break;
			}
		};

		private void doMessageAdd(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				String result=(String) msg.obj;
				if (result != null) {
					ToastUtils.showMessage(mContext, result);
				}
				// The screen closes after any successful add, whether or not the server sent text
				// to show.
				finish();
				break;
			case Constants.HTTP_ERROR_NET:
				// msg.obj is cast to String here, so the task must post the error text as a
				// String.
				ToastUtils.showMessage(mContext, (String) msg.obj);
				break;
			}
		}

		private void doMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				if (msg.obj != null) {
					mFriends=(List<Friends>) msg.obj;
					Logger.d(TAG, "mFriends:" + mFriends.toString());
					mAdapter.setmFriends(mFriends);
					// Setting the adapter again on each reply makes the ListView rebuild its rows
					// from the new list.
					mlvFriends.setAdapter(mAdapter);
				}
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, (String) msg.obj);
				break;
			}
		}

	};
}
