/*
 * Lists a doctor's advice for one check type and filters it as the user types. Callers open it
 * through startActivity, which puts the type string in the "type" extra; initView reads that
 * extra, shows a progress dialog and asks HealthControllerTask for the advice, and the reply
 * arrives on handler. On a successful reply the list is stored in advices and shown through
 * XueYaDoctorAdapter. The search box's TextWatcher then builds a filtered list from that stored
 * list on every edit.
 */
package com.cyrelin.dabai.ui.healthcheck2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthdoctor.XueYaDoctorAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.Advice;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 按检测类型显示的医生建议
 */
public class HealthDoctorSuggestion extends BaseActivity {
    private CommonActionBar mActionBar;
    private Context mContext;
    private ListView mlvSuggestion;
    private XueYaDoctorAdapter adapter;
    private static final String TAG = HealthDoctorSuggestion.class.getSimpleName();
    private long userid;
    /**
     * advices holds the full reply and is the source for every search; mSeatchAdvices exists only
     * during one edit, between beforeTextChanged and afterTextChanged.
     */
    private List<Advice> advices, mSeatchAdvices;
    private String selectTime = "";//查询几天的数据
    private EditText mEtSearch;
    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    /**
     * Callers pass the check type, such as "BMI" from BMIActivity; it goes in the "type" extra
     * that initView reads.
     */
    public static void startActivity(Context context, String type) {
        Intent intent = new Intent();
        intent.setClass(context,HealthDoctorSuggestion.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_suggeust);
        mContext = this;
        initActionBar();
        initView();
    }

    private void initView() {
        mEtSearch=(EditText)findViewById(R.id.ed_search);
        // For each edit TextWatcher calls beforeTextChanged, onTextChanged and afterTextChanged in
        // that order, so a fresh empty mSeatchAdvices exists while onTextChanged fills it.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the advice arrives, or after a reply without any, there is nothing to list.
                if(advices==null)
                    return;
                // A query that is blank after trimming shows the full list; otherwise matching
                // uses the untrimmed text, so a query such as " salt" with a leading space matches
                // only text that contains the space too.
                if(!TextUtils.isEmpty(s.toString().trim())){
                    for(int i=0;i<advices.size();i++){
                        // An advice matches when its toString text contains the query, so what can
                        // be searched depends on Advice.toString.
                        if(advices.get(i).toString().contains(s))
                            mSeatchAdvices.add(advices.get(i));
                    }
                    adapter.addDatas(mSeatchAdvices);
                    return;
                }
                adapter.addDatas(advices);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mSeatchAdvices=new ArrayList<Advice>();
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Cleared after each edit, and beforeTextChanged makes a new list for the next
                // one, so this code never adds to a list it has already passed to the adapter.
                mSeatchAdvices=null;
            }
        });
        String type = getIntent().getStringExtra("type");
        UserBean userBean = Constants.getUserBean();
        userid = userBean.getUser_id();
        showProgreessDialog("数据加载中");
        // The adapter is created now but attached to mlvSuggestion only on a successful reply, so
        // the list stays empty until then.
        adapter = new XueYaDoctorAdapter(mContext);
        mlvSuggestion = (ListView) findViewById(R.id.mlvSuggeust);
        HealthControllerTask.getInstance().QueryHealthDoctorAdvice(userid, type, selectTime, handler);
    }

    /**
     * Closes the progress dialog only for ADVICE messages, and passes type 1, the only value
     * doMsgEnvent acts on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.ADVICE:
                    dismissProgressDialog();
                    doMsgEnvent(msg,1);
                    break;

                default:
                    break;
            }
        }
    };
    private void doMsgEnvent(Message msg,int type){
        if(type==1){
            switch (msg.arg1) {
                case Constants.HTTP_PARSE_ERROR:
                    Log.i("test", "数据解析失败");
                    ToastUtils.showMessage(getApplicationContext(), "网络错误");
                    break;
                case Constants.HTTP_OK:
                    // msg.obj is cast unchecked to a list of Advice; storing it in advices is what
                    // gives the search box something to filter.
                    advices = (List<Advice>) msg.obj;
                    if (advices != null) {
                        adapter.addDatas(advices);
                        mlvSuggestion.setAdapter(adapter);
                    } else {
                        ToastUtils.showMessage(getApplicationContext(), "无数据");
                    }
                    break;
                case Constants.HTTP_ERROR_NET:
                    Logger.e(TAG, "HTTP_ERROR_NET");
                    ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
                    break;
            }
        }
    }
    private void initActionBar() {
        mActionBar = new CommonActionBar(mContext);
        mActionBar.setActionBarTitle("医生建议");
        mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSupportActionBar.setCustomView(mActionBar);
    }
}
