/*
 * Closing screen of registration: it shows the phone number from the "phone" extra and offers a
 * button that opens MainActivity2 and closes this screen.
 */
package com.cyrelin.dabai.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.ui.MainActivity2;

public class RegisterSuccessActivity extends BaseActivity {

    private static final String TAG = RegisterSuccessActivity.class.getSimpleName();

    private String phone;
    private Context mContext;
    private TextView mTitle;
    private TextView mTvGoin;

    /**
     * The "phone" key must match the getStringExtra call in onCreate.
     */
    public static void startActivity(Context context, String phone) {
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        intent.setClass(context, RegisterSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        mContext=this;
        // Without the extra, this is null, and the concatenation in initView then shows the text
        // "null".
        phone = getIntent().getStringExtra("phone");
        initActionBar("注册成功");
        initView();

    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.mTitle);
        mTitle.setText("您已绑定手机号" + phone);

        mTvGoin = (TextView) findViewById(R.id.mTvGoin);
        mTvGoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting the main screen keeps the back button from returning to
                // this confirmation.
                MainActivity2.startActivity(mContext);
                finish();
            }
        });

    }
}
