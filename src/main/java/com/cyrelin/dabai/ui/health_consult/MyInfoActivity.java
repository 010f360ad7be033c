/*
 * Activity that only overrides the base class to keep the action bar shown.
 */
package com.cyrelin.dabai.ui.health_consult;

import com.cyrelin.dabai.base.BaseActivity;

public class MyInfoActivity extends BaseActivity {

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

}
