/*
 * Shows the details of one health prescription. onCreate shows a progress dialog, builds the
 * action bar and views, then asks HealthPrescriptionControllerTask for the record keyed by the
 * "recipe_id" extra, handing it the handler. On a HEALTH_MOVE message the handler closes the
 * dialog and, on HTTP_OK with a non-null HealthRecipeInfo, fills the text views and keeps the end
 * time and video list in fields. Other result codes show a toast. The video button reads those
 * fields, so it opens VideoListActivity only after a successful response has brought a non-empty
 * list.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthPrescriptionControllerTask;
import com.cyrelin.dabai.model.HealthRecipeInfo;
import com.cyrelin.dabai.model.Videos;
import com.cyrelin.dabai.ui.video.VideoListActivity;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class HealthRecipeInfoActivity extends BaseActivity implements OnClickListener {
	
	public static final String TAG = HealthRecipeInfoActivity.class.getSimpleName();
	private Context mContext;
	private CommonActionBar mActionBar;
	private TextView mTvRecipeName,mTvPerInfo,mTvMemo,mTvCreateTime,mTvUpdateTime,mTvStartTime,mTvEndTime,mTvCompleteCount,mTvWarning;

	/**
	 * Starts as an empty Videos object so onClick can query its list before any response; the list
	 * is set only in the HTTP_OK branch.
	 */
	private Videos videos=new Videos();
	/**
	 * Passed to VideoListActivity as the "endTime" extra; replaced by the record's end time on a
	 * successful response.
	 */
	private String endTime="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthrecipeinfo);
		mContext=this;
		// The dialog stays up until doMsgEnvent runs, which dismisses it before looking at the
		// result code.
		showProgreessDialog("数据获取中");
		initActionBar();
		initView();
		// Runs after initView so the text views the handler fills are already looked up.
		getData();
	}

	private void getData() {
		// Set by the static startActivity helper below under the same key.
		String recipe_id=getIntent().getStringExtra("recipe_id");
		System.out.println("###################################recipe_id++++++"+recipe_id);
		/**
		 * 获取健康详情数据
		 */
		HealthPrescriptionControllerTask.getInstance().QueryHealthRecipeInfo(recipe_id, handler);
	}
	private void initView() {
		mTvRecipeName=(TextView) findViewById(R.id.mTvRecipeName);
		mTvPerInfo=(TextView) findViewById(R.id.mTvPerInfo);
		mTvMemo=(TextView) findViewById(R.id.mTvMemo);
		mTvCreateTime=(TextView) findViewById(R.id.mTvCreateTime);
		mTvUpdateTime=(TextView) findViewById(R.id.mTvUpdateTime);
		mTvStartTime=(TextView) findViewById(R.id.mTvStartTime);
		mTvEndTime=(TextView) findViewById(R.id.mTvEndTime);
		mTvCompleteCount=(TextView) findViewById(R.id.mTvCompleteCount);
		mTvWarning=(TextView) findViewById(R.id.mTvWarning);
		Button lookVideosButton=(Button) findViewById(R.id.mBtLookVideos);
		lookVideosButton.setOnClickListener(this);
		
		
	}
	
	
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("处方详情");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSupportActionBar.setCustomView(mActionBar);
	}

	/**
	 * Only HEALTH_MOVE messages are acted on; arg1 carries the result code and obj the parsed
	 * HealthRecipeInfo.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HEALTH_MOVE:
				doMsgEnvent(msg);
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
		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				HealthRecipeInfo datas = (HealthRecipeInfo) msg.obj;
				if(datas!=null){
					mTvRecipeName.setText("处方名称："+datas.getRecipeName());
					// Example: 3 days a week, 2 times a day and 4 groups each give
					// "处方频率：每周3天，每天2次，每次4组".
					mTvPerInfo.setText("处方频率：每周"+datas.getPerWeekDays()+"天，每天"+datas.getPerDayFrequens()+"次，每次"+datas.getPerFrequenGroups()+"组");
					mTvMemo.setText("处方内容：\n"+datas.getMemo());
					mTvCreateTime.setText("创建时间："+datas.getCreateTime());
					mTvUpdateTime.setText("更新时间："+datas.getUpdateTime());
					mTvStartTime.setText("开始时间："+datas.getStartTime());
					mTvEndTime.setText("结束时间："+datas.getEndTime());
					mTvCompleteCount.setText("完成次数："+datas.getCompleteCount());
					mTvWarning.setText("注意事项：\n"+datas.getWarning());
					// Both values are kept for the video button, which forwards them to
					// VideoListActivity.
					endTime=datas.getEndTime();
					videos.setVideolist(datas.getVideos());
				}
				break;
			case Constants.HTTP_ERROR_NET:
				ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test","数据解析失败");
				ToastUtils.showMessage(mContext, "网络错误");
				break;
			case Constants.HTTP_NO_DATA://服务器无数据
				ToastUtils.showMessage(mContext, "没有数据");
				break;
			default:
				break;
			}
		}

	};

	
	/**
	 * The only way this file starts the screen; the id passed here is what getData sends in its
	 * request.
	 */
	public static void startActivity(Context context, String recipe_id) {
		Intent intent = new Intent();
		intent.putExtra("recipe_id", recipe_id);
		intent.setClass(context, HealthRecipeInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}
	/**
	 * 跳转至视频列表
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtLookVideos://跳转至视频列表
			// False before the response arrives, after a failed one, or when the record has no
			// videos; in that case only a toast is shown.
			if(videos.getVideolist()!=null && videos.getVideolist().size()!=0){
				Intent intent=new Intent(getApplicationContext(), VideoListActivity.class);
				intent.putExtra("open_mode",1);
				// putExtra with this object compiles only because Videos is Serializable or
				// Parcelable; the list set in the handler travels with it.
				intent.putExtra("videos", videos);
				intent.putExtra("endTime", endTime);
				startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), "视频为空不能打开列表！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
}
