/*
 * Debug screen that shows a progress dialog on creation and requests the current user's video
 * list. Its Handler closes the dialog on any VIDEO message, logs the list on success and shows a
 * toast on a network error.
 */
package com.cyrelin.dabai.http.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.ToastUtils;

import java.util.List;

public class TestActivity extends BaseActivity {

    public static final String TAG = TestActivity.class.getSimpleName();

    private Context mContext;

    @Override
    protected boolean isHideActionbar() {
        return false;
    }

    public static void startActivity(Context context){
        Intent intent = new Intent();
        intent.setClass(context,TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG,"onCreate:"+savedInstanceState);
        // Kept so the Handler can show toasts after the reply arrives.
        mContext = this;
        setContentView(R.layout.activity_test);
        showProgreessDialog("数据获取中");
        // Constants.getUserBean() must return a user here, or onCreate fails before any request is
        // sent.
        long user_id = Constants.getUserBean().getUser_id();
        UserControllerTask.getInstance().queryMyVideoData(user_id,handler);
    }

    /**
     * The public View parameter gives the signature Android needs for a layout onClick handler.
     */
    public void btnTest(View view){
        finish();
    }

    /**
     * Field initialisation runs before onCreate, so this Handler already exists when it is passed
     * to queryMyVideoData.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case Constants.VIDEO:
                    doMsgEnvent(msg);
                    break;

                default:
                    break;
            }

        };
        private void doMsgEnvent(Message msg) {
            // The dialog is dismissed for every VIDEO result code, including codes the switch
            // below ignores.
            dismissProgressDialog();
            switch(msg.arg1){
                case Constants.HTTP_OK:
                    List<com.cyrelin.dabai.model.Video> myVideo = (List<com.cyrelin.dabai.model.Video>)msg.obj ;

                    if(null != myVideo){
                        Logger.e(TAG,"video:"+myVideo.toString());
                    }

                    break;
                case Constants.HTTP_ERROR_NET:
                    Logger.e(TAG,"HTTP_ERROR_NET");
                    ToastUtils.showMessage(mContext,"HTTP_ERROR_NET");
                    break;
            }
        }

    };
}
