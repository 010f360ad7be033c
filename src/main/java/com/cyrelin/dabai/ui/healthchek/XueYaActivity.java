/*
 * Lists the user's "BloodPressure" records page by page in a pull-to-refresh list, with an
 * exam-time search box, a time-range popup and delete by long press. Each getData call shows the
 * progress dialog and sends a query for currPage and selectTime, and handler then ends the refresh
 * and merges the reply into mydatas and the adapter. A pull-down, a successful delete or a range
 * pick starts again at page one, while a pull-up asks for the next page. isXL tells the reply
 * branch whether to replace or extend the shown rows, and the reply's size decides whether pull-up
 * stays enabled.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthcheck.XueYaAdapter;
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

public class XueYaActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "test";
	private PullToRefreshListView pullToRefreshListView = null;

	private XueYaAdapter adapter;
	private EditText edSearch;

	private TextView mTvCenter;
	private ImageButton mImgLeft, mImgRight;

	private AlertDialog dialog;

	/**
	 * Set true before a query whose reply must replace the shown rows; a pull-up clears it so the
	 * next page is appended instead.
	 */
	private boolean isXL = false;
	/**
	 * An instance field that page one replaces and each further page is added to. The search box
	 * filters this list, so clearing the box shows every loaded row again.
	 */
	public List<HealthBlood> mydatas;
	/**
	 * Range string sent with each query; the popup replaces it, and this default is used until
	 * then.
	 */
	private String selectTime = "28";

	private long userid;

	/**
	 * Holds the current search matches; cleared before each refill.
	 */
	private List<HealthBlood> sdata = new ArrayList<HealthBlood>();

	/**
	 * Query replies arrive as what HEALTH_TEST and delete replies as what 35; both close the
	 * progress dialog before the reply is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 血压查询
			case Constants.HEALTH_TEST:
				dismissProgressDialog();
				doMsgEnvent(msg, 0);
				break;
			// 删除记录
			case 35:
				dismissProgressDialog();
				doMsgEnvent(msg, 1);
				break;
			}
		}

		// A type of 0 handles a query reply, and any other value handles a delete reply. arg1
		// selects the branch and obj carries the payload.
		private void doMsgEnvent(Message msg, int type) {
			int responseCode = msg.arg1;
			dismissProgressDialog();
			if (type == 0) {
				switch (responseCode) {
				case Constants.HTTP_OK:
					pullToRefreshListView.onRefreshComplete();
					List<HealthBlood> datas = (List<HealthBlood>) msg.obj;
					if (datas != null) {
						// On page one mydatas becomes the reply list object itself, and each later
						// page is added into that same list.
						if (currPage == 1) {
							mydatas = datas;
						} else {
							mydatas.addAll(datas);
						}
						// Cleared after a pull-down or a delete (isXL true), kept after a pull-up
						// so this page follows the earlier rows.
						if (isXL) {
							adapter.clearDatas();
						}
						adapter.addDatas(datas);
						// Fewer than 20 rows means the last page: e.g. 7 rows turn pull-up off,
						// while a full 20 turns it back on for currPage + 1.
						if (datas.size() < 20) {
							pullToRefreshListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							pullToRefreshListView
									.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
					break;
				case Constants.HTTP_PARSE_ERROR:
					Log.i("test", "数据解析失败");
					ToastUtils.showMessage(getApplicationContext(), "网络错误");
					pullToRefreshListView.onRefreshComplete();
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
				}
			} else {
				switch (responseCode) {
				case Constants.HTTP_OK:
					String message = (String) msg.obj;
					// A successful delete reloads page one with isXL set, so the reply replaces
					// every row, and the server's message is shown.
					currPage = 1;
					isXL = true;
					getData();
					ToastUtils.showMessage(getApplicationContext(), message);

					break;
				case Constants.HTTP_PARSE_ERROR:
					Log.i("test", "数据解析失败");
					ToastUtils.showMessage(getApplicationContext(), "网络错误");
					pullToRefreshListView.onRefreshComplete();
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
				}

			}

		}

	};
	private int currPage = 1;

	private SelecTimePopupWindow popwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xue_ya_main);

		showProgreessDialog("数据加载中");

		init();
	}

	private void init() {
		// The query goes out first; findView and setData below then build the list and adapter
		// that its reply fills.
		getData();
		// Starts with no search matches.
		sdata.clear();
		initTitle();
		findView();
		setData();// 设置数据

		setOnCliker();
	}

	private void showDelete(final String id) {

		dialog = new AlertDialog.Builder(this).create();

		View view = getLayoutInflater().inflate(R.layout.dialog_sure, null);
		TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply reaches handler, whose delete branch requeries page one on success.
				HealthControllerTask.getInstance().DeleteJC(id, handler,
						"BloodPressure");
				dialog.dismiss();
			}
		});
		tvCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.setView(view);
		dialog.show();

	}

	private void setOnCliker() {
		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// A row matches when its exam time contains the typed text, e.g. "12" keeps any
				// time with "12" in it; only matches stay in the adapter.
				sdata.clear();
				if (mydatas != null) {
					for (HealthBlood bloods : mydatas) {
						if (bloods.getExamtime().contains(s)) {
							sdata.add(bloods);
						}
					}
					adapter.clearDatas();
					adapter.addDatas(sdata);
				} else {
					// With no loaded rows the adapter keeps what it shows.
					return;
				}
			}
		});

		pullToRefreshListView
				.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long rowId) {
						// Read through the list's own adapter, so the position matches the list
						// view's count, and the record id is passed on as text.
						HealthBlood record = (HealthBlood) parent.getAdapter()
								.getItem(position);
						final String id = record.getId() + "";
						showDelete(id);
						// Returning false does not consume the long press.
						return false;
					}
				});
	}

	private void setData() {
		// The adapter is made only once and reused on any later call.
		if (adapter == null) {
			adapter = new XueYaAdapter(this);
		}
		pullToRefreshListView.setAdapter(adapter);
	}

	private void getData() {
		// Unlike the first load only, every query here, including page loads and range picks,
		// shows the progress dialog that the reply branch closes.
		showProgreessDialog("数据加载中");
		UserBean userBean = Constants.getUserBean();
		userid = userBean.getUser_id();
		HealthControllerTask.getInstance().QueryHealthTest(userid,
				"BloodPressure", selectTime, currPage, handler);
	}

	/**
	 * 
	 * 初始化滑动listView
	 */
	private void findView() {
		edSearch = (EditText) findViewById(R.id.ed_search);
		pullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.list_content);
		// Starts with both pulls on; each successful reply resets this from its size.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new MyOnRefreshListener2(
						pullToRefreshListView));

	}

	/**
	 * 内部类，滑动的监听实现
	 */
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The current date and time, abbreviated, become the header's last-updated label.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			currPage = 1;
			isXL = true;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Asks for the following page; isXL false makes its reply add rows rather than replace
			// them.
			currPage++;
			getData();
			isXL = false;
		}
	}

	private void initTitle() {
		mTvCenter = (TextView) findViewById(R.id.ivTitleName);
		mImgLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		mImgRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
		mTvCenter.setText("血压");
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
		case R.id.ivTitleBtnLeft:
			this.finish();
			break;
		case R.id.ivTitleBtnRigh:

			// 实例化SelecTimePopupWindow
			popwindow = new SelecTimePopupWindow(this, itemsOnClick, 300, 600);
			// 显示窗口
			View anchor = findViewById(R.id.ivTitleBtnRigh);
			popwindow.showAsDropDown(anchor);
			break;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any range choice empties the list and restarts at page one; isXL is not touched, as
			// the reply lands in an empty adapter either way.
			adapter.clearDatas();
			currPage = 1;
			switch (v.getId()) {
			case R.id.tv_yz:
				selectTime = "7";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_lz:
				selectTime = "14";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_yy:
				selectTime = "30";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_bn:
				selectTime = "180";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_yn:
				selectTime = "";
				getData();
				popwindow.dismiss();
				break;
			}
		}

	};

	@Override
	protected boolean isHideActionbar() {

		return true;
	}
}
