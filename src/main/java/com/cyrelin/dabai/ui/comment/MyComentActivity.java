/*
 * Lists comments fetched from the server and filters them locally as the user types. getData picks
 * the request from intent extras. With the boolean DoctorComment set, it asks for the comments on
 * the doctor whose id is in DoctorId; otherwise it asks for the logged-in user's own comments. The
 * handler stores each successful result in list, the full set that the search box filters, and
 * replaces the adapter's contents with it.
 */
package com.cyrelin.dabai.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.comment.CommentAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.CommentTask;
import com.cyrelin.dabai.model.Comment;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

public class MyComentActivity extends BaseActivity {
	private static final String TAG = MyComentActivity.class.getSimpleName();
	private Context mContext;
	private CommonActionBar mActionBar;
	private ListView mPtLvListview;
	private CommentAdapter adapter;
	private EditText mEtsearch;
	private List<Comment>list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		mContext = this;
		// The dialog is shown before the request that getData starts, and it is dismissed when the
		// reply reaches the handler.
		showProgreessDialog("数据获取中");
		initActionBar();
		initView();
		getData();
	}

	/*
	 * 初始化
	 */
	private void initView() {
		mPtLvListview = (ListView) findViewById(R.id.mPtLvListview);
		adapter = new CommentAdapter(getApplicationContext());
		mPtLvListview.setAdapter(adapter);
		mPtLvListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		mEtsearch=(EditText) findViewById(R.id.mEtsearch);
		mEtsearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Matching is a substring test on six fields: a comment is kept if any one of them
				// contains the trimmed text. For example, typing 5 keeps a comment whose raty1
				// contains 5 even if no other field does.
				String searchString = s.toString().trim();
				if(!TextUtils.isEmpty(searchString)){
					List<Comment> newlist = new ArrayList<Comment>();
					// The null check covers a search typed before the first reply has set list.
					for (int i = 0; list != null && i < list.size(); i++) {
						if(list.get(i).getTrueName().contains(searchString)||list.get(i).getRaty1().contains(searchString)||list.get(i).getRaty2().contains(searchString)||list.get(i).getRaty3().contains(searchString)||list.get(i).getCreatetime().contains(searchString)||list.get(i).getText().contains(searchString)){
							newlist.add(list.get(i));
						}
					}
					// The adapter is emptied first, so the matches replace what is shown instead
					// of being added to it.
					adapter.clearDatas();
					adapter.addDatas(newlist);
				}else{
					// Clearing the box does not restore list locally. It sends the same request
					// again, and that reply refills both list and the adapter.
					getData();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/*
	 * 初始化actionbar
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("我的评论");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}
	/*
	 * 获取数据
	 */
	private void getData() {
		// The boolean defaults to false, so an intent without these extras, such as the one
		// startActivity builds, loads the user's own comments.
		boolean DoctorComment=getIntent().getBooleanExtra("DoctorComment", false);
		String DoctorId=getIntent().getStringExtra("DoctorId");
		if (DoctorComment) {
			Log.i(TAG, "请求医生评论");
			CommentTask.getInstance().QueryDoctorCommentList(DoctorId, handler);
		} else {
			Log.i(TAG, "请求我的评论");
			long user_id = Constants.getUserBean().getUser_id();
			CommentTask.getInstance().QueryCommentList(user_id, handler);
		}
	}
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MyComentActivity.class);
		context.startActivity(intent);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HEALTH_COMMENT:
				doMsgEnvent(msg);
				break;
			}
		};

		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				// This field is the source the search box filters. The adapter is refilled only
				// when the result is not null.
				list = (List<Comment>) msg.obj;
				if (list != null) {
					Logger.e(TAG, "video:" + list.toString());
					adapter.clearDatas();
					adapter.addDatas(list);
				}
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
				break;
			}
		}

	};
	@Override
	protected boolean isHideActionbar() {
		return false;
	}
}
