/*
 * Builds a personal-center screen with a custom action bar and eight clickable rows, each of which
 * opens another activity. onCreate sets the context, inflates the layout, then builds the action
 * bar and wires the rows, in that order. This activity is the click listener for every row, and
 * onClick picks the destination from the clicked view's id. The action bar's back button has its
 * own listener that only closes this screen.
 */
package com.cyrelin.dabai.ui.personal_data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.personal.MainPersonalAdapetr;
import com.cyrelin.dabai.base.App;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.ui.comment.MyComentActivity;
import com.cyrelin.dabai.ui.friends.MyFriendsActivity;
import com.cyrelin.dabai.ui.healthDiary.HealthDiaryActivity;
import com.cyrelin.dabai.ui.health_consult.HealthConsult;
import com.cyrelin.dabai.ui.healthdocument.HealthDocumentActivity;
import com.cyrelin.dabai.ui.message.ZxMessageActivity;
import com.cyrelin.dabai.ui.pay.HasPayedActivity;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

public class Main_Personal extends BaseActivity implements OnClickListener {
    private static final String TAG = Main_Personal.class.getSimpleName();
    /**
     * Assigned in onCreate before initActionBar and initView run, since both the action bar and
     * every launch below use it.
     */
    private Context mContext;
    private CommonActionBar mActionBar;
    private ListView mllMainPersonal;
    private MainPersonalAdapetr adapetr;
    private LinearLayout mllMyDoctor;//我的医生
    private LinearLayout mLlDiary;   //我的日记
    private LinearLayout mLlMyComment;   //我的评论
    private LinearLayout mLlMyData;  //个人资料
    private LinearLayout mllmyDocument; // 健康档案
    private LinearLayout mllmyzx; //我的咨询
    private LinearLayout mllPay; //已支付
    private LinearLayout mLlMyFriends; //我的朋友;
    /**
     * Static launcher so callers need only a Context; no extras are attached to the intent.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, Main_Personal.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHideActionbar() {
        // Returns false so the action bar that initActionBar customizes is not hidden.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // The layout must be inflated before initView, because the findViewById lookups read from
        // this content view.
        setContentView(R.layout.activity_main_personal);
        App.addActivity(this);
        // The action bar is built before the rows are wired; both depend on mContext being set
        // above.
        initActionBar();
        initView();
    }

    private void initView() {
        Logger.i(TAG,"initView");
        // Each lookup is cast to LinearLayout, so a layout id that points at a different view type
        // would throw ClassCastException here.
        mLlMyFriends=(LinearLayout) findViewById(R.id.mLlMyFriends);
        mllmyzx=(LinearLayout)findViewById(R.id.mllmyzx);
        mLlDiary=(LinearLayout)findViewById(R.id.mLlDiary);
        mLlMyComment=(LinearLayout)findViewById(R.id.mLlMyComment);
        mLlMyData=(LinearLayout)findViewById(R.id.mLlMyData);
        mllMyDoctor=(LinearLayout)findViewById(R.id.mllMyDoctor);
        mllPay=(LinearLayout)findViewById(R.id.mllPay);
        mllmyDocument =(LinearLayout)findViewById(R.id.mllmyDocument);
        // All eight rows share this activity as their listener, so adding a row needs both a
        // lookup above and a matching case in onClick.
        mllPay.setOnClickListener(this);
        mllmyDocument.setOnClickListener(this);
        mllmyzx.setOnClickListener(this);
        mLlMyFriends.setOnClickListener(this);
        mLlDiary.setOnClickListener(this);
        mLlMyComment.setOnClickListener(this);
        mLlMyData.setOnClickListener(this);
        mllMyDoctor.setOnClickListener(this);

    }

    private void initActionBar() {
        // The custom view is created first and attached to the inherited mSupportActionBar at the
        // end of this method.
        mActionBar = new CommonActionBar(mContext);
        mActionBar.setActionBarTitle("个人中心");
        mActionBar.setLeftImgBtn(R.drawable.ic_head_left_icon,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mSupportActionBar.setCustomView(mActionBar);
    }

    @Override
    public void onClick(View view) {
        // Any id not listed falls through to default and does nothing.
        switch (view.getId()) {
            case R.id.mllmyzx:
                ZxMessageActivity.startActivity(mContext);
                break;
            case R.id.mllmyDocument:
                HealthDocumentActivity.startActivity(mContext);
                break;
            case R.id.mLlDiary:
                HealthDiaryActivity.startActivity(mContext);
                break;
            case R.id.mllMyDoctor:
                // Unlike the other rows, the doctor row builds its intent here, opening
                // HealthConsult with the boolean extra isMyDoctor set to true.
                Intent intent= new Intent(mContext, HealthConsult.class);
                intent.putExtra("isMyDoctor",true);
               // Launches through this activity's own startActivity rather than a static helper on
               // the target class.
               startActivity(intent);
                break;
            case R.id.mLlMyFriends:
                MyFriendsActivity.startActivity(mContext);
                break;
            case R.id.mLlMyComment:
                MyComentActivity.startActivity(mContext);

                break;
            case R.id.mLlMyData:
                PersonalDataActivity.startActivity(mContext);
                break;
            case R.id.mllPay:
                HasPayedActivity.startActivity(mContext);
                break;
            default:
                break;

        }
    }
}
