/*
 * Shows the web page whose address arrives in the "url" extra, in a WebView that fills the whole
 * screen with JavaScript enabled. A progress dialog appears before loading and is dismissed when a
 * page finishes. The back key first steps back through the WebView history and leaves the screen
 * only when no earlier page is left, while the action bar's left button finishes at once.
 */
package com.cyrelin.dabai.ui.healthsurvey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class HealthQuestionnaire extends BaseActivity {

	private static final String TAG = HealthQuestionnaire.class.getSimpleName();
	private Context mContext;
	private CommonActionBar mActionBar;
	private WebView webview;
	
	public static void startActivity(Context context,String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(context, HealthQuestionnaire.class);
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
		initActionBar();
		String url=getIntent().getStringExtra("url");
		// Built in code and used as the whole content view, so no layout file is involved.
		webview=new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissProgressDialog();
			}
			
		});
		// Shown before loadUrl so onPageFinished always has a dialog to close.
		showProgreessDialog("页面加载中，请稍等");
		webview.loadUrl(url);
		setContentView(webview);
		
	}

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("健康评估");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSupportActionBar.setCustomView(mActionBar);

	}

	/**
	 * 设置回退
	 * 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// webview is created in onCreate, so it is set by the time any key arrives.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) //表示按返回键 时的操作
		{
			webview.goBack();   //后退
			return true;    //已处理
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
