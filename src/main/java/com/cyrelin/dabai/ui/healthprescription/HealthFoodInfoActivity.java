/*
 * Shows the details of one food item, looked up by the "guid" extra in the intent. onCreate shows
 * a progress dialog, builds the action bar and binds the views, and only then sends the request
 * through HealthPrescriptionControllerTask. The reply reaches the handler as a message with what
 * 22. The handler always dismisses the dialog first and then acts on the status in arg1. On
 * HTTP_OK the Food object fills the cover and rating images through ImageLoader with
 * rounded-corner options, sets the name, category and reliang text, and fills four longer text
 * sections, each prefixed with four spaces.
 */
package com.cyrelin.dabai.ui.healthprescription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthPrescriptionControllerTask;
import com.cyrelin.dabai.model.Food;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class HealthFoodInfoActivity extends BaseActivity {

    public static final String TAG = HealthFoodInfoActivity.class
            .getSimpleName();
    private CommonActionBar mActionBar;
    private Context mContext;
    private ImageView mIvFoodcover;
    private TextView mTvFoodname;
    private ImageView mIvFoodpingji;
    private TextView mTvFoodcategoryName;
    private TextView mTvFoodreliang;
    private TextView mTvFoodpingjia;
    private TextView mTvFoodjianjie;
    private TextView mTvFoodshiyingrenqun;
    private TextView mTvFoodyingyangjiazhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_info);
        mContext = this;
        // The dialog is shown before the request goes out, so the dismissal in the handler always
        // follows it. Its text is set here and not in getData.
        showProgreessDialog("数据获取中");
        initActionBar();
        initView();
        getData();
    }

    private void getData() {
        // When the screen is opened through the startActivity helper below, no extra is set and
        // guid is null.
        String guid = getIntent().getStringExtra("guid");
        HealthPrescriptionControllerTask.getInstance().QueryHealthFoodInfo(
                guid, handler);
    }

    private void initView() {
        mIvFoodcover = (ImageView) findViewById(R.id.mIvFoodcover);
        mTvFoodname = (TextView) findViewById(R.id.mTvFoodname);
        mIvFoodpingji = (ImageView) findViewById(R.id.mIvFoodpingji);
        mTvFoodcategoryName = (TextView) findViewById(R.id.mTvFoodcategoryName);
        mTvFoodreliang = (TextView) findViewById(R.id.mTvFoodreliang);
        mTvFoodpingjia = (TextView) findViewById(R.id.mTvFoodpingjia);
        mTvFoodjianjie = (TextView) findViewById(R.id.mTvFoodjianjie);
        mTvFoodshiyingrenqun = (TextView) findViewById(R.id.mTvFoodshiyingrenqun);
        mTvFoodyingyangjiazhi = (TextView) findViewById(R.id.mTvFoodyingyangjiazhi);
    }

    private void initActionBar() {
        mActionBar = new CommonActionBar(mContext);
        mActionBar.setActionBarTitle("食物详情");
        mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HealthFoodInfoActivity.this.finish();
                    }
                });
        mSupportActionBar.setCustomView(mActionBar);
    }

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    /**
     * Starts the screen without the "guid" extra that getData reads.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HealthFoodInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Bound to the main looper because it is created while the activity is constructed. Only
     * messages with what 22 are handled, so any other message leaves the dialog open.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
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
                    Food datas = (Food) msg.obj;
                    if (datas != null) {
                        // The images load asynchronously, so they can appear after the text fields
                        // have already been filled.
                        ImageLoader
                                .getInstance()
                                .displayImage(datas.getCover(), mIvFoodcover,
                                        ImageLoaderOptions.optionsSomeRound);
                        mTvFoodname.setText(datas.getName());
                        ImageLoader
                                .getInstance()
                                .displayImage(datas.getPingji(), mIvFoodpingji,
                                        ImageLoaderOptions.optionsSomeRound);
                        mTvFoodcategoryName.setText(datas.getCategoryName());
                        mTvFoodreliang.setText(datas.getReliang());
                        // The four leading spaces indent the start of each paragraph. Because the
                        // value is joined to a string, a null getter result shows up as the text
                        // "null" rather than as an empty field.
                        mTvFoodpingjia.setText( "    "+datas.getPingjia());
                        mTvFoodjianjie.setText( "    "+datas.getSyxg());
                        mTvFoodshiyingrenqun.setText( "    "+datas.getSyrq());
                        mTvFoodyingyangjiazhi.setText( "    "+datas.getYyjz());
                    }
                    break;
                case Constants.HTTP_ERROR_NET:
                    ToastUtils.showMessage(mContext, "HTTP_ERROR_NET");
                    break;
                // This status and HTTP_ERROR_NET leave the views unfilled but keep the screen
                // open.
                case Constants.HTTP_NO_DATA:
                    ToastUtils.showMessage(mContext, "没有数据");
                    break;

            }
        }
    };
}
