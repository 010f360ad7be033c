/*
 * Loads one doctor by the "doctor_id" extra and lets the user consult or order months of service.
 * One handler receives every reply: a doctor detail draws the doctor's row and price, an order
 * reply starts payment, and refusal texts or errors become toasts. An order needs two choices made
 * before it is sent: the months picked in the dialog, and the pay type kept in a field, because
 * pay() runs later from the handler and reads it there. A paid order goes back to the server with
 * the payment's trade number.
 */
package com.cyrelin.dabai.ui.health_consult;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.adapter.healthdoctor.DoctorListAdapter;
import com.cyrelin.dabai.base.BaseActivity;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.DoctorTask;
import com.cyrelin.dabai.http.task.PayTask;
import com.cyrelin.dabai.model.DoctorLists;
import com.cyrelin.dabai.model.Pay;
import com.cyrelin.dabai.util.ToastUtils;

import java.util.Collections;

import payment.PaymentService;

/**
 * A doctor's page: the doctor from the server, 咨询 (a consult to the doctor) and 申请服务: an order of
 * some months of the doctor's service, paid through the payment service; once the server knows it is
 * paid, the doctor is one of the user's doctors.
 */
public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The dialog's choice index maps straight into this array, so its labels and the months sent
	 * always stay in step.
	 */
	private static final int[] MONTHS = { 1, 3, 6, 12 };
	private Context mContext;
	private String doctorId;
	private int months = MONTHS[0];
	/**
	 * Kept from order() because the payment itself only starts when the order reply reaches the
	 * handler.
	 */
	private int paytype;

	public static void startActivity(Context context, String doctor_id) {
		Intent intent = new Intent(context, DoctorDetailActivity.class);
		intent.putExtra("doctor_id", doctor_id);
		context.startActivity(intent);
	}

	@Override
	protected boolean isHideActionbar() {
		return false;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			// Checked before the what-based branches: an HTTP_OK reply whose obj is a String is
			// not a DoctorLists or Pay, so the casts below would fail on it.
			if (msg.arg1 == Constants.DATA_ERROR || (msg.arg1 == Constants.HTTP_OK && msg.obj instanceof String)) {
				// refused; PayTask hands on the server's text with 12
				ToastUtils.showMessage(mContext, (String) msg.obj);
			} else if (msg.arg1 != Constants.HTTP_OK) {
				ToastUtils.showMessage(mContext, "网络出现错误，请重试");
			} else if (msg.what == Constants.Doctor_Detail) {
				showDoctor((DoctorLists) msg.obj);
			} else if (msg.what == Constants.PAY) {
				pay((Pay) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_doctor_detail);
		initActionBar("专家详情");
		doctorId = getIntent().getStringExtra("doctor_id");
		findViewById(R.id.mBtConsult).setOnClickListener(this);
		findViewById(R.id.mBtApply).setOnClickListener(this);
		showProgreessDialog("数据加载中");
		// The reply arrives with what Doctor_Detail; every handled message dismisses the progress
		// dialog first.
		DoctorTask.getInstance(mContext).getDoctorDetail(doctorId, handler);
	}

	private void showDoctor(DoctorLists doctor) {
		// Reuses the doctor list's row adapter on a one-item list, so the detail shows the same
		// row as the list; passing a null view asks for a fresh row each time.
		DoctorListAdapter row = new DoctorListAdapter(mContext);
		row.setmDoctorLists(Collections.singletonList(doctor));
		ViewGroup frame = (ViewGroup) findViewById(R.id.mFlDoctor);
		frame.removeAllViews();
		frame.addView(row.getView(0, null, frame));
		((TextView) findViewById(R.id.mTvPrice)).setText(doctor.getTitle() + "    服务费：" + doctor.getPrice() + "元/月");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtConsult:
			AddConsultActivity.startActivity(mContext, doctorId);
			break;
		case R.id.mBtApply:
			String[] items = new String[MONTHS.length];
			for (int i = 0; i < MONTHS.length; i++) {
				items[i] = MONTHS[i] + "个月";
			}
			// Reset before each dialog because the dialog preselects index 0, and the listener
			// only runs when a row is tapped.
			months = MONTHS[0];
			new AlertDialog.Builder(mContext).setTitle("申请服务：选择月数和支付方式")
					.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							months = MONTHS[which];
						}
					}).setPositiveButton("支付宝", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							order(1);
						}
					}).setNegativeButton("银联", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							order(2);
						}
					}).show();
			break;
		}
	}

	private void order(int paytype) {
		this.paytype = paytype;
		showProgreessDialog("下单中");
		// The reply comes back on what PAY with a Pay, or as a String refusal text.
		PayTask.getInstance().getServerOrder(Constants.getUserBean().getUser_id(), doctorId, months, paytype, handler);
	}

	/** Pays the order; the server hears of a paid one (PayFinished, what 51), an unpaid one changes nothing. */
	private void pay(Pay order) {
		String tradeNo = PaymentService.pay(order.getOut_trade_no(), order.getMoney(), paytype);
		if (tradeNo == null) {
			ToastUtils.showMessage(mContext, "支付未完成");
		} else {
			showProgreessDialog("支付确认中");
			PayTask.getInstance().getServerOrderSuccess(order.getOut_trade_no(), tradeNo, handler);
		}
	}
}
