/*
 * Loads the current user's "BloodPressure" health records and shows them as two line charts in a
 * list. onCreate builds the action bar, prepares the chart library and calls getData, which starts
 * an asynchronous query whose reply comes back through handler. handleMessage passes HEALTH_TEST
 * replies to doMsgEnvent. On success, doMsgEnvent fills examDates and the two value series, then
 * calls initView. initView builds one chart per series with generateDataLine, which reads the
 * examDates field, so that field must be filled before either method runs.
 */
package com.cyrelin.dabai.ui.healthcheck2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseFragmentActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.ChartItem;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.model.LineChartItem;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.healthchek.XueYaActivity;
import com.cyrelin.dabai.ui.healthlr.XylrActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

public class XYActivity extends BaseFragmentActivity {
	private static final String TAG = XYActivity.class.getSimpleName();
	private ListView mLvXy;
	/**
	 * Passed unchanged as the range argument of QueryHealthTest; nothing in this class changes it.
	 */
	private String selectTime = "28";
	private Context mContext;
	private TextView mTvLookDoctorSugguest;
	private CommonActionBar mActionBar;
	/**
	 * datas, examDates, systolic and diastolic stay null until an HTTP_OK reply arrives; the last
	 * three are index-aligned, one entry per record.
	 */
	private List<HealthBlood> datas;
	private ArrayList<String> examDates;
	private List<Float> systolic;
	private List<Float> diastolic;
	private int currPage = 1;
	private long userid;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * doMsgEnvent can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HEALTH_TEST:
				doMsgEnvent(msg, 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xy);
		mContext = this;
		initActionBar();
		// Hands the chart library its resources before initView builds any chart.
		Utils.init(getResources());
		getData();
	}

	/**
	 * Runs only after data has arrived; each call builds a fresh two-item list and adapter.
	 */
	private void initView() {
		mTvLookDoctorSugguest = (TextView) findViewById(R.id.mTvLookDoctorSugguest);
		mTvLookDoctorSugguest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HealthDoctorSuggestion.startActivity(mContext, "BloodPressure");
			}
		});
		mLvXy = (ListView) findViewById(R.id.mLvXy);

		ArrayList<ChartItem> list = new ArrayList<ChartItem>();
		String[] titles = new String[] { "收缩压", "舒张压" };

		// 这里面循环添加数据 莫要搞错顺序
		for (int i = 1; i < 3; i++) {
			if (i == 1) {
				// With i running 1..2, titles[i - 1] pairs the first title with systolic and the
				// second with diastolic, so list order follows titles order.
				list.add(new LineChartItem(generateDataLine(systolic, titles[i - 1]), getApplicationContext(), titles[i - 1], "mmHG"));
			} else {
				list.add(new LineChartItem(generateDataLine(diastolic, titles[i - 1]), getApplicationContext(), titles[i - 1], "mmHG"));
			}
		}
		ChartDataAdapter adapter = new ChartDataAdapter(getApplicationContext(), list);
		mLvXy.setAdapter(adapter);
	}

	/**
	 * Delegates each row's view to its ChartItem, so the item decides its own layout.
	 */
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(position, convertView, getContext());
		}

		@Override
		public int getItemViewType(int position) {
			// return the views type
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			return 3; // we have 3 different item-types
		}
	}

	private void getData() {
		showProgreessDialog("数据加载中");
		// If no user bean is stored, getUser_id throws here.
		UserBean userBean = Constants.getUserBean();
		userid = userBean.getUser_id();
		// Returns before the reply; the progress dialog stays up until doMsgEnvent dismisses it.
		HealthControllerTask.getInstance().QueryHealthTest(userid, "BloodPressure", selectTime, handler);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	private void doMsgEnvent(Message msg, int flag) {
		// Dismissed first so that every reply status closes the dialog.
		dismissProgressDialog();
		switch (msg.arg1) {
		case Constants.HTTP_PARSE_ERROR:
			Log.i("test", "数据解析失败");
			ToastUtils.showMessage(getApplicationContext(), "网络错误");
		case Constants.HTTP_NO_DATA:
			ToastUtils.showMessage(getApplicationContext(), "没有数据");
			break;
		case Constants.HTTP_OK:
			// A null obj skips chart building and leaves the list empty.
			datas = (List<HealthBlood>) msg.obj;
			if (datas != null) {
				Logger.d(TAG, "datas:" + datas.toString());
				examDates = new ArrayList<String>();
				systolic = new ArrayList<Float>();
				diastolic = new ArrayList<Float>();
				for (int i = 0; i < datas.size(); i++) {
					// Only the text before the first space becomes the x label, so "a b" gives
					// "a"; a value with no space is used whole.
					String[] split = datas.get(i).getExamtime().split(" ");
					String examtime = split[0];
					examDates.add(examtime);
					// Each record adds exactly one value to each list, keeping index i the same
					// record in all three.
					systolic.add(Float.valueOf(datas.get(i).getSystolic()));
					diastolic.add(Float.valueOf(datas.get(i).getDiastolic()));
				}
				/* 展示图表 */
				initView();
			}

			break;
		case Constants.HTTP_ERROR_NET:
			Logger.e(TAG, "HTTP_ERROR_NET");
			ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
			break;
		}
	}

	/**
	 * Left button closes the screen; the two right controls open the check and entry screens. The
	 * view is set on mSupportActionBar, which the base class provides.
	 */
	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("血压检测");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setRightImageBtn(R.drawable.ic_health_check, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), XueYaActivity.class);
				startActivity(intent);
			}
		});
		mActionBar.setRightImgview(R.drawable.editor_add_selected, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XylrActivity.startActivity(mContext);
			}
		});
		mSupportActionBar.setCustomView(mActionBar);
	}

	/**
	 * 设置多条数据的折线图
	 */
	private LineData generateDataLine(List<Float> mFloats, String title) {

		// Builds three data sets over x indexes 0..n-1, where n is examDates.size(); mFloats needs
		// at least n values. With three records, d1 gets (v0,0), (v1,1), (v2,2), and d2 and d3 get
		// three flat points each.
		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < examDates.size(); i++) {
			e1.add(new Entry(mFloats.get(i), i));
		}
		LineDataSet d1 = new LineDataSet(e1, title);
		d1.setLineWidth(3.0f);
		d1.setCircleSize(4f);
		d1.setColor(Color.rgb(34, 193, 34));
		d1.setCircleColor(Color.rgb(34, 193, 34));
		d1.setHighLightColor(Color.rgb(65, 105, 205));

		// 最低标准
		ArrayList<Entry> e2 = new ArrayList<Entry>();

		for (int i = 0; i < examDates.size(); i++) {
			// Same y for every index, so the set draws as a horizontal line across the chart.
			e2.add(new Entry(60, i));
		}

		LineDataSet d2 = new LineDataSet(e2, "最低标准 ");
		d2.setLineWidth(3.0f);
		// Zero circle size hides point markers, leaving only the line.
		d2.setCircleSize(0f);
		d2.setColor(Color.rgb(255, 153, 18));
		d2.setHighLightColor(Color.rgb(65, 105, 205));

		// 最高标准
		ArrayList<Entry> e3 = new ArrayList<Entry>();

		for (int i = 0; i < examDates.size(); i++) {
			e3.add(new Entry(90, i));
		}

		LineDataSet d3 = new LineDataSet(e3, "最高标准");
		d3.setLineWidth(3.0f);
		d3.setCircleSize(0f);
		d3.setColor(Color.rgb(255, 0, 0));
		d3.setHighLightColor(Color.rgb(65, 105, 205));

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d2);
		sets.add(d3);
		// The measured series goes last, so it is drawn after the two flat lines.
		sets.add(d1);

		// examDates supplies the x labels; label i lines up with entry index i.
		LineData cd = new LineData(examDates, sets);
		return cd;
	}

	/* 回退动画效果 */

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the closing activity uses these enter and exit
		// animations.
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}

}
