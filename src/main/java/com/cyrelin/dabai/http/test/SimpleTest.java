/*
 * Fires a login request with fixed sample arguments and only logs what comes back through a
 * Handler. The method contains no assertions and returns without waiting for the reply.
 */
package com.cyrelin.dabai.http.test;

import android.os.Handler;
import android.os.Message;
import android.test.AndroidTestCase;

import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.util.Logger;

public class SimpleTest extends AndroidTestCase{

    public void testLogin(){
        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only LOGIN messages are handled; any other what value is ignored.
                switch(msg.what){
                    case Constants.LOGIN:
                        doMsgEnvent(msg);
                        break;

                }
            }

            private void doMsgEnvent(Message msg) {
                int arg1 = msg.arg1;
                switch(arg1){
                    case Constants.HTTP_OK:
                        String data = (String)msg.obj;
                        Logger.i("test:",data);
                        break;
                    // An HTTP_ERROR_NET message casts obj to String, which is null when no payload
                    // was attached, and then falls through to default, which only breaks.
                    case Constants.HTTP_ERROR_NET:
                        String error = (String)msg.obj;
                        Logger.i("error:",error);
                    default:
                        break;
                }
            }
        };

        UserControllerTask.getInstance().login("123","123","0",mHandler);

    }

}
