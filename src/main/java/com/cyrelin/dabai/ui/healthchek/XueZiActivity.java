/*
 * Shows a paged, pull-to-refresh list of "BloodFat" health records for the user from Constants,
 * with a text filter, a time-range popup and deletion on long press. getData sends the user id,
 * the range in selectTime and the page in currPage to HealthControllerTask, and the reply comes
 * back to this activity's handler. That handler fills or empties the adapter and the static
 * mydatas, reading currPage and isXL to decide whether rows are replaced or appended. Replies with
 * what 35 follow a second branch that, on success, reloads page one and shows the returned text.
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
import com.cyrelin.dabai.adapter.healthcheck.XueZiAdapter;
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

/**
 * Uses the same xue_ya_main layout and popup as the "BloodOxygen" screen; the record type sent in
 * queries and deletes is "BloodFat".
 */
public class XueZiActivity extends BaseActivity implements View.OnClickListener {
	private EditText edSearch;
	
	/** 中间文字按钮 */
	private TextView mTvCenter;
	/** 左图片按钮 */
	private ImageButton mImgLeft;
	/** 右图片按钮 */
	private ImageButton mImgRight;
	
	private PullToRefreshListView pullToRefreshListView = null;
	private XueZiAdapter adapter;
	/**
	 * Overwritten from the user bean on every getData call and then sent with the query.
	 */
	private long userid;
	/**
	 * All rows loaded so far for the current range, in page order, which the search box filters.
	 * Being static, one list is shared by all instances of this activity and outlives any one of
	 * them.
	 */
	public static List<HealthBlood> mydatas;
	/**
	 * Range sent with every query; it starts as "28" and only the time popup changes it.
	 */
	private String selectTime = "28";
	private String TAG = "test";
	private boolean isXL = false;//是否需要刷新数据
	/**
	 * A new popup is stored here on each tap of the right title button and is dismissed by
	 * itemsOnClick.
	 */
	private SelecTimePopupWindow popwindow;
	/**
	 * The confirm dialog of the latest long press, kept so both dialog buttons can close it.
	 */
	private AlertDialog dialog;
	
	
	/**
	 * Buffer of search matches, cleared and refilled on each text change.
	 */
	private List<HealthBlood> sdata = new ArrayList<HealthBlood>();

	/**
	 * Handled on the thread that created the activity. HEALTH_TEST replies go to the list branch,
	 * what 35 to the second branch, and other values are dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HEALTH_TEST:
				dismissProgressDialog();
				doMsgEnvent(msg, 0);
				break;
			case 35:
				dismissProgressDialog();
				doMsgEnvent(msg, 1);
				
				break;
			default:
				break;
			}
		}
		
		// type 0 treats msg.obj as a record list and type 1, on success, as a message string;
		// msg.arg1 holds the result code in both.
		private void doMsgEnvent(Message msg,int type) {
			dismissProgressDialog();
			if (type==0) {
				switch (msg.arg1) {
				case Constants.HTTP_PARSE_ERROR:
					Log.i("test", "数据解析失败");
					ToastUtils.showMessage(getApplicationContext(), "网络错误");
					pullToRefreshListView.onRefreshComplete();
					// falls through to the no-data message
				case Constants.HTTP_NO_DATA:
					pullToRefreshListView.onRefreshComplete();
					// No records on page one (the last one deleted, a pull-down, another range): the
					// list and what the search box filters are emptied; a parse failure keeps them.
					if (msg.arg1 == Constants.HTTP_NO_DATA && currPage == 1) {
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
				case Constants.HTTP_OK:
					pullToRefreshListView.onRefreshComplete();
					// isXL decides replace versus append. Page one replaces mydatas and each
					// further page is added to it, so searching covers every loaded row.
					List<HealthBlood> datas = (List<HealthBlood>) msg.obj;

					// When HTTP_OK carries a null list, rows, mydatas and the pull mode all stay
					// as they were.
					if (datas != null) {
						if (currPage == 1) {
							mydatas = datas;
						} else {
							mydatas.addAll(datas);
						}
						if (isXL) {
							adapter.clearDatas();
						}
						
						adapter.addDatas(datas);
						// Fewer than 20 rows marks the last page and disables pull-up: a reply of
						// 7 rows sets PULL_FROM_START, while 20 rows sets BOTH so another page can
						// be pulled.
						if (datas.size()<20) {
							pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else {
							pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
					break;
				default:
					break;
				}
			}else {
				switch (msg.arg1) {
				case Constants.HTTP_PARSE_ERROR:
					Log.i("test", "数据解析失败");
					ToastUtils.showMessage(getApplicationContext(), "网络错误");
					pullToRefreshListView.onRefreshComplete();
					break;
				// Here a no-data reply leaves the refresh animation running and the rows as they
				// are.
				case Constants.HTTP_NO_DATA:
					ToastUtils.showMessage(getApplicationContext(), "没有数据");
					break;
				case Constants.HTTP_ERROR_NET:
					pullToRefreshListView.onRefreshComplete();
					Logger.e(TAG, "HTTP_ERROR_NET");
					ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
					break;
				case Constants.HTTP_OK:
					// Success restarts at page one with isXL set, so the reloaded rows replace the
					// shown ones; the toast shows the returned text.
					String message = (String) msg.obj;
					currPage=1;
					isXL=true;
					getData();
					ToastUtils.showMessage(getApplicationContext(), message);
					break;
					
					
				default:
					break;
				}
			}
		}
	};
	/**
	 * Page number for the next getData: set to 1 to restart, increased by pull-up, and tested
	 * against 1 in the handler to replace or extend mydatas.
	 */
	private int currPage = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xue_ya_main);
		showProgreessDialog("数据加载中");
		init();

	}

	/**
	 * getData runs before findView and setData, which is safe only because replies are processed
	 * on this thread after onCreate returns, once the list view and adapter are set.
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text matches every record, so clearing the box restores every loaded
				// row. A null mydatas leaves the adapter untouched.
				sdata.clear();

				if (null == mydatas) {
					return;
				} else {
					// Matching runs over every loaded row, not just the filtered ones on screen,
					// so a shorter query shows more rows again.
					for (HealthBlood record : mydatas) {
						if (record.getExamtime().contains(s)) {
							sdata.add(record);
						}
					}
					adapter.clearDatas();
					adapter.addDatas(sdata);
				}
			}
		});
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The item is fetched through the list view's own adapter, so position is read as
				// the list view counts it.
				HealthBlood record = (HealthBlood) parent.getAdapter().getItem(position);
				String id = String.valueOf(record.getId());
				showDelete(id);
				return false;
			}
			
		});
		
	}

	/**
	 * The dialog uses the dialog_sure layout; the sure button sends DeleteJC with the id, the
	 * "BloodFat" type and this handler, and both buttons dismiss it.
	 */
	private void showDelete(final String id) {
		dialog = new AlertDialog.Builder(this).create();
		View view  = getLayoutInflater().inflate(R.layout.dialog_sure, null);
		TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HealthControllerTask.getInstance().DeleteJC(id,
						handler,"BloodFat");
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

	private void setData() {
		// Reuses an adapter that already exists, so rebinding keeps the loaded rows.
		if (adapter == null) {
			adapter = new XueZiAdapter(this);
		}
		pullToRefreshListView.setAdapter(adapter);
	}
	/**
	 * Reads the user id anew for each call, so a null bean from Constants.getUserBean() throws
	 * here; the answer comes back through handler.
	 */
	private void getData() {
		UserBean userBean =  Constants.getUserBean();
		userid = userBean.getUser_id();
		showProgreessDialog("数据加载中");
		HealthControllerTask.getInstance().QueryHealthTest(userid,
				"BloodFat", selectTime, currPage, handler);
		
	}

	private void findView() {
		edSearch = (EditText) findViewById(R.id.ed_search);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_content);
		// Pull-up and pull-down both start enabled; a short page later limits this to
		// PULL_FROM_START.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));

	}

	/*********************** 初始化Title ***************************/
	private void initTitle() {

		mTvCenter = (TextView) findViewById(R.id.ivTitleName);
		mImgLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		mImgRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
		
		mTvCenter.setText("血脂");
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
	protected boolean isHideActionbar() {
		return true;
	}

	/**
	 * A pull-down reloads page one and replaces the rows, and a pull-up loads the following page
	 * and appends it.
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

	

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String mLabel = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// 更新显示上次下拉时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
			currPage = 1;
			isXL = true;
			getData();
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// isXL is set false after sending but before the reply is handled, so the handler
			// appends this page.
			currPage++;
			getData();
			isXL=false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.ivTitleBtnRigh:
			// Each tap builds a fresh 300 by 600 popup below the right title button, routing its
			// choices to itemsOnClick.
			popwindow = new SelecTimePopupWindow(XueZiActivity.this, itemsOnClick,300,600);
			
			View anchor = findViewById(R.id.ivTitleBtnRigh);
			popwindow.showAsDropDown(anchor);
			break;
		default:
			break;
		}
	}
	/******************** 时间 选择弹出窗控制器 **************************/
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The list is emptied here because isXL can still be false after a pull-up, and then
			// the first page of the new range would be appended to the old rows.
			adapter.clearDatas();
			currPage = 1;
			switch (v.getId()) {
			case R.id.tv_yz:
				// Each option stores its range, requests page one and closes the popup; the ranges
				// sent are "7", "14", "30", "180" or an empty string.
				selectTime="7";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_lz:
				selectTime="14";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_yy:
				selectTime="30";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_bn:
				selectTime="180";
				getData();
				popwindow.dismiss();
				break;
			case R.id.tv_yn:
				selectTime="";
				getData();
				popwindow.dismiss();
				break;
			
			default:
				break;
			}

		}
	};
}
