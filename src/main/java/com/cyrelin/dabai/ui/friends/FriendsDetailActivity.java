/*
 * Shows one friend's profile: health goal, recipe and food names, a score and two counts.
 * startActivity passes the friend's user id and an avatar image URL as extras. onCreate requests
 * the details by user id through UserControllerTask, and the FRIENDDETAIL reply on handler fills
 * the views through setData. The avatar comes from the passed URL, not from the fetched details.
 */
package com.cyrelin.dabai.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.FriendDetail;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class FriendsDetailActivity extends BaseActivity{
	private CommonActionBar mActionBar;
	private Context mContext;
	private TextView mTvScore;
	private TextView mTvfoodName;
	private TextView mTvhealthGoal;
	private TextView mTvrecipeName;
	private ImageView mUserHead;
	private TextView mTvMainNowComNum;
	private TextView mTvMainNowSumNum;
	/**
	 * Avatar URL from the intent, kept until setData runs after the reply arrives.
	 */
	private String url;
	@Override
	protected boolean isHideActionbar() {
		return false;
	}
	public static void startActivity(Context context,String userid,String url) {
		Intent intent=new Intent();
		intent.putExtra("userid", userid);
		intent.putExtra("url", url);
		intent.setClass(context, FriendsDetailActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_details);
		mContext =this;
		initActionBar();
		String userid=getIntent().getStringExtra("userid");
		url=getIntent().getStringExtra("url");
		// The dialog stays up until a FRIENDDETAIL reply reaches the handler, which dismisses it
		// whatever the outcome.
		showProgreessDialog("数据加载中");
		UserControllerTask.getInstance().getFriendDetail(userid,handler);
	}

	
	/**
	 * Views are looked up here, when a successful reply arrives, not in onCreate. Until then the
	 * layout shows its own defaults.
	 */
	private void setData(FriendDetail mDetails) {
		mUserHead = (ImageView) findViewById(R.id.launcher);
		mTvScore=(TextView) findViewById(R.id.mTvScore);
		mTvhealthGoal=(TextView) findViewById(R.id.mTvhealthGoal);
	    mTvrecipeName=(TextView) findViewById(R.id.mTvrecipeName);
	    mTvMainNowComNum=(TextView) findViewById(R.id.mTvMainNowComNum);
	    mTvMainNowSumNum=(TextView) findViewById(R.id.mTvMainNowSumNum);
	    mTvfoodName=(TextView) findViewById(R.id.mTvfoodName);
	    
	    ImageLoader.getInstance().displayImage(url,mUserHead,ImageLoaderOptions.optionsSomeRound);
	    // The score is shown with a percent sign appended, so 85 becomes "85%". The two counts are
	    // turned into strings by concatenating them with an empty string.
	    mTvScore.setText(mDetails.getScore()+"%");
	    mTvhealthGoal.setText(mDetails.getHealthGoal());
	    mTvrecipeName.setText(mDetails.getRecipeName());
	    mTvMainNowComNum.setText(mDetails.getCompleteCount()+"");
	    mTvMainNowSumNum.setText(mDetails.getVideoCount()+"");
	    mTvfoodName.setText(mDetails.getFoodName());
	    
	}
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		mActionBar.setActionBarTitle("亲友详情");
		mSupportActionBar.setCustomView(mActionBar);
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.FRIENDDETAIL:
				doMessage(msg);
				break;
			}
		};

		private void doMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				FriendDetail mDetails=(FriendDetail) msg.obj;

				// A null detail leaves the screen as laid out, with the dialog already dismissed.
				if (mDetails != null) {
					setData(mDetails);
				}
				break;
			case Constants.HTTP_ERROR_NET:
				// Unlike AddFriendsActivity, this shows a fixed network-error message instead of
				// msg.obj.
				ToastUtils.showMessage(mContext, "网络错误");
				break;
			}
		}

	};
}
