/*
 * Hosts four tab fragments under one FragmentManager and switches them by hiding the current one
 * and adding or showing the next. A fragment is created the first time its tab is clicked and then
 * reused. The tab given by the intent's "id" extra (default 1) is created and shown first. The
 * right-hand action bar button depends on the tab: share on tab 1, a menu that opens
 * HealthFoodClassifyActivity on tab 2, and none on tabs 3 and 4. The action bar is held in a
 * static field so that static methods can change its right-hand controls, which only works after
 * an instance has run initActionBar.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseFragmentActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class HealthPrescriptionActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String TAG = HealthPrescriptionActivity.class
			.getSimpleName();
	/**
	 * Selects the starting tab. Only the values 1 to 4 pick a fragment.
	 */
	private int openFragmentId;
	private Context mContext;
	/**
	 * Static, so setRightActionBar, addRightActionBar and hideRightTxtView can reach it without an
	 * instance. Each onCreate replaces it with the newest screen's bar.
	 */
	private static CommonActionBar mActionBar;
	protected boolean isHideActionbar() {
		return false;
	}

	/**
	 * 启动
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HealthPrescriptionActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 回调接口
	 */
	public interface CallBack {
		void Call();
	}

	/**
	 * 导航右侧更多图标点击回调函数
	 * 
	 * @param callBack
	 */
	public static void setRightActionBar(final CallBack callBack) {
		// Replaces the right image button with the menu icon. A click then runs callBack, not
		// showRightMenuBtn's handler.
		mActionBar.setRightImageBtn(R.drawable.actionbar_menu,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callBack.Call();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made anew below: the fragment manager restores none of a
		// recreated screen's, which no tab field would hold.
		super.onCreate(null);
		Logger.i(TAG, "onCreate:" + savedInstanceState);
		setContentView(R.layout.activity_healthprescriptiony);
		mContext = this;
		// getData must come before initFragment, which reads openFragmentId. initView must also
		// come first, because it sets manager and the tab views.
		getData();
		initActionBar();
		// The share button is set whatever the starting tab is. Tab clicks change it afterwards.
		showRightShareBtn();
		initView();
		initFragment();
	}

	private void getData() {
		openFragmentId = getIntent().getIntExtra("id", 1);
	}

	/**
	 * 展示
	 */
	private TextView mTvNum1;
	private TextView mTvNum2;
	private TextView mTvNum3;
	private TextView mTvNum4;

	private void initView() {
		mTvNum1 = (TextView) findViewById(R.id.mTvNum1);
		mTvNum1.setOnClickListener(this);
		mTvNum2 = (TextView) findViewById(R.id.mTvNum2);
		mTvNum2.setOnClickListener(this);
		mTvNum3 = (TextView) findViewById(R.id.mTvNum3);
		mTvNum3.setOnClickListener(this);
		mTvNum4 = (TextView) findViewById(R.id.mTvNum4);
		mTvNum4.setOnClickListener(this);
		manager = getSupportFragmentManager();
	}

	private void initFragment() {
		switch (openFragmentId) {
		case 1:
			fragment1 = new HealthPrescriptionFragment1();
			nowFragment = fragment1;
			oldTextView = mTvNum1;
			break;
		case 2:
			fragment2 = new HealthPrescriptionFragment2();
			nowFragment = fragment2;
			oldTextView = mTvNum2;
			break;
		case 3:
			fragment3 = new HealthPrescriptionFragment3();
			nowFragment = fragment3;
			oldTextView = mTvNum3;
			break;
		case 4:
			fragment4 = new HealthPrescriptionFragment4();
			nowFragment = fragment4;
			oldTextView = mTvNum4;
			break;
		default:
			break;
		}
		// Only the starting tab is highlighted here. The other tabs keep the background from the
		// layout.
		oldTextView.setBackgroundResource(R.drawable.ic_personal_tabwidget);
		beginTransaction = manager.beginTransaction();
		// Only the starting fragment is added. The others are added by swtichFragment on their
		// first click.
		beginTransaction.add(R.id.mLlContent, nowFragment).show(nowFragment)
				.commit();
	}

	private FragmentTransaction beginTransaction;
	private Fragment toFragment;
	private Fragment nowFragment;
	private TextView oldTextView;
	private FragmentManager manager;

	private HealthPrescriptionFragment1 fragment1;
	private HealthPrescriptionFragment2 fragment2;
	private HealthPrescriptionFragment3 fragment3;
	private HealthPrescriptionFragment4 fragment4;

	@Override
	public void onClick(View v) {
		System.out.println("chufan@@@@@@@@@");
		switch (v.getId()) {
		case R.id.mTvNum1:
			// The instance is kept in a field, so later clicks show the same fragment with its
			// state intact.
			if (fragment1 == null) {
				fragment1 = new HealthPrescriptionFragment1();
			}
			toFragment = fragment1;
			// Clicking the tab that is already current changes no background, and swtichFragment
			// then does nothing because from equals to.
			if (oldTextView != mTvNum1) {
				mTvNum1.setBackgroundResource(R.drawable.ic_personal_tabwidget);
				oldTextView.setBackgroundResource(R.drawable.ic_personal_tabwidget_nor);
			}
			oldTextView = mTvNum1;
			showRightShareBtn();
			break;
		case R.id.mTvNum2:
			if (fragment2 == null) {
				fragment2 = new HealthPrescriptionFragment2();
			}
			toFragment = fragment2;
			if (oldTextView != mTvNum2) {
				mTvNum2.setBackgroundResource(R.drawable.ic_personal_tabwidget);
				oldTextView.setBackgroundResource(R.drawable.ic_personal_tabwidget_nor);
			}
			oldTextView = mTvNum2;
			showRightMenuBtn();
			break;
		case R.id.mTvNum3:
			if (fragment3 == null) {
				fragment3 = new HealthPrescriptionFragment3();
			}
			toFragment = fragment3;
			if (oldTextView != mTvNum3) {
				mTvNum3.setBackgroundResource(R.drawable.ic_personal_tabwidget);
				oldTextView.setBackgroundResource(R.drawable.ic_personal_tabwidget_nor);
			}
			oldTextView = mTvNum3;
			hideRightShareBtn();
			break;
		case R.id.mTvNum4:
			if (fragment4 == null) {
				fragment4 = new HealthPrescriptionFragment4();
			}
			toFragment = fragment4;
			if (oldTextView != mTvNum4) {
				mTvNum4.setBackgroundResource(R.drawable.ic_personal_tabwidget);
				oldTextView.setBackgroundResource(R.drawable.ic_personal_tabwidget_nor);
			}
			oldTextView = mTvNum4;
			hideRightShareBtn();
			break;
		default:
			break;
		}
		// nowFragment is updated only after the switch, so the next click hides the fragment that
		// is actually showing.
		swtichFragment(nowFragment, toFragment);
		nowFragment = toFragment;
	}

	/**
	 * 替换fragment
	 */
	private void swtichFragment(Fragment from, Fragment to) {
		// Returns without starting a transaction when the target is already the current fragment.
		if (from != to) {
			System.out.println("change#########");
			beginTransaction = manager.beginTransaction();
			// isAdded tells a first visit from a later one. Adding a fragment that is already
			// added throws an IllegalStateException.
			if (!to.isAdded()) { // 先判断是否被add过
				// Hiding rather than replacing keeps the old fragment and its view alive for the
				// next switch back.
				beginTransaction.hide(from).add(R.id.mLlContent, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				beginTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}

		}
	}

	/**
	 * 初始化导航
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("健康处方");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 固定 修改样式
		mSupportActionBar.setCustomView(mActionBar);
	}

	public void showRightShareBtn() {
		mActionBar
				.setRightImageBtn(R.drawable.ic_share, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showShare();
					}
				});
	}

	public void showRightMenuBtn() {
		mActionBar.setRightImageBtn(R.drawable.actionbar_menu,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HealthFoodClassifyActivity.startActivity(mContext);
					}
				});
	}

	public void hideRightShareBtn() {
		mActionBar.hideRightImageBtn();
	}

	/**
	 * 导航右侧额外文字按钮
	 * 
	 * @param oldView
	 * @param nowView
	 * @param callBack
	 */
	public static void addRightActionBar(final View oldView,
			final View nowView, final CallBack callBack) {
		// Sets a text button labelled R.string.more. A click hides oldView, shows nowView, and
		// only then runs callBack.
		mActionBar.setRightTxtView(R.string.more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldView.setVisibility(View.GONE);
				nowView.setVisibility(View.VISIBLE);
				callBack.Call();
			}

		});
	}

	public static void hideRightTxtView() {
		mActionBar.hideRightTxtView();
	}

	public void showRightTxtView() {
		mActionBar.showRightTxtView();
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// The title, title link and text of the share come from the user bean held by Constants.
		UserBean userBean = Constants.getUserBean();
		// The SDK is initialised on every share, before OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(userBean.getShare_title());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(userBean.getShare_url());
		// text是分享文本
		oks.setText(userBean.getShare_content()
				+ " [示例应用www.sample-app.example]");
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");// 确保SDcard下面存在此张图片
		// url链接
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://portal.example/index/index.php");
		// 启动分享GUI
		oks.show(this);
	}
}
