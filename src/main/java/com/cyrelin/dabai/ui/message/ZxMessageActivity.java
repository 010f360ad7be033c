/*
 * Lists the current user's consultation messages with pull-to-refresh paging and a local text
 * filter. getData asks MessageListTask for up to count messages starting at offset index, appends
 * each page to mLists and hands that list to the adapter. Pull-down and onRestart reset index to
 * 0, clear the list and restore both pull modes; pull-up sets index to the number of messages
 * already loaded. A null page switches the list to pull-from-start only, so loading more stays off
 * until the next reset. The search box swaps the adapter between mLists and a filtered copy built
 * on each text change.
 */
package com.cyrelin.dabai.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.ZxMessageAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.MessageListTask;
import com.cyrelin.dabai.model.Message;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.SearchActionBar;

import java.util.ArrayList;
import java.util.List;

public class ZxMessageActivity extends BaseActivity {
	
	private static final String TAG = ZxMessageActivity.class.getSimpleName();
	/**
	 * Page size sent with every request.
	 */
	public static final int count = 20;
	private PullToRefreshListView mRefreshListView;
	private Context mContext;
	private List<Message> mLists;
	/**
	 * Offset of the first message requested; 0 means a fresh load from the start.
	 */
	private int index = 0;
	private ZxMessageAdapter mAdapter;
	private SearchActionBar mSearchActionBar;
	private List<Message> mSearchLists;
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ZxMessageActivity.class);
		context.startActivity(intent);

	}
	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zx_message);
		mContext = this ;
		initActionBar("咨询消息");	
		initView() ;
		showProgreessDialog("数据获取中");
		getData() ;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from the first page whenever the screen comes back, and re-enables pull-up in
		// case a null page had disabled it.
		index = 0;
		mLists.clear();
		mRefreshListView.setMode(Mode.BOTH);
		getData() ;
	}
	
	private void getData(){
		MessageListTask task = new MessageListTask(Constants.getUserBean().getUser_id() + "", index, count);
		task.setParserType(task.TYPE_OBJ_LIST, Message.class);
		task.doStringGet();
		task.setCallBack(new ICallBack() {
			
			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T response, String descr) {
				// All three callbacks close the dialog and end the refresh spinner, so neither is
				// left showing after success or failure.
				dismissProgressDialog();
				mRefreshListView.onRefreshComplete();
				List<Message> mMsgList = (List<Message>) response ;
				// Only a null response counts as the end of the data; an empty non-null page
				// appends nothing and leaves pull-up enabled.
				if(mMsgList != null){
					Logger.d(TAG, "index :"+index+",MessageList:"+mMsgList.toString());
					mLists.addAll(mMsgList);
					// The adapter gets the mLists reference itself, so later clears and appends
					// reach the adapter's data at the next notify.
					mAdapter.setmMessageLists(mLists);
					mAdapter.notifyDataSetChanged();
				}else{
					mRefreshListView.setMode(Mode.PULL_FROM_START);
				}
			}
			
			@Override
			public void onNetError(VolleyError error) {
				dismissProgressDialog();
				ToastUtils.showMessage(mContext, "网络已断开，请检查网络设置");
				mRefreshListView.onRefreshComplete();
			}
			
			@Override
			public <T> void onDataError(T response) {
				dismissProgressDialog();
				ToastUtils.showMessage(mContext, response.toString());
				mRefreshListView.onRefreshComplete();
			}
		});
	}

	protected void initView() {
		mLists = new ArrayList<Message>();
		mAdapter = new ZxMessageAdapter(mContext);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.setMode(Mode.BOTH);
		// The (false, true) arguments select only the pull-up loading layout, so the label applies
		// to loading more and not to refreshing.
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					index = 0;
					mLists.clear();
					mRefreshListView.setMode(Mode.BOTH);
					getData() ;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					// Starts after the messages loaded so far, giving offsets 20, 40 and so on; a page
					// that failed to load is asked for again.
					index = mLists.size() ;
					getData() ;
			}
			
		});
		mRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.i(TAG, "onItemClick position:"+position);
				// The pull-to-refresh list's header row takes position 0, so position 1 maps to
				// element 0. Reading from the adapter's current list means a tap during a search
				// resolves into the filtered results.
				String truename = mAdapter.getmMessageLists().get(position-1).getTruename();
				String sendid = mAdapter.getmMessageLists().get(position-1).getUserid();
				MessageDetailActivity.startActivity(mContext,truename,sendid);
			}        
        });
		
		
		
		mSearchActionBar = (SearchActionBar) findViewById(R.id.mSearchActionBar);
		mSearchActionBar.addTextChangListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A blank or whitespace-only query brings back the full list.
				if(TextUtils.isEmpty(s.toString().trim())){
					mAdapter.setmMessageLists(mLists);
					mAdapter.notifyDataSetChanged();
				}else{
					for(int i = 0 ; i< mLists.size(); i++){
						Message message =  mLists.get(i);
						// Matching runs against each Message's toString text, so which fields are
						// searchable depends on that representation.
						if(message.toString().contains(s)){
							mSearchLists.add(message);
						}
					}
					mAdapter.setmMessageLists(mSearchLists);
					mAdapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// A fresh list is made before each edit so the results of earlier keystrokes do
				// not pile up in mSearchLists.
				mSearchLists = new ArrayList<Message>();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
}
