/*
 * Shows the signed-in user's sport report for a date range. getData sends sStarttime, sendtime and
 * userid to HealthControllerTask. The reply comes back to handler as message 28. setDealData then
 * fills the summary labels from the "stat" JSON and charts the "report" list through
 * SportLineUtil. The date picker, the preset-period popup and the steps/calorie toggle each change
 * the range or the kll flag and then call getData again. The public static flags are shared across
 * instances, so onCreate and onDestroy reset them.
 */
package com.cyrelin.dabai.ui;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.Report;
import com.cyrelin.dabai.model.SportChild;
import com.cyrelin.dabai.model.SportParent;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.healthchek.SportLineUtil;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.SelecTimePopupWindow;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 运动报表
 */
public class SportTableActivity extends BaseActivity implements
		OnClickListener {
	// 导航
	private CommonActionBar mActionBar;
	private TextView tvStime;
	private TextView tvEtime;
	private TextView tvbxorKll;
	private TextView tvZtime;
	private PopupWindow popwindow;

	private TextView tvDxt;
	private TextView tvZZt;
	public static boolean isZZt = false;
	public static boolean isFrom = false;
	public static boolean notable = false;
	/**
	 * Set by setLine: true when start and end dates differ and the x labels are dates, false for a
	 * single-day range with numbered labels.
	 */
	public static boolean isTooL = false;

	private TextView tvDays;
	private TextView tvDBs, tvBxZs, tvBxsd, tvBxsj, tvBxjl, tvKLL;
	private Calendar c;
	/**
	 * Both range fields are overwritten with today's date in init before the first request.
	 */
	private String sStarttime = "2013-08-01";// 开始时间
	private String currentDate;
	private String sendtime = "2014-10-30";// 结束时间
	private LinearLayout lineOne;// 曲线布局集合
	private String TAG = "test";
	/**
	 * Last parsed report list, so both chart buttons can redraw without a new request; it is null
	 * after a response with no report.
	 */
	private List<Report> myList;
	private long userid;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static flags would otherwise carry their last values into the next instance of this
		// screen.
		isZZt = false;
		isFrom = false;
		notable = false;
		isTooL = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_main);
		isZZt = false;
		isFrom = true;
		// Steps are plotted first; only the tv_bux toggle changes this.
		kll = false;
		notable = false;
		init();

	}

	private void init() {
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Today in yyyy-MM-dd is used for both start and end, so the first request covers a single
		// day.
		currentDate = df.format(d);
		sStarttime = currentDate;
		sendtime = currentDate;
		getData();
		findView();
		tvDxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setTable's no-data branch adds its view without clearing, so the layout is
				// emptied here first.
				lineOne.removeAllViews();
				isZZt = false;
				setTable(myList);
			}
		});
		tvZZt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lineOne.removeAllViews();
				// isZZt stays true until a bar chart is drawn or the line-chart button is tapped, and
				// it makes the reference series zero instead of 10000.
				isZZt = true;
				setTable(myList);

			}
		});
		setData();

		setOncLicker();
	}

	private void setOncLicker() {
		tvStime.setOnClickListener(this);
		tvEtime.setOnClickListener(this);
		tvbxorKll.setOnClickListener(this);
		tvZtime.setOnClickListener(this);
	}

	private void setData() {

	}

	private void getData() {

		UserBean userBean = Constants.getUserBean();
		userid = userBean.getUser_id();
		// Dismissed in handler when message 28 arrives.
		showProgreessDialog("数据加载中");
		// The result comes back through handler: arg1 holds the status and obj holds a
		// SportParent.
		HealthControllerTask.getInstance().getSportTable(userid, sStarttime,
				sendtime, handler);

	}

	private void findView() {
		tvStime = (TextView) findViewById(R.id.tv_stime);
		tvEtime = (TextView) findViewById(R.id.tv_etime);
		tvbxorKll = (TextView) findViewById(R.id.tv_bux);
		tvZtime = (TextView) findViewById(R.id.tv_ztime);
		tvDxt = (TextView) findViewById(R.id.tv_dxt);
		tvZZt = (TextView) findViewById(R.id.tv_zzt);
		tvDays = (TextView) findViewById(R.id.tv_days);
		tvBxZs = (TextView) findViewById(R.id.tv_bxs);
		tvDBs = (TextView) findViewById(R.id.tv_dbxs);
		tvBxsd = (TextView) findViewById(R.id.tv_pjsd);
		tvBxsj = (TextView) findViewById(R.id.tv_bxsj);
		tvBxjl = (TextView) findViewById(R.id.tv_bxjl);
		tvKLL = (TextView) findViewById(R.id.tv_kll);
		lineOne = (LinearLayout) findViewById(R.id.line_one);

		// Matches the single-day range that init requested.
		tvStime.setText(currentDate);
		tvEtime.setText(currentDate);
	}

	@Override
	protected boolean isHideActionbar() {
		// 显示新的自定义的ActionBar
		mActionBar = new CommonActionBar(this);
		mActionBar.setLeftImgBtn(R.drawable.head_left_icon,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mActionBar.setActionBarTitle("运动报表");
		mSupportActionBar.setCustomView(mActionBar);

		return false;

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Only message 28 is handled; any other what value is ignored.
			switch (msg.what) {
			case 28: {
				dismissProgressDialog();

				doMsgEnvent(msg);
				break;
			}

			}
		}

		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();

			// Only HTTP_OK with a non-null SportParent updates the screen; the error codes show a
			// toast, and an unlisted arg1 does nothing.
			switch (msg.arg1) {

			case Constants.HTTP_OK:
				SportParent sportParent = (SportParent) msg.obj;
				if (null != sportParent) {
					setDealData(sportParent);
				}
				break;
			case Constants.HTTP_PARSE_ERROR:
				Log.i(TAG, "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_NO_DATA:
				ToastUtils.showMessage(getApplicationContext(), "没有数据");
				return;

			}
		}
	};
	/**
	 * True plots calories and false plots steps; toggled in onClick and read in setLine.
	 */
	private boolean kll = false;

	protected void setDealData(SportParent sportParent) {
		String stat = sportParent.getStat();
		String report = sportParent.getReport();

		// A null, empty or unparsable stat leaves the summary labels at their previous values.
		if (!StringUtil.isNullOrEmpty(stat)) {
			SportChild sportChild = JsonUtil.getObject(stat, SportChild.class);
			if (null != sportChild) {

				tvDays.setText(sportChild.getDays());
				tvBxZs.setText(sportChild.getTotalSteps());
				tvDBs.setText("平均每天步数:  " + sportChild.getAverageSteps() + "步");
				tvBxsd.setText("平均步行速度:  " + sportChild.getSpeed() + "步/分钟");
				tvBxsj.setText("总步行时间:  " + sportChild.getTotalTime());
				tvBxjl.setText("总步行距离:  " + sportChild.getTotalLength() + "公里");
				tvKLL.setText("消耗卡路里:  " + sportChild.getCalorie() + "千卡");

			}
		}

		if (!StringUtil.isNullOrEmpty(report)) {

			List<Report> list = JsonUtil.parseArray(report, Report.class);
			// If non-empty report text parses to null, myList and the chart keep their previous
			// state.
			if (null != list) {
				notable = false;
				myList = list;
				// Clicking the line-chart button clears the layout, resets isZZt and calls
				// setTable, so each new report opens as a line chart.
				tvDxt.performClick();
			}
		}
		else {
			// Clearing the cached list makes later chart-button taps show the no-data view.
			myList = null;
			lineOne.removeAllViews();
			notable = true;
			View myview = LayoutInflater.from(this).inflate(R.layout.no_data, null);
			lineOne.addView(myview,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		}

	}

	private void setTable(List<Report> reports) {
		// This branch does not clear lineOne itself; both callers remove all views first. An empty
		// list has nothing to chart either.
		if (reports == null || reports.isEmpty()) {
			notable = true;
			View myview = LayoutInflater.from(this).inflate(R.layout.no_data,
					null);
			lineOne.addView(
					myview,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		} else {
			lineOne.removeAllViews();
			setLine(lineOne, "运动报表", reports);
		}

	}

	/**
	 * Builds parallel arrays that are filled from the last slot backwards, so the first report
	 * lands rightmost. With three reports in a single-day range, the first report goes to slot 2
	 * with label "3" and the last to slot 0 with label "1". A report whose trainTime has no space
	 * gets no label. setTable only calls this with a non-empty list, which getdoubleMax needs.
	 */
	private void setLine(LinearLayout linearLayout, String tableTitle,

	List<Report> datas) {
		double baseline[], values[], reference[];
		String times[];
		int is[];
		int[] xl;
		int max = 0;
		if (null != datas) {
			xl = new int[datas.size()];
			baseline = new double[datas.size()];
			values = new double[datas.size()];
			reference = new double[datas.size()];
			times = new String[datas.size()];
			is = new int[datas.size()];
			int index = datas.size() - 1;
			for (int i = 0; i < datas.size(); i++) {
				xl[i] = i;
			}

			for (Report sportBean : datas) {
				baseline[index] = 0;
				if (isZZt) {
					reference[index] = 0;
				} else {
					// A line at 10000 is drawn as the reference in line mode; in bar mode the
					// reference is 0.
					reference[index] = 10000;
				}
				if (kll) {
					values[index] = sportBean.getCalorie();
				} else {
					values[index] = sportBean.getSteps();
				}

				String time = sportBean.getTrainTime();
				if (time.contains(" ")) {
					String day = time.split(" ")[0];
					if (sStarttime.equals(sendtime)) {
						times[index] = (index + 1) + "";
						isTooL = false;
					} else {
						isTooL = true;
						times[index] = day;
					}

				}
				index--;
			}

			if (kll) {
				// The y-axis top is 1.3 times the largest value, truncated; for example, a peak of
				// 8000 steps gives 10400.
				max = (int) (getdoubleMax(values) * 1.3);

			} else {
				max = (int) (getdoubleMax(values) * 1.3);
			}

			SportLineUtil.drawLine(this, linearLayout, tableTitle, baseline, values, reference,
					xl, max, times, 0);
		}
	}

	/**
	 * Linear scan that starts from the first element; it needs at least one element.
	 */
	public double getdoubleMax(double[] arr) {

		double max = arr[0];

		for (int x = 1; x < arr.length; x++) {

			if (arr[x] > max)

				max = arr[x];

		}

		return max;

	}

	/**
	 * Same scan for int arrays; needs a non-empty array.
	 */
	public int getMax(int[] arr) {

		int max = arr[0];

		for (int x = 1; x < arr.length; x++) {

			if (arr[x] > max)

				max = arr[x];

		}

		return max;

	}

	/**
	 * Whole days from fromTime to toTime, using truncating division; for example, 2014-10-01 to
	 * 2014-10-30 gives 29. A parse failure returns 0.
	 */
	private long getTimeC(String toTime, String fromTime) {
		long timeCenter = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date to;
		Date from;
		try {
			to = df.parse(toTime);
			from = df.parse(fromTime);

			long toMillis = to.getTime();
			long fromMillis = from.getTime();
			timeCenter = (toMillis - fromMillis) / (60 * 60 * 24 * 1000);
			System.out.println((toMillis - fromMillis) / (60 * 60 * 24 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeCenter;
	}

	Dialog dialog = null;

	/**
	 * Opens a picker set to today. Tag 0 (start) sets both start and end to the chosen day,
	 * including the end label. Tag 1 changes only the end.
	 */
	private void selectDate(final TextView textView, final int tag) {
		c = Calendar.getInstance();
		dialog = new DatePickerDialog(this, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				// DatePicker months are zero-based, hence the +1. Parts are not zero-padded, so
				// August 1 becomes 2014-8-1.
				String selectDate = year + "-" + (month + 1) + "-" + dayOfMonth;
				if (tag == 0) {
					sStarttime = selectDate;
					sendtime = selectDate;
					tvEtime.setText(selectDate);
				} else {
					sendtime = selectDate;
				}
				textView.setText(selectDate);
				getData();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_stime:
			selectDate((TextView) v, 0);
			break;
		case R.id.tv_etime:
			selectDate((TextView) v, 1);
			break;
		case R.id.tv_bux:
			TextView textView = ((TextView) v);
			String content = textView.getText().toString();
			// The toggle compares the label text exactly; any other text leaves kll unchanged and
			// sends no request.
			if ("步行".equals(content)) {
				textView.setText("卡路里");
				kll = true;
				getData();
			} else if ("卡路里".equals(content)) {
				kll = false;
				textView.setText("步行");
				getData();
			}
			break;
		case R.id.tv_ztime:
			// Item taps in this popup go to itemsOnClick, which dismisses it.
			popwindow = new SelecTimePopupWindow(this, itemsOnClick, 300, 600);
			popwindow.showAsDropDown(tvZtime);
			break;
		}
	}

	/**
	 * Number of days to subtract from today for a preset; an unmatched item id keeps the previous
	 * value.
	 */
	private int selectTime = 0;
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			lineOne.removeAllViews();
			Date d = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// This local variable shadows the field; the field keeps the value set in init.
			String currentDate = df.format(d);
			sendtime = currentDate;
			tvEtime.setText(currentDate);
			switch (v.getId()) {

			case R.id.tv_yz:
				selectTime = 7;
				tvZtime.setText("一周");
				break;
			case R.id.tv_lz:
				selectTime = 14;
				tvZtime.setText("两周");
				break;
			case R.id.tv_yy:
				selectTime = 30;
				tvZtime.setText("一月");
				break;
			case R.id.tv_bn:
				selectTime = 180;
				tvZtime.setText("半年");
				break;
			case R.id.tv_yn:
				selectTime = 365;
				tvZtime.setText("一年");
				break;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			// Calendar is lenient by default, so going below day 1 rolls back into the previous
			// year; for example, January 3 minus 7 days gives December 27.
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - selectTime);
			String sDate = df.format(calendar.getTime());
			sStarttime = sDate;
			tvStime.setText(sDate);
			// The popup is dismissed before the new range is requested.
			popwindow.dismiss();
			getData();

		}

	};

}
