/*
 * Shows the signed-in user's blood-fat test history as four line charts in a list, each measure
 * drawn against a lower and an upper reference line. onCreate sets up the action bar and calls
 * getData. getData shows a progress dialog and asks HealthControllerTask for "BloodFat" records,
 * with handler as the reply target. handler passes a HEALTH_TEST message to doMsgEnvent, which
 * closes the dialog and, on success, fills examDates and the four value lists in step before
 * calling initView. initView builds one LineChartItem per measure through generateDataLine and
 * puts them in a ChartDataAdapter.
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
import com.cyrelin.dabai.ui.healthchek.XueZiActivity;
import com.cyrelin.dabai.ui.healthlr.XuezilrActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 血脂
 */
public class XZActivity extends BaseFragmentActivity {
    private static final String TAG = XZActivity.class.getSimpleName();
    private Context mContext;
    private long userid;// 用户ID
    /**
     * Passed unchanged as the time argument of the query in getData; nothing in this class
     * reassigns it.
     */
    private String selectTime = "28";
    private int currPage = 1;
    private List<HealthBlood> datas;
    private CommonActionBar mActionBar;
    private ListView mLvXy;
    /**
     * These four lists and examDates are rebuilt together on each successful reply, one entry per
     * record, so entry i of each comes from the same record and all five have the same length.
     */
    private List<Float> CHOL;//总胆固醇
    private List<Float> HDL;//高密度脂蛋白
    private List<Float> LDL;//低密度脂蛋白
    private List<Float> TRIG;//甘油三酯
    private ArrayList<String> examDates;
    private TextView mTvLookDoctorSugguest;
    /**
     * Made with the no-argument Handler constructor during field initialisation, so it is bound to
     * the looper of the thread that constructs the activity; messages whose what is not
     * HEALTH_TEST are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HEALTH_TEST:
                    doMsgEnvent(msg, 0);
                    break;
            }
        }
    };

    /**
     * Reference bounds read by position in initView: index 0 total cholesterol, 1 triglycerides, 2
     * low-density, 3 high-density, which follows the title order there, not the order of the list
     * fields above.
     */
    private float[] least = new float[]{ 0,0.4f,2.07f, 1.20f};
    private float[] max = new float[]{6.19f,1.86f,3.1f, 1.68f};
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
        // Gives the chart library the display metrics it needs; it runs before getData, so it is
        // in place before any chart is built from the reply.
        Utils.init(getResources());
        getData();
    }

    /**
     * Called only from doMsgEnvent after a successful reply, so the lists it charts already exist;
     * called earlier it would hand null lists to generateDataLine.
     */
    private void initView() {
        mTvLookDoctorSugguest = (TextView) findViewById(R.id.mTvLookDoctorSugguest);
        mTvLookDoctorSugguest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthDoctorSuggestion.startActivity(mContext,"BloodFat");
            }
        });

        mLvXy = (ListView) findViewById(R.id.mLvXy);

        ArrayList<ChartItem> list = new ArrayList<ChartItem>();
        String[] title = {"总胆固醇","甘油三酯","低密度脂肪胆固醇","高密度脂肪胆固醇"};
        // i runs from 1 to 4 and reads title, least and max at i-1; for example i=2 charts TRIG
        // with bounds 0.4 and 1.86, and i=3 charts LDL with 2.07 and 3.1.
        for (int i = 1; i < 5; i++) {
            if(i==1){
                list.add(new LineChartItem(generateDataLine(CHOL,least[i-1], max[i-1],title[i-1]), getApplicationContext(),title[i-1],
                        "mmol/L"));
            }else if(i==2){
                list.add(new LineChartItem(generateDataLine(TRIG,least[i-1], max[i-1],title[i-1]), getApplicationContext(),title[i-1],
                        "mmol/L"));
            }else if(i==3){
                list.add(new LineChartItem(generateDataLine(LDL,least[i-1], max[i-1],title[i-1]), getApplicationContext(),title[i-1],
                        "mmol/L"));
            }else {
                list.add(new LineChartItem(generateDataLine(HDL,least[i-1], max[i-1],title[i-1]), getApplicationContext(),title[i-1],
                        "mmol/L"));
            }
        }
        // The adapter hands each item the application context; a new adapter replaces the list's
        // contents on every successful reply.
        ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(), list);
        mLvXy.setAdapter(cda);

    }

    /**
     * 获取数据
     */
    private void getData() {
        // The dialog stays up until doMsgEnvent dismisses it, which is its first step for every
        // message the handler forwards.
        showProgreessDialog("数据加载中");
        UserBean user = Constants.getUserBean();
        userid = user.getUser_id();
        HealthControllerTask.getInstance().QueryHealthTest(userid, "BloodFat", selectTime, handler);
    }

    /**
     * msg.arg1 holds the request outcome and, for HTTP_OK, msg.obj holds the record list; a null
     * list leaves the old lists and views untouched.
     */
    private void doMsgEnvent(Message msg, int requestMode) {
        dismissProgressDialog();
        switch (msg.arg1) {
            case Constants.HTTP_OK:
                datas = (List<HealthBlood>) msg.obj;
                if (datas != null) {
                    Logger.d(TAG, "datas:" + datas.toString());
                    examDates = new ArrayList<String>();
                    CHOL = new ArrayList<Float>();
                    TRIG = new ArrayList<Float>();
                    HDL = new ArrayList<Float>();
                    LDL = new ArrayList<Float>();
                    for (int i = 0; i < datas.size(); i++) {
                        // Keeps the text before the first space, so an exam time of the form "date
                        // time" becomes just the date shown as the x label.
                        String time[] = datas.get(i).getExamtime().split(" ");
                        String examtime = time[0];
                        examDates.add(examtime);
                        // Each reading is converted with Float.valueOf into the list for its
                        // measure, at the same index as the date added above.
                        CHOL.add(Float.valueOf(datas.get(i).getCHOL()));
                        TRIG.add(Float.valueOf(datas.get(i).getTRIG()));
                        HDL.add(Float.valueOf(datas.get(i).getHDL()));
                        LDL.add(Float.valueOf(datas.get(i).getLDL()));
                    }
                    initView();
                }
                break;
            case Constants.HTTP_ERROR_NET:
                Logger.e(TAG, "HTTP_ERROR_NET");
                ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
                break;
            case Constants.HTTP_PARSE_ERROR:
                Log.i("test", "数据解析失败");
                ToastUtils.showMessage(getApplicationContext(), "网络错误");
            case Constants.HTTP_NO_DATA:
                ToastUtils.showMessage(getApplicationContext(), "没有数据");
                break;
        }
    }

    /**
     * 初始化头部
     */
    private void initActionBar() {
        mActionBar = new CommonActionBar(mContext);
        mActionBar.setActionBarTitle("血脂检测");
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
                intent.setClass(getApplicationContext(), XueZiActivity.class);
                startActivity(intent);
            }
        });
        mActionBar.setRightImgview(R.drawable.editor_add_selected, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XuezilrActivity.startActivity(mContext);
            }
        });
        // mSupportActionBar comes from the base activity; the custom bar replaces its default
        // content.
        mSupportActionBar.setCustomView(mActionBar);
    }

    /**
     * adapter that supports 3 different item types
     */
    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        /**
         * Passes 0 as the layout id because getView never inflates one; each ChartItem builds its
         * own view.
         */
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

        /**
         * ListView requires every value from getItemViewType to be below this count, so item types
         * must stay in 0 to 2.
         */
        @Override
        public int getViewTypeCount() {
            return 3; // we have 3 different item-types
        }
    }

    /**
     * 图表
     */

    private LineData generateDataLine(List<Float> healthValues, float leastValue, float maxValue,String name) {

        ArrayList<Entry> e1 = new ArrayList<Entry>();

        // Bounded by examDates.size(), so healthValues must hold at least that many values; x
        // index i lines up with the label examDates[i].
        for (int i = 0; i < examDates.size(); i++) {
            e1.add(new Entry(healthValues.get(i), i));
        }

        LineDataSet d1 = new LineDataSet(e1, name);
        d1.setLineWidth(3f);
        d1.setCircleSize(4f);
        d1.setColor(Color.rgb(34, 193, 34));
        d1.setCircleColor(Color.rgb(34, 193, 34));
        d1.setHighLightColor(Color.rgb(65, 105, 205));

        // A flat line at leastValue over the same x range; circle size 0 hides its points so only
        // the line shows.
        ArrayList<Entry> e0 = new ArrayList<Entry>();
        for (int i = 0; i < examDates.size(); i++) {
            e0.add(new Entry(leastValue, i));
        }
        LineDataSet d0 = new LineDataSet(e0, "最低标准 ");
        d0.setLineWidth(3f);
        d0.setCircleSize(0f);
        d0.setColor(Color.rgb(255, 153, 18));
        d0.setHighLightColor(Color.rgb(65, 105, 205));
        // A flat red line at maxValue, built the same way as the lower one.
        ArrayList<Entry> e2 = new ArrayList<Entry>();
        for (int i = 0; i < examDates.size(); i++) {
            e2.add(new Entry(maxValue, i));
        }
        LineDataSet d2 = new LineDataSet(e2, "最高标准");
        d2.setLineWidth(3f);
        d2.setCircleSize(0f);
        d2.setColor(Color.rgb(255, 0, 0));
        d2.setHighLightColor(Color.rgb(65, 105, 205));

        // The measured set is added after the two reference lines.
        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(d0);
        sets.add(d2);
        sets.add(d1);

        // examDates supplies the x labels that the entry indexes above refer to.
        LineData cd = new LineData(examDates, sets);
        return cd;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
}
