/*
 * Shows a list of foods for the guid and title passed in the launching intent, fetched page by
 * page through HealthPrescriptionControllerTask, with every reply coming back to one Handler. A
 * search box sends a search request when Enter is pressed and on every edit, and falls back to the
 * plain list when it is empty. Pull-down reloads page 1, and pull-up asks for the next page. Two
 * fields decide what a reply does: currPage is the page that was asked for, and isXL says whether
 * a successful reply replaces the rows or appends to them and whether a failure rolls the page
 * back. Tapping a row opens HealthFoodInfoActivity with that food's guid.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthprescription.FoodListAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthPrescriptionControllerTask;
import com.cyrelin.dabai.model.Food;
import com.cyrelin.dabai.model.HealthFoodList;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.List;

public class HealthFoodListActivity extends BaseActivity {
	public static final String TAG = HealthFoodListActivity.class
			.getSimpleName();
	private CommonActionBar mActionBar;
	private Context mContext;

	private List<Food> list;

	/** 标记是顶部更新还是加载更多 **/
	private boolean isXL = false;

	/**
	 * Page number sent with list requests. Pull-down and a reload of the whole list reset it to 1,
	 * and pull-up increments it before the request; a pull-up that fails takes it back.
	 */
	private int currPage = 1;

	protected boolean isHideActionbar() {
		return false;
	}

	private String name, guid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthfoodlist);
		mContext = this;
		// The dialog is closed in doMsgEnvent, whatever the reply's outcome.
		showProgreessDialog("数据获取中");
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		guid = intent.getStringExtra("guid");
		// The first load runs with isXL still false and currPage at 1, so its result is appended
		// to the empty adapter.
		getData();
		initActionBar();
		initView();
	}

	private void getData() {

		// Asks for page currPage of guid's food list. The task answers through handler, and
		// msg.arg1 carries the outcome that doMsgEnvent switches on.
		HealthPrescriptionControllerTask.getInstance().QueryHealthFoodList(guid,
				currPage, handler);
	}

	/**
	 * 初始化
	 */
	private EditText mEtsearch;
	private PullToRefreshListView mPtLvListview;
	private FoodListAdapter adapter;

	private void initView() {
		mEtsearch = (EditText) findViewById(R.id.mEtsearch);
		// 搜索框
		mEtsearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				System.out.println("keycode:-----------" + keyCode);
				// 回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String searchString = mEtsearch.getText().toString().trim();
					// An empty box reloads page 1 in place of the old rows. A search leaves
					// currPage as it is, and its isXL of true makes the results replace the list.
					if (TextUtils.isEmpty(searchString)) {
						currPage = 1;
						isXL = true;
						getData();
					} else {
						showProgreessDialog("数据加载中");
						HealthPrescriptionControllerTask
								.getInstance()
								.QueryHealthFoodSearchList(guid, searchString,
										handler);
						isXL = true;
					}
				}
				return false;
			}
		});
		mEtsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so each keystroke sends a new search. Clearing the box
				// reloads the unfiltered list from its first page instead.
				String searchString = s.toString().trim();
				System.out
						.println("###############################onTextChanged"
								+ searchString);
				if (TextUtils.isEmpty(searchString)) {
					currPage = 1;
					isXL = true;
					getData();
				} else {
					showProgreessDialog("数据加载中");
					HealthPrescriptionControllerTask
							.getInstance()
							.QueryHealthFoodSearchList(guid, searchString,
									handler);
					isXL = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out
						.println("###############################beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out
						.println("###############################afterTextChanged");
			}
		});
		// 列表
		mPtLvListview = (PullToRefreshListView) findViewById(R.id.mPtLvListview);
		adapter = new FoodListAdapter(getApplicationContext());
		mPtLvListview.setAdapter(adapter);
		// Both pull directions start enabled. doMsgEnvent turns pull-up off after a short page.
		mPtLvListview.setMode(PullToRefreshBase.Mode.BOTH);
		mPtLvListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String mLabel = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								mLabel);
						// 初始化请求参数
						currPage = 1;
						isXL = true;
						getData();
					}

					// 加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A search answers all its matches at once: no page of the list goes
						// below them.
						if (!TextUtils.isEmpty(mEtsearch.getText().toString().trim())) {
							mPtLvListview.onRefreshComplete();
							return;
						}
						// Example: with page 1 shown, currPage becomes 2 and page 2 is requested.
						// isXL false makes that reply append, and if it fails currPage goes back
						// to 1.
						currPage++;
						getData();
						isXL = false;
					}
				});
		mPtLvListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked item is read back from the adapter as a Food, and its guid keys the
				// detail screen.
				Food info = (Food) parent.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(),
						HealthFoodInfoActivity.class);
				intent.putExtra("guid", info.getGuid());
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化导航
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle(name);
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

	/**
	 * 启动
	 */
	public static void startActivity(Context context, String name, String guid) {
		Intent intent = new Intent();
		intent.putExtra("name", name);
		intent.putExtra("guid", guid);
		intent.setClass(context, HealthFoodListActivity.class);
		context.startActivity(intent);
	}

	private Handler handler = new Handler() {
		// 重写handlermessage()方法
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 食物列表请求结果
			case 22:
				doMsgEnvent(msg);
				break;
			default:
				break;
			}
		}

		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();
			switch (msg.arg1) {
			// 解析失败
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(mContext, "网络错误");
				mPtLvListview.onRefreshComplete();
				// a failed pull-up's page is asked for again on the next one
				if (!isXL) {
					currPage--;
				}
				break;
			// 网络错误
			case Constants.HTTP_ERROR_NET:
				mPtLvListview.onRefreshComplete();
				ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
				if (!isXL) {
					currPage--;
				}
				break;
			// 没有数据
			case Constants.HTTP_NO_DATA:
				// The rows, currPage and the pull mode are all left as they are.
				mPtLvListview.onRefreshComplete();
				ToastUtils.showMessage(mContext, "没有数据");
				break;
			// 成功
			case Constants.HTTP_OK:
				mPtLvListview.onRefreshComplete();
				HealthFoodList datas = (HealthFoodList) msg.obj;
				// A null result only ends the refresh animation.
				if (datas != null) {
					// The old rows are cleared before the empty check, so an empty search result
					// with isXL true leaves an empty list.
					if (isXL) {
						adapter.clearDatas();
					}
					if (datas.getFood() == null || datas.getFood().size() == 0) {
						break;
					}
					adapter.addDatas(datas.getFood());
					// 不足一页时只保留下拉刷新
					if (datas.getFood().size() < 20) {
						mPtLvListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mPtLvListview.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
