/*
 * Builds the home screen: a left sliding menu, an action bar whose left button opens it, a header
 * with the signed-in user's photo, name, health index, prescription and step and video counts, and
 * a six-item grid that opens feature screens. The header is first filled from the cached user in
 * Constants, then refreshed by UserControllerTask requests that post replies to the shared
 * handler, which routes on msg.what and msg.arg1. Two broadcast receivers trigger those refreshes
 * and are registered in onCreate and removed in onDestroy.
 */
package com.cyrelin.dabai.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.MainBottomAdapter;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.PersonalData;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.model.Video;
import com.cyrelin.dabai.ui.healthcheck2.HealthCheckMainActivity;
import com.cyrelin.dabai.ui.healthdocument.HealthDocumentActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthPrescriptionActivity;
import com.cyrelin.dabai.ui.healthsurvey.HealthSurveyActivity;
import com.cyrelin.dabai.ui.message.MyMessageActivity;
import com.cyrelin.dabai.ui.personal_data.Main_Personal;
import com.cyrelin.dabai.ui.video.VideoActivity;
import com.cyrelin.dabai.ui.video.VideoListActivity;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.LocListener;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.util.helper.LoginHelper;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;
import com.tencent.tencentmap.lbssdk.TencentMapLBSApi;

import java.util.List;

/**
 * MainActivity 主页面
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
	public final static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Registered through LocalBroadcastManager, so it only hears broadcasts sent through that
	 * manager and must be unregistered there too.
	 */
	private BroadcastReceiver mUpdateUserPhotoReceiver;
	/**
	 * Registered with the activity's own registerReceiver, unlike the photo receiver, so it needs
	 * the matching unregisterReceiver call.
	 */
	private BroadcastReceiver mUpdateVideoReceiver;
	protected SlidingMenu mSlidingMenu;
	private Fragment mContent;
	private Context mContext;
	private CommonActionBar mActionBar;

	private ImageView mIvMainHeadImage;
	private TextView mTvMainName;
	private TextView mTvMainHealthText;// 健康文字
	private TextView mTvMainScore;// 分数
	private TextView mTvMainTextChunfang;// 处方文字
	private TextView mTvMainTextSub;
	private TextView mTvMainNowComNum;
	private TextView mTvMainNowSumNum;
	private TextView mTvMainNowStep;
	private TextView mTvMainNowStepT;
	private TextView mTvChuanfang;// 处方跳转文字
	private TextView mTvMainSubStep;
	private TextView mTvMainSubHealth;

	private GridView mGvMainMenu;
	private MainBottomAdapter adapter;
	private ImageView mIvMainVideo;
	private RelativeLayout mRlMainVideo;

	public static TextView mTextView;
	/**
	 * Public static, so other classes can read or write the location values without holding a
	 * reference to this activity.
	 */
	public static double Longitude;//定位经度
	public static double Latitude;//定位纬度
	public static String Adress;// 定位地址

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch the views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what selects how a reply is handled and msg.arg1 carries the HTTP outcome; any
			// other what value is ignored.
			switch (msg.what) {
			case Constants.LOGIN:
				doMsgEnventVideo(msg);
				break;
			case Constants.PERSONAL_DATA:
				doMsgEnvent(msg, Constants.PERSONAL_DATA);
				break;
			case Constants.VIDEO:
				doMsgEnvent(msg, Constants.VIDEO);
				break;
			default:
				break;
			}
		}

		// On success this reads the counts from the cached user bean, not from msg.obj, and
		// rewrites only the two count views; for example a prescription time of 3 shows as 3次.
		private void doMsgEnventVideo(Message msg) {
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				UserBean user = Constants.getUserBean();
				mTvMainNowComNum.setText(user.getCurent_prescription_time() + "次");
				mTvMainNowSumNum.setText(user.getTotal_video_action() + "次");
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			default:
				break;
			}
		}

		// type decides how msg.obj is cast: a PersonalData for PERSONAL_DATA, a List of Video for
		// VIDEO.
		private void doMsgEnvent(Message msg, int type) {
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				if (type == Constants.PERSONAL_DATA) {
					// 更新基础数据
					PersonalData personalData = (PersonalData) msg.obj;
					updateBaseData(personalData);
					// This break leaves the switch, so the video-list branch below runs only when
					// type is VIDEO.
					break;
				}
				List<Video> mPlayVideos = (List<Video>) msg.obj;
				// Only the first video's image is shown; a null or empty list leaves the current
				// image in place.
				if (mPlayVideos != null && !mPlayVideos.isEmpty()) {
					Logger.e(TAG, "video:" + mPlayVideos.toString());
					ImageLoader.getInstance().displayImage(mPlayVideos.get(0).getVideo_image_url(), mIvMainVideo, ImageLoaderOptions.optionsRoundByImg);
				}
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			default:
				break;
			}
		}

		private void updateBaseData(PersonalData personalData) {
			mTvMainName.setText(personalData.getTrueName());
			// Concatenating with an empty string turns the step goal into a String before it is
			// set as text.
			mTvMainSubStep.setText(personalData.getStepGoal() + "");
			mTvMainSubHealth.setText(personalData.getHealthGoal());
		}
	};

	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.e(TAG, "onCreate" + savedInstanceState);
		
		super.onCreate(savedInstanceState);
		
		initSlidingMenu();

		setContentView(R.layout.activity_main);
		// mContext must be set before initActionBar and initView, which both build objects from
		// it.
		mContext = this;

		initActionBar();
		// initView must run before getData, because getData writes into the views that initView
		// looks up.
		initView();
		getData();
		RegisterUpdateUserPhotoReceiver();
		RegisterUpdateUserVideoReceiver();
	}

	/**
	 * Receivers are removed before the base class tears down the activity.
	 */
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	/**
	 * Each call builds a new filter, but the receiver object is created only once and then reused.
	 */
	private void RegisterUpdateUserVideoReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyrelin.dabai.action.uploadvideo");
		filter.setPriority(Integer.MAX_VALUE);
		if (mUpdateVideoReceiver == null) {
			mUpdateVideoReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.i(TAG, "LoginActivity onReceive");
					// An upload broadcast triggers a fresh login with the last stored name and
					// password, passing the shared handler so the reply can refresh the video
					// counts.
					if (intent.getAction().equals("com.cyrelin.dabai.action.uploadvideo")) {
						String mName = LoginHelper.getInstance(mContext).getLastLoginName();
						String mPwd = LoginHelper.getInstance(mContext).getLastLoginPwd();
						UserControllerTask.getInstance().login(mName, mPwd, "1", handler);
					}
				}
			};
		}
		registerReceiver(mUpdateVideoReceiver, filter);

	}

	/**
	 * 注册更新开放型界面的接收器
	 */
	private void RegisterUpdateUserPhotoReceiver() {
		Logger.i(TAG, "RegisterUpdateUserPhotoReceiver");
		// 更新开方
		IntentFilter filter = new IntentFilter();
		// This action falls to the else branch below and reloads the whole header through getData.
		filter.addAction("com.cyrelin.dabai.action.user_photo_update_success");
		// 更新基础数据
		filter.addAction("update_base_data");

		if (mUpdateUserPhotoReceiver == null) {
			mUpdateUserPhotoReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.i(TAG, "LoginActivity onReceive");
					// update_base_data fetches only the personal data; any other action reloads
					// the whole header through getData.
					if (intent.getAction().equals("update_base_data")) {
						// 更新基础数据
						UserControllerTask.getInstance().getMyPersonalData(Constants.getUserBean().getUser_id(), handler);
					} else {
						// getData re-queries the video list and rewrites every header view from
						// the cached user bean.
						getData();
					}
				}
			};
		}
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mUpdateUserPhotoReceiver, filter);
	}

	/**
	 * 取消注册的广播接收器
	 */
	private void unRegisterReceiver() {
		// The null check plus resetting the field means a second call skips the photo receiver
		// instead of unregistering it twice.
		if (mUpdateUserPhotoReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateUserPhotoReceiver);
			mUpdateUserPhotoReceiver = null;
		}
		if (mUpdateVideoReceiver != null) {
			unregisterReceiver(mUpdateVideoReceiver);
			mUpdateUserPhotoReceiver = null;
		}
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	private void initActionBar() {

		mActionBar = new CommonActionBar(mContext);
		mActionBar.setLeftImgBtn(R.drawable.ic_head_selected_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true makes the menu slide open with animation.
				mSlidingMenu.showMenu(true);
			}
		});

		mSupportActionBar.setCustomView(mActionBar);
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {

		UserBean user = Constants.getUserBean();
		// With no cached user nothing is fetched or shown, but the step-detail click below is
		// still wired.
		if (user != null) {
			// 查询视频
			long user_id = Constants.getUserBean().getUser_id();
			UserControllerTask.getInstance().queryMyVideoData(user_id, handler);

			ImageLoader.getInstance().displayImage(user.getUser_photo_url(), mIvMainHeadImage, ImageLoaderOptions.optionsSomeRound);
			mTvMainName.setText(user.getUser_name());

			// For a health index of 85 this reads 您的健康指数是85分！.
			mTvMainHealthText.setText("您的健康指数是" + user.getHealth_index() + "分！");

			mTvMainScore.setText(user.getHealth_index() + "分");
			mTvMainNowComNum.setText(user.getCurent_prescription_time() + "次");
			mTvMainNowSumNum.setText(user.getTotal_video_action() + "次");
			mTvMainNowStep.setText(user.getThe_data_on_foot() + "步");
			mTvMainSubStep.setText(user.getStepGoal() + "步");

			// TextUtils.isEmpty covers both null and empty names, and either shows 暂无.
			if (TextUtils.isEmpty(user.getPrescription_name())) {
				mTvMainTextChunfang.setText("暂无");
			} else {
				mTvMainTextChunfang.setText(user.getPrescription_name());
			}

			mTvMainSubHealth.setText(user.getHealthGoal());
		}
		// Setting the listener again on each reload replaces the earlier one, so repeated calls
		// never stack listeners.
		mTvMainNowStepT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SportTableActivity.class);
				startActivity(intent);
			}
		});

	}

	private void initView() {
		mTvChuanfang = (TextView) findViewById(R.id.mTvChuanfang);
		mTvChuanfang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoListActivity.startActivity(MainActivity.this);
			}
		});

		mIvMainHeadImage = (ImageView) findViewById(R.id.mIvMainHeadImage);
		mTvMainName = (TextView) findViewById(R.id.mTvMainName);
		mTvMainHealthText = (TextView) findViewById(R.id.mTvMainHealthText);
		mTvMainScore = (TextView) findViewById(R.id.mTvMainScore);
		mTvMainTextChunfang = (TextView) findViewById(R.id.mTvMainTextChunfang);
		// 目标指导
		mTvMainTextSub = (TextView) findViewById(R.id.mTvMainTextSub);

		mTvMainNowComNum = (TextView) findViewById(R.id.mTvMainNowComNum);
		mTvMainNowSumNum = (TextView) findViewById(R.id.mTvMainNowSumNum);
		mTvMainNowStep = (TextView) findViewById(R.id.mTvMainNowStep);
		mTvMainNowStepT = (TextView) findViewById(R.id.mTvMainNowStepT);

		mTvMainSubStep = (TextView) findViewById(R.id.mTvMainSubStep);
		mTvMainSubHealth = (TextView) findViewById(R.id.mTvMainSubHealth);

		// Publishes the title view through the static field so code outside this activity can
		// reach it.
		mTextView = (TextView) findViewById(R.id.ivTitleName);
		mGvMainMenu = (GridView) findViewById(R.id.mGvMainMenu);

		mRlMainVideo = (RelativeLayout) findViewById(R.id.mRlMainVideo);
		mRlMainVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoActivity.class);
				// open_mode 0 is the value VideoActivity receives when opened from the home video
				// tile.
				intent.putExtra("open_mode", 0);
				mContext.startActivity(intent);
			}
		});
		mIvMainVideo = (ImageView) findViewById(R.id.mIvMainVideo);

		adapter = new MainBottomAdapter(getApplicationContext());
		mGvMainMenu.setAdapter(adapter);

		mGvMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions 0 to 5 each open one screen; any other position opens nothing but
				// still reaches the icon change below.
				switch (position) {
				case 0:
					Main_Personal.startActivity(mContext);
					break;
				case 1:
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), HealthDocumentActivity.class);
					startActivity(intent);
					break;
				case 2:
					HealthPrescriptionActivity.startActivity(mContext);
					break;
				case 3:
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), HealthCheckMainActivity.class);
					startActivity(intent1);
					break;
				case 4:
					HealthSurveyActivity.startActivity(mContext);
					break;
				case 5:
					MyMessageActivity.startActivity(mContext);
					break;

				}

				Logger.i(TAG, "onItemClick" + view.findViewById(R.id.mTvItemMainName));
				TextView mTextView = (TextView) view.findViewById(R.id.mTvItemMainName);

				// The icon is chosen by the same position index, so the grid's item order must
				// match the order of the drawable array.
				changeTextDraw(drawable[position], mTextView);

			}
		});

		// A cancelled touch, or a vertical drag of more than 3 pixels, makes the adapter redraw
		// its items. For example, a press at y 100 and a move to 104 gives 4, which triggers a
		// redraw, while a move to 102 does not. Returning false leaves scrolling and item clicks
		// to the grid.
		mGvMainMenu.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("!!!!!!!!!!!!!!!!!" + event.getAction());
				if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					adapter.notifyDataSetChanged();
				}

				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					beginY = (int) event.getY();
				}
				if (event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
					endY = (int) event.getY();
					if (Math.abs((endY - beginY)) > 3)
						adapter.notifyDataSetChanged();
				}

				return false;
			}
		});
	}

	/**
	 * Six icons, indexed by grid position, that changeTextDraw places on top of the tapped item's
	 * label.
	 */
	private int[] drawable = { R.drawable.main_user, R.drawable.mian_date, R.drawable.main_prescription, R.drawable.mian_monitor, R.drawable.main_survey, R.drawable.mian_news };

	/**
	 * Y of the last press, compared with endY on each move to measure the drag distance.
	 */
	private int beginY;

	private int endY;

	/**
	 * setCompoundDrawables draws a drawable at the bounds it already has, so the bounds are set to
	 * its minimum size first; the icon goes in the top slot.
	 */
	private void changeTextDraw(int drawId, TextView textView) {

		Drawable icon = mContext.getResources().getDrawable(drawId);
		// 获得Drawable对象
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		textView.setCompoundDrawables(null, icon, null, null);

	}

	private LocListener mListener;

	// 定位
	private void location() {
		// Starts Tencent location updates with the listener, logs the request result, then sets
		// the GPS update interval to 1000 milliseconds.
		mListener = new LocListener(1, 1, 1);
		// 启动定位
		int req = TencentMapLBSApi.getInstance().requestLocationUpdate(getApplicationContext(), mListener);
		Log.e("REQLOC", "res: " + req);
		// 如果需要进行一些定制参数请配置TencentMapLBSApi

		// 设置GPS定位间隔
		TencentMapLBSApi.getInstance().setGPSUpdateInterval(1000);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 初始化侧拉 滑动
	 */
	private void initSlidingMenu() {
		// set the Behind View 左菜单
		mSlidingMenu = getSlidingMenu();

		// Only a left menu is used; the behind offset below fixes how much of the main page stays
		// visible while the menu is open.
		mSlidingMenu.setMode(SlidingMenu.LEFT);// 设置左菜单

		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置主页面显示宽度
		mSlidingMenu.setFadeDegree(0.5f);

		// Full-screen touch mode lets a swipe anywhere on the page open the menu.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置要使菜单滑动，触碰屏幕的范围
		// SlidingMenu.TOUCHMODE_MARGIN 边缘  SlidingMenu.TOUCHMODE_FULLSCREEN
		// 全屏 SlidingMenu.TOUCHMODE_NONE 不能拉开来

		mSlidingMenu.setShadowDrawable(R.drawable.shadow);// 设置阴影效果
		mSlidingMenu.setFadeEnabled(true);// 滑动时菜单的是否淡入淡出
		mSlidingMenu.setBehindScrollScale(0.5f);// 设置滑动时拖尾效果

		// set the above view
		mContent = new Fragmentkwk();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, mContent)
		.commit();

		// set the Behind View 左菜单
		setBehindContentView(R.layout.main_left_layout);
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.main_left_fragment, new LeftSlidingMenuFragment())
		.commit();

	}

	/**
	 * 切换fragment
	 *
	 * @param fragment
	 */
	public void switchContent(Fragment fragment) {
		// Keeps the new fragment as the current content, swaps it into content_frame, then closes
		// the menu to show it.
		mContent = fragment;
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, fragment)
		.commit();
		getSlidingMenu().showContent();
	}
}
