/*
 * Shows a line chart of the user's blood uric acid readings against a fixed lower and upper bound.
 * onCreate sets up the action bar and calls getData, which starts a query through
 * HealthControllerTask and hands it handler; HEALTH_TEST messages on that handler reach
 * doMsgEnvent. On success doMsgEnvent fills the shared examTimes and BUA lists and only then calls
 * initView, which builds the chart through generateDataLine. The chart code reads those lists, so
 * it must not run before a successful reply has filled them.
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
import com.cyrelin.dabai.ui.healthchek.XueNiaoSActivity;
import com.cyrelin.dabai.ui.healthlr.XueNiaoslrActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 血尿酸检测
 * 
 */
public class XNSActivity extends BaseFragmentActivity {

	private static final String TAG = XNSActivity.class.getSimpleName();
	private CommonActionBar mActionBar;
	/** context */
	private Context mContext;
	private TextView mTvLookDoctorSugguest;
	private ListView mLvXy;
	private long userid;
	/**
	 * Passed unchanged as the third argument of QueryHealthTest in getData; nothing in this class
	 * changes it.
	 */
	private String selectTime = "28";
	private int currPage = 1;
	private List<HealthBlood> datas;// 接口返回的数据
	/**
	 * Filled in step with BUA, so index i in both lists belongs to the same record, and
	 * generateDataLine depends on the two having equal length.
	 */
	private ArrayList<String> examTimes;// 检测日期
	private List<Float> BUA;// 血尿酸


	/**
	 * Created without an explicit Looper while the activity is constructed, so it runs on that
	 * thread, and so do doMsgEnvent and initView; messages with any other what code are dropped.
	 */
	private Handler handler = new Handler() {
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
	protected boolean isHideActionbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xy);
		mContext = this;
		initActionBar();
		// Done before any chart data exists, since initView builds the chart only after the reply
		// arrives.
		Utils.init(getResources());
		getData();
	}
	

	/**
	 * Read by chart position: title i-1 uses least[i-1] and max[i-1]. With one title only index 0
	 * is used, and each bound is drawn as a flat line across every date.
	 */
	private int[] least = { 357};// 最小标准
	private float[] max = { 428};// 最大标准

	/**
	 * 初始化数据
	 */
	private void initView() {

		mTvLookDoctorSugguest = (TextView) findViewById(R.id.mTvLookDoctorSugguest);
		mTvLookDoctorSugguest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HealthDoctorSuggestion.startActivity(mContext, "BloodUricAcid");
			}
		});
		mLvXy = (ListView) findViewById(R.id.mLvXy);
		ArrayList<ChartItem> list = new ArrayList<ChartItem>();

		String[] titles = { "血尿酸" };
		// i runs from 1 to titles.length, so with one title the loop adds exactly one chart; a new
		// title needs matching entries in least and max or the index goes out of range.
		for (int i = 1; i < titles.length + 1; i++) {
			if (i == 1) {//血尿酸
				
					list.add(new LineChartItem(generateDataLine(BUA,least[i-1],max[i-1]),
							getApplicationContext(), titles[i - 1], "umol/L"));
			}
		}

		// A new adapter is set on each successful reply, which replaces any chart list shown
		// before.
		ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(),
				list);
		mLvXy.setAdapter(cda);
	}

	/**
	 * Hands the building of each row to its ChartItem, passing on the recycled convertView.
	 */
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(position, convertView,
					getContext());
		}

		@Override
		public int getItemViewType(int position) {
			// return the views type
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			// ListView needs getItemViewType to stay between 0 and this count minus one, so each
			// ChartItem's getItemType must return 0, 1 or 2.
			return 3; // we have 3 different item-types
		}
	}

	private void getData() {
		// The dialog is dismissed at the start of doMsgEnvent for any HEALTH_TEST reply, whatever
		// its status.
		showProgreessDialog("数据加载中");
		UserBean userBean = Constants.getUserBean();
		this.userid = userBean.getUser_id();
		HealthControllerTask.getInstance().QueryHealthTest(userid,
				"BloodUricAcid", selectTime, handler);
	}

	/**
	 * 处理消息
	 * 
	 * @param msg
	 * @param type
	 */
	private void doMsgEnvent(Message msg, int type) {
		dismissProgressDialog();
		// msg.arg1 holds the request status; msg.obj is read as the record list only in the
		// HTTP_OK branch.
		switch (msg.arg1) {
		// 失败
		case Constants.HTTP_PARSE_ERROR:
			Log.i("test", "数据解析失败");
			ToastUtils.showMessage(getApplicationContext(), "网络错误");
		case Constants.HTTP_NO_DATA:
			ToastUtils.showMessage(getApplicationContext(), "没有数据");
			break;
		// 成功
		case Constants.HTTP_OK:
			datas = (List<HealthBlood>) msg.obj;
			// A null list leaves the screen with no chart and no message.
			if (datas != null) {
				Logger.d(TAG, "datas:" + datas.toString());
				examTimes = new ArrayList<String>();

				BUA = new ArrayList<Float>();
				for (int i = 0; i < datas.size(); i++) {// 只取日期部分，去掉时分秒
					// Keeps the text before the first space, so "D T" becomes "D"; a value with no
					// space is kept whole.
					String examtime = datas.get(i).getExamtime().split(" ")[0];
					examTimes.add(examtime);
					BUA.add((float) datas.get(i).getBUA());
				}
				initView();
			}
		

			break;
		case Constants.HTTP_ERROR_NET:
			Logger.e(TAG, "HTTP_ERROR_NET");
			ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
			break;
		default:
			break;
		}

	}

	private void initActionBar() {
		mActionBar = new CommonActionBar(mContext);
		mActionBar.setActionBarTitle("血尿酸检测");
		mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mActionBar
				.setRightImageBtn(R.drawable.ic_health_check, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								XueNiaoSActivity.class);
						startActivity(intent);
					}
				});
		mActionBar.setRightImgview(R.drawable.editor_add_selected,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						XueNiaoslrActivity.startActivity(mContext);
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	/**
	 * 生成折线图数据
	 * 
	 * @param mFloats
	 *            检测值
	 * @param least
	 *            最低标准
	 * @param max
	 *            最高标准
	 * @return
	 */
	private LineData generateDataLine(List<Float> mFloats,int least,float max) {

		ArrayList<Entry> e3 = new ArrayList<Entry>();
		// The loop is bounded by examTimes but reads from mFloats, so mFloats needs at least as
		// many items; BUA, built alongside examTimes, meets this.
		for (int i = 0; i < examTimes.size(); i++) {
			// Entry(value, xIndex) puts reading i at x label examTimes[i].
			e3.add(new Entry(mFloats.get(i), i));
		}
		LineDataSet d3 = new LineDataSet(e3, "umol/L");
		d3.setLineWidth(3f);
		d3.setCircleSize(4f);
		d3.setColor(Color.rgb(34, 193, 34));
		d3.setCircleColor(Color.rgb(34, 193, 34));
		d3.setHighLightColor(Color.rgb(65, 105, 205));
		// 最低标准
		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < examTimes.size(); i++) {
			// The int bound is widened to float and is the same at every index, which draws a
			// horizontal line.
			e1.add(new Entry(least, i));
		}
		LineDataSet d1 = new LineDataSet(e1, "最低标准 ");
		d1.setLineWidth(3f);
		// A circle size of 0 hides point markers, so only the measured line shows dots.
		d1.setCircleSize(0f);
		d1.setColor(Color.rgb(255, 153, 18));
		d1.setHighLightColor(Color.rgb(65, 105, 205));
		// 最高标准
		ArrayList<Entry> e2 = new ArrayList<Entry>();
		for (int i = 0; i < examTimes.size(); i++) {
			e2.add(new Entry(max, i));
		}
		LineDataSet d2 = new LineDataSet(e2, "最高标准");
		d2.setLineWidth(3f);
		d2.setCircleSize(0f);
		d2.setColor(Color.rgb(255, 0, 0));
		d2.setHighLightColor(Color.rgb(65, 105, 205));

		// The measured set goes in last, so it is drawn after the two bound lines and sits on top
		// of them.
		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		sets.add(d2);
		sets.add(d3);

		// examTimes gives the x-axis labels, and each entry's index points into it.
		LineData cd = new LineData(examTimes, sets);
		return cd;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs right after super.onBackPressed finishes the activity, which is when Android uses a
		// custom exit animation.
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}
}
