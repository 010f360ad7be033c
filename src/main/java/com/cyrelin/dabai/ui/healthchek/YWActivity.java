/*
 * Shows a user's waistline records in a pull-to-refresh list, loaded page by page from
 * HealthControllerTask, with a time-range popup, a local search box and long-press delete. Every
 * request goes through getData, which reads the shared currPage and selectTime fields. Every reply
 * comes back to the one handler. That handler either fills the list or, on a successful reply with
 * the second message code, reloads page one. The isXL flag tells the handler whether a reply
 * replaces the rows on screen or is appended to them. Loaded rows are also kept in the static
 * mydatas, so the search box can filter them without a request.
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
import com.cyrelin.dabai.adapter.healthcheck.YWAdapter;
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

public class YWActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "test";
    private AlertDialog dialog;
    private EditText edSearch;
    private ImageButton mImgLeft;
    private ImageButton mImgRight;
    private PullToRefreshListView pullToRefreshListView = null;
    /**
     * When true, the next successful query reply clears the adapter before adding its rows.
     * Pull-down and the reload in the type 1 branch set it; pull-up clears it so the next page is
     * appended.
     */
    private boolean isXL = false;
    private long userid;
    private TextView mTvCenter;


    /**
     * Reused buffer for search matches: it is cleared on every text change and then handed to the
     * adapter, so the list shows what matched the latest input.
     */
    private List<HealthBlood> sdata = new ArrayList<HealthBlood>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both codes close the progress dialog and share doMsgEnvent. Type 0 handles query
            // replies whose obj is a row list; type 1 handles replies whose successful obj is a
            // String message.
            switch (msg.what) {
                case Constants.HEALTH_TEST:
                    dismissProgressDialog();
                    doMsgEnvent(msg, 0);
                    break;
                case 35:
                    dismissProgressDialog();
                    doMsgEnvent(msg, 1);
                    break;

            }
        }

        // arg1 carries the outcome code and obj the payload. The refresh spinner is stopped in
        // every outcome except two type 1 cases: no-data, and success, where the page-one reload
        // it starts ends the spinner when its own reply arrives.
        private void doMsgEnvent(Message msg, int type) {
            dismissProgressDialog();
            if (type == 0) {
                switch (msg.arg1) {
                    case Constants.HTTP_PARSE_ERROR:
                        Log.i("test", "数据解析失败");
                        ToastUtils.showMessage(getApplicationContext(), "网络错误");
                        pullToRefreshListView.onRefreshComplete();
                        ToastUtils.showMessage(getApplicationContext(), "没有数据");
                        break;
                    case Constants.HTTP_OK:
                        pullToRefreshListView.onRefreshComplete();
                        // obj is only a List<HealthBlood> on a successful query reply. Page one
                        // replaces mydatas and each further page is added to it, so the search box
                        // filters every loaded row. mydatas is static, so it is shared by every
                        // instance of this screen.
                        List<HealthBlood> datas = (List<HealthBlood>) msg.obj;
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
                            // A page with fewer than 20 rows is taken as the last one, so pull-up
                            // is switched off; a full page keeps BOTH so a pull-up asks for
                            // currPage + 1. For example, 20 rows on page 1 allow a pull-up to page
                            // 2, and 7 rows there leave only pull-down.
                            if (datas.size() < 20) {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }

                        }
                        break;
                    case Constants.HTTP_ERROR_NET:
                        pullToRefreshListView.onRefreshComplete();
                        Logger.e(TAG, "HTTP_ERROR_NET");
                        ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
                        break;
                    case Constants.HTTP_NO_DATA:
                        pullToRefreshListView.onRefreshComplete();
                        // No records on page one (the last one deleted, a pull-down, another range): the
                        // list and what the search box filters are emptied.
                        if (currPage == 1) {
                            adapter.clearDatas();
                            mydatas = null;
                        }
                        ToastUtils.showMessage(getApplicationContext(), "没有数据");
                        break;

                }
            } else {
                switch (msg.arg1) {
                    case Constants.HTTP_PARSE_ERROR:
                        Log.i("test", "数据解析失败");
                        ToastUtils.showMessage(getApplicationContext(), "网络错误");
                        pullToRefreshListView.onRefreshComplete();
                        break;
                    case Constants.HTTP_OK:
                        String message = (String) msg.obj;
                        // A successful reply here is followed by a fresh page-one load with isXL
                        // set, so the list and mydatas are rebuilt from the server rather than
                        // edited in place.
                        currPage = 1;
                        isXL = true;
                        getData();
                        ToastUtils.showMessage(getApplicationContext(), message);
                        break;
                    case Constants.HTTP_ERROR_NET:
                        pullToRefreshListView.onRefreshComplete();
                        Logger.e(TAG, "HTTP_ERROR_NET");
                        ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
                        break;
                    case Constants.HTTP_NO_DATA:
                        ToastUtils.showMessage(getApplicationContext(), "没有数据");
                        break;
                }
            }

        }
    };
    /**
     * Page sent by getData, starting at 1; pull-up increments it, and every other reload resets it
     * to 1 before calling getData.
     */
    private int currPage = 1;
    public static List<HealthBlood> mydatas;
    private SelecTimePopupWindow popwindow;
    /**
     * Range value passed to the query unchanged until an option in the time popup replaces it.
     */
    private String selectTime = "28";
    private YWAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xue_ya_main);
        showProgreessDialog("数据加载中");
        init();

    }

    /**
     * getData runs before findView and setData, so the handler's use of pullToRefreshListView and
     * adapter relies on the reply being handled only after init has returned.
     */
    private void init() {
        getData();
        initTitle();
        findView();
        setData();
        setOnCliker();
    }

    private void setOnCliker() {
        edSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches mydatas, not the adapter, so every loaded page is searched and an
                // earlier search never narrows the next one. When mydatas is null (nothing loaded,
                // or page one came back empty) the list is left as it is.
                sdata.clear();
                if (mydatas != null) {
                    for (HealthBlood b : mydatas) {
                        // Matching is a plain case-sensitive substring test on the exam time text,
                        // with no date parsing.
                        if (b.getExamtime().contains(s)) {
                            sdata.add(b);
                        }
                    }
                    adapter.clearDatas();
                    adapter.addDatas(sdata);
                }

            }
        });
        pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through parent.getAdapter(), so position indexes the same
                // adapter the list view draws from.
                HealthBlood record = (HealthBlood) parent.getAdapter().getItem(position);
                String recordId = record.getId() + "";
                showDelete(recordId);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Builds a new confirmation dialog on each long press and keeps it in the dialog field so both
     * buttons can close it. Only the confirm button sends a request.
     */
    private void showDelete(final String recordId) {
        dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_sure, null);
        TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete uses the same "Waistline" key as the query and reports its outcome
                // through the shared handler.
                HealthControllerTask.getInstance().DeleteJC(recordId, handler, "Waistline");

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


    /**
     * The adapter is created only once and then reattached, so calling setData again keeps the
     * rows already added.
     */
    private void setData() {
        if (adapter == null) {
            adapter = new YWAdapter(this);
        }
        pullToRefreshListView.setAdapter(adapter);
    }

    /**
     * Reads the user id afresh on every call and sends the current selectTime and currPage. The
     * progress dialog shown here is closed by the handler when a reply with either handled code
     * arrives.
     */
    private void getData() {
        UserBean info = Constants.getUserBean();
        userid = info.getUser_id();
        showProgreessDialog("数据加载中");
        HealthControllerTask.getInstance().QueryHealthTest(userid, "Waistline", selectTime, currPage, handler);
    }

    private void findView() {
        edSearch = (EditText) findViewById(R.id.ed_search);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_content);
        // Starts with both directions enabled; the first reply narrows this to pull-down if page
        // one is short.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
    }

    private void initTitle() {
        mTvCenter = (TextView) findViewById(R.id.ivTitleName);
        mImgLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        mImgRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);

        mTvCenter.setText("腰围");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            case R.id.ivTitleBtnRigh:
                // A new popup is made on each click and stored in popwindow, so itemsOnClick
                // always dismisses the latest one.
                popwindow = new SelecTimePopupWindow(YWActivity.this, itemsOnClick, 300, 600);
                View anchor = findViewById(R.id.ivTitleBtnRigh);
                popwindow.showAsDropDown(anchor);
                break;
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the rows and resets to page one directly rather than through isXL, so a range
            // change empties the list even when a prior pull-up left isXL false. Each option then
            // stores its range string, reloads and closes the popup.
            adapter.clearDatas();
            currPage = 1;
            switch (v.getId()) {
                case R.id.tv_yz:
                    selectTime = "7";
                    getData();
                    popwindow.dismiss();
                    break;
                case R.id.tv_lz:
                    selectTime = "14";
                    getData();
                    popwindow.dismiss();
                    break;
                case R.id.tv_yy:
                    selectTime = "30";
                    getData();
                    popwindow.dismiss();
                    break;
                case R.id.tv_bn:
                    selectTime = "180";
                    getData();
                    popwindow.dismiss();
                    break;
                case R.id.tv_yn:
                    selectTime = "";
                    getData();
                    popwindow.dismiss();
                    break;
            }
        }
    };

    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

        private PullToRefreshListView mPtflv;

        public MyOnRefreshListener2(PullToRefreshListView ptflv) {
            this.mPtflv = ptflv;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            // The label shows the current date and time, abbreviated, as the time of this refresh.
            String mLabel = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
            currPage = 1;
            isXL = true;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page number is raised before the request so getData asks for the next page. isXL
            // is cleared after the call, but still before the reply is handled.
            currPage++;
            getData();
            isXL = false;
        }

    }

    @Override
    protected boolean isHideActionbar() {
        return true;
    }


}
