/*
 * Shows a grid of health check entries and opens the matching screen when one is tapped. onCreate
 * calls init, which finds the GridView, fills it with the strings of R.array.health_array through
 * HealthCheckAdapter and attaches the click listener, then sets up the action bar. A tap's grid
 * position is mapped to one of the tag constants, and turnTo maps that tag to an activity class
 * and starts it with a slide animation. The order of the string array must therefore match
 * positions 0 to 8 as the listener handles them.
 */
package com.cyrelin.dabai.ui.healthcheck2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthcheck.HealthCheckAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.ui.SportTableActivity;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.util.Arrays;
import java.util.List;

public class HealthCheckMainActivity extends BaseActivity {
    /**
     * 血压
     */
    private final int XYA=0;
    /**
     * 血氧
     */
    private final int XYAng=1;
    private final int XZ=2;
    /**
     * 血糖
     */
    private final int XT=3;
    private final int XNS=4;
    /**
     * BMI
     */
    private final int BMI=5;
    private final int YW=6;
    /**
     * 体温
     */
    private final int TW=7;
    /**
     * sport
     */
    private final int SPORT=8;


    private GridView mGridView;
    private HealthCheckAdapter mAdapter;
    private String[] mContents;
    private CommonActionBar mActionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_check);
        init();
        initActionBar();
    }

    private void init(){
        // findView must run first, since setData and setOnCliker both use mGridView.
        findView();
        setData();
        setOnCliker();
    }

    /**
     * Builds an explicit intent whose target class is chosen by the tag, starts it, then plays a
     * right-in, left-out slide.
     */
    private void turnTo(int tag){
        Intent intent=new Intent();
        switch (tag){
            case XYA:intent.setClass(getApplicationContext(), XYActivity.class);
                break;
            case XYAng:intent.setClass(getApplicationContext(),XYangActivity.class);
                break;
            case XZ:intent.setClass(getApplicationContext(),XZActivity.class);
                break;
            case XT:intent.setClass(getApplicationContext(),XTActivity.class);
                break;
            case XNS:intent.setClass(getApplicationContext(),XNSActivity.class);
                break;
            case BMI:intent.setClass(getApplicationContext(),BMIActivity.class);
                break;
            case YW:intent.setClass(getApplicationContext(),YWActivity.class);
                break;
            case TW:intent.setClass(getApplicationContext(),TiWActivity.class);
                break;
            case SPORT:intent.setClass(getApplicationContext(),SportTableActivity.class);
                break;
        }
        startActivity(intent);
        // Must follow startActivity to apply to the transition that call starts.
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }
            private void setOnCliker() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // 点击gridview的item时跳转到对应的检测页面
                switch (position){
                    // A position above 8 matches no case, so a tap on it does nothing.
                    case 0:turnTo(XYA);
                        break;
                    case 1:turnTo(XYAng);
                        break;
                    case 2:turnTo(XZ);
                        break;
                    case 3:turnTo(XT);
                        break;
                    case 4:turnTo(XNS);
                        break;
                    case 5:turnTo(BMI);
                        break;
                    case 6:turnTo(YW);
                        break;
                    case 7:turnTo(TW);
                        break;
                    case 8:turnTo(SPORT);
                        break;
                }
            }  
              
        });  
    }
   
    private void setData(){  
          
        // The adapter is created only on the first call; a later call reuses the same instance.
        if(mAdapter == null){  
            mAdapter = new HealthCheckAdapter(this);  
        }  
        mContents = getResources().getStringArray(R.array.health_array);
        mGridView.setAdapter(mAdapter);
        // Arrays.asList gives a fixed-size list view backed by mContents, not a copy.
        List<String> datas = Arrays.asList(mContents);  
        mAdapter.addDatas(datas);  
    }
       
    private void findView(){  
          
        mGridView = (GridView) findViewById(R.id.grid_health);
    }
      
    @Override  
    protected boolean isHideActionbar() {  
        return false;
    }

    public void onClick(View view){
    }

    private void initActionBar() {
        // The back arrow only finishes this activity; the title and the custom view are set on
        // mSupportActionBar.
        mActionBar = new CommonActionBar(this);
        mActionBar.setLeftImgBtn(R.drawable.head_left_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionBar.setActionBarTitle("健康监测");
        mSupportActionBar.setCustomView(mActionBar);
    }
}
