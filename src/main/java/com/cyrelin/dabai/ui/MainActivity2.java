package com.cyrelin.dabai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.ImagePagerAdapter;
import com.cyrelin.dabai.adapter.MainBottomAdapter;
import com.cyrelin.dabai.base.App;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.BannerTask;
import com.cyrelin.dabai.http.volly.task.UnReadCountTask;
import com.cyrelin.dabai.model.Banner;
import com.cyrelin.dabai.model.FriendDetail;
import com.cyrelin.dabai.model.PersonalData;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.model.Video;
import com.cyrelin.dabai.ui.health_consult.HealthArticleListActivity;
import com.cyrelin.dabai.ui.health_consult.HealthConsult;
import com.cyrelin.dabai.ui.healthcheck2.HealthCheckMainActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthPrescriptionActivity;
import com.cyrelin.dabai.ui.healthsurvey.HealthSurveyActivity;
import com.cyrelin.dabai.ui.message.ZxMessageActivity;
import com.cyrelin.dabai.ui.personal_data.Main_Personal;
import com.cyrelin.dabai.ui.video.VideoActivity;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.util.helper.LoginHelper;
import com.cyrelin.dabai.view.AutoScrollViewPager;
import com.cyrelin.dabai.view.MyGridView;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康管理首页
 */
public class MainActivity2 extends SlidingFragmentActivity {
	private final static String TAG = MainActivity2.class.getSimpleName();
	private Context mContext;
	private AutoScrollViewPager mScrollViewPager;
	private CommonActionBar mActionBar;
	private ImageView mIvMainVideo;
	private RelativeLayout mRlVidoe;
	private TextView mTvMainNowSumNum;
	private TextView mTvMainNowComNum;
	private List<Integer> mImages;
	private MyGridView mGvMainMenu;
	private MainBottomAdapter adapter;
	private TextView mTvMainTextChunfang;
	private TextView mTvMainSubHealth;
	private TextView mTvMainScore;
	private TextView mTvMainHealthText;
	private TextView mTvMainName;
	private BroadcastReceiver mUpdateVideoReceiver;
	private BroadcastReceiver mUpdateUserPhotoReceiver;
	private TextView mTvUnReadCount;

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity2.class);
		context.startActivity(intent);
	}

	private Fragment mContent;
	protected SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		mContext = this;
		App.addActivity(this);
		initViewViewPager();
		initView();
		initActionBar();
		setData();
		initSlidingMenu();

		RegisterUpdateUserVideoReceiver();
		RegisterUpdateUserPhotoReceiver();// 动态注册广播
	}

	private void initSlidingMenu() {
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.5f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.5f);

		mContent = new Fragmentkwk();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		setBehindContentView(R.layout.main_left_layout);

		getSupportFragmentManager().beginTransaction().replace(R.id.main_left_fragment, new LeftSlidingMenuFragment())
				.commit();
	}

	private void RegisterUpdateUserVideoReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyrelin.dabai.action.uploadvideo");
		filter.setPriority(Integer.MAX_VALUE);
		if (mUpdateVideoReceiver == null) {
			mUpdateVideoReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.i(TAG, "LoginActivity onReceive");
					if (intent.getAction().equals("com.cyrelin.dabai.action.uploadvideo")) {

						String username = LoginHelper.getInstance(mContext).getLastLoginName();
						String password = LoginHelper.getInstance(mContext).getLastLoginPwd();
						UserControllerTask.getInstance().login(username, password, "1", handler);

					}
				}
			};
		}
		this.registerReceiver(mUpdateVideoReceiver, filter);
	}

	private void RegisterUpdateUserPhotoReceiver() {
		Logger.i(TAG, "RegisterUpdateUserPhotoReceiver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrelin.dabai.action.user_photo_update_success");
		intentFilter.addAction("update_base_data");
		if (mUpdateUserPhotoReceiver == null) {
			mUpdateUserPhotoReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.i(TAG, "LoginActivity onReceive");
					if (intent.getAction().equals("update_base_data")) {

						UserControllerTask.getInstance().getMyPersonalData(Constants.getUserBean().getUser_id(),
								handler);

					} else {
						setData();
					}
				}
			};
		}
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mUpdateUserPhotoReceiver, intentFilter);
	}

	private void unRegisterReceiver() {
		if (mUpdateUserPhotoReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateUserPhotoReceiver);
			mUpdateUserPhotoReceiver = null;
		}
		if (mUpdateVideoReceiver != null) {
			this.unregisterReceiver(mUpdateVideoReceiver);
			mUpdateVideoReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	private void initView() {
		mTvUnReadCount = (TextView) findViewById(R.id.mTvUnReadCount);
		mTvUnReadCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZxMessageActivity.startActivity(mContext);
			}
		});
		mGvMainMenu = (MyGridView) findViewById(R.id.mGvMainMenu);
		adapter = new MainBottomAdapter(getApplicationContext());
		mGvMainMenu.setAdapter(adapter);
		mRlVidoe = (RelativeLayout) findViewById(R.id.mRlVidoe);
		mRlVidoe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoActivity.class);
				intent.putExtra("open_mode", 0);
				mContext.startActivity(intent);
			}
		});
		mIvMainVideo = (ImageView) findViewById(R.id.mIvMainVideo);

		mTvMainName = (TextView) findViewById(R.id.mTvMainName);

		mTvMainHealthText = (TextView) findViewById(R.id.mTvMainHealthText);
		mTvMainScore = (TextView) findViewById(R.id.mTvMainScore);
		mTvMainSubHealth = (TextView) findViewById(R.id.mTvMainSubHealth);
		mTvMainTextChunfang = (TextView) findViewById(R.id.mTvMainTextChunfang);
		mTvMainNowComNum = (TextView) findViewById(R.id.mTvMainNowComNum);
		mTvMainNowSumNum = (TextView) findViewById(R.id.mTvMainNowSumNum);

		mTvMainName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Main_Personal.startActivity(mContext);// 个人用户的信息
			}
		});

		mGvMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:// 我的消息
					ZxMessageActivity.startActivity(mContext);
					break;
				case 1:// 专家咨询
					HealthConsult.startActivity(mContext);
					break;
				case 2:// 康复处方
					HealthPrescriptionActivity.startActivity(mContext);
					break;
				case 3:// 健康问卷
					HealthSurveyActivity.startActivity(mContext);
					break;
				case 4:// 体检报告
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), HealthCheckMainActivity.class);
					startActivity(intent);
					break;
				case 5:// 更多栏目
					HealthArticleListActivity.startActivity(mContext);
					break;
				}

			}
		});

	}

	private void setData() {
		UserBean bean = Constants.getUserBean();
		if (bean == null) {
			Logger.i(TAG, "userBean is null!");
			return;
		}
		long user_id = Constants.getUserBean().getUser_id();
		UserControllerTask.getInstance().queryMyVideoData(user_id, handler);

		mTvMainName.setText(bean.getUser_name());
		mTvMainHealthText.setText("健康指数：" + bean.getHealth_index() + "分！");
		mTvMainScore.setText(bean.getHealth_index());
		mTvMainSubHealth.setText(bean.getHealthGoal());

		mTvMainNowComNum.setText(bean.getCurent_prescription_time() + "");
		mTvMainNowSumNum.setText(bean.getTotal_video_action() + "");

		if (TextUtils.isEmpty(bean.getPrescription_name())) {
			mTvMainTextChunfang.setText("暂无");
		} else {
			mTvMainTextChunfang.setText(bean.getPrescription_name());
		}
	}

	private void doMsgEnvent(Message msg, int type) {
		switch (msg.arg1) {
		case Constants.HTTP_OK:// 请求成功
			if (type == Constants.PERSONAL_DATA) {
				PersonalData personalData = (PersonalData) msg.obj;
				updateBaseData(personalData);
				return;
			}

			@SuppressWarnings("unchecked")
			List<Video> mPlayVideos = (List<Video>) msg.obj;
			if (mPlayVideos != null && !mPlayVideos.isEmpty()) {
				Logger.e(TAG, "video:" + mPlayVideos.toString());

				ImageLoader.getInstance().displayImage(mPlayVideos.get(0).getVideo_image_url(), mIvMainVideo,
						ImageLoaderOptions.optionsRoundByImg);
			}
			break;

		case Constants.HTTP_ERROR_NET:// 网络异常
			Logger.e(TAG, "HTTP_ERROR_NET");
			ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
			break;

		}
	}

	private void updateBaseData(PersonalData personalData) {
		mTvMainName.setText(personalData.getTrueName());
		mTvMainSubHealth.setText(personalData.getHealthGoal());
	}

	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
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
			}

		}

		private void doMsgEventRecipe(Message msg) {
			switch (msg.arg1) {
			case Constants.HTTP_OK:// 请求成功
				FriendDetail bean = (FriendDetail) msg.obj;
				if (bean != null) {
					Logger.d(TAG, "更新处方名字成功：" + bean.getRecipeName());
					mTvMainTextChunfang.setText(bean.getRecipeName());
				}

				break;
			case Constants.HTTP_ERROR_NET:// 网络异常
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;

			}

		}

		private void doMsgEnventVideo(Message msg) {
			switch (msg.arg1) {
			case Constants.HTTP_OK:// 请求成功
				UserBean bean = Constants.getUserBean();
				if (bean != null) {
					mTvMainName.setText(bean.getUser_name());
					mTvMainHealthText.setText("健康指数：" + bean.getHealth_index() + "分！");
					mTvMainScore.setText(bean.getHealth_index());
					mTvMainSubHealth.setText(bean.getHealthGoal());

					mTvMainNowComNum.setText(bean.getCurent_prescription_time() + "");
					mTvMainNowSumNum.setText(bean.getTotal_video_action() + "");

					if (TextUtils.isEmpty(bean.getPrescription_name())) {
						mTvMainTextChunfang.setText("暂无");
					} else {
						mTvMainTextChunfang.setText(bean.getPrescription_name());
					}

				}
				break;
			case Constants.HTTP_ERROR_NET:// 网络异常
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;

			}

		}
	};

	private void initViewViewPager() {
		mScrollViewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);

		mImages = new ArrayList<Integer>();
		mImages.add(R.drawable.viewpage1);
		mImages.add(R.drawable.viewpage2);
		mImages.add(R.drawable.viewpager3);

		mScrollViewPager.setInterval(5000);

		BannerTask task = new BannerTask();
		task.setParserType(task.TYPE_OBJ_LIST, Banner.class);
		task.doStringGet();
		task.setCallBack(new ICallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T response, String descr) {
				List<Banner> list = (List<Banner>) response;
				if (list != null) {
					mScrollViewPager.setAdapter(new ImagePagerAdapter(mContext, list));
				}
			}

			@Override
			public <T> void onDataError(T response) {

			}

			@Override
			public void onNetError(VolleyError response) {
			}
		});

	};

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("大白健康管理");
		mActionBar.setLeftImgBtn(R.drawable.actionbar_menu, new View.OnClickListener() {
			public void onClick(View v) {
				Logger.i(TAG, "mActionBar leftMenu is click");
				mSlidingMenu.showMenu(true);

			}
		});

		mSupportActionBar.setCustomView(mActionBar);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mScrollViewPager.startAutoScroll();
		String username = LoginHelper.getInstance(mContext).getLastLoginName();
		String password = LoginHelper.getInstance(mContext).getLastLoginPwd();
		UserControllerTask.getInstance().login(username, password, "1", handler);

		if (Constants.getUserBean() != null) {
			UserControllerTask.getInstance().queryMyVideoData(Constants.getUserBean().getUser_id(), handler);

			getUnReadCount();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mScrollViewPager.stopAutoScroll();
	}

	private void getUnReadCount() {
		UnReadCountTask task = new UnReadCountTask();
		task.setParserType(task.TYPE_STRING, null);
		task.doStringGet();
		task.setCallBack(new ICallBack() {

			@Override
			public <T> void onSuccess(T response, String descr) {
				if (response != null) {
					Logger.i(TAG, "未读消息数:" + response.toString());
					mTvUnReadCount.setText("未读消息：" + response.toString());
				}
			}

			@Override
			public <T> void onDataError(T response) {

			}

			@Override
			public void onNetError(VolleyError response) {

			}
		});
	}
}
