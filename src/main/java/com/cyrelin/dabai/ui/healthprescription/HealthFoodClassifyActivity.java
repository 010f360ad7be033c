/*
 * Shows food categories in a grid and opens HealthFoodListActivity for the category that is
 * tapped. onCreate binds the grid and its Fragment2Adapter, builds the action bar, and then asks
 * HealthPrescriptionControllerTask for the categories. The answer arrives at the handler as a
 * message with what 22 and a status in arg1. On success the message object, a list of
 * HealthFoodCategory, is handed to the adapter. A tap also changes the tapped cell's label
 * background right away. A touch listener tells the adapter to refresh when the finger drifts
 * vertically or the gesture is cancelled, which rebinds the visible cells.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthprescription.Fragment2Adapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthPrescriptionControllerTask;
import com.cyrelin.dabai.model.HealthFoodCategory;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.List;

/**
 * 食物分类
 */
public class HealthFoodClassifyActivity extends BaseActivity {

    private static final String TAG = HealthFoodClassifyActivity.class
            .getSimpleName();
    /**
     * Set to the activity in onCreate before initActionBar runs, and used there and for the
     * handler's toasts.
     */
    private Context mContext;
    private CommonActionBar mActionBar;
    private GridView mGvManager;
    private Fragment2Adapter adapter;

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HealthFoodClassifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.healthprescription_fragment2);
        // initView must come before getData, so that the adapter exists by the time the handler
        // delivers data to it.
        initView();
        initActionBar();
        getData();
    }

    private void initActionBar() {
        mActionBar = new CommonActionBar(mContext);
        mActionBar.setActionBarTitle("食物分类");
        mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HealthFoodClassifyActivity.this.finish();
                    }
                });
        mSupportActionBar.setCustomView(mActionBar);
    }

    private void initView() {
        mGvManager = (GridView) findViewById(R.id.mGvManager);

        adapter = new Fragment2Adapter(this);
        mGvManager.setAdapter(adapter);

        mGvManager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast assumes every item in Fragment2Adapter is a HealthFoodCategory.
                HealthFoodCategory infoCategory = (HealthFoodCategory) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent(mContext,
                        HealthFoodListActivity.class);
                // The receiving screen must read these exact keys, "name" and "guid".
                intent.putExtra("name", infoCategory.getName());
                intent.putExtra("guid", infoCategory.getGuid());
                startActivity(intent);
                TextView mTvItemFoodTv = (TextView) view
                        .findViewById(R.id.mTvItemFoodTv);
                // This background is set straight on the tapped cell's view. It stays until the
                // adapter rebinds that view, for example through the touch listener's
                // notifyDataSetChanged.
                Drawable drawable = mContext.getResources().getDrawable(
                        R.drawable.manage_name_btn);
                mTvItemFoodTv.setBackgroundDrawable(drawable);
            }
        });
        mGvManager.setOnTouchListener(new View.OnTouchListener() {
            // Y positions in pixels, truncated to int. beginY is the finger-down position and endY
            // is the latest move position.
            private int beginY;
            private int endY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("!!!!!!!!!!!!!!!!!" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    adapter.notifyDataSetChanged();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginY = (int) event.getY();
                }
                // The distance is always measured from the down point, not from the last move.
                // Example: down at y=100, a move to y=102 gives 2, so no refresh; a move to y=104
                // gives 4, which is above 3, so every further move event also refreshes.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    endY = (int) event.getY();
                    if (Math.abs(endY - beginY) > 3) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Returning false leaves the event unconsumed, so the grid still scrolls and still
                // delivers item clicks.
                return false;
            }
        });
    }

    private void getData() {
        // The dialog is dismissed only by a message with what 22; messages with any other what are
        // ignored.
        showProgreessDialog("数据加载中");
        HealthPrescriptionControllerTask.getInstance()
                .QueryHealthFoodCategory(handler);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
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
                    ToastUtils.showMessage(mContext, "网络错误");
                    break;
                case Constants.HTTP_OK:
                    // 正常返回
                    @SuppressWarnings("unchecked")
                    List<HealthFoodCategory> datas = (List<HealthFoodCategory>) msg.obj;
                    // Passes the list to the adapter unchanged; the unchecked cast relies on the
                    // task putting a List<HealthFoodCategory> in msg.obj.
                    adapter.addDatas(datas);
                    break;
                case Constants.HTTP_ERROR_NET:
                    ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
                    break;
                case Constants.HTTP_NO_DATA:
                    ToastUtils.showMessage(mContext, "没有数据");
                    break;

            }
        }
    };
}
