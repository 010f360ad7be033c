/*
 * Robolectric tests of the doctor consult flow. HealthConsult lists the user's doctors or all
 * doctors, by department and by search. DoctorDetailActivity shows one doctor, opens
 * AddConsultActivity, and applies for service through a dialog that picks the months and whether
 * to pay. HasPayedActivity lists the paid orders. The expected doctors and orders are taken from
 * the server through DoctorTask and UserControllerTask calls passed to reply.
 * PaymentService.answerPaid decides whether payment succeeds and is set back to false in a finally
 * block.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.http.task.DoctorTask;
import com.cyrelin.dabai.http.task.UserControllerTask;
import com.cyrelin.dabai.model.DoctorLists;
import com.cyrelin.dabai.model.HasPayed;
import com.cyrelin.dabai.ui.health_consult.AddConsultActivity;
import com.cyrelin.dabai.ui.health_consult.DoctorDetailActivity;
import com.cyrelin.dabai.ui.health_consult.HealthConsult;
import com.cyrelin.dabai.ui.pay.HasPayedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import payment.PaymentService;

public class HealthConsultTest extends ServerTest {

	/**
	 * The toast for a user with no doctors of their own.
	 */
	private static final String NO_DOCTOR = "亲，您还没有私人专家为您服务。请到“全部专家”页面找到您信赖的专家，然后点击“申请服务”按钮，进行后续操作，添加该专家进入您的“我的专家”列表里。";

	private static List<String> myDoctors(final long userId) throws InterruptedException {
		Message msg = reply(new Call() {
			public void send(Handler handler) {
				DoctorTask.getInstance(null).getMyDoctorList(userId + "", handler);
			}
		});
		List<String> names = new ArrayList<String>();
		// Only a reply whose arg1 is 12 is read as a doctor list; any other reply gives no names.
		for (DoctorLists doctor : msg.arg1 == 12 ? (List<DoctorLists>) msg.obj : Collections.<DoctorLists>emptyList()) {
			names.add(doctor.getTrueName());
		}
		return names;
	}

	private static List<HasPayed> payments(final long userId) throws InterruptedException {
		return (List<HasPayed>) reply(new Call() {
			public void send(Handler handler) {
				UserControllerTask.getInstance().getHasPayed(userId + "", handler);
			}
		}).obj;
	}

	private static DoctorDetailActivity page(String doctorId) throws InterruptedException {
		ShadowToast.reset();
		final DoctorDetailActivity page = Robolectric.buildActivity(DoctorDetailActivity.class,
				new Intent().putExtra("doctor_id", doctorId)).setup().get();
		// The wait ends on either the name view or a toast, so a doctor the server refuses shows
		// up as its toast.
		waitFor(new Condition() {
			public boolean met() {
				return page.findViewById(R.id.mTvDoctorName) != null || ShadowToast.shownToastCount() > 0;
			}
		});
		return page;
	}

	/** 申请服务 for the months of the dialog's row, paid by the dialog's button. */
	private static void apply(Activity page, int row, int button) {
		ShadowToast.reset();
		page.findViewById(R.id.mBtApply).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's list row is picked before the button is pressed.
		shadowOf(dialog).clickOnItem(row);
		dialog.getButton(button).performClick();
	}

	@Test
	public void theListShowsMyDoctorsAllDoctorsADepartmentAndSearches() throws Exception {
		logIn(1);
		HealthConsult consult = Robolectric.buildActivity(HealthConsult.class).setup().get();
		final ListView doctors = (ListView) consult.findViewById(R.id.mLvDoctors);
		// With no extras the list first shows the user's own doctors, compared here with what the
		// server returns for user 1.
		waitForTexts(doctors, R.id.mTvDoctorName, myDoctors(1));
		assertTrue(myDoctors(1).contains("王建国") && !myDoctors(1).contains("孙强"));

		// mTvNum2 switches to all doctors, 15 rows; mTvKS then opens the department list.
		consult.findViewById(R.id.mTvNum2).performClick();
		waitForRows(doctors, 15);
		consult.findViewById(R.id.mTvKS).performClick();
		ListView departments = (ListView) consult.findViewById(R.id.mLvDepartment);
		// Department row 5 narrows the list to 孙强 and 周敏, and row 0 brings back all 15.
		departments.performItemClick(departments.getAdapter().getView(5, null, departments), 5, 5);
		waitForTexts(doctors, R.id.mTvDoctorName, Arrays.asList("孙强", "周敏"));
		assertEquals("市第一人民医院    骨科", texts(doctors, R.id.mTvHospitalAndDepartment).get(0));
		departments.performItemClick(departments.getAdapter().getView(0, null, departments), 0, 0);
		waitForRows(doctors, 15);

		((TextView) consult.findViewById(R.id.mEtsearch)).setText("脑科医院");
		// The search matches the hospital name too, leaving 邓军 and 彭飞.
		assertEquals(Arrays.asList("邓军", "彭飞"), texts(doctors, R.id.mTvDoctorName));
		// Position 1 of the filtered list is 彭飞, whose page gets doctor_id 115.
		doctors.performItemClick(null, 1, 1);
		Intent page = shadowOf(consult).getNextStartedActivity();
		assertEquals(DoctorDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("115", page.getStringExtra("doctor_id"));
	}

	@Test
	public void myDoctorsAloneWithNoneSendsTheUserToApply() throws Exception {
		logIn(2);
		ShadowToast.reset();
		HealthConsult mine = Robolectric.buildActivity(HealthConsult.class, new Intent().putExtra("isMyDoctor", true))
				.setup().get();
		// With isMyDoctor and no doctors, the toast shows, the title row is hidden and the adapter
		// is empty.
		waitForToast(NO_DOCTOR);
		assertEquals(View.GONE, mine.findViewById(R.id.mLlTitle).getVisibility());
		assertEquals(0, ((ListView) mine.findViewById(R.id.mLvDoctors)).getAdapter().getCount());
	}

	@Test
	public void aPaidServiceMakesTheDoctorOneOfMine() throws Exception {
		logIn(1);
		DoctorDetailActivity page = page("107");
		assertEquals("吴涛", ((TextView) page.findViewById(R.id.mTvDoctorName)).getText().toString());
		assertEquals("主任医师    服务费：240元/月", ((TextView) page.findViewById(R.id.mTvPrice)).getText().toString());
		page.findViewById(R.id.mBtConsult).performClick();
		Intent consult = shadowOf(page).getNextStartedActivity();
		assertEquals(AddConsultActivity.class.getName(), consult.getComponent().getClassName());
		assertEquals("107", consult.getStringExtra("doctorid"));

		// answerPaid(true) makes the next payment succeed; the finally block resets it even if the
		// wait fails.
		PaymentService.answerPaid(true);
		try {
			apply(page, 1, AlertDialog.BUTTON_POSITIVE);
			waitForToast("支付成功");
		} finally {
			PaymentService.answerPaid(false);
		}
		assertTrue(myDoctors(1).contains("吴涛"));
		HasPayed order = payments(1).get(0);
		// Dialog row 1 gives 3 months at 240 a month, so the order is 720; payments(1).get(0) is
		// read as this new order.
		assertEquals(Arrays.asList("1", "3", "吴涛", "720"),
				Arrays.asList(order.getPaytype(), order.getMonths(), order.getDoctorName(), order.getMoney()));
	}

	@Test
	public void anUnknownDoctorsPageIsRefusedAndAnUnpaidOrderChangesNothing() throws Exception {
		logIn(2);
		page("999");
		waitForToast("医生不存在");
		DoctorDetailActivity page = page("103");
		// Row 0 with the negative button leaves the order unpaid, so user 2 gets no doctor and no
		// payment.
		apply(page, 0, AlertDialog.BUTTON_NEGATIVE);
		waitForToast("支付未完成");
		assertTrue(myDoctors(2).isEmpty());
		assertTrue(payments(2).isEmpty());
	}

	@Test
	public void myPaymentsListsThePaidOrdersAndSearches() throws Exception {
		logIn(1);
		HasPayedActivity payments = Robolectric.buildActivity(HasPayedActivity.class).setup().get();
		ListView list = (ListView) payments.findViewById(R.id.mlvPersonalPay);
		List<String> names = new ArrayList<String>();
		for (HasPayed order : payments(1)) {
			// Each row's mTvNameAndTitle reads as a dash and the doctor's name, in the order of
			// payments(1).
			names.add("-" + order.getDoctorName());
		}
		waitForTexts(list, R.id.mTvNameAndTitle, names);
		// The order for 孙强: 1 month, 220, paid through 银联; 王建国 was paid through 支付宝.
		int seeded = names.indexOf("-孙强");
		assertEquals("1", texts(list, R.id.mTvMonths).get(seeded));
		assertEquals("220", texts(list, R.id.mTvMoney).get(seeded));
		assertEquals("银联", texts(list, R.id.mTvPaytype).get(seeded));
		assertEquals("支付宝", texts(list, R.id.mTvPaytype).get(names.indexOf("-王建国")));

		((TextView) payments.findViewById(R.id.mEtMyPaySearch)).setText("孙强");
		// The filter applies at once, keeping only the 孙强 order.
		assertEquals(Arrays.asList("-孙强"), texts(list, R.id.mTvNameAndTitle));
	}
}
