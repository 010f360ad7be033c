/*
 * Charts the user's waistline readings over a recent period. onCreate sets up the action bar and
 * calls getData, which shows a progress dialog and asks HealthControllerTask for the "Waistline"
 * test, handing over this activity's handler. The reply arrives as a HEALTH_TEST message.
 * doMsgEnvent closes the dialog and, on success, fills examDates and Waistline as index-aligned
 * lists before calling initView. generateDataLine turns the readings into one LineData with flat
 * lower and upper reference lines, shown in a one-row ListView through ChartDataAdapter.
 */
package com.cyrelin.dabai.ui.healthcheck2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

public class TWActivity extends BaseFragmentActivity {

    private Context mContext;

    private CommonActionBar mActionBar;

    private ListView mLvXy;

    private List<HealthBlood> datas;

    private ArrayList<String> examDates;

    private List<Float> Waistline;

    /**
     * Period argument sent with the query; the trailing note reads it as four weeks.
     */
    private String selectTime = "28"; // 4周

    private int currPage = 1;

    private static final String TAG = TWActivity.class.getSimpleName();

    private TextView mTvLookDoctorSugguest;

    private long userid;

    /**
     * Created while the activity is constructed, so messages run on that thread and doMsgEnvent
     * can touch views; any what other than HEALTH_TEST is dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Constants.HEALTH_TEST:
                    doMsgEnvent(msg, 0);
                    break;
            }
        }
    };

    protected boolean isHideActionbar() {
        return false;
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy);
        mContext = this;
        initActionBar();
        Utils.init(getResources());
        getData();


    }

    /**
     * Reference values per chart, indexed by title position minus one; the single entries become
     * the flat lower and upper lines of the waistline chart.
     */
    private float[] least = {85F};
    private float[] max = {90F};

    /**
     * Called only from the success branch of doMsgEnvent, because generateDataLine reads Waistline
     * and examDates, which stay null until that branch fills them.
     */
    private void initView() {
        mTvLookDoctorSugguest = (TextView) findViewById(R.id.mTvLookDoctorSugguest);
        mTvLookDoctorSugguest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthDoctorSuggestion.startActivity(mContext, "Waistline");
            }
        });

        mLvXy = (ListView) findViewById(R.id.mLvXy);

        ArrayList<ChartItem> list = new ArrayList<ChartItem>();
        String[] titles = {"腰围cm"};

        // Runs once with i == 1, so i - 1 selects the first title and the first least and max
        // values.
        for (int i = 1; i < 2; i++) {
            if (i == 1) {
                list.add(new LineChartItem(generateDataLine(Waistline, least[i - 1], max[i - 1], titles[i - 1]),
                        getApplicationContext(), titles[i - 1], "%"));
            }
        }
        ChartDataAdapter adapter = new ChartDataAdapter(getApplicationContext(), list);
        mLvXy.setAdapter(adapter);

    }

    /**
     * Constants.getUserBean() must return a logged-in user here. The result comes back later on
     * handler, where doMsgEnvent closes the dialog shown here.
     */
    private void getData() {
        showProgreessDialog("数据加载中");
        UserBean userBean = Constants.getUserBean();
        userid = userBean.getUser_id();
        HealthControllerTask.getInstance().QueryHealthTest(userid, "Waistline", selectTime, handler);
    }

    /**
     * msg.arg1 carries the result code and msg.obj the parsed list on success. The dialog is
     * dismissed first so it closes on every outcome, including codes no case matches.
     */
    private void doMsgEnvent(Message msg, int type) {
        dismissProgressDialog();
        switch (msg.arg1) {
            case Constants.HTTP_PARSE_ERROR: {
                Log.i("test", "数据解析失败");
                ToastUtils.showMessage(getApplicationContext(), "网络错误");
                break;
            }
            case Constants.HTTP_NO_DATA:
                ToastUtils.showMessage(getApplicationContext(), "没有数据");
                break;
            case Constants.HTTP_OK:
                // 返回数据集合成功
                datas = (List<HealthBlood>) msg.obj;
                // A null list on HTTP_OK leaves the screen without a chart and shows no message.
                if (datas != null) {
                    Logger.d(TAG, "datas:" + datas.toString());
                    examDates = new ArrayList<String>();
                    Waistline = new ArrayList<Float>();
                    for (int i = 0; i < datas.size(); i++) {
                        // Keeps the text before the first space, so a date-and-time value is
                        // reduced to its date part for the x labels; a value with no space is kept
                        // whole.
                        String examDate = datas.get(i).getExamtime().split(" ")[0];
                        examDates.add(examDate);
                        // Added at the same index as its label, so reading i is later plotted
                        // against examDates i.
                        Waistline.add(Float.valueOf(datas.get(i).getWaistline()));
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

    /**
     * The left button closes this screen; the right one opens the TWActivity in the healthchek
     * package, a different class that shares this simple name.
     */
    private void initActionBar() {
        mActionBar = new CommonActionBar(mContext);
        mActionBar.setActionBarTitle("体温检测");
        mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TWActivity.this.finish();
            }
        });

        mActionBar.setRightImageBtn(R.drawable.ic_health_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), com.cyrelin.dabai.ui.healthchek.TWActivity.class);
                startActivity(intent);
            }
        });

        // mSupportActionBar is inherited from BaseFragmentActivity; the custom view replaces the
        // bar's default content.
        mSupportActionBar.setCustomView(mActionBar);
    }

    /**
     * Builds three series of equal length over examDates: the readings, plus least and max
     * repeated at every x index. With readings [80, 92], least 85 and max 90, e1 is [80, 92], e2
     * is [85, 85] and e3 is [90, 90]. An empty list gives three empty series.
     */
    private LineData generateDataLine(List<Float> mFloats, float least, float max, String name) {

        ArrayList<Entry> e1 = new ArrayList<Entry>();

        for (int i = 0; i < mFloats.size(); i++) {
            // Entry takes the value first and the x index second, so reading i sits under label i.
            e1.add(new Entry(mFloats.get(i), i));
        }

        LineDataSet d1 = new LineDataSet(e1, name);
        d1.setLineWidth(3f);
        d1.setCircleSize(4f);
        d1.setColor(Color.rgb(34, 193, 34));
        d1.setCircleColor(Color.rgb(34, 193, 34));
        d1.setHighLightColor(Color.rgb(65, 105, 205));


        ArrayList<Entry> e2 = new ArrayList<Entry>();

        for (int i = 0; i < mFloats.size(); i++) {
            e2.add(new Entry(least, i));
        }

        LineDataSet d2 = new LineDataSet(e2, "最低标准 ");
        d2.setLineWidth(3f);
        // A circle size of zero draws the reference line without point markers.
        d2.setCircleSize(0f);
        d2.setColor(Color.rgb(255, 153, 18));
        d2.setHighLightColor(Color.rgb(65, 105, 205));

        ArrayList<Entry> e3 = new ArrayList<Entry>();

        for (int i = 0; i < mFloats.size(); i++) {
            e3.add(new Entry(max, i));
        }

        LineDataSet d3 = new LineDataSet(e3, "最高标准");
        d3.setLineWidth(3f);
        d3.setCircleSize(0f);
        d3.setColor(Color.rgb(255, 0, 0));
        d3.setHighLightColor(Color.rgb(65, 105, 205));

        // The readings set is added last, after both reference lines.
        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(d2);
        sets.add(d3);
        sets.add(d1);

        // examDates supplies the x labels and must hold one entry per reading.
        LineData cd = new LineData( examDates, sets);
        return cd;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide animation for leaving, applied after the default back handling has finished the
        // activity.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }


    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item builds or reuses convertView itself; parent is not passed on.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs this to be greater than every value getItemViewType returns, or
            // recycling a row fails.
            return 3; // we have 3 different item-types
        }
    }
}
