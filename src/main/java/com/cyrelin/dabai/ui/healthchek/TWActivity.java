/*
 * Lists the current user's temperature check records page by page for a chosen time range, filters
 * the loaded records by exam time as the user types in the search box, and deletes a record after
 * a long press and a confirmation. getData sends the query through HealthControllerTask together
 * with the handler, and replies come back as messages: what HEALTH_TEST goes to query handling and
 * what 35 goes to delete handling, both in doMsgEnvent. The fields currPage, isXL and selectTime
 * are shared by the pull listeners, the time-range popup and the handler, and they must be set
 * before getData runs. A successful delete resets to page one and queries again.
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
import com.cyrelin.dabai.adapter.healthcheck.TwAdapter;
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

public class TWActivity extends BaseActivity implements OnClickListener{
	private String TAG = "test";
	private PullToRefreshListView pullToRefreshListView = null;
	private EditText edSearch;// 搜索
	/**
	 * When true, the next successful page replaces the rows in the adapter instead of being
	 * appended. A pull-down or a successful delete sets it; a pull-up clears it.
	 */
	private boolean isXL = false;
	private List<HealthBlood> sdata = new ArrayList<HealthBlood>();// 搜索结果
	private AlertDialog dialog;// 删除窗口
	
	/**
	 * Both cases close the progress dialog, then dispatch. Type 0 means a query result and type 1
	 * a delete result. msg.arg1 carries the outcome code and msg.obj carries the payload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HEALTH_TEST:
				dismissProgressDialog();
				doMsgEnvent(msg,0);
				break;
			case 35:
				dismissProgressDialog();
				doMsgEnvent(msg,1);
					break;							
			}
		}
	};
	
	private void doMsgEnvent(Message msg,int type ) {
		dismissProgressDialog();
		if (type==0) {
			switch (msg.arg1) {
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				pullToRefreshListView.onRefreshComplete();
				ToastUtils.showMessage(getApplicationContext(), "没有数据");
				break;
			case Constants.HTTP_OK:
				pullToRefreshListView.onRefreshComplete();

				@SuppressWarnings("unchecked")
				List<HealthBlood> datas = (List<HealthBlood>) msg.obj;
				if (datas != null) {
					// Page one starts the list that the search box filters and each further page
					// is added to it. Being static, it is shared by every instance of this screen.
					if (currPage == 1) {
						mydatas = datas;
					} else {
						mydatas.addAll(datas);
					}
					// A pull-down or a delete reload replaces the visible rows. A pull-up (isXL
					// false) appends the new page below the rows already shown.
					if(isXL){
						adapter.clearDatas();
					}
					adapter.addDatas(datas);
					// A page shorter than 20 rows counts as the last page, so pull-up is turned
					// off. For example, 13 rows on page 2 leaves only pull-down. A full page of 20
					// keeps BOTH so that another page can be requested.
					if (datas.size() < 20) {
						pullToRefreshListView.setMode(Mode.PULL_FROM_START);
					} else {
						pullToRefreshListView.setMode(Mode.BOTH);
					}
				}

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
			case Constants.HTTP_ERROR_NET:
				pullToRefreshListView.onRefreshComplete();
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			default:
				break;
			}
		}else if (type==1) {//清除一条记录
			switch (msg.arg1) {
			case Constants.HTTP_OK:
					// 删除成功后重新加载数据
					String message = (String) msg.obj;
					// The list is reloaded from page one with isXL set, so the deleted row
					// disappears and paging restarts.
					currPage = 1;
					isXL = true;
					getData();
					ToastUtils.showMessage(
							TWActivity.this.getApplicationContext(), message);
										
				break;
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				pullToRefreshListView.onRefreshComplete();
				break;
			case Constants.HTTP_NO_DATA:
				ToastUtils.showMessage(TWActivity.this.getApplicationContext(),
						"没有数据");
				break;
			case Constants.HTTP_ERROR_NET:
				pullToRefreshListView.onRefreshComplete();
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			}
		}
	}
	private long userid;
	private int currPage = 1;// 当前页
	/**
	 * Null until a first page arrives, and null again when page one returns no data. The search
	 * watcher returns early while it is null.
	 */
	public static List<HealthBlood> mydatas;// 测试所有数据_用于搜索
	private TwAdapter adapter;
	/**
	 * Day range sent with every query. It starts at "28" and the popup replaces it with "7", "14",
	 * "30", "180", or an empty string.
	 */
	private String selectTime = "28";
	private TextView mTvCenter;
	private ImageButton mImgLeft;
	private ImageButton mImgRight;
	private SelecTimePopupWindow popwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xue_ya_main);
		showProgreessDialog("数据加载中");
		init();
	}

	/**
	 * getData runs before findView creates the list and before setData creates the adapter. This
	 * works because the reply is handled on the main thread's message queue, so it cannot run
	 * until onCreate has returned.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilds the visible list from every loaded record whose exam time contains the
				// typed text. Empty text matches every record, since contains("") is true. For
				// example, typing "05" keeps only the rows whose exam time includes "05". A later
				// page load still appends to these filtered rows.
				sdata.clear();
				if(mydatas == null){
					return;
				}
				for (HealthBlood hb : mydatas) {
					if (hb.getExamtime().contains(s)) {
						sdata.add(hb);
					}
				}
				adapter.clearDatas();
				adapter.addDatas(sdata);
			}
		});
        // 监听删除
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {

					  // The record is taken from the adapter that the ListView reports, at the
					  // pressed position.
					  HealthBlood hb = (HealthBlood) parent.getAdapter().getItem(position);//得到数据
					  
					// 显示删除框
					  String id = String.valueOf(hb.getId());
					  showDelete(id);
				 
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}
	// 删除窗口
		private void showDelete(final String id) {
			// Each call builds a new dialog and stores it in the field so the button listeners can
			// dismiss it. Confirming sends the delete with the record id and the "Temperature"
			// type, and the result comes back to the handler.
			dialog = new AlertDialog.Builder(this).create();
			View view = getLayoutInflater().inflate(R.layout.dialog_sure, null);
			TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
			TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
			tvSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HealthControllerTask.getInstance().DeleteJC(id, handler, "Temperature");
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
		if (adapter == null) {
			adapter = new TwAdapter(this);
		}
		pullToRefreshListView.setAdapter(adapter);
	}

	/**
	 * Reads the user id again on each call, then requests page currPage for selectTime. Callers
	 * set currPage and isXL first because the request uses their values as they stand.
	 */
	private void getData() {
		UserBean userBean = Constants.getUserBean();
		userid = userBean.getUser_id();
		showProgreessDialog("数据加载中");
		HealthControllerTask.getInstance().QueryHealthTest(userid, "Temperature", selectTime, currPage, handler);
	}

	private void findView() {
		edSearch = (EditText) findViewById(R.id.ed_search);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_content); // 动态加载
		// Starts with both directions enabled. Each loaded page then narrows or keeps this mode.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(
				pullToRefreshListView));

	}

	
	
	// 上拉下拉 加载数据
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String mLabel = DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 显示最后更新的时间
			refreshView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(mLabel);

			// A pull-down always restarts at page one and replaces the rows when the reply
			// arrives.
			currPage = 1;
			isXL = true;
			getData();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// isXL is cleared after the request is sent, but the reply is handled later through
			// the queue, so it still sees false and appends.
			currPage++;
			getData();
			isXL = false;
		}

	}

	private void initTitle() {
		mTvCenter = (TextView) findViewById(R.id.ivTitleName);
		mImgLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		mImgRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);

		mTvCenter.setText("体温");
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
			finish();
			break;
		case R.id.ivTitleBtnRigh:// 测试多久
			popwindow = new SelecTimePopupWindow(TWActivity.this, itemsOnClick,
					300, 600);
			View anchor = findViewById(R.id.ivTitleBtnRigh);
			popwindow.showAsDropDown(anchor);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the rows at once and restarts at page one with the chosen range. isXL is left
	 * unchanged, so this clear is what removes the old range's rows before the new results are
	 * added.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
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
