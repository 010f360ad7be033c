/*
 * Shows the logged-in user's payment records. onCreate shows a progress dialog and requests the
 * list by user id through UserControllerTask, passing the handler, which later receives the result
 * and gives it to the adapter. A search box filters the list by substring match, and the action
 * bar's back button closes the screen.
 */
package com.cyrelin.dabai.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.HasPayedAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.HasPayed;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

public class HasPayedActivity extends BaseActivity {
	private EditText mEtsearch;
	private List<HasPayed> mHasPayeds;
	private List<HasPayed> mSearchPayeds;
	private HasPayedAdapter mAdapter;
	private ListView mlvPersonalPay;
	private static final String TAG = HasPayedActivity.class.getSimpleName();
	private CommonActionBar mActionBar;
	private Context mContext;

	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HasPayedActivity.class);
		context.startActivity(intent);

	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_has_payed);
		mContext = this;
		initActionBar();
		mlvPersonalPay = (ListView) findViewById(R.id.mlvPersonalPay);
		mAdapter = new HasPayedAdapter(mContext);
		// Starts empty, so a search typed before the response arrives loops over nothing instead
		// of a null list.
		mHasPayeds = new ArrayList<HasPayed>();
		mlvPersonalPay.setAdapter(mAdapter);
		showProgreessDialog("数据加载中");
		// The id becomes a string by concatenation, and the reply arrives on the handler with what
		// set to Constants.HASPAYED.
		UserControllerTask.getInstance().getHasPayed(
				Constants.getUserBean().getUser_id() + "", handler);
		mEtsearch = (EditText) findViewById(R.id.mEtMyPaySearch);
		mEtsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.e(TAG, "onTextChanged s:" + s.toString());
				// Text made only of spaces counts as empty and restores the full list. Matching
				// below uses the untrimmed text, so " ab" only matches records whose toString
				// contains that leading space.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					for (int i = 0; i < mHasPayeds.size(); i++) {
						HasPayed hasPayed = mHasPayeds.get(i);
						// Each record is matched on its whole toString, so any field it prints can
						// produce a hit.
						if (hasPayed.toString().contains(s)) {
							mSearchPayeds.add(hasPayed);
						}
					}
					mAdapter.setmHasPayeds(mSearchPayeds);
					mAdapter.notifyDataSetChanged();
				} else {
					Logger.i(TAG, "");
					mAdapter.setmHasPayeds(mHasPayeds);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.i(TAG, "beforeTextChanged mSearchDoctors:"
						+ String.valueOf(mSearchPayeds));
				// Runs before onTextChanged on every edit, so each filter pass fills a fresh list
				// rather than adding to the previous result.
				mSearchPayeds = new ArrayList<HasPayed>();

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the field is cleared here; the list object already handed to the adapter is
				// not touched.
				mSearchPayeds = null;
				Logger.i(TAG, "afterTextChanged mSearchDoctors:"
						+ String.valueOf(mSearchPayeds));
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// response of a user controller request
			case Constants.HASPAYED:
				doMessage(msg);
				break;

			default:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		private void doMessage(Message msg) {
			// Dismissed before arg1 is checked, so every outcome closes the dialog.
			dismissProgressDialog();
			switch (msg.arg1) {
			// paid list loaded
			case Constants.HTTP_OK:
				// A successful reply with no list keeps whatever is currently shown.
				if (msg.obj != null) {
					mHasPayeds = (List<HasPayed>) msg.obj;
					Logger.i(TAG, "mHasPayeds:" + mHasPayeds.toString());
					mAdapter.setmHasPayeds(mHasPayeds);
					mAdapter.notifyDataSetChanged();
				}
				break;
			// request failed, obj carries the message
			case Constants.HTTP_ERROR_NET:
				// On a network error, obj is cast to String and shown as a toast.
				ToastUtils.showMessage(mContext, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("我的支付");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

}
