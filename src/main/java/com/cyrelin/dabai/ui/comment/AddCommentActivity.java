/*
 * Lets the user rate a doctor and submit a text review. The caller passes the doctor's avatar URL,
 * name and id as intent extras through startActivity. getData shows the avatar and name and keeps
 * the id in doctorid. Tapping the submit button shows a progress dialog and sends three integer
 * ratings, the trimmed text and the doctor id to CommentTask, which reports back through handler.
 * A success toast then closes the screen, and the action bar's right text opens MyComentActivity.
 */
package com.cyrelin.dabai.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.CommentTask;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class AddCommentActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AddCommentActivity.class.getSimpleName();

	private ImageView mIvName;
	private TextView mTvName;
	private RatingBar mRbFwtd;
	private RatingBar mRbZysp;
	private RatingBar mRbCfxg;
	private EditText mEtContext;
	private Button mBtComment;
	private CommonActionBar mActionBar;
	private Context mContext;
	private String doctorid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		// mContext must be set before initActionBar, which builds the bar from it. initView must
		// run before getData, which writes into mIvName and mTvName.
		mContext = this;
		initActionBar();
		initView();
		getData();

	}
	private void initView() {
		mIvName=(ImageView) findViewById(R.id.mIvName);
		mTvName=(TextView) findViewById(R.id.mTvName);
		mRbFwtd=(RatingBar) findViewById(R.id.mRbFwtd);
		mRbZysp=(RatingBar) findViewById(R.id.mRbZysp);
		mRbCfxg=(RatingBar) findViewById(R.id.mRbCfxg);
		mEtContext=(EditText) findViewById(R.id.mEtContext);
		mBtComment=(Button) findViewById(R.id.mBtComment);
		// This activity handles clicks only for this button, so onClick does not check which view
		// was clicked.
		mBtComment.setOnClickListener(this);
	}
	@Override
	protected boolean isHideActionbar() {
		return false;
	}
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("添加评论");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		mActionBar.setRightTxtView(R.string.more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyComentActivity.startActivity(AddCommentActivity.this);

			}
		});
		mSupportActionBar.setCustomView(mActionBar);
	}
	private void getData() {
		Intent intent = getIntent();
		String doctorAvatar=intent.getStringExtra("doctorAvatar");
		String doctorName=intent.getStringExtra("doctorName");
		 // Stays null if the launching intent lacked this extra, and is later sent unchanged with
		 // the comment.
		 doctorid = intent.getStringExtra("doctor_id");
		ImageLoader.getInstance().displayImage(doctorAvatar, mIvName, ImageLoaderOptions.optionsSomeRound);
		mTvName.setText(doctorName);
	}
	/**
	 * The extra keys set here must match the ones getData reads.
	 */
	public static void startActivity(Context context, String doctorAvatar, String doctorName, String doctorId) {
		Intent intent = new Intent();
		intent.setClass(context, AddCommentActivity.class);
		intent.putExtra("doctorAvatar", doctorAvatar);
		intent.putExtra("doctorName", doctorName);
		intent.putExtra("doctor_id", doctorId);
		context.startActivity(intent);
	}
	/**
	 * Created on the main thread, so results posted to it run on the UI thread, where views and
	 * dialogs are touched. Only messages whose what is HEALTH_COMMENT are handled, and arg1
	 * carries the outcome.
	 */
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

			case Constants.DATA_ERROR:
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				break;
			// Only a success closes the screen. On a failure the form stays filled, so the user
			// can send again.
			case Constants.HTTP_OK:
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				finish();
				break;

			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
				break;
			}
		}

	};
	@Override
	public void onClick(View v) {

		System.out.println();
		long user_id = Constants.getUserBean().getUser_id();
		showProgreessDialog("提交中");
		// RatingBar values are floats and the cast truncates them, so a rating of 3.5 is sent as
		// 3.
		CommentTask.getInstance().AddReviewComment(user_id, (int)mRbFwtd.getRating(), (int)mRbZysp.getRating(), (int)mRbCfxg.getRating(), mEtContext.getText().toString().trim(), doctorid,
				handler);
	}
	
	

}
