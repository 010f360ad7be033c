/*
 * Shows a month calendar of the user's health diary and opens the add or edit screen for a tapped
 * day. onCreate builds a CalendarAdapter for today's month and requests the note list; `handler`
 * receives the asynchronous replies. A full-list reply passes the note days to HealthDataManager
 * and refreshes the grid. A one-day reply opens AddDocumentActivity with the existing note, or
 * with just the clicked date when there is none. Horizontal flings rebuild the adapter with a
 * shifted month offset, and both onRestart and the local "add_diary_success" broadcast re-request
 * the note list.
 */
package com.cyrelin.dabai.ui.healthDiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.manager.HealthDataManager;
import com.cyrelin.dabai.model.Attach;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.ui.healthdocument.AddDocumentActivity;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthDiaryActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	private static final String TAG = HealthDiaryActivity.class.getSimpleName();
	private String time, ruzhuTime, lidianTime; // 时间
	private Context mContext;
	private BroadcastReceiver mAddDiraySuccessReceiver;
	private GestureDetector gestureDetector = null;
	/**
	 * Static, so the offset is shared by every instance; reopening the screen keeps the last
	 * swiped month until menu item 1 resets it to 0.
	 */
	private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private List<HealthNote> diaryListNotes; // 我的日记 的List

	private CalendarAdapter mAdapter = null;
	private GridView gridView = null;
	private TextView topText = null;
	private CommonActionBar mActionBar;
	private Bundle bdSend = null;
	private Bundle bdReceive = null;
	private String state = "";

	private List<HealthNote> healthNotes;
	private HealthNote note;
	private List<String> mHealthDatas;

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	/**
	 * The pattern "yyyy-M-d" does not zero-pad, so month 3 is parsed from "3", not "03"; the three
	 * parts become the adapter's notion of today.
	 */
	public HealthDiaryActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		Log.i("calendar", "currentDate:" + currentDate);
	}

	/**
	 * 进入日历日记页面
	 * 
	 * @param context
	 *            上下文
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HealthDiaryActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The receiver is created only once and reused on later registrations. Because it is
	 * registered with LocalBroadcastManager, it hears only in-process broadcasts, and each one
	 * re-requests the note list so a newly added diary shows up.
	 */
	private void RegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("add_diary_success");
		if (mAddDiraySuccessReceiver == null) {
			mAddDiraySuccessReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					HealthControllerTask.getInstance().QueryDiaryNoteDay(
							Constants.getUserBean().getUser_id(), handler);
				}
			};
		}
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mAddDiraySuccessReceiver, filter);
	}

	/**
	 * Nulling the field lets RegisterReceiver build a fresh receiver the next time it runs.
	 */
	private void unRegisterReceiver() {
		if (mAddDiraySuccessReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					mAddDiraySuccessReceiver);
			mAddDiraySuccessReceiver = null;
		}
	}

	/**
	 * Clears the adapter's data and re-requests the note list, so returning from the edit screen
	 * reloads the marked days.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i(TAG, "onRestart");
		mAdapter.clear();
		HealthControllerTask.getInstance().QueryDiaryNoteDay(
				Constants.getUserBean().getUser_id(), handler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		mContext = this;
		initActionBar();

		bdSend = new Bundle();
		bdReceive = getIntent().getExtras();
		// `state` is set only when the launch extras carry "ruzhu" or "lidian"; startActivity
		// below passes no extras, so it then stays empty.
		if (bdReceive != null && bdReceive.getString("state").equals("ruzhu")) {
			state = bdReceive.getString("state");
			System.out.println("%%%%%%" + state);
		} else if (bdReceive != null
				&& bdReceive.getString("state").equals("lidian")) {
			state = bdReceive.getString("state");
			System.out.println("|||||||||||" + state);
		}

		// This activity is its own gesture listener, so flings reach onFling from both
		// onTouchEvent and the grid's touch listener.
		gestureDetector = new GestureDetector(this);

		mAdapter = new CalendarAdapter(this, getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);
		// addGridView must run before setAdapter because it is what assigns the `gridView` field.
		addGridView(); // 添加一个gridView
		gridView.setAdapter(mAdapter); // 设置Adapter
		topText = (TextView) findViewById(R.id.tv_month); // 显示的年月
		// Must follow adapter creation because the header text is read from mAdapter.
		addTextToTopTextView(topText);

		// The dialog is dismissed at the start of doMsgEnvent, whatever the reply's result code.
		showProgreessDialog("数据获取中");
		HealthControllerTask.getInstance().QueryDiaryNoteDay(
				Constants.getUserBean().getUser_id(), handler);
		RegisterReceiver();
	}

	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("我的日记");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		mActionBar.setRightImageBtn(R.drawable.btn_diary_selector,
				new View.OnClickListener() {
					public void onClick(View v) {
						// Passes the most recently loaded list, which is null until a full-list
						// reply arrives; MyDiaryListActivity then shows an empty list.
						MyDiaryListActivity.startActivity(mContext,
								diaryListNotes);
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HEALTH_NOTE:
				doMsgEnvent(msg, Constants.HEALTH_NOTE);
				break;

			case Constants.HEALTH_NOTE_ONE_DAY:
				doMsgEnvent(msg, Constants.HEALTH_NOTE_ONE_DAY);
				break;
			default:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		private void doMsgEnvent(Message msg, int type) {
			dismissProgressDialog();
			switch (msg.arg1) {
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(mContext,
						"网络出现错误，请重试");
				return;
			case Constants.HTTP_PARSE_ERROR:
				Logger.e(TAG, "HTTP_PARSE_ERROR");
				ToastUtils.showMessage(mContext,
						"网络出现错误，请重试");
				return;
			case Constants.HTTP_OK:
				// For a one-day reply, only the first note in the list is opened for editing.
				if (type == Constants.HEALTH_NOTE_ONE_DAY) {
					healthNotes = (List<HealthNote>) msg.obj;
					Intent intent = new Intent(getApplicationContext(),
							AddDocumentActivity.class);
					intent.putExtra("edit", "edit");
					intent.putExtra("edit_diary", true);
					intent.putExtra("note", healthNotes.get(0));
					String attachJson = healthNotes.get(0).getAttachment();
					// The attachment JSON is parsed into Attach objects and added to the intent
					// only when the parse returns a list.
					if (!StringUtil.isNullOrEmpty(attachJson)) {
						List<Attach> lists = JsonUtil.parseArray(attachJson,
								Attach.class);
						if (lists != null) {
							intent.putExtra("attachs",
									(Serializable) lists);
						}
					}
					Logger.i(TAG, "1111111：" + time);
					startActivity(intent);
				} else {
					healthNotes = (List<HealthNote>) msg.obj;
					diaryListNotes = healthNotes;
					// A null or empty list leaves HealthDataManager's previous days in place,
					// although diaryListNotes is still replaced.
					if (healthNotes != null && healthNotes.size() > 0) {
						Logger.i(TAG, "healthNotes:" + healthNotes.toString());
						mHealthDatas = new ArrayList<String>();
						for (int i = 0; i < healthNotes.size(); i++) {
							mHealthDatas.add(healthNotes.get(i).getNoteDay());
						}
						Logger.i(TAG, "mHealthDatas:" + mHealthDatas.toString());
						HealthDataManager.getInstance().setmHealthDatas(
								mHealthDatas);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			// With no note on the clicked day, the editor opens in create mode using `time`, which
			// the click handler set before sending the query; an empty full-list reply does
			// nothing.
			case Constants.HTTP_NO_DATA:
				if (type == Constants.HEALTH_NOTE_ONE_DAY) {
					Intent intent = new Intent(getApplicationContext(),
							AddDocumentActivity.class);
					intent.putExtra("time", time);
					intent.putExtra("isDiary", true);
					startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * The 120-pixel threshold applies to horizontal travel only. For example, a swipe from x=400
	 * to x=200 gives a difference of 200, so jumpMonth++ shows the next month; 200 to 400 gives
	 * -200 and shows the previous month.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int gvFlag = 0;
		if (e1.getX() - e2.getX() > 120) {
			addGridView();
			jumpMonth++; // 下一个月

			// A new adapter replaces the old one, so the grid and header reflect the new offset
			// only after setAdapter and addTextToTopTextView.
			mAdapter = new CalendarAdapter(this, getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(mAdapter);
			addTextToTopTextView(topText);
			gvFlag++;

			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			addGridView();
			jumpMonth--; // 上一个月

			mAdapter = new CalendarAdapter(this, getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(mAdapter);
			gvFlag++;
			addTextToTopTextView(topText);
			return true;
		}
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item id 1 jumps back to today: both offsets become 0, and the date is re-parsed from
		// currentDate as captured in the constructor.
		switch (item.getItemId()) {
		case 1:
			jumpMonth = 0;
			jumpYear = 0;
			addGridView();

			year_c = Integer.parseInt(currentDate.split("-")[0]);
			month_c = Integer.parseInt(currentDate.split("-")[1]);
			day_c = Integer.parseInt(currentDate.split("-")[2]);
			mAdapter = new CalendarAdapter(this, this.getResources(),
					jumpMonth, jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(mAdapter);
			addTextToTopTextView(topText);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * 添加头部的年月信息
	 * 
	 * @param view
	 */
	public void addTextToTopTextView(TextView view) {
		// Builds "<year>年<month>月" plus a tab from whatever mAdapter currently shows, so it must
		// be called after each adapter swap.
		StringBuffer textDate = new StringBuffer();
		textDate.append(mAdapter.getShowYear()).append("年")
				.append(mAdapter.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.BLACK);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	private void addGridView() {

		// The same grid view is looked up each time and its listeners reattached; the listeners
		// read mAdapter at event time and therefore always use the current adapter.
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Forwarding touches lets swipes across the grid change month as well.
				return gestureDetector.onTouchEvent(event);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				int startPosition = mAdapter.getStartPositon();
				int endPosition = mAdapter.getEndPosition();
				mAdapter.notifyDataSetChanged();
				// A tap is acted on only when position lies between startPosition - 7 and
				// endPosition - 7. For example, with start 10 and end 40, positions 3 through 33
				// are accepted.
				if (startPosition <= position + 7
						&& position <= endPosition - 7) {
					// The day number is the text before the first "." of the clicked cell's date
					// string.
					String scheduleDay = mAdapter.getDateByClickItem(position)
							.split("\\.")[0]; // 这一天的阳历
					String scheduleYear = mAdapter.getShowYear();
					String scheduleMonth = mAdapter.getShowMonth();
					int month = Integer.parseInt(scheduleMonth);
					int day = Integer.parseInt(scheduleDay);
					// Zero-padding makes month 3 and day 7 into "03" and "07", so they can equal
					// the dash-separated parts of a zero-padded noteDay.
					if (month < 10) {
						scheduleMonth = "0" + month;
					}
					if (day < 10) {
						scheduleDay = "0" + day;
					}

					Logger.i(TAG, "年月日：" + scheduleYear + "年" + scheduleMonth
							+ "月" + scheduleDay + "日");

					// 记录点击日期对应的日记
					for (int i = 0; healthNotes != null && i < healthNotes.size(); i++) {
						String noteDay = healthNotes.get(i).getNoteDay();
						String[] arr = noteDay.split("-");
						if (arr != null
								&& (arr[0].equals(scheduleYear)
										&& arr[1].equals(scheduleMonth) && arr[2]
											.equals(scheduleDay))) {

							note = healthNotes.get(i);
						}
					}

					// `time` is stored before the query so the HTTP_NO_DATA branch can hand the
					// date to the editor.
					time = scheduleYear + "-" + scheduleMonth + "-"
							+ scheduleDay;
					Logger.i(TAG, "日期：" + time);
					HealthControllerTask.getInstance()
							.QueryHealthNoteOneDay(
									Constants.getUserBean().getUser_id(),
									scheduleYear + "-" + scheduleMonth + "-"
											+ scheduleDay, handler);

				}
			}
		});
	}
}
