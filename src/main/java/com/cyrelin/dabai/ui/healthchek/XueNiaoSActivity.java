/*
 * Shows a paged, searchable list of the signed-in user's BloodUricAcid health records, with
 * pull-to-refresh, a time-range picker and long-press delete. Every load goes through getData,
 * which sends the user id, the record type, the range string and currPage to HealthControllerTask.
 * Replies come back on handler: what separates query replies from delete replies, and arg1 carries
 * the status. currPage and isXL are shared by the refresh listener, the range picker and the
 * handler, and they decide whether a reply replaces the list or extends it. mydatas keeps every
 * loaded row so the search box can filter across pages, and a successful delete goes back to page
 * one and reloads.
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
import com.cyrelin.dabai.adapter.healthcheck.XueNiaoSAdapter;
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

public class XueNiaoSActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvCenter;
    private ImageButton mImgLeft;
    private ImageButton mImgRight;
    /**
     * Range string sent with every query. The picker replaces it with 7, 14, 30, 180 or an empty
     * string, and each change restarts from page one.
     */
    private String selectTime = "28";
    private long userid;
    private XueNiaoSAdapter adapter;
    private String TAG = "test";
    private SelecTimePopupWindow popwindow;
    private PullToRefreshListView pullToRefreshListView = null;
    /**
     * True when the next query reply should replace the adapter's rows (pull-down or the reload
     * after a delete), and false when it should be appended (pull-up).
     */
    private boolean isXL = false;
    /**
     * Every row loaded for the current range, across all pages. The search box filters this list,
     * not the adapter's contents.
     */
    public List<HealthBlood> mydatas;
    /**
     * Reused list of search matches, emptied on each text change before it is refilled.
     */
    private List<HealthBlood> sdata = new ArrayList<>();
    private EditText edSearch;


    /**
     * 处理查询(14)和删除(35)请求结果的Handler
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // what tells which request replied; any other value is ignored.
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

        // type 0 handles a query reply and type 1 a delete reply. In both, arg1 holds the status
        // and obj the payload: a row list for a query, a message string for a delete.
        private void doMsgEnvent(Message msg, int type) {
            dismissProgressDialog();
            if (type == 0) {
                switch (msg.arg1) {
                    case Constants.HTTP_NO_DATA://没有数据
                        pullToRefreshListView.onRefreshComplete();
                        // No records on page one (the last one deleted, a pull-down, another range): the
                        // list and what the search box filters are emptied.
                        if (currPage == 1) {
                            adapter.clearDatas();
                            mydatas = null;
                        }
                        ToastUtils.showMessage(getApplicationContext(), "没有数据");
                        break;
                    case Constants.HTTP_PARSE_ERROR:
                        Log.i("test", "数据解析失败");
                        ToastUtils.showMessage(getApplicationContext(), "网络错误");
                        pullToRefreshListView.onRefreshComplete();
                        break;
                    case Constants.HTTP_ERROR_NET:
                        pullToRefreshListView.onRefreshComplete();
                        Logger.e(TAG, "HTTP_ERROR_NET");
                        ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
                        break;
                    case Constants.HTTP_OK:
                        pullToRefreshListView.onRefreshComplete();
                        List<HealthBlood> datas = (List<HealthBlood>) msg.obj;
                        if (null != datas) {
                            // Page one replaces what the search box filters and each further page
                            // is added to it, so the search covers every loaded row.
                            if (currPage == 1) {
                                mydatas = datas;
                            } else {
                                mydatas.addAll(datas);
                            }
                            if (isXL) {
                                //下拉刷新
                                adapter.clearDatas();
                            }

                            adapter.addDatas(datas);
                            // Fewer than 20 rows means this was the last page, so pull-up is
                            // turned off. For example, a page of 12 rows leaves only pull-down,
                            // while a full page of 20 keeps both directions so the next pull-up
                            // asks for page currPage+1.
                            if (datas.size() < 20) {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        break;
                }
            } else {
                switch (msg.arg1) {
                    case Constants.HTTP_NO_DATA://没有数据
                        ToastUtils.showMessage(getApplicationContext(), "没有数据");
                        break;
                    case Constants.HTTP_PARSE_ERROR:
                        Log.i("test", "数据解析失败");
                        ToastUtils.showMessage(getApplicationContext(), "网络错误");
                        pullToRefreshListView.onRefreshComplete();
                        break;
                    case Constants.HTTP_ERROR_NET:
                        pullToRefreshListView.onRefreshComplete();
                        Logger.e(TAG, "HTTP_ERROR_NET");
                        ToastUtils.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
                        break;
                    case Constants.HTTP_OK:
                        // After a successful delete, the list reloads from page one with isXL set.
                        // The adapter is therefore cleared before the fresh rows are added, and
                        // the removed record disappears.
                        String message = (String) msg.obj;
                        currPage = 1;
                        isXL = true;
                        getData();
                        ToastUtils.showMessage(getApplicationContext(), message);
                        break;
                }
            }

        }

    };
    /**
     * 1-based page number sent with each query. Pull-down, a range change and a delete reset it to
     * 1; pull-up increments it.
     */
    private int currPage = 1;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xue_ya_main);
        showProgreessDialog("数据加载中");
        init();
    }

    private void init() {
        // Sends the first query for page one and the default range before the views are looked up.
        // The list is only filled when the reply reaches handler.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared first so a keystroke never keeps matches from the previous text. If
                // nothing is loaded, the adapter is left as it is.
                sdata.clear();
                if (mydatas == null) {
                    return;
                } else {
                    for (HealthBlood d : mydatas) {
                        // Substring match on the exam time; empty text matches every row and so
                        // restores every loaded row.
                        if (d.getExamtime().contains(s)) {
                            sdata.add(d);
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
                // The row is read through the parent's adapter at the reported position, and its
                // id is passed to the delete dialog as a string.
                HealthBlood data = (HealthBlood) parent.getAdapter().getItem(position);
                final String recordId = data.getId() + "";
                showDelete(recordId);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void showDelete(final String recordId) {
        // Kept in a field so both button listeners can dismiss it.
        dialog = new AlertDialog.Builder(this).create();
        final View view = getLayoutInflater().inflate(R.layout.dialog_sure, null);
        TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the record as a BloodUricAcid entry. The reply arrives on handler under
                // case 35, which reloads page one on success.
                HealthControllerTask.getInstance().DeleteJC(recordId, handler, "BloodUricAcid");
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

    private void setData() {
        // Created only once; the null check keeps an existing adapter if this runs again.
        if (null == adapter) adapter = new XueNiaoSAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
    }

    private void getData() {
        // The user id is read fresh from the stored user bean on every load.
        UserBean userBean = Constants.getUserBean();
        userid = userBean.getUser_id();
        this.showProgreessDialog("数据加载中");
        HealthControllerTask.getInstance().QueryHealthTest(userid, "BloodUricAcid", selectTime, currPage, handler);
    }

    private void findView() {
        edSearch = (EditText) findViewById(R.id.ed_search);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_content);
        // Starts with both directions enabled; handler narrows this to pull-down only once a short
        // page comes back.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
    }

    /**
     * Pull-down restarts from page one and replaces the rows; pull-up asks for the next page and
     * appends to them.
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
        private PullToRefreshListView mPtflv;

        public MyOnRefreshListener2(PullToRefreshListView ptflv) {
            mPtflv = ptflv;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The current date and time, abbreviated, become the header's last-updated label.
            String mLabel = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
            currPage = 1;
            isXL = true;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // currPage is raised before getData so the query asks for the following page. isXL is
            // then false, so the reply is added after the rows already loaded.
            currPage++;
            getData();
            isXL = false;
        }
    }

    private void initTitle() {
        mTvCenter = (TextView) findViewById(R.id.ivTitleName);
        mImgLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        mImgRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
        //标题内容
        mTvCenter.setText("血尿酸");
        // Backgrounds are cleared so only the icon images show on the title buttons.
        mImgLeft.setBackgroundDrawable(null);
        mImgRight.setBackgroundDrawable(null);
        mImgLeft.setImageResource(R.drawable.head_left_icon);
        mImgRight.setImageResource(R.drawable.blood_time_icon);
        // The right title button opens the time-range picker.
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
                // A new popup is built on each tap, with itemsOnClick handling its items, and is
                // shown below the right title button.
                popwindow = new SelecTimePopupWindow(this, itemsOnClick, 300, 600);
                View parent = findViewById(R.id.ivTitleBtnRigh);
                popwindow.showAsDropDown(parent);
                break;
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The old range's rows are cleared and the page is reset before the new query. Page
            // one of the new range then does not append to them, even when isXL is still false
            // after a pull-up.
            adapter.clearDatas();
            currPage = 1;
            switch (v.getId()) {
                case R.id.tv_yz://一周
                    selectTime = "7";
                    getData();
                    popwindow.dismiss();
                    break;
                case R.id.tv_lz://二周
                    selectTime = "14";
                    getData();
                    popwindow.dismiss();
                    break;
                case R.id.tv_yy://一月
                    selectTime = "30";
                    getData();
                    popwindow.dismiss();
                    break;
                case R.id.tv_bn://半年
                    selectTime = "180";
                    getData();
                    popwindow.dismiss();
                    break;
                case R.id.tv_yn://全部
                    selectTime = "";
                    getData();
                    popwindow.dismiss();
                    break;
            }
        }
    };

    @Override
    protected boolean isHideActionbar() {
        // Returns true to the base class hook; the title bar here comes from the layout's own
        // views, set up in initTitle.
        return true;
    }
}
