/*
 * Shows two blood glucose line charts, one for fasting readings and one for after-meal readings,
 * each against its own lower and upper bound. onCreate sets up the action bar and calls getData,
 * which queries through HealthControllerTask with handler; HEALTH_TEST replies reach doMsgEnvent.
 * On success doMsgEnvent sorts the records by status into two pairs of lists, GLU1 with examTimes
 * and GLU2 with examTimes2, and then calls initView. initView builds one chart per pair through
 * generateDataLine, so the lists must be filled before it runs.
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
import com.cyrelin.dabai.ui.healthchek.XueTangActivity;
import com.cyrelin.dabai.ui.healthlr.XueTanglrActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖检测
 * 
 */
public class XTActivity extends BaseFragmentActivity {

	private static final String TAG = XTActivity.class.getSimpleName();
	private CommonActionBar mActionBar;
	/** context */
	private Context mContext;
	private TextView mTvLookDoctorSugguest;
	private ListView mLvXy;
	private long userid;
	/**
	 * Passed unchanged as the third argument of QueryHealthTest; no code here changes it.
	 */
	private String selectTime = "28";
	private int currPage = 1;
	private List<HealthBlood> datas;// 接口返回的数据
	/**
	 * examTimes pairs with GLU1 and examTimes2 with GLU2 by index; each pair grows together in
	 * doMsgEnvent, so a reading and its date share a position.
	 */
	private ArrayList<String> examTimes;// 空腹检测日期
	private ArrayList<String> examTimes2;// 餐后检测日期
	private List<Float> GLU1;// 空腹
	private List<Float> GLU2;// 餐后

	/**
	 * Built without an explicit Looper during activity construction, so replies and the chart
	 * building they trigger run on that thread; other what codes are ignored.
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
		// Done before any chart data exists, because charts are built only once the reply arrives.
		Utils.init(getResources());
		getData();
	}

	/**
	 * Index 0 belongs to the first chart (fasting) and index 1 to the second (after meal), so the
	 * two share a lower bound of 3.9 but have upper bounds of 6.1 and 7.8.
	 */
	private float[] least = { (float) 3.9, (float) 3.9 };// 最小标准
	private float[] max = { (float) 6.1, (float) 7.8 };// 最大标准

	/**
	 * 初始化数据
	 */
	private void initView() {

		mTvLookDoctorSugguest = (TextView) findViewById(R.id.mTvLookDoctorSugguest);
		mTvLookDoctorSugguest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HealthDoctorSuggestion.startActivity(mContext, "BloodGlucose");
			}
		});
		mLvXy = (ListView) findViewById(R.id.mLvXy);
		ArrayList<ChartItem> list = new ArrayList<ChartItem>();

		String[] titles = { "空腹血糖浓度", "餐后血糖浓度" };
		// i runs 1 and 2: i == 1 draws GLU1 on examTimes with bound index 0, and any other i draws
		// GLU2 on examTimes2 with bound index 1, so a third title would also draw GLU2.
		for (int i = 1; i < titles.length + 1; i++) {
			if (i == 1) {// 空腹
				
					// Each chart gets its own date list, so the x labels of one chart never
					// include dates from the other chart's records.
					list.add(new LineChartItem(generateDataLine(GLU1,examTimes,least[i-1],max[i-1],titles[i-1]),
							getApplicationContext(), titles[i - 1], "mmol/L"));
			} else {
				list.add(new LineChartItem(generateDataLine(GLU2,examTimes2,least[i-1],max[i-1],titles[i-1]),
						getApplicationContext(), titles[i - 1], "mmol/L"));
			}
		}

		// A fresh adapter replaces whatever list the ListView showed before.
		ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(),
				list);
		mLvXy.setAdapter(cda);
	}

	/**
	 * Lets each ChartItem build its own row view and reuse the convertView the ListView passes in.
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
			// getItemViewType must return a value from 0 to this count minus one, so each
			// ChartItem's getItemType must give 0, 1 or 2.
			return 3; // we have 3 different item-types
		}
	}

	private void getData() {
		// doMsgEnvent dismisses this dialog first, whatever status the reply carries.
		showProgreessDialog("数据加载中");
		UserBean userBean = Constants.getUserBean();
		this.userid = userBean.getUser_id();
		HealthControllerTask.getInstance().QueryHealthTest(userid,
				"BloodGlucose", selectTime, handler);
	}

	/**
	 * 处理消息
	 * 
	 * @param msg
	 * @param type
	 */
	private void doMsgEnvent(Message msg, int type) {
		dismissProgressDialog();
		// arg1 carries the status; obj is cast to the record list only when the status is HTTP_OK.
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
			// With a null list no chart is built and no message is shown.
			if (datas != null) {
				Logger.d(TAG, "datas:" + datas.toString());
				examTimes = new ArrayList<String>();
				examTimes2 = new ArrayList<String>();

				GLU1 = new ArrayList<Float>();
				GLU2 = new ArrayList<Float>();
				// Example: records fasting 5.0 on d1, after-meal 8.0 on d2 and fasting 5.5 on d3
				// give GLU1 [5.0, 5.5] with examTimes [d1, d3], and GLU2 [8.0] with examTimes2
				// [d2].
				for (int i = 0; i < datas.size(); i++) {// 只取日期部分，去掉时分秒
					// Keeps only the text before the first space; a value without a space is used
					// whole.
					String examtime = datas.get(i).getExamtime().split(" ")[0];
					// Only a status exactly equal to "餐后" goes to GLU2 and its date to examTimes2;
					// any other status goes to GLU1 and examTimes, and a null status throws here.
					if (datas.get(i).getStatus().equals("餐后")) {// 将数据放到对应标准数组来显示
						GLU2.add((float) datas.get(i).getGLU());
						examTimes2.add(examtime);
					} else {
						GLU1.add((float) datas.get(i).getGLU());
						examTimes.add(examtime);
					}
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
		mActionBar.setActionBarTitle("血糖检测");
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
								XueTangActivity.class);
						startActivity(intent);
					}
				});
		mActionBar.setRightImgview(R.drawable.editor_add_selected,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						XueTanglrActivity.startActivity(mContext);
					}
				});
		mSupportActionBar.setCustomView(mActionBar);
	}

	/**
	 * 生成折线图数据
	 * 
	 * @param mFloats
	 *            检测值
	 * @param dates
	 *            检测日期，与检测值一一对应
	 * @param least
	 *            最低标准
	 * @param max
	 *            最高标准
	 * @param name
	 *            检测值折线名称
	 * @return
	 */
	private LineData generateDataLine(List<Float> mFloats,List<String> dates,float least,float max,String name) {

		ArrayList<Entry> e3 = new ArrayList<Entry>();
		// Each series is only as long as its own list; entry i takes x label i from dates, which
		// holds the dates of that list's records in their original order.
		for (int i = 0; i < mFloats.size(); i++) {
			e3.add(new Entry(mFloats.get(i), i));
		}
		// The measured line is labelled with the chart title passed in as name, and the two bound
		// lines keep fixed labels.
		LineDataSet d3 = new LineDataSet(e3, name);
		d3.setLineWidth(3f);
		d3.setCircleSize(4f);
		d3.setColor(Color.rgb(34, 193, 34));
		d3.setCircleColor(Color.rgb(34, 193, 34));
		d3.setHighLightColor(Color.rgb(65, 105, 205));
		// 最低标准
		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < mFloats.size(); i++) {
			// The same bound at each index draws a flat line that is exactly as long as the
			// readings.
			e1.add(new Entry(least, i));
		}
		LineDataSet d1 = new LineDataSet(e1, "最低标准 ");
		d1.setLineWidth(3f);
		// A circle size of 0 hides the point markers on the bound lines.
		d1.setCircleSize(0f);
		d1.setColor(Color.rgb(255, 153, 18));
		d1.setHighLightColor(Color.rgb(65, 105, 205));
		// 最高标准
		ArrayList<Entry> e2 = new ArrayList<Entry>();
		for (int i = 0; i < mFloats.size(); i++) {
			e2.add(new Entry(max, i));
		}
		LineDataSet d2 = new LineDataSet(e2, "最高标准");
		d2.setLineWidth(3f);
		d2.setCircleSize(0f);
		d2.setColor(Color.rgb(255, 0, 0));
		d2.setHighLightColor(Color.rgb(65, 105, 205));

		// The readings go in last, so they are drawn after the bound lines and on top of them.
		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		sets.add(d2);
		sets.add(d3);

		// dates supplies the x labels; entry i reads label dates[i], which holds because dates
		// grew alongside mFloats.
		LineData cd = new LineData(dates, sets);
		return cd;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Placed directly after super.onBackPressed finishes the activity, which is when Android
		// takes a custom exit transition.
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}
}
