/*
 * Displays the diary notes passed in through the launch intent as a list. startActivity stores the
 * list as a Serializable extra, onCreate reads it back, and initView binds it to MyDiaryAdapter.
 */
package com.cyrelin.dabai.ui.healthDiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.io.Serializable;
import java.util.List;

public class MyDiaryListActivity extends BaseActivity {
	private static final String TAG = MyDiaryListActivity.class.getSimpleName();
	private Context mContext;
	private CommonActionBar mActionBar;
	private MyDiaryAdapter myDiaryAdapter;
	private ListView mllData;
	private List<HealthNote> healthNotes;

	/**
	 * 进入我的日记列表页面
	 * 
	 * @param context
	 *            上下文
	 */
	public static void startActivity(Context context, List<HealthNote> healthNotes) {
		Intent intent = new Intent();
		// The cast requires the list's runtime class to be Serializable; a null list is stored as
		// a null extra.
		intent.putExtra("healthNotes", (Serializable)healthNotes);
		intent.setClass(context, MyDiaryListActivity.class);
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
		setContentView(R.layout.activity_my_diary);
		// The result is null when the caller passed null, which initView guards against.
		healthNotes = (List<HealthNote>)getIntent().getSerializableExtra("healthNotes");
		initActionBar();
		initView();
	}

	private void initActionBar() {
		Logger.i(TAG, "initActionBar");
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("我的日记");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	private void initView() {
		myDiaryAdapter = new MyDiaryAdapter(mContext);
		mllData = (ListView) findViewById(R.id.mllData);
		// With a null or empty list no adapter is attached, so the ListView stays empty rather
		// than MyDiaryAdapter reading a null list.
		if(healthNotes != null && healthNotes.size() > 0) {
			myDiaryAdapter.setHealthNotes(healthNotes);
			mllData.setAdapter(myDiaryAdapter);
		}
	}
}
