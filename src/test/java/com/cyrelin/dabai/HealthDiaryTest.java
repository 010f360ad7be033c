/*
 * Exercises the health diary screens against the test server. Notes are written and read back
 * through HealthControllerTask, and the calendar grid is checked for marked days and sent taps and
 * swipes. The forms it opens are built from the intents it starts. Every helper goes through NOW,
 * so a day number always means that day of the current month. cell() turns such a day into the
 * grid position that marked() and tap() read or click.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.ui.healthDiary.CalendarAdapter;
import com.cyrelin.dabai.ui.healthDiary.EditMyDiaryActivity;
import com.cyrelin.dabai.ui.healthDiary.HealthDiaryActivity;
import com.cyrelin.dabai.ui.healthDiary.MyDiaryListActivity;
import com.cyrelin.dabai.ui.healthdocument.AddDocumentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HealthDiaryTest extends ServerTest {

	/**
	 * Taken once when the class loads, so day(), the month label check and the edit intent all
	 * refer to the same year and month.
	 */
	private static final Calendar NOW = Calendar.getInstance();

	/** The day of this month, "yyyy-MM-dd". */
	private static String day(int day) {
		// Calendar.MONTH is zero-based, hence the + 1, and %02d pads month and day to two digits.
		// Locale.ROOT keeps the digits ASCII whatever the default locale is.
		return String.format(Locale.ROOT, "%d-%02d-%02d", NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH) + 1, day);
	}

	/**
	 * Hands back the reply message's payload cast to a list. A null payload comes back as null,
	 * and the test then fails at its first get().
	 */
	private static List<HealthNote> diary(final long userId) throws InterruptedException {
		return (List<HealthNote>) reply(new Call() {
			public void send(Handler handler) {
				HealthControllerTask.getInstance().QueryDiaryNoteDay(userId, handler);
			}
		}).obj;
	}

	/**
	 * Saves the text as the note of that day of this month, through the same task the screens use.
	 * The user id is sent as a string.
	 */
	private static void write(final long userId, final int day, final String text) throws InterruptedException {
		Message msg = reply(new Call() {
			public void send(Handler handler) {
				HealthControllerTask.getInstance().SaveHealthNote(userId + "", "", day(day), text, "", handler);
			}
		});
		// The test stops here unless the reply's arg1 is 12, the same value notes() in
		// HealthDocumentTest requires before it reads a list.
		assertEquals(12, msg.arg1);
	}

	/**
	 * Maps a day of the shown month to its adapter position: the start position less 7, plus the
	 * day less one. With a start position of 10, day 3 lands at 10 - 7 + 3 - 1 = 6.
	 */
	private static int cell(HealthDiaryActivity diary, int day) {
		CalendarAdapter adapter = (CalendarAdapter) ((GridView) diary.findViewById(R.id.gridview)).getAdapter();
		return adapter.getStartPositon() - 7 + day - 1;
	}

	/**
	 * A day counts as marked when its cell's background colour equals the action_bar_bg colour.
	 * The cell is built fresh by getView with nothing to reuse, so it reflects the adapter's
	 * current data. A background that is not a ColorDrawable throws ClassCastException instead of
	 * giving false.
	 */
	private static boolean marked(HealthDiaryActivity diary, int day) {
		GridView grid = (GridView) diary.findViewById(R.id.gridview);
		TextView cell = (TextView) grid.getAdapter().getView(cell(diary, day), null, grid);
		return ((ColorDrawable) cell.getBackground()).getColor() == diary.getResources().getColor(R.color.action_bar_bg);
	}

	private static void waitForMark(final HealthDiaryActivity diary, final int day) throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				return marked(diary, day);
			}
		});
		// Checking again fails the test if the wait gave up before the day turned marked.
		assertTrue(marked(diary, day));
	}

	/** Taps the day and returns the form the diary opens for it. */
	private static Intent tap(final HealthDiaryActivity diary, int day) throws InterruptedException {
		GridView grid = (GridView) diary.findViewById(R.id.gridview);
		// The item click reaches the grid's listener with a null view and the day's position.
		grid.performItemClick(null, cell(diary, day), 0);
		// A one-element array lets the anonymous Condition keep what it finds, since captured
		// locals must be final.
		final Intent[] started = new Intent[1];
		waitFor(new Condition() {
			public boolean met() {
				// Polled rather than read once, so an activity started on a later looper turn is
				// still caught.
				return (started[0] = shadowOf(diary).getNextStartedActivity()) != null;
			}
		});
		assertNotNull(started[0]);
		return started[0];
	}

	/** A finger swipes across the calendar, from x1 to x2. */
	private static void swipe(HealthDiaryActivity diary, float x1, float x2) {
		GridView grid = (GridView) diary.findViewById(R.id.gridview);
		// All three events share one down time, as one gesture's events must. The move lies
		// halfway between the two x positions, 20 ms after the down, all at y 100.
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 100, 0));
	}

	@Test
	public void theCalendarMarksNotedDaysOpensThemAndTurnsTheMonth() throws Exception {
		logIn(1);
		write(1, 3, "今天血压正常");
		HealthDiaryActivity diary = Robolectric.buildActivity(HealthDiaryActivity.class).setup().get();
		// The day-3 note must have been loaded and marked before any tap, while day 4 stays plain.
		waitForMark(diary, 3);
		assertFalse(marked(diary, 4));

		// A noted day opens its note for editing, passing the whole HealthNote as a serializable
		// extra.
		Intent open = tap(diary, 3);
		assertTrue(open.getBooleanExtra("edit_diary", false));
		assertEquals("今天血压正常", ((HealthNote) open.getSerializableExtra("note")).getContent());

		// An empty day instead passes only its date as time, and the note saved from that form
		// carries this date.
		Intent add = tap(diary, 4);
		assertEquals(day(4), add.getStringExtra("time"));
		AddDocumentActivity form = Robolectric.buildActivity(AddDocumentActivity.class, add).setup().get();
		((TextView) form.findViewById(R.id.tv_docname)).setText("散步一小时");
		save(form);
		// The diary already open marks day 4 once the save is done, without being rebuilt.
		waitForMark(diary, 4);
		// The diary query lists the note just saved first.
		assertEquals(day(4), diary(1).get(0).getNoteDay());
		assertEquals("散步一小时", diary(1).get(0).getContent());

		TextView month = (TextView) diary.findViewById(R.id.tv_month);
		String thisMonth = month.getText().toString();
		// Calendar.add rolls the year as well: from the twelfth month, next holds month index 0 of
		// the following year, so the label reads that year and 1月.
		Calendar next = (Calendar) NOW.clone();
		next.add(Calendar.MONTH, 1);
		// A swipe to the left, x 600 to 100, turns to the next month. The label is the year, 年,
		// the unpadded month, 月 and a tab.
		swipe(diary, 600, 100);
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月\t", month.getText().toString());
		// Swiping back to the right restores the exact text read before.
		swipe(diary, 100, 600);
		assertEquals(thisMonth, month.getText().toString());
	}

	@Test
	public void theListButtonShowsEveryDiaryNote() throws Exception {
		logIn(2);
		write(2, 10, "体重65公斤");
		write(2, 11, "少吃主食");
		HealthDiaryActivity diary = Robolectric.buildActivity(HealthDiaryActivity.class).setup().get();
		// Waiting for day 11, the second note written, makes sure the calendar has loaded before
		// the list button is used.
		waitForMark(diary, 11);
		diary.findViewById(R.id.mRightImgBtn).performClick();
		// The list screen is built from the intent the button started, so it gets whatever extras
		// the diary passed.
		Intent intent = shadowOf(diary).getNextStartedActivity();
		ListView list = (ListView) Robolectric.buildActivity(MyDiaryListActivity.class, intent).setup().get()
				.findViewById(R.id.mllData);
		// Both the row count and the first row's text must match the server's own list for this
		// user.
		assertEquals(diary(2).size(), list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mTvContent);
		assertEquals(diary(2).get(0).getContent(), row.getText().toString());
		// The row dates are joined with spaces so that the assert message shows them all if one is
		// missing.
		String days = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			days += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mTvData)).getText() + " ";
		}
		assertTrue(days, days.contains(day(10)) && days.contains(day(11)));
	}

	@Test
	public void editingADiaryTextSavesItAndCloses() throws Exception {
		logIn(2);
		write(2, 12, "早餐一个鸡蛋");
		// contents() gives the note texts in list order. If the text were absent, indexOf would
		// give -1 and get would throw here.
		HealthNote note = diary(2).get(contents(diary(2)).indexOf("早餐一个鸡蛋"));
		// The edit screen takes year, month and day as separate strings plus the note's id, not
		// the HealthNote itself.
		Intent intent = new Intent().putExtra("year", "" + NOW.get(Calendar.YEAR))
				.putExtra("month", "" + (NOW.get(Calendar.MONTH) + 1)).putExtra("day", "12")
				.putExtra("content", note.getContent()).putExtra("id", note.getId());
		final EditMyDiaryActivity edit = Robolectric.buildActivity(EditMyDiaryActivity.class, intent).setup().get();
		TextView text = (TextView) edit.findViewById(R.id.mEtDiaryContent);
		assertEquals("早餐一个鸡蛋", text.getText().toString());
		text.setText("早餐一个鸡蛋一杯牛奶");
		edit.findViewById(R.id.mBtnSaveDiary).performClick();
		// Saving must finish the screen and toast success before the diary is queried again.
		waitForFinish(edit);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		List<String> contents = contents(diary(2));
		// The note is changed in place: the old text is gone, not kept beside the new one.
		assertTrue(contents.contains("早餐一个鸡蛋一杯牛奶") && !contents.contains("早餐一个鸡蛋"));
	}
}
