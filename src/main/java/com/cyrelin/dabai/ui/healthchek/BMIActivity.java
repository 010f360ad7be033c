/*
 * Lists the current user's BMI records page by page. HealthControllerTask is called with a
 * Handler, which fills the adapter and sets which pull directions the list allows. getData sends a
 * query built from currPage and selectTime. A pull-down, a range picked in the popup or a
 * successful delete resets currPage to 1 before querying, while a pull-up advances it. mydatas
 * keeps the fetched records so the search box can filter them by exam time into sdata without a
 * new request, and a long press opens a dialog that sends a delete through the same handler.
 */
package com.cyrelin.dabai.ui.healthchek;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthcheck.BMIAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.SelecTimePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class BMIActivity extends BaseActivity implements OnClickListener {
	private String TAG = "test";
	/**
	 * Every record fetched since page one, the list the search box filters; null until a first
	 * page arrives and again after an empty page one.
	 */
	public List<HealthBlood> mydatas;
	/**
	 * 布局控件
	 */
	private TextView mTvCenter;
	private ImageButton mImgLeft, mImgRight;

	private EditText edSearch;
	private PullToRefreshListView pullToRefreshListView = null;
	/**
	 * adapter
	 */
	private BMIAdapter adapter;
	/**
	 * Set true by a pull-down or after a delete so the next successful query replaces the rows
	 * rather than appending to them.
	 */
	private boolean isXL = false;// 用来判断是否是下拉刷新
	/**
	 * Reused buffer of search matches, cleared on each edit of the search box.
	 */
	private List<HealthBlood> sdata = new ArrayList<HealthBlood>();

	/**
	 * Created on the thread building the activity; what selects query replies
	 * (Constants.HEALTH_TEST) or delete replies (35).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HEALTH_TEST://bmi查询
				dismissProgressDialog();
				doMsgEnvent(msg, 0);
				break;
			case 35://删除
				doMsgEnvent(msg, 1);
				break;
			}
		}

		// type 0 handles query results and any other value handles delete results. arg1 is 11 for
		// a parse failure, 12 for success, 13 for a network error and 99 for no data.
		private void doMsgEnvent(Message msg, int type) {
			dismissProgressDialog();
			if (type == 0) {
				switch (msg.arg1) {
				case Constants.HTTP_PARSE_ERROR:
				{
					Log.i("test", "数据解析失败");
					ToastUtils.showMessage(getApplicationContext(), "网络错误");
					pullToRefreshListView.onRefreshComplete();
				}
					break;
				case Constants.HTTP_OK: {
					pullToRefreshListView.onRefreshComplete();
					List<HealthBlood> datas = (List<HealthBlood>) msg.obj;
					if (datas != null) {
						// Page one replaces what the search box filters and each further page is
						// added to it.
						if (currPage == 1) {
							mydatas = datas;
						} else {
							mydatas.addAll(datas);
						}
						if (isXL) {
							adapter.clearDatas();
						}
						adapter.addDatas(datas);
						// Twenty rows count as a full page; a shorter page, say 13 rows, is the
						// last, so only pull-down stays enabled.
						if (datas.size() < 20) {// 不是整数页(最后一页）
							pullToRefreshListView.setMode(Mode.PULL_FROM_START);
						} else {
							pullToRefreshListView.setMode(Mode.BOTH);
						}
					}
				}
					break;
				case Constants.HTTP_ERROR_NET:
					pullToRefreshListView.onRefreshComplete();
					Logger.e(TAG, "HTTP_ERROR_NET");
					ToastUtils.showMessage(getApplicationContext(),
							"HTTP_ERROR_NET");
					break;
				case Constants.HTTP_NO_DATA:
					pullToRefreshListView.onRefreshComplete();
					// No records on page one (the last one deleted, a pull-down, another range): the
					// list and what the search box filters are emptied.
					if (currPage == 1) {
						adapter.clearDatas();
						mydatas = null;
					}
					ToastUtils.showMessage(getApplicationContext(), "没有数据");
					break;
				default:
					break;
				}
			} else {
				switch (msg.arg1) {
				case Constants.HTTP_PARSE_ERROR:
				{
					Log.i("test", "数据解析失败");
					ToastUtils.showMessage(getApplicationContext(), "网络错误");
					pullToRefreshListView.onRefreshComplete();
				}
					break;
				case Constants.HTTP_OK: {
					String message = (String) msg.obj;
					// After a delete the list reloads from page one with isXL set, so the rebuilt
					// rows come from the server afresh.
					currPage = 1;
					isXL = true;
					getData();
					ToastUtils.showMessage(getApplicationContext(), message);
				}
					break;
				case Constants.HTTP_ERROR_NET:
					pullToRefreshListView.onRefreshComplete();
					Logger.e(TAG, "HTTP_ERROR_NET");
					ToastUtils.showMessage(getApplicationContext(),
							"HTTP_ERROR_NET");
					break;
				case Constants.HTTP_NO_DATA:
					ToastUtils.showMessage(getApplicationContext(), "没有数据");
					break;
				default:
					break;
				}
			}

		}

	};

	// 弹出窗口与对话框
	private SelecTimePopupWindow popwindow;
	private AlertDialog dialog;
	private int currPage = 1;
	/**
	 * Range sent with each query; the popup sets it to "7", "14", "30", "180" or empty, and it
	 * starts as "28".
	 */
	private String selectTime = "28";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xue_ya_main);
		showProgreessDialog("数据加载中");
		init();

	}

	/**
	 * getData starts the query first, so findView and setData must have run before the handler
	 * processes a reply, since it uses pullToRefreshListView and adapter.
	 */
	private void init() {
		getData();
		initTitle();
		findView();
		setData();
		setOnCliker();

	}

	private void setOnCliker() {
		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit rebuilds sdata from mydatas by substring match on the exam time, e.g.
				// "03" keeps every record whose exam time contains "03"; an empty box matches all
				// of them, and when mydatas is null the shown rows stay unchanged.
				sdata.clear();
				if (mydatas != null) {
				for (HealthBlood healthBlood : mydatas) {
					if (healthBlood.getExamtime().contains(s)) {
						sdata.add(healthBlood);
					}
				}
				adapter.clearDatas();
				adapter.addDatas(sdata);
				}
			}
		});
		pullToRefreshListView
				.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long rowId) {
						HealthBlood healthBlood = (HealthBlood) parent
								.getAdapter().getItem(position);
						// The record id is turned into a String for the delete call.
						final String id = healthBlood.getId() + "";
						showDelete(id);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});

	}

	/**
	 * Builds a new dialog on each call and keeps it in dialog so both buttons can dismiss it; sure
	 * sends the delete for id with the type "BMI", and the handler treats what 35 as delete
	 * results.
	 */
	private void showDelete(final String id) {
		dialog = new AlertDialog.Builder(this).create();
		View view = getLayoutInflater().inflate(R.layout.dialog_sure, null);
		TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		tvSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HealthControllerTask.getInstance().DeleteJC(id, handler, "BMI");
				dialog.dismiss();
			}
		});
		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(view);
		dialog.show();
	}

	private void setData() {
		// The adapter is created once and reused if setData runs again.
		if (adapter == null) {
			adapter = new BMIAdapter(this);
		}
		pullToRefreshListView.setAdapter(adapter);

	}

	private long userid;

	/**
	 * Reads the user from Constants on every call, shows the progress dialog and queries BMI
	 * records for selectTime and currPage; results come back through handler.
	 */
	private void getData() {
		UserBean userBean = Constants.getUserBean();
		userid = userBean.getUser_id();
		showProgreessDialog("数据加载中");
		HealthControllerTask.getInstance().QueryHealthTest(userid, "BMI",
				selectTime, currPage, handler);
	}

	private void findView() {
		edSearch = (EditText) findViewById(R.id.ed_search);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_content);
		// Both directions start enabled; the handler narrows to pull-down only after a short page.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(
				pullToRefreshListView));

	}

	/**
	 * Pull-down stamps the last-updated label and reloads page one replacing the rows; pull-up
	 * requests the next page, whose rows are appended because isXL is false.
	 */
	class MyOnRefreshListener2 implements
			OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String mLabel = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
			currPage = 1;
			isXL = true;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// currPage is advanced before the request, so after pages 1 and 2 a pull-up asks for
			// page 3.
			currPage = currPage + 1;
			getData();
			isXL = false;

		}

	}

	private void initTitle() {
		mTvCenter = (TextView) findViewById(R.id.ivTitleName);
		mImgLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		mImgRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
		mTvCenter.setText("BMI指数");
		// Backgrounds are removed so only the icons set below show.
		mImgLeft.setBackgroundDrawable(null);
		mImgRight.setBackgroundDrawable(null);
		mImgLeft.setImageResource(R.drawable.head_left_icon);
		mImgRight.setImageResource(R.drawable.blood_time_icon);
		mImgRight.setVisibility(View.VISIBLE);

		mTvCenter.setTextColor(Color.WHITE);

		mImgLeft.setOnClickListener(this);
		mImgRight.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft: {
			finish();
		}
			break;
		case R.id.ivTitleBtnRigh: {
			// 实例化SelecTimePopupWindow
			popwindow = new SelecTimePopupWindow(BMIActivity.this,
					itemsOnClick, 300, 600);
			// 显示窗口
			View anchor = findViewById(R.id.ivTitleBtnRigh);
			popwindow.showAsDropDown(anchor); // 在标题右侧按钮下方显示

		}
			break;
		default:
			break;
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows are cleared and the page reset before the tapped item is checked, so the
			// reply's rows are added to an empty adapter without isXL.
			adapter.clearDatas();
			currPage = 1;
			switch (v.getId()) {
			case R.id.tv_yz:
				selectTime ="7";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_lz:
				selectTime ="14";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_yy:
				selectTime ="30";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_bn:
				selectTime ="180";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_yn:
				// An empty range is sent for this item.
				selectTime ="";
				getData();
				popwindow.dismiss();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected boolean isHideActionbar() {
		return true;
	}

}
