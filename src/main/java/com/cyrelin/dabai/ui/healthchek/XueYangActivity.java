/*
 * Shows a paged, pull-to-refresh list of "BloodOxygen" health records for the user from Constants,
 * with a text filter, a time-range popup and deletion on long press. Every load goes through
 * getData, which sends the user id, the range in selectTime and the page in currPage to
 * HealthControllerTask and names this activity's handler for the reply. The handler fills or
 * empties the adapter and the static mydatas, reading currPage and isXL to choose between
 * replacing and appending. Replies with what 35 take a second branch that, on success, reloads
 * page one and shows the returned text.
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
import com.cyrelin.dabai.adapter.healthcheck.XueYangAdapter;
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
 * 血氧
 */
public class XueYangActivity extends BaseActivity implements View.OnClickListener {
	private EditText edSearch;
	/** 中间文字按钮 */
	private TextView mTvCenter;
	/** 左图片按钮 */
	private ImageButton mImgLeft;
	/** 右图片按钮 */
	private ImageButton mImgRight;
	
	private PullToRefreshListView pullToRefreshListView = null;
	private XueYangAdapter adapter;
	/**
	 * Refreshed from the user bean on every getData call, then sent with the query.
	 */
	private long userid;
	/**
	 * Every row loaded so far for the current range, in page order; the search box filters this
	 * list. Being static, one list is shared by all instances of this activity and outlives any
	 * one of them.
	 */
	public static List<HealthBlood> mydatas;
	/**
	 * Range argument of every query; it starts as "28" and only the time popup replaces it.
	 */
	private String selectTime = "28";
	private String TAG = "test";
	private boolean isXL = false;//是否需要刷新数据
	/**
	 * Created anew on each tap of the right title button; itemsOnClick dismisses it after a
	 * choice.
	 */
	private SelecTimePopupWindow popwindow;
	/**
	 * Holds the confirm dialog of the latest long press so the button listeners in showDelete can
	 * dismiss it.
	 */
	private AlertDialog dialog;
	
	
	/**
	 * Reused buffer for search results, emptied on every text change before it is refilled.
	 */
	private List<HealthBlood> sdata = new ArrayList<HealthBlood>();

	/**
	 * Runs on the thread that created the activity. msg.what picks the branch: HEALTH_TEST for
	 * list queries, 35 for the second branch; any other value is ignored.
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
		
		// type 0 handles list-query replies and type 1 the what-35 replies; msg.arg1 carries the
		// result code and msg.obj the payload, a record list or, in the type-1 success case, a
		// message string.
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
					// When isXL is true this list replaces the shown rows; otherwise it is
					// appended. Page one replaces mydatas and each further page is added to it, and
					// that is what the search box filters.
					List<HealthBlood> datas = (List<HealthBlood>) msg.obj;

					// A null list under HTTP_OK leaves rows, mydatas and the pull mode unchanged.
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
						// A page shorter than 20 rows is taken as the last, so pull-up is switched
						// off: 12 rows gives PULL_FROM_START, while exactly 20 keeps BOTH so the
						// next page can still be pulled.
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
				// In this branch a no-data reply neither ends the refresh animation nor touches
				// the rows.
				case Constants.HTTP_NO_DATA:
					ToastUtils.showMessage(getApplicationContext(), "没有数据");
					break;
				case Constants.HTTP_ERROR_NET:
					pullToRefreshListView.onRefreshComplete();
					Logger.e(TAG, "HTTP_ERROR_NET");
					ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
					break;
				case Constants.HTTP_OK:
					// On success page one is reloaded with isXL set, so that reply replaces the
					// shown rows instead of appending; the toast then shows the text the reply
					// carried.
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
	 * Page sent by the next getData: reset to 1 to restart the list, raised by one on pull-up, and
	 * compared with 1 by the handler to replace or extend mydatas.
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
	 * The query is sent before the views are found; since replies are handled on this same thread,
	 * none can be processed until onCreate returns, by which time the list and adapter exist.
	 */
	private void init() {
		getData();
		initTitle();
		findView();
		setData();
		setOnCliker();
	}
	/**
	 * Builds a confirm dialog from dialog_sure; only the sure button sends DeleteJC with the
	 * record id, the "BloodOxygen" type and this handler, and either button closes the dialog.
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
						handler,"BloodOxygen");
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter is rebuilt from all loaded rows rather than from what is shown, so
				// removing characters widens the result again; empty text matches every record.
				sdata.clear();

				if (null == mydatas) {
					return;
				} else {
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
				// The record is read through the list view's own adapter, so position is resolved
				// as the list view counts it.
				HealthBlood record = (HealthBlood) parent.getAdapter().getItem(position);
				String id = String.valueOf(record.getId());
				showDelete(id);
				return false;
			}
			
		});
		
	}

	private void setData() {
		// An existing adapter is kept, so binding again does not drop loaded rows.
		if (adapter == null) {
			adapter = new XueYangAdapter(this);
		}
		pullToRefreshListView.setAdapter(adapter);
	}
	/**
	 * The user id is read afresh for each request, so a null bean from Constants.getUserBean()
	 * makes this throw; the result arrives later through handler.
	 */
	private void getData() {
		UserBean userBean =  Constants.getUserBean();
		userid = userBean.getUser_id();
		showProgreessDialog("数据加载中");
		HealthControllerTask.getInstance().QueryHealthTest(userid,
				"BloodOxygen", selectTime, currPage, handler);
		
	}

	private void findView() {
		edSearch = (EditText) findViewById(R.id.ed_search);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_content);
		// Both pull directions start enabled; the handler narrows this to PULL_FROM_START after a
		// short page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));

	}

	/*********************** 初始化Title ***************************/
	private void initTitle() {

		mTvCenter = (TextView) findViewById(R.id.ivTitleName);
		mImgLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		mImgRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
		
		mTvCenter.setText("血氧");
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
	 * Pull-down restarts from page one and replaces the rows; pull-up requests the next page and
	 * appends it.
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
			// isXL is cleared after the request goes out but before its reply is handled, so this
			// page is appended to the rows already shown.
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
			// A new 300 by 600 popup is built on every tap and shown under the right title button;
			// its choices go to itemsOnClick.
			popwindow = new SelecTimePopupWindow(XueYangActivity.this, itemsOnClick,300,600);
			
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
			// Rows are emptied here because isXL may still be false from a pull-up, in which case
			// the handler would append the new range's first page to the old rows.
			adapter.clearDatas();
			currPage = 1;
			switch (v.getId()) {
			case R.id.tv_yz:
				// Each choice sets the range, reloads page one and closes the popup; the values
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
