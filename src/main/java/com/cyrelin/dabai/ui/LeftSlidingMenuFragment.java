/*
 * Runs the left sliding menu, which shows the signed-in user's photo, user name and app version,
 * and sends menu-group taps and button clicks to other screens. It also reloads the user header
 * whenever a local broadcast reports that the user photo was updated. The receiver is registered
 * in onCreate with the host activity as context and unregistered in onDestroy, so it lives for the
 * whole fragment, not just its view. getData reads the current user from Constants and writes into
 * the header views that initView assigns; it runs when the view is built and again on each
 * broadcast.
 */
package com.cyrelin.dabai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.LeftSMExpandAdapter;
import com.cyrelin.dabai.base.App;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.ui.health_consult.HealthArticleListActivity;
import com.cyrelin.dabai.ui.health_consult.HealthConsult;
import com.cyrelin.dabai.ui.healthcheck2.HealthCheckMainActivity;
import com.cyrelin.dabai.ui.healthprescription.HealthPrescriptionActivity;
import com.cyrelin.dabai.ui.healthsurvey.HealthSurveyActivity;
import com.cyrelin.dabai.ui.login.LoginNextActivity;
import com.cyrelin.dabai.ui.message.MessageDetailActivity;
import com.cyrelin.dabai.ui.personal_data.Main_Personal;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.helper.LoginHelper;
import com.cyrelin.dabai.view.CustomExpandableListView;

public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = LeftSlidingMenuFragment.class.getSimpleName() ;
    /**
     * The host activity, captured in onCreate; used for receiver registration, LoginHelper and
     * starting other screens.
     */
    private Context mContext ;
    private CustomExpandableListView mEpLvMenu ;
    private LeftSMExpandAdapter mLeftSMExpandAdapter ;
    private TextView mFeedBack;
    private TextView mTvVersion;
    private ImageView mIvHeadImage;
    private TextView mTvUserName;
    private Button mBtnLogin;
    private TextView mBtnLogout;
    /**
     * Points at MainActivity's static mTextView rather than a view from this fragment's layout.
     */
    private TextView mTextView;

    /**
     * Created lazily on first registration and set back to null on unregister, so a later
     * registration builds a fresh receiver.
     */
    private BroadcastReceiver mUpdateUserPhotoReceiver ;
    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts sent through the same manager with
     * this action arrive; each one reloads the header through getData.
     */
    private void RegisterUpdateUserPhotoReceiver(){
        Logger.i(TAG, "RegisterUpdateUserPhotoReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyrelin.dabai.action.user_photo_update_success");//修改成功
        if (mUpdateUserPhotoReceiver==null) {
            mUpdateUserPhotoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Logger.i(TAG, "LoginActivity onReceive");
                    getData();
                }
            };
        }

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mUpdateUserPhotoReceiver, filter);
    }

    /**
     * The null check makes a second call do nothing, and clearing the field lets the next
     * registration create a new receiver.
     */
    private void unRegisterReceiver() {
        if (mUpdateUserPhotoReceiver!=null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateUserPhotoReceiver);
            mUpdateUserPhotoReceiver=null;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stays active for the fragment's
        // whole lifetime.
        unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity is available here.
        mContext = getActivity() ;
        RegisterUpdateUserPhotoReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_left_fragment, container, false);
        initView(view);
        // Must come after initView, because getData writes into mIvHeadImage and mTvUserName.
        getData();
        return view ;
    }

    /**
     * 获取数据
     */
    private void getData(){
        // With no stored user, the header keeps whatever the layout shows.
        UserBean userInfo = Constants.getUserBean();
        if (userInfo!=null) {
            ImageLoader.getInstance().displayImage(userInfo.getUser_photo_url(), mIvHeadImage, ImageLoaderOptions.optionsSomeRound);
            mTvUserName.setText(userInfo.getUser_name());//用户名
        }
    }

    private void initView(View view) {
        mFeedBack = (TextView) view.findViewById(R.id.mFeedBack);
        mFeedBack.setOnClickListener(this);
        mTvVersion = (TextView) view.findViewById(R.id.mTvVersion);
        // The label reads "Ver:" followed by App.localVersionName.
        mTvVersion.setText("Ver:"+ App.localVersionName);
        mIvHeadImage = (ImageView) view.findViewById(R.id.mIvHeadImage);
        mTvUserName = (TextView) view.findViewById(R.id.mTvUserName);
        mBtnLogin = (Button) view.findViewById(R.id.mBtnLogin);
        mBtnLogin.setOnClickListener(this);
        mBtnLogout = (TextView) view.findViewById(R.id.mBtnLogout);
        mBtnLogout.setOnClickListener(this);
        mTextView = MainActivity.mTextView ;
        mEpLvMenu = (CustomExpandableListView) view.findViewById(R.id.mEpLvMenu) ;
        // Passing null removes the default expand/collapse arrow from each group row.
        mEpLvMenu.setGroupIndicator(null);
        mLeftSMExpandAdapter = new LeftSMExpandAdapter(getActivity());
        mEpLvMenu.setAdapter(mLeftSMExpandAdapter);
        mEpLvMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Groups are matched by position in LeftSMExpandAdapter, so reordering the
                // adapter's groups changes which screen each row opens; positions outside 0–5 do
                // nothing.
                switch (groupPosition){
                    case 0:
                        Main_Personal.startActivity(mContext);
                        break;
                    case 1:
                        HealthPrescriptionActivity.startActivity(mContext);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), HealthCheckMainActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        HealthSurveyActivity.startActivity(mContext);
                        break;
                    case 4:
                        HealthArticleListActivity.startActivity(mContext);
                        break;
                    case 5:
                        HealthConsult.startActivity(mContext);
                        break ;
                }
                // Returning false lets the list still run its default expand/collapse for the
                // tapped group.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only feedback and logout have cases; any other id, including mBtnLogin, falls through
        // with no action.
        switch (v.getId()){
            case R.id.mFeedBack:
                MessageDetailActivity.startActivity(mContext, "乐活助手", "2");
                break;
            case R.id.mBtnLogout:
                //清空密码
                LoginHelper.getInstance(mContext).setLastLoginName("");
                LoginHelper.getInstance(mContext).setLastLoginPwd("");
                LoginNextActivity.startActivity(mContext);
                // Finishes the host activity after the login screen is launched, so going back
                // from login does not return to this menu.
                getActivity().finish();
                break;

        }
    }
}
