/*
 * Lets the user record a BMI entry: height and weight fields, a BMI field that is recomputed
 * whenever either input changes, and a time field prefilled with the current time. On confirm,
 * both inputs must be non-empty. The height, weight and BMI texts and the time text are then
 * passed to HealthControllerTask.addHealth under the "BMI" type, with empty strings in the other
 * measurement slots. The request's result returns through handler, which shows a toast for each
 * result code and closes the screen on success.
 */
package com.cyrelin.dabai.ui.healthlr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.util.Logger;
import com.cyrelin.dabai.util.StringUtil;
import com.cyrelin.dabai.util.ToastUtils;
import com.cyrelin.dabai.view.actionbar.CommonActionBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * BMI录入
 */
public class BMIlrActivity extends BaseActivity {

	private String TAG = "test";
	private CommonActionBar mActionBar;
	private TextView edBmi;
	private EditText edHeight;
	private EditText edWeight;
	private Button btnSure;
	private EditText edTime;
	
	/**
	 * Each watcher stores both input texts here before it computes.
	 */
	private String heightText;
	private String weightText;
	private String sbmi;
	
	/**
	 * Launches this screen from any Context.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BMIlrActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmi_lr);
		// Runs after setContentView because findViewById needs the inflated layout.
		init();
	}

	private void init() {
		findView();
		setData();
	}

	private void setData() {

	}

	private void findView() {
		edBmi=(TextView)findViewById(R.id.ed_bmi);
		edHeight=(EditText)findViewById(R.id.ed_ssy);
		edWeight=(EditText)findViewById(R.id.ed_szy);
		btnSure=(Button)findViewById(R.id.btn_sure);
		edTime=(EditText)findViewById(R.id.ed_time);
		
		// The time field is prefilled with the current time but stays editable; its text, not the
		// time of submission, is what gets sent.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String time = df.format(new Date());// new Date()为获取当前系统时间
		edTime.setText(time);
		
		// Read once, before any watcher has fired, so it holds the BMI field's initial text.
		sbmi=edBmi.getText().toString();
		// Both fields have a watcher, so BMI is recomputed whichever one changes last. Nothing
		// happens while either field is empty or no number yet, such as a lone ".".
		edWeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				heightText=edHeight.getText().toString();
				if(TextUtils.isEmpty(heightText)||TextUtils.isEmpty(s)){
				}else{
					weightText=s.toString();
					// edHeight is read as height in centimetres and divided by 100, and edWeight as
					// weight in kilograms. For example, 170 and 65 give 65 / (1.7 × 1.7) ≈ 22.49.
					float height, weight;
					try {
						height = Float.valueOf(heightText)/100;
						weight=Float.valueOf(weightText);
					} catch (NumberFormatException e) {
						return;
					}
					// The ".0" pattern keeps one decimal digit with the default half-even
					// rounding: 22.49 becomes "22.5", and a value below 1, such as 0.5, becomes
					// ".5" with no leading zero.
					DecimalFormat df = new DecimalFormat(".0");
					String bmi=df.format((weight/(height*height))); // float计算出bmi值
					edBmi.setText(bmi);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Mirrors the weight watcher, reading the weight from its field and taking the height from
		// the new text; the values are parsed as float but the BMI is computed in double.
		edHeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				weightText=edWeight.getText().toString();
				if(TextUtils.isEmpty(weightText)||TextUtils.isEmpty(s)){
				}else{
					Logger.i(TAG, "s:"+s.toString());
					heightText=s.toString();
					double height, weight;
					try {
						height = Float.valueOf(heightText)/100;
						weight=Float.valueOf(weightText);
					} catch (NumberFormatException e) {
						return;
					}
					DecimalFormat df = new DecimalFormat(".0");
					String bmi=df.format((weight/(height*height))); // float计算出bmi值
					edBmi.setText(bmi);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Confirm validates the inputs and submits them.
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTJ();
			}
		});

	}
	
	/**
	 * Returns true and shows one toast if the height or the weight field is blank; height is
	 * checked first, so only one toast appears.
	 */
	private boolean isEmpty(){
		if(StringUtil.isNullOrEmpty(edHeight.getText().toString())){  
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return true;
		}else if(StringUtil.isNullOrEmpty(edWeight.getText().toString())){
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;  
	}
	
	
	protected void showTJ() {
		if(!isEmpty()){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			String date = df.format(new Date());// new Date()为获取当前系统时间
			UserBean userBean = Constants.getUserBean();
			// The user id comes from the stored user bean.
			long userid = userBean.getUser_id();
			// addHealth takes its values by position: the type "BMI", the time text, then height,
			// weight and BMI in their own slots, with handler receiving the result.
			HealthControllerTask.getInstance().addHealth(userid, "BMI",edTime.getText().toString(), "", "", "", "", "", "",
					edHeight.getText().toString(), edWeight.getText().toString(), edBmi.getText().toString(), "", "", "", "", "", "", "", handler);
		}
	}
	
	/**
	 * Built as a field while the activity is constructed, so it runs on the main thread and may
	 * touch views and finish the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only HEALTH_TEST messages are handled; any other what value is ignored.
			case Constants.HEALTH_TEST:
				dismissProgressDialog();
				doMsgEnvent(msg);
				break;
			default:
				break;
			}
		}

		private void doMsgEnvent(Message msg) {
			dismissProgressDialog();
			// arg1 carries the result code: success closes the screen, and every error code leaves
			// it open so the user can submit again.
			switch (msg.arg1) {
			case Constants.HTTP_PARSE_ERROR:
				Log.i("test", "数据解析失败");
				ToastUtils.showMessage(getApplicationContext(), "网络错误");
				break;
			case Constants.HTTP_ERROR_NET:
				Logger.e(TAG, "HTTP_ERROR_NET");
				ToastUtils
						.showMessage(getApplicationContext(), "HTTP_ERROR_NET");
				break;
			case Constants.HTTP_NO_DATA:
				ToastUtils.showMessage(getApplicationContext(), "没有数据");
				break;
			case Constants.HTTP_OK:
				ToastUtils.showMessage(getApplicationContext(), "添加数据成功");
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected boolean isHideActionbar() {
		// Builds the title bar, whose back icon finishes this screen, and installs it as the
		// custom view.
		mActionBar = new CommonActionBar(this);
		mActionBar
				.setLeftImgBtn(R.drawable.head_left_icon, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BMIlrActivity.this.finish();
					}
				});
		mActionBar.setActionBarTitle("BMI录入");
		mSupportActionBar.setCustomView(mActionBar);
		return false;
	}
}
