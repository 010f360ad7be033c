/*
 * Lists the user's health notes in a pull-to-refresh list, searchable locally, and opens
 * AddDocumentActivity to add or edit a note. getData empties mydatas and sends one note query. The
 * handler stops the spinner and appends the reply to mydatas and to the adapter, clearing the
 * adapter first when isXL is set. The list loads on create and reloads on pull-down, and on
 * returning to this screen unless AddDocumentActivity.isBack is set.
 */
package com.cyrelin.dabai.ui.healthdocument;

import android.content.Context;
import android.content.Intent;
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
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.Attach;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.SelecTimePopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthDocumentActivity extends BaseActivity implements
        View.OnClickListener {

    private String TAG = "test";
    private EditText edSearch;
    private ImageButton mImgLeft;
    private ImageButton mImgRight;
    private PullToRefreshListView pullToRefreshListView = null;
    private boolean isXL = false;
    private long userid;
    private TextView mTvCenter;

    /**
     * Rows from the latest reply, emptied at creation and before every request; newdatas holds the
     * search matches drawn from it.
     */
    List<HealthNote> mydatas = new ArrayList<HealthNote>();
    List<HealthNote> newdatas = new ArrayList<HealthNote>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HEALTH_NOTE:
                    dismissProgressDialog();
                    doMsgEnvent(msg);
                    break;
            }
        }

        private void doMsgEnvent(Message msg) {
            dismissProgressDialog();
            switch (msg.arg1) {
                case Constants.HTTP_PARSE_ERROR:
                    Log.i("test", "数据解析失败");
                    ToastUtils.showMessage(getApplicationContext(), "网络错误");
                    pullToRefreshListView.onRefreshComplete();
                    break;
                case Constants.HTTP_OK:
                    pullToRefreshListView.onRefreshComplete();
                    // mydatas was emptied in getData, so after this it holds only this reply's
                    // rows for the search box.
                    List<HealthNote> datas = (List<HealthNote>) msg.obj;
                    if (datas != null) {
                        mydatas.addAll(datas);
                        if (isXL) {
                            adapter.clearDatas();
                        }
                        adapter.addDatas(datas);
                        // Both branches keep pull-down only, so a short or full reply alike leaves
                        // pull-up disabled.
                        if (datas.size() < 20) {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                    }
                    break;
                case Constants.HTTP_ERROR_NET:
                    pullToRefreshListView.onRefreshComplete();
                    Logger.e(TAG, "HTTP_ERROR_NET");
                    ToastUtils.showMessage(getApplicationContext(),
                            "HTTP_ERROR_NET");
                    break;
                case Constants.HTTP_NO_DATA:
                    pullToRefreshListView.onRefreshComplete();
                    // No notes empties the screen. mydatas was already emptied by getData, so a
                    // search then finds nothing.
                    adapter.clearDatas();
                    ToastUtils.showMessage(getApplicationContext(), "没有数据");
                    break;
            }

        }
    };
    private HealthDocumentAdapter adapter;
    private int currPage = 1;
    private SelecTimePopupWindow popwindow;


    /**
     * Launcher that starts this screen from any Context with no extras.
     */
    public static void startActivity(Context context) {

        Intent it = new Intent();
        it.setClass(context, HealthDocumentActivity.class);
        context.startActivity(it);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_document_main);
        // mydatas is emptied here and again in getData, which init calls first.
        mydatas.clear();
        init();

    }


    private void init() {
        // With isXL false, the first reply is added to the adapter without clearing it.
        isXL = false;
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
                newdatas.clear();
                if (mydatas != null) {
                    for (HealthNote note : mydatas) {
                        // A note matches when the typed text is a substring of its creation time
                        // or its content. The matches replace the adapter's rows, while the full
                        // set stays in mydatas.
                        if (note.getCreateTime().contains(s) || note.getContent().contains(s)) {
                            newdatas.add(note);
                        }
                    }
                    adapter.clearDatas();
                    adapter.addDatas(newdatas);
                }

            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped note in AddDocumentActivity with the edit extra and the note.
                // When the note's attachment JSON is non-empty and parses, the attachment list is
                // added as a Serializable extra.
                HealthNote note = (HealthNote) parent.getAdapter().getItem(position);
                Intent it = new Intent(getApplicationContext(), AddDocumentActivity.class);
                String attachJson = note.getAttachment();
                if (!StringUtil.isNullOrEmpty(attachJson)) {
                    List<Attach> lists = JsonUtil.parseArray(attachJson, Attach.class);
                    if (lists != null) {
                        it.putExtra("attachs", (Serializable) lists);
                    }
                }
                it.putExtra("edit", "edit");
                it.putExtra("note", note);
                startActivity(it);
            }
        });
    }


    private void setData() {
        if (adapter == null) {
            adapter = new HealthDocumentAdapter(this);
        }
        pullToRefreshListView.setAdapter(adapter);
    }

    /**
     * The query carries only the user id, so each call fetches the whole note list; currPage is
     * not sent.
     */
    private void getData() {
        UserBean info = Constants.getUserBean();
        userid = info.getUser_id();

        showProgreessDialog("数据加载中");
        mydatas.clear();
        HealthControllerTask.getInstance().QueryHealthNoteDay(userid, handler);
    }

    private void findView() {
        edSearch = (EditText) findViewById(R.id.ed_search);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_content);
        // Only pull-down is enabled here and after every reply, so the list's own gesture does not
        // reach onPullUpToRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView
                .setOnRefreshListener(new MyOnRefreshListener2(
                        pullToRefreshListView));
    }

    private void initTitle() {
        mTvCenter = (TextView) findViewById(R.id.ivTitleName);
        mImgLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        mImgRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);

        mTvCenter.setText("健康档案");
        mImgLeft.setBackgroundDrawable(null);
        mImgRight.setBackgroundDrawable(null);
        mImgRight.setVisibility(View.VISIBLE);
        mImgLeft.setImageResource(R.drawable.head_left_icon);
        mImgRight.setImageResource(R.drawable.editor_add_selected);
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
                Intent it = new Intent();
                it.setClass(getApplicationContext(), AddDocumentActivity.class);
                // The add button starts AddDocumentActivity with no extras under request code 90.
                // onActivityResult only calls super, so the list is refreshed by onRestart
                // instead.
                startActivityForResult(it, 90);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

        private PullToRefreshListView mPtflv;

        public MyOnRefreshListener2(PullToRefreshListView ptflv) {
            this.mPtflv = ptflv;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            String mLabel = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    mLabel);
            currPage = 1;
            isXL = true;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            currPage++;
            getData();
            isXL = false;
        }

    }

    @Override
    protected boolean isHideActionbar() {
        return true;
    }

    @Override
    protected void onRestart() {
        // Coming back to this screen reloads the list unless AddDocumentActivity's static isBack
        // flag is true. The reload is requested before super.onRestart runs.
        if (!AddDocumentActivity.isBack) {
            currPage = 1;
            isXL = true;
            getData();
        }
        super.onRestart();
    }

}
