/*
 * Shows a user's BMI readings as a line chart with two fixed reference lines. onCreate builds the
 * action bar, gives the chart library's Utils the resources and calls getData, which shows a
 * progress dialog and asks HealthControllerTask for the user's BMI tests, passing the handler
 * field. The reply arrives on that handler. doMsgEnvent closes the dialog and, on success, fills
 * examDates and BMI, then calls initView, which turns them into a chart through generateDataLine.
 * initView reads those two lists, so it only runs after a successful reply.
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
import com.cyrelin.dabai.ui.healthlr.BMIlrActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

public class BMIActivity extends BaseFragmentActivity{
    private List<HealthBlood> datas;
    /**
     * X-axis labels, one per reading and in the same order as BMI, so index i of both lists
     * describes the same test.
     */
    private ArrayList<String> examDates;// 测试时间
    private CommonActionBar mActionBar;
    private Context mContext;
    private static final String TAG = BMIActivity.class.getSimpleName();
    private List<Float> BMI;//BMI值
    private TextView mTvLookDoctorSugguest;
    private ListView mLvXy;
    private long userid;
    private String selectTime = "28";//查询几天的数据
    private int currPage = 1;// 第一页
    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy);
        // Set before initActionBar because the action bar and the click listeners use it.
        mContext=this;
        initActionBar();
        // Called here so Utils has the resources before initView builds any chart data.
        Utils.init(getResources());
        getData();
    }

    /**
     * Reads the BMI and examDates fields, so it must run only after doMsgEnvent has filled them;
     * each successful reply calls it again and installs a fresh adapter.
     */
    private void initView(){
        mTvLookDoctorSugguest=(TextView)findViewById(R.id.mTvLookDoctorSugguest);
        mTvLookDoctorSugguest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthDoctorSuggestion.startActivity(mContext,"BMI");
            }
        });
        mLvXy=(ListView)findViewById(R.id.mLvXy);
        ArrayList<ChartItem> aList = new ArrayList<ChartItem>();
        String[] conts={"BMI指数"};
        // The loop runs once, with i = 1, so index 0 picks the label "BMI指数", lower bound 18.5 and
        // upper bound 23.9 from conts, least and max.
        for (int i = 1; i < 2; i++) {
            if(i==1){
                aList.add(new LineChartItem(generateDataLine(BMI, least[i - 1],//
                        max[i - 1], conts[i - 1]), getApplicationContext(),conts[i-1],""));
            }
        }
        ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(), aList);
        mLvXy.setAdapter(cda);
    }
    /**
     * Returns nothing; the query result arrives later as a message on handler, which also closes
     * the progress dialog shown here.
     */
    private void getData() {
        showProgreessDialog("数据加载中");
        UserBean userBean = Constants.getUserBean();
        userid = userBean.getUser_id();
        HealthControllerTask.getInstance().QueryHealthTest(userid, "BMI", selectTime, handler);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper and may touch views; only messages whose what is HEALTH_TEST are acted
     * on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HEALTH_TEST:
                    doMsgEnvent(msg,0);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Dismisses the progress dialog for every reply, then branches on arg1, the HTTP result code;
     * a code other than the four listed only closes the dialog.
     */
    private void doMsgEnvent(Message msg,int type){
        dismissProgressDialog();
        switch (msg.arg1) {
            case Constants.HTTP_PARSE_ERROR:
                Log.i("test", "数据解析失败");
                ToastUtils.showMessage(getApplicationContext(), "网络错误");
                break;
            case Constants.HTTP_NO_DATA:
                ToastUtils.showMessage(getApplicationContext(), "没有数据");
                break;

            case Constants.HTTP_OK:
                // msg.obj is cast unchecked; for HTTP_OK it is taken to be the list of HealthBlood
                // records.
                datas = (List<HealthBlood>) msg.obj;
                if (datas != null) {
                    Logger.d(TAG, "datas:" + datas.toString());
                    examDates = new ArrayList<String>();
                    BMI = new ArrayList<Float>();
                    for (int i = 0; i < datas.size(); i++) {
                        // Keeps only the text before the first space, so an exam time holding a
                        // date and a time shows just the date as its label; a value with no space
                        // is kept whole.
                        String examtime=datas.get(i).getExamtime().split(" ")[0];
                        examDates.add(examtime);
                        // Added in the same loop as the dates, so both lists share index and
                        // length.
                        BMI.add((float)datas.get(i).getBMI());
                    }
                    initView();
                }
                break;
            case Constants.HTTP_ERROR_NET:
                Logger.e(TAG, "HTTP_ERROR_NET");
                ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
                break;
        }
    }

    private void initActionBar() {
        mActionBar = new CommonActionBar(mContext);
        mActionBar.setActionBarTitle("BMI检测");
        mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fully qualified name is needed because the simple name BMIActivity here means this
        // class; the target is the class of that name in the healthchek package.
        mActionBar.setRightImageBtn(R.drawable.ic_health_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), com.cyrelin.dabai.ui.healthchek.BMIActivity.class);
                startActivity(intent);
            }
        });
        mActionBar.setRightImgview(R.drawable.editor_add_selected, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BMIlrActivity.startActivity(mContext);
            }
        });
        mSupportActionBar.setCustomView(mActionBar);
    }

    /**
     * adapter that supports 3 different item types
     */
    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            // Passes 0 as the resource id because getView never inflates from it; each ChartItem
            // builds its own view.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Delegates to the item and passes convertView so ListView can recycle a row of the
            // same type.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every value from getItemViewType to lie between 0 and this count
            // minus one, so each ChartItem type must be 0, 1 or 2.
            return 3; // we have 3 different item-types
        }
    }
    /**
     * Reference bounds for the lower and upper lines, indexed in step with conts in initView; each
     * array needs an entry for every chart built there.
     */
    private float[] least = {18.5f};
    private float[] max = {23.9f};
    /**
     *
     * @param mFloats 检测值
     * @param leastValue 最低标准值
     * @param maxValue  最高标准值
     * @param name  检测值名
     * @return 折线图数据
     */
    private LineData generateDataLine(List<Float> mFloats, float leastValue, float maxValue,String name) {

        // 设置折线
        ArrayList<Entry> e1 = new ArrayList<Entry>();
        // Each reading becomes an Entry whose x index is its list index, matching its label's
        // position in examDates; readings 20.1, 24.5 and 22.0 give points at x 0, 1 and 2.
        for (int i = 0; i < mFloats.size(); i++) {
            e1.add(new Entry(mFloats.get(i), i));
        }
        LineDataSet readings = new LineDataSet(e1, name);
        readings.setLineWidth(3f);
        readings.setCircleSize(4f);
        readings.setColor(Color.rgb(34,193,34));
        readings.setCircleColor(Color.rgb(34,193,34));
        readings.setHighLightColor(Color.rgb(65, 105, 205));
        // 设置最低标准线
        ArrayList<Entry> e2 = new ArrayList<Entry>();
        // One entry per reading, all at leastValue, so for three readings this is a flat line at
        // 18.5 from x 0 to 2, spanning the whole chart.
        for (int i = 0; i < mFloats.size(); i++) {
            e2.add(new Entry(leastValue, i));
        }
        LineDataSet lowerLine = new LineDataSet(e2, "最低标准 ");
        lowerLine.setLineWidth(3f);
        // Circle size 0 hides the point markers, so the reference lines draw as plain lines.
        lowerLine.setCircleSize(0f);
        lowerLine.setColor(Color.rgb(255, 153, 18));
        lowerLine.setHighLightColor(Color.rgb(65, 105, 205));
        // 设置最高标准线
        ArrayList<Entry> e3 = new ArrayList<Entry>();
        for (int i = 0; i < mFloats.size(); i++) {
            e3.add(new Entry(maxValue, i));
        }
        LineDataSet upperLine = new LineDataSet(e3, "最高标准");
        upperLine.setLineWidth(3f);
        upperLine.setCircleSize(0f);
        upperLine.setColor(Color.rgb(255, 0, 0));
        upperLine.setHighLightColor(Color.rgb(65, 105, 205));

        // Order in this list fixes each set's index in the LineData: lower 0, upper 1, readings 2.
        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(lowerLine);
        sets.add(upperLine);
        sets.add(readings);
        // examDates supplies the x labels; it has one label per entry of each set because both
        // come from the same reply loop.
        LineData lineData = new LineData(examDates, sets);
        return lineData;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to the finish that super.onBackPressed
        // starts.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
}
