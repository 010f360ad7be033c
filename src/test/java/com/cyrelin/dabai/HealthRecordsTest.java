/*
 * Robolectric tests for the health measurement screens, run against the server that ServerTest
 * provides: eight entry forms store a measurement, and eight history lists show, page, filter and
 * delete the records. Each test signs a user in with logIn, builds activities with Robolectric and
 * drives their views by id. It then checks both the toasts shown and the records read back with
 * records. fillAndSubmit and add create data, rows reads what a list's adapter holds, and
 * deleteFirst removes the top row. The waits on rows and toasts keep the assertions behind the
 * asynchronous requests.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.ui.healthchek.BMIActivity;
import com.cyrelin.dabai.ui.healthchek.TWActivity;
import com.cyrelin.dabai.ui.healthchek.XueNiaoSActivity;
import com.cyrelin.dabai.ui.healthchek.XueTangActivity;
import com.cyrelin.dabai.ui.healthchek.XueYaActivity;
import com.cyrelin.dabai.ui.healthchek.XueYangActivity;
import com.cyrelin.dabai.ui.healthchek.XueZiActivity;
import com.cyrelin.dabai.ui.healthchek.YWActivity;
import com.cyrelin.dabai.ui.healthlr.BMIlrActivity;
import com.cyrelin.dabai.ui.healthlr.TwlrActivity;
import com.cyrelin.dabai.ui.healthlr.XueNiaoslrActivity;
import com.cyrelin.dabai.ui.healthlr.XueTanglrActivity;
import com.cyrelin.dabai.ui.healthlr.XueYanglrActivity;
import com.cyrelin.dabai.ui.healthlr.XuezilrActivity;
import com.cyrelin.dabai.ui.healthlr.XylrActivity;
import com.cyrelin.dabai.ui.healthlr.YwlrActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HealthRecordsTest extends ServerTest {

	/**
	 * Takes alternating view ids and texts, so each id must be an Integer and each value a String,
	 * and an odd count throws on the missing value; e.g. (R.id.ed_ssy, "120", R.id.ed_szy, "80")
	 * fills two fields. After the confirm click it waits with waitForFinish before returning, so
	 * callers read the records only after the form has closed.
	 */
	private static <T extends Activity> T fillAndSubmit(Class<T> form, Object... fieldsAndValues) throws Exception {
		T activity = Robolectric.buildActivity(form).setup().get();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			((TextView) activity.findViewById((Integer) fieldsAndValues[i])).setText((String) fieldsAndValues[i + 1]);
		}
		activity.findViewById(R.id.btn_sure).performClick();
		waitForFinish(activity);
		return activity;
	}

	@Test
	public void eachFormStoresItsMeasurementForTheUser() throws Exception {
		logIn(2);
		// Each row holds the form class, the record type, a HealthBlood getter and that getter's
		// expected value as String.valueOf prints a float (hence "120.0"), then id/text pairs. The
		// BMI row expects 22.5 for 170 and 65, since 65 / 1.70² ≈ 22.49.
		Object[][] forms = {
				{XylrActivity.class, "BloodPressure", "getSystolic", "120.0", R.id.ed_ssy, "120", R.id.ed_szy, "80"},
				{XueYanglrActivity.class, "BloodOxygen", "getSAO2", "98.0", R.id.ed_ssy, "72", R.id.ed_szy, "98"},
				{XueTanglrActivity.class, "BloodGlucose", "getGLU", "5.6", R.id.ed_szy, "5.6"},
				{BMIlrActivity.class, "BMI", "getBMI", "22.5", R.id.ed_ssy, "170", R.id.ed_szy, "65"},
				{XuezilrActivity.class, "BloodFat", "getLDL", "2.6", R.id.ed_ssy, "4.5", R.id.ed_szy, "1.2", R.id.ed_gmd, "1.4", R.id.ed_dmd, "2.6"},
				{XueNiaoslrActivity.class, "BloodUricAcid", "getBUA", "380.0", R.id.ed_ssy, "380"},
				{YwlrActivity.class, "Waistline", "getWaistline", "82.0", R.id.ed_ssy, "82"},
				{TwlrActivity.class, "Temperature", "getTemperature", "36.8", R.id.ed_ssy, "36.8"}};
		for (Object[] form : forms) {
			// Drops the first four entries and keeps only the id/text pairs; for the glucose row
			// this leaves {R.id.ed_szy, "5.6"}.
			Object[] fields = java.util.Arrays.copyOfRange(form, 4, form.length);
			// The count is taken per type before submitting, so the check below holds however many
			// records the user already has.
			int before = records(2, (String) form[1], "").size();
			fillAndSubmit((Class<Activity>) form[0], fields);
			assertEquals("添加数据成功", ShadowToast.getTextOfLatestToast());
			List<HealthBlood> stored = records(2, (String) form[1], "");
			assertEquals(form[1] + "", before + 1, stored.size());
			// Index 0 must be the record just added, so records are expected newest first; the
			// getter is called by name and its float turned into text.
			assertEquals(form[1] + "", form[3], String.valueOf(HealthBlood.class.getMethod((String) form[2]).invoke(stored.get(0))));
		}
		// The oxygen form takes 72 in ed_ssy and 98 in ed_szy, and these checks pin which became
		// pulse and which became SAO2. They also check that the fat form's third field (1.4)
		// became HDL and that a glucose record entered without a status is stored as 空腹.
		HealthBlood oxygen = records(2, "BloodOxygen", "").get(0);
		assertEquals(98.0f, oxygen.getSAO2(), 0f);
		assertEquals(72.0f, oxygen.getPulse(), 0f);
		assertEquals(1.4f, records(2, "BloodFat", "").get(0).getHDL(), 0f);
		assertEquals("空腹", records(2, "BloodGlucose", "").get(0).getStatus());
	}

	@Test
	public void formsRefuseEmptyOrOutOfRangeValuesWithoutSending() throws Exception {
		logIn(2);
		// Counts taken before any attempt; the end of the test requires both to be unchanged.
		int temperatures = records(2, "Temperature", "").size(), pressures = records(2, "BloodPressure", "").size();
		XylrActivity bloodPressure = Robolectric.buildActivity(XylrActivity.class).setup().get();
		((TextView) bloodPressure.findViewById(R.id.ed_ssy)).setText("120");
		// Only the first of the two fields is filled, so the form must refuse with the prompt for
		// missing input.
		bloodPressure.findViewById(R.id.btn_sure).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		TwlrActivity temperature = Robolectric.buildActivity(TwlrActivity.class).setup().get();
		// 43 lies above the 36–42 range and "." is no number; both must get the range message.
		for (String text : new String[] {"43", "."}) {
			// Clearing the toast makes each pass assert its own toast, not the one left by the
			// previous attempt.
			ShadowToast.reset();
			((TextView) temperature.findViewById(R.id.ed_ssy)).setText(text);
			temperature.findViewById(R.id.btn_sure).performClick();
			assertEquals("请输入36度~42度之间的体温", ShadowToast.getTextOfLatestToast());
		}
		// A lone "." is no weight yet: no BMI.
		BMIlrActivity bmi = Robolectric.buildActivity(BMIlrActivity.class).setup().get();
		((TextView) bmi.findViewById(R.id.ed_ssy)).setText("170");
		((TextView) bmi.findViewById(R.id.ed_szy)).setText(".");
		assertEquals("", text(bmi, R.id.ed_bmi));

		// Gives any request sent by mistake time to arrive, and its reply time to run on the main
		// looper, before the counts are compared.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// A form that had stored its value would finish; both must still be open.
		assertFalse(bloodPressure.isFinishing() || temperature.isFinishing());
		assertEquals(temperatures, records(2, "Temperature", "").size());
		assertEquals(pressures, records(2, "BloodPressure", "").size());
	}

	private static ListView listView(Activity list) {
		// The pull-to-refresh widget wraps the ListView that actually holds the adapter and the
		// listeners.
		return ((PullToRefreshListView) list.findViewById(R.id.list_content)).getRefreshableView();
	}

	private static List<HealthBlood> rows(Activity list) {
		ListView listView = listView(list);
		final List<HealthBlood> shown = new java.util.ArrayList<HealthBlood>();
		ListAdapter adapter = listView.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
		// added; unwrapping keeps those views out of the count and out of the HealthBlood casts.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add((HealthBlood) adapter.getItem(i));
		}
		return shown;
	}

	private static void waitForRows(Activity list, int count) throws InterruptedException {
		waitForRows(listView(list), count);
	}

	/** Long-presses the list's first row and confirms the delete. */
	private static void deleteFirst(Activity list) {
		ListView listView = listView(list);
		// Calls the listener directly instead of simulating a touch; passing the header count as
		// the position makes it the first data row, with no view and id 0.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, listView.getHeaderViewsCount(), 0);
		// Confirms the delete in the dialog that the long press opened.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
	}

	/** Stores a record of the type for the user, its values left empty. */
	private static void add(final long userId, final String type, final String examtime) throws InterruptedException {
		// Every value field is an empty string, so only the user, type and exam time carry data;
		// the paging test uses these records for counting.
		reply(new Call() {
			public void send(Handler handler) {
				HealthControllerTask.getInstance().addHealth(userId, type, examtime, "", "", "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", handler);
			}
		});
	}

	@Test
	public void historyShowsTheChosenRangeNewestFirstReloadsAndFilters() throws Exception {
		// User 1 must already hold at least two blood pressure records when the list opens.
		logIn(1);
		XueYaActivity list = Robolectric.buildActivity(XueYaActivity.class).setup().get();
		waitForRows(list, 2);
		// Exam times are yyyy-MM-dd HH:mm:ss strings, so comparing them as text compares the
		// times: the first row must be the later one.
		assertTrue(rows(list).get(0).getExamtime().compareTo(rows(list).get(1).getExamtime()) > 0);

		// 40L keeps the product in long: 40 × 24 × 3600 × 1000 = 3,456,000,000 ms, beyond the int
		// maximum of 2,147,483,647.
		String longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
		// The 40-day-old record falls outside the range the list shows by default; the 130/85 one,
		// stored second with no time entered, becomes the newest.
		fillAndSubmit(XylrActivity.class, R.id.ed_time, longAgo, R.id.ed_ssy, "150", R.id.ed_szy, "95");
		fillAndSubmit(XylrActivity.class, R.id.ed_ssy, "130", R.id.ed_szy, "85");
		pull((PullToRefreshListView) list.findViewById(R.id.list_content), false);
		// Three rows, not four: the pull-down adds only the new record, because the old one is
		// outside the range.
		waitForRows(list, 3);
		assertEquals(130f, rows(list).get(0).getSystolic(), 0f);

		// Takes the date part of the oldest row shown; searching for that date must leave a single
		// row with it.
		String day = rows(list).get(2).getExamtime().split(" ")[0];
		((TextView) list.findViewById(R.id.ed_search)).setText(day);
		assertEquals(1, rows(list).size());
		assertEquals(day, rows(list).get(0).getExamtime().split(" ")[0]);
		((TextView) list.findViewById(R.id.ed_search)).setText("");

		// The title's right button opens a popup whose tv_yn entry widens the range, so the
		// 40-day-old record appears as the fourth and oldest row.
		list.findViewById(R.id.ivTitleBtnRigh).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_yn).performClick();
		waitForRows(list, 4);
		assertEquals(150f, rows(list).get(3).getSystolic(), 0f);
	}

	@Test
	public void longPressDeletesTheRecordAndTheListReloadsWithoutIt() throws Exception {
		logIn(1);
		// Adds a glucose record, so user 1 has two and this one is the newest.
		fillAndSubmit(XueTanglrActivity.class, R.id.ed_szy, "7.1");
		XueTangActivity list = Robolectric.buildActivity(XueTangActivity.class).setup().get();
		waitForRows(list, 2);
		HealthBlood newest = rows(list).get(0);
		deleteFirst(list);
		waitForRows(list, 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The id is checked both in the list and in the records the server returns, so the record
		// must be gone from storage, not only from the screen.
		assertTrue(rows(list).get(0).getId() != newest.getId());
		for (HealthBlood record : records(1, "BloodGlucose", "")) {
			assertTrue(record.getId() != newest.getId());
		}
	}

	@Test
	public void eachListPagesOnAndEmptiesWhenItsLastRecordGoes() throws Exception {
		// Each row pairs a history screen with the record type it lists.
		Object[][] lists = {{XueYaActivity.class, "BloodPressure"}, {XueYangActivity.class, "BloodOxygen"},
				{XueZiActivity.class, "BloodFat"}, {XueTangActivity.class, "BloodGlucose"},
				{XueNiaoSActivity.class, "BloodUricAcid"}, {BMIActivity.class, "BMI"}, {YWActivity.class, "Waistline"},
				{TWActivity.class, "Temperature"}};
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Object[] list : lists) {
			Class<Activity> screen = (Class<Activity>) list[0];
			String type = (String) list[1];
			// A page of 20, and pulling up brings the 21st; the search covers both pages.
			for (int i = 0; i < 21; i++) {
				// Records one minute apart, the newest at the current time, all for user 4 and the
				// current type.
				add(4, type, time.format(new Date(System.currentTimeMillis() - i * 60000L)));
			}
			logIn(4);
			Activity shown = Robolectric.buildActivity(screen).setup().get();
			waitForRows(shown, 20);
			pull((PullToRefreshListView) shown.findViewById(R.id.list_content), true);
			waitForRows(shown, 21);
			((TextView) shown.findViewById(R.id.ed_search)).setText("-");
			// Every exam time has a "-" in its date, so the search just set matches them all, and
			// all 21 rows loaded over both pages must remain.
			assertEquals(21, rows(shown).size());

			// Deleting the only record empties the list, and a pull-down that finds none ends.
			add(5, type, time.format(new Date()));
			// User 5 holds exactly one record of this type, so deleting it must empty the list.
			logIn(5);
			shown = Robolectric.buildActivity(screen).setup().get();
			waitForRows(shown, 1);
			deleteFirst(shown);
			waitForRows(shown, 0);
			// Resetting ensures waitForToast can only be satisfied by a toast that follows the
			// pull.
			ShadowToast.reset();
			PullToRefreshListView pulled = (PullToRefreshListView) shown.findViewById(R.id.list_content);
			pull(pulled, false);
			waitForToast("没有数据");
			// The refresh indicator must stop even though nothing came back; the class name tells
			// which screen failed.
			assertFalse(screen.getSimpleName(), pulled.isRefreshing());
		}
	}

	@Test
	public void emptyHistoryAndUnreachableServerAreToldApart() throws Exception {
		logIn(1);
		// User 1 has no waistline records, so the list must report no data rather than a network
		// error.
		Robolectric.buildActivity(YWActivity.class).setup();
		waitForToast("没有数据");
		// The oxygen list with the server out of reach must instead report the network error.
		startUnreachable(XueYangActivity.class, "HTTP_ERROR_NET");
	}
}
