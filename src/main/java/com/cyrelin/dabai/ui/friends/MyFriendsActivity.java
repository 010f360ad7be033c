/*
 * Shows the signed-in user's friends in a list: tapping a row opens that friend's detail screen, a
 * long press deletes the friend after a confirm dialog, and typing in the search box filters the
 * rows. Loads and deletes go through MyFriendsTask with the shared handler. Its replies come back
 * as what=MYFRIENDS or DELETE, with a status in arg1 and a payload in obj. The datas field keeps
 * the last loaded list. The text watcher builds a filtered list from it and switches the adapter
 * between the filtered list and datas.
 */
package com.cyrelin.dabai.ui.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.MyFriendsAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.MyFriendsTask;
import com.cyrelin.dabai.model.Friends;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsActivity extends BaseActivity {
	
	private static final String TAG = MyFriendsActivity.class.getSimpleName();
	private Context mContext;
	private ListView mlvFriends;
	private MyFriendsAdapter mAdapter;
	/**
	 * Starts as an empty list rather than null, so a search typed before the first reply simply
	 * finds nothing.
	 */
	private List<Friends> datas = new ArrayList<Friends>();
	private EditText mEtsearch;
	/**
	 * Lives only for one edit: it is created in beforeTextChanged, filled in onTextChanged and set
	 * to null in afterTextChanged. The adapter keeps its own reference to the filtered list it was
	 * given.
	 */
	private List<Friends> mSearchDatas;
	private CommonActionBar mActionBar;
	
	public static void startActivity(Context context){
		Intent intent = new Intent();
		intent.setClass(context, MyFriendsActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_myfriends);
		initActoinBar();
		initView();
		showProgreessDialog("数据加载中");
		// The reply arrives in the handler as MYFRIENDS and dismisses the progress dialog shown
		// just above.
		MyFriendsTask.getInstance().QueryFriendsList(Constants.getUserBean().getUser_id(), handler);
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		showProgreessDialog("数据加载中");
		// Reloads every time the activity comes back after being stopped, so the list is fresh
		// after returning from a detail or add screen.
		MyFriendsTask.getInstance().QueryFriendsList(Constants.getUserBean().getUser_id(), handler);
	}
	
	private void initView() {
		mlvFriends = (ListView) findViewById(R.id.mlvFriends);
		mAdapter = new MyFriendsAdapter(mContext);
		mlvFriends.setAdapter(mAdapter);
		
		mlvFriends.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// position indexes the adapter's current list. While a search is active that is
				// the filtered list, so the friend deleted is the one shown in that row.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定删除好友？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgreessDialog("删除中");
						// The ids are passed as strings.
						MyFriendsTask.getInstance().DeletePeople(
								Constants.getUserBean().getUser_id() + "",
								mAdapter.getmFriends().get(position).getUserid() + "", handler);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire and open the detail screen.
				return true;
			}
		});
		
		mlvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Like the delete, this reads from the adapter's current list, so it works the
				// same whether filtered or not.
				FriendsDetailActivity.startActivity(mContext,
						mAdapter.getmFriends().get(position).getUserid() + "",
						mAdapter.getmFriends().get(position).getAvatar());
			}
		});
		
		mEtsearch = (EditText) findViewById(R.id.mEtMyFriendsSearch);
		mEtsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.e(TAG, "onTextChanged s:"+s.toString());
				// Whitespace-only text counts as empty and restores the full list.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					// datas is empty until the first successful load, and a reply with a null list
					// leaves it as it was.
					for (int i = 0; datas != null && i < datas.size(); i++) {
						Friends friends = datas.get(i);
						// Matching uses Friends.toString() and the untrimmed text. For example,
						// typing "Li " with a trailing space only matches entries whose string
						// contains that space.
						if (friends.toString().contains(s)) {
							mSearchDatas.add(friends);
						}
					}

					mAdapter.setmFriends(mSearchDatas);
					mAdapter.notifyDataSetChanged();
				} else {
					Logger.i(TAG, "");
					mAdapter.setmFriends(datas);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.i(TAG, "beforeTextChanged mSearchDoctors:"+String.valueOf(mSearchDatas));
				// This runs before onTextChanged on every edit, so each keystroke starts from an
				// empty result list instead of adding to the last one.
				mSearchDatas = new ArrayList<Friends>();
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSearchDatas = null;
				Logger.i(TAG, "afterTextChanged mSearchDoctors:"+String.valueOf(mSearchDatas));
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Replies of any other kind are ignored.
			switch (msg.what) {
			case Constants.MYFRIENDS:
				doMessage(msg);
				break;
			case Constants.DELETE:
					doDeleteMessage(msg);
				break;
			}
		}

		private void doDeleteMessage(Message msg) {
			dismissProgressDialog();
			// Statuses other than HTTP_OK and HTTP_ERROR_NET only dismiss the dialog, with no
			// message shown.
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				String res = (String) msg.obj;
				if (res != null) {
					ToastUtils.showMessage(mContext, res);
					// After a successful delete the list is requested again, so the removed friend
					// disappears when the MYFRIENDS reply arrives. No progress dialog is shown for
					// this reload.
					MyFriendsTask.getInstance().QueryFriendsList(Constants.getUserBean().getUser_id(), handler);
				}
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, (String)msg.obj);
				break;
			}
		}

		private void doMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				// A null list leaves datas and the adapter showing the previous list.
				if (msg.obj != null) {
					// Replaces datas, so later searches filter the new list.
					datas = (List<Friends>) msg.obj;
					Logger.d(TAG, "datas:" + datas.toString());
					mAdapter.setmFriends(datas);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, (String)msg.obj);
				break;
			}
			
		}
		
	};
	
	private void initActoinBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("我的亲友");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyFriendsActivity.this.finish();
					}
				});
		mActionBar.setRightImageBtn(R.drawable.editor_add_selected,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Logger.i(TAG, "right click");
						AddFriendsActivity.startActivity(MyFriendsActivity.this);
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(TAG, "onActivityResult requestCode:"+requestCode+",resultCode:"+resultCode);
		// Only result code 3 triggers a reload; any other result leaves the list as it is.
		if (resultCode == 3) {
			showProgreessDialog("数据加载中");
			MyFriendsTask.getInstance().QueryFriendsList(Constants.getUserBean().getUser_id(), handler);
		}
	}
}
