/*
 * Robolectric tests of the comment screens, run against the server reached through ServerTest's
 * helpers. MyComentActivity lists the logged-in user's reviews, or a doctor's reviews when it is
 * started with DoctorComment and DoctorId, and filters its rows by the text in mEtsearch.
 * AddCommentActivity posts three ratings and a text for one doctor. Each test logs in as a user id
 * before it builds an activity, and reads the rows back through texts.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrelin.dabai.ui.comment.AddCommentActivity;
import com.cyrelin.dabai.ui.comment.MyComentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CommentTest extends ServerTest {

	@Test
	public void myCommentsListMyReviewsOrADoctorsAndSearch() throws Exception {
		logIn(1);
		MyComentActivity mine = Robolectric.buildActivity(MyComentActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.mPtLvListview);
		waitForTexts(list, R.id.mIvTrueName, Arrays.asList("王建国", "孙强"));
		// The first row's three scores show as one line, here 5, 5 and 4.
		assertEquals("服务态度：5；专业水平：5；处方效果：4", texts(list, R.id.mTvfwtd).get(0));
		((TextView) mine.findViewById(R.id.mEtsearch)).setText("骨密度");
		assertEquals(Arrays.asList("讲解耐心，骨密度复查有改善。"), texts(list, R.id.mTvText));

		// The same screen, with DoctorComment true and DoctorId "101", lists that doctor's reviews
		// instead of the user's.
		MyComentActivity doctor = Robolectric.buildActivity(MyComentActivity.class,
				new Intent().putExtra("DoctorComment", true).putExtra("DoctorId", "101")).setup().get();
		waitForTexts((ListView) doctor.findViewById(R.id.mPtLvListview), R.id.mTvText,
				Arrays.asList("复位后效果明显，就是排队时间长。", "王主任手法很好，颈椎疼痛缓解了很多。"));
	}

	@Test
	public void aDoctorsRatingIsAmongMyCommentsAfterwards() throws Exception {
		logIn(4);
		ShadowToast.reset();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The form is opened as other screens open it, and started turns the intent it sends into
		// a running AddCommentActivity.
		AddCommentActivity.startActivity(from, null, "郑红", "108");
		AddCommentActivity rate = started(from, AddCommentActivity.class);
		assertEquals("郑红", ((TextView) rate.findViewById(R.id.mTvName)).getText().toString());
		((RatingBar) rate.findViewById(R.id.mRbFwtd)).setRating(5);
		((RatingBar) rate.findViewById(R.id.mRbZysp)).setRating(3.5f);
		((RatingBar) rate.findViewById(R.id.mRbCfxg)).setRating(4);
		((TextView) rate.findViewById(R.id.mEtContext)).setText(" 针灸后睡得好多了 ");
		rate.findViewById(R.id.mBtComment).performClick();
		waitForToast("评论成功");
		// Only a post that succeeds finishes the form; the refused post at the end of the last
		// test leaves it open.
		assertTrue(rate.isFinishing());

		// The action bar's right text button opens the user's own comments, and that intent is
		// built into a MyComentActivity to look for the new review.
		rate.getSupportActionBar().getCustomView().findViewById(R.id.mRightTxtView).performClick();
		Intent more = shadowOf(rate).getNextStartedActivity();
		MyComentActivity mine = Robolectric.buildActivity(MyComentActivity.class, more).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.mPtLvListview);
		// The text was typed with a space at each end and is listed without them.
		waitForTexts(list, R.id.mTvText, Arrays.asList("针灸后睡得好多了"));
		assertEquals(Arrays.asList("郑红"), texts(list, R.id.mIvTrueName));
		// 专业水平 was rated 3.5 but reads 3 in the list, so the half point is lost between the form
		// and the list.
		assertEquals("服务态度：5；专业水平：3；处方效果：4", texts(list, R.id.mTvfwtd).get(0));
	}

	/** A user, or a doctor, the server doesn't know: the lists stay empty and the rating fails. */
	@Test
	public void whatTheServerRefusesShowsNoCommentsAndFailsTheRating() throws Exception {
		// User 99 and doctor 999 are ids the server refuses. Once the loading dialog closes, each
		// list has no rows.
		logIn(99);
		MyComentActivity mine = Robolectric.buildActivity(MyComentActivity.class).setup().get();
		waitForDialogToClose();
		assertEquals(0, rows((ListView) mine.findViewById(R.id.mPtLvListview)));
		logIn(4);
		MyComentActivity doctor = Robolectric.buildActivity(MyComentActivity.class,
				new Intent().putExtra("DoctorComment", true).putExtra("DoctorId", "999")).setup().get();
		waitForDialogToClose();
		assertEquals(0, rows((ListView) doctor.findViewById(R.id.mPtLvListview)));
		// The form is built straight from the doctorName and doctor_id extras, and posts with no
		// rating or text set.
		AddCommentActivity rate = Robolectric.buildActivity(AddCommentActivity.class,
				new Intent().putExtra("doctorName", "郑红").putExtra("doctor_id", "999")).setup().get();
		rate.findViewById(R.id.mBtComment).performClick();
		waitForToast("评论失败");
		assertFalse(rate.isFinishing());
	}
}
