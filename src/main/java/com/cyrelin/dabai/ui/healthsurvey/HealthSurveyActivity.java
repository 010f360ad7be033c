/*
 * Two-tab screen: initView puts SelfPrescriptionFragment into mFramelayout and marks the first
 * tab, and taps on mTvNum1 or mTvNum2 swap the frame's fragment and flip the tab backgrounds.
 * Selecting the second tab adds a right action bar button that requests the current user's survey
 * report; the handler closes the progress dialog and, on HTTP_OK, opens HealthQuestionnaire with
 * the returned URL. Selecting the first tab hides that button again. Both fragment instances are
 * made once in initView and reused on every switch.
 */
package com.cyrelin.dabai.ui.healthsurvey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseFragmentActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

/**
 * 健康评估界面.
 *
 */

public class HealthSurveyActivity extends BaseFragmentActivity implements
		OnClickListener {

	private static final String TAG = HealthSurveyActivity.class
			.getSimpleName();
	private Context mContext;
	private TextView mTvNum1,mTvNum2;
	private FragmentManager manager;
	private SelfPrescriptionFragment mSelfPrescriptionFragment;
	private HealthSurveyWebFragment mHealthSurveyWebFragment;
	/**
	 * Used only for the first add in initView; tab switches open their own transactions.
	 */
	private FragmentTransaction beginTransaction;
	private CommonActionBar mActionBar;

	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HealthSurveyActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView makes the tabs' fragments anew: the fragment manager restores none of a
		// recreated screen's beside them.
		super.onCreate(null);
		mContext = this;
		setContentView(R.layout.activity_evaluation);
		initActionBar();
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		manager = getSupportFragmentManager();
		mTvNum1 = (TextView) findViewById(R.id.mTvNum1);
		mTvNum1.setOnClickListener(this);
		mTvNum2 = (TextView) findViewById(R.id.mTvNum2);
		mTvNum2.setOnClickListener(this);
		// Matches the fragment added below, so the first tab looks selected from the start.
		mTvNum1.setBackgroundResource(R.drawable.ic_personal_tabwidget);

		mHealthSurveyWebFragment=new HealthSurveyWebFragment();
		mSelfPrescriptionFragment = new SelfPrescriptionFragment();
		beginTransaction = manager.beginTransaction();
		// add is enough here because the frame is still empty; later switches use replace, which
		// takes out whatever fragment the frame holds.
		beginTransaction.add(R.id.mFramelayout, mSelfPrescriptionFragment)
				.show(mSelfPrescriptionFragment).commit();
	}

	private void initActionBar() {
		Logger.i(TAG, "initActionBar");
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("健康评估");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.mTvNum1:// 自主处方
			mTvNum1.setBackgroundResource(R.drawable.ic_personal_tabwidget);
			mTvNum2.setBackgroundResource(R.drawable.ic_personal_tabwidget_nor);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mFramelayout, mSelfPrescriptionFragment)
					.commit();
			// The report button belongs to the second tab only.
			mActionBar.hideRightImageBtn();
			break;
		case R.id.mTvNum2:// 健康评估
			mTvNum2.setBackgroundResource(R.drawable.ic_personal_tabwidget);
			mTvNum1.setBackgroundResource(R.drawable.ic_personal_tabwidget_nor);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mFramelayout, mHealthSurveyWebFragment)
					.commit();

			// Set again on each selection of the second tab; the user id is read when the button
			// is tapped, not when the tab is chosen.
			mActionBar.setRightImageBtn(R.drawable.editor_add_selected,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgreessDialog("获取数据中");
							HealthControllerTask.getInstance()
									.QueryHealthSurveyReport(
											Constants.getUserBean()
													.getUser_id(), handler);

						}
					});
			break;
		default:
			break;

		}
	}
	
	/**
	 * Only SURVEY messages are handled; arg1 holds the result code and obj either the report URL
	 * or an error text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.SURVEY:
				doMsgEvent(msg, Constants.SURVEY);
				break;
			default:
				break;
			}
		}

		/**
		 * handle response message.
		 * 
		 * @param msg
		 */
		private void doMsgEvent(Message msg, int type) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				Logger.i(TAG, "success msg:" + msg.obj);
				if (type == Constants.SURVEY) {
					String url = (String) msg.obj;
					HealthQuestionnaire.startActivity(mContext, url);
				}
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext, "网络出现错误，请重试");
				break;
			case Constants.HTTP_PARSE_ERROR:
				Logger.e(TAG, "HTTP_PARSE_ERROR");
				ToastUtils.showMessage(mContext, "网络出现错误，请重试");
				break;
			// obj carries the server's message here; an empty one shows no toast.
			case Constants.DATA_ERROR:
				String error = (String) msg.obj;
				if (!TextUtils.isEmpty(error)) {
					ToastUtils.showMessage(mContext, error);
				}
				break;
			default:
				break;
			}
		}
	};
}
