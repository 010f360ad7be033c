/*
 * Sets up the support action bar when a fragment-holding screen is created and gives that screen
 * one progress dialog that is shown and dismissed on demand. Each subclass decides through
 * isHideActionbar whether the bar is hidden or shown with only a custom view.
 */
package com.cyrelin.dabai.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * BaseActivity's action-bar handling and progress dialog for screens that hold fragments.
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

	protected ActionBar mSupportActionBar;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSupportActionBar = getSupportActionBar();
		// This runs inside super.onCreate of a subclass, before the subclass's own onCreate code,
		// so the answer must not depend on fields that code sets.
		if (isHideActionbar()) {
			mSupportActionBar.hide();
		} else {
			mSupportActionBar.setDisplayShowHomeEnabled(false);
			mSupportActionBar.setDisplayShowTitleEnabled(false);
			mSupportActionBar.setDisplayShowCustomEnabled(true);
		}
	}

	/**
	 * 是否隐藏ActionBar
	 */
	protected abstract boolean isHideActionbar();

	/**
	 * One dialog is reused; Back closes it, a touch outside does not.
	 */
	public void showProgreessDialog(String hint) {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setCanceledOnTouchOutside(false);
		}
		// While the dialog is up, a second call changes nothing, so the first hint stays.
		if (!pDialog.isShowing()) {
			pDialog.setMessage(hint);
			pDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
