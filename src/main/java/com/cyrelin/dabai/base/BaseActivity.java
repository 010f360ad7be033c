/*
 * Base for ActionBarSherlock activities. onCreate either hides the action bar or prepares it for a
 * custom view, as the subclass's isHideActionbar decides. Subclasses then call initActionBar to
 * install a CommonActionBar with a title and a back button that finishes the activity. The class
 * also offers one reusable progress dialog, soft-keyboard helpers, and a local broadcast receiver
 * that finishes a given activity on the FINISH_ACTIVITY action; RegisterReceiver is paired with
 * UnRegisterReceiver.
 */
package com.cyrelin.dabai.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public abstract class BaseActivity extends SherlockActivity {

	/**
	 * Action string of the local broadcast that RegisterReceiver listens for.
	 */
	public static final String FINISH_ACTIVITY = "finish";

	protected ActionBar mSupportActionBar;
	protected CommonActionBar mcActionBar;
	
	private InputMethodManager mInputMethodManager;

	private BroadcastReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSupportActionBar = this.getSupportActionBar();
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (isHideActionbar()) {
			mSupportActionBar.hide();
		} else {
			// Home icon and title are turned off so that only the custom view from initActionBar
			// shows.
			mSupportActionBar.setDisplayShowHomeEnabled(false);
			mSupportActionBar.setDisplayShowTitleEnabled(false);
			mSupportActionBar.setDisplayShowCustomEnabled(true);
		}
	}

	/**
	 * 是否隐藏ActionBar
	 * 
	 * @return
	 */
	protected abstract boolean isHideActionbar();
	
	/**
	 * Must run after onCreate, which sets mSupportActionBar.
	 */
	protected void initActionBar(String title){
		mcActionBar =new CommonActionBar(this);
		//设置标题
		mcActionBar.setActionBarTitle(title);
		//设置左边回退按钮
		mcActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSupportActionBar.setCustomView(mcActionBar);
	}

	private ProgressDialog pDialog;
	
	/**
	 * One dialog per activity is created lazily and reused; if it is already showing, the call
	 * does nothing and the new hint is not applied.
	 */
	public void showProgreessDialog(String hint){
		if (pDialog==null) {
			pDialog= new ProgressDialog(this);
		}
		if (!pDialog.isShowing()) {
			pDialog.setMessage(hint);
			pDialog.show();
			pDialog.setCanceledOnTouchOutside(false);
			//监听返回键事件
			pDialog.setOnKeyListener(new  DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {     
							dismissProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}     
					}
					// Returning false leaves the back key unconsumed, so the dialog's default back
					// handling still runs after the dismiss.
					return false;
				}    
			});
		}             

	}
	/**
	 * 解散加载框
	 */
	public void dismissProgressDialog(){
		// Does nothing if the dialog was never created or is already hidden.
		try {     
			//转圈Progress      
			if (pDialog!=null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}     
	}
	
	/**
	 * 隐藏键盘
	 * @param v
	 * @return
	 */
	protected boolean hideSoftInput(View v) {
		// Returns the InputMethodManager result; v must be attached to a window, or its token is
		// null.
		return this.mInputMethodManager.hideSoftInputFromWindow(
				v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * toggle soft input
	 */
	protected void toggleSoftInput() {
		this.mInputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The receiver finishes the activity passed in, not necessarily this one, when a local
	 * broadcast with action FINISH_ACTIVITY arrives. It is registered only with
	 * LocalBroadcastManager, so it does not receive system broadcasts.
	 */
	protected void RegisterReceiver(final Activity activity) {
		IntentFilter filter = new IntentFilter(FINISH_ACTIVITY);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(FINISH_ACTIVITY)) {
					activity.finish();
				}
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(mReceiver, filter);
	}

	protected void UnRegisterReceiver() {
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mReceiver);
			// Clearing the reference makes later calls do nothing.
			mReceiver = null;
		}
	}

}
