/*
 * Drives the health document screens against the test server: the list, the add and edit form,
 * attachment uploads, the map and photo screens and the attachment download. notes() reads a
 * user's saved notes straight from HealthControllerTask, so each test can compare what the screens
 * show with what was stored. Attachments reach the form as a chooser's result would, through
 * attach() or answer(), and each upload is confirmed by its toast before the note is saved. The
 * list screen is kept in an ActivityController, and backTo() takes it from pause to resume so that
 * it shows what the form saved.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.Attach;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.ui.healthdocument.AddDocumentActivity;
import com.cyrelin.dabai.ui.healthdocument.HealthDocumentActivity;
import com.cyrelin.dabai.ui.healthdocument.HealthMapActivity;
import com.cyrelin.dabai.ui.healthdocument.PhotoActivity;
import com.cyrelin.dabai.ui.message.DownAttachActivity;
import com.cyrelin.dabai.util.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HealthDocumentTest extends ServerTest {

	private static List<HealthNote> notes(final long userId) throws InterruptedException {
		Message msg = reply(new Call() {
			public void send(Handler handler) {
				HealthControllerTask.getInstance().QueryHealthNoteDay(userId, handler);
			}
		});
		// A reply whose arg1 is not 12 reads as no notes, so a failed query shows up as an empty
		// list rather than null. The tests take get(0) as the note saved last.
		return msg.arg1 == 12 ? (List<HealthNote>) msg.obj : Collections.<HealthNote>emptyList();
	}

	/** Picks the file with the form's attachment button and waits for its upload. */
	private static void attach(Activity form, int button, File file, String uploaded) throws InterruptedException {
		// Clearing the toasts first keeps a matching toast from an earlier upload from ending the
		// wait at once.
		ShadowToast.reset();
		form.findViewById(button).performClick();
		// The form then gets an Intent holding the file's Uri, as a picker would return it.
		answer(form, new Intent().setData(Uri.fromFile(file)));
		waitForToast(uploaded);
	}

	private static ListView listView(Activity list) {
		// The pull-to-refresh view wraps the real ListView, whose header and footer views take
		// adapter positions too.
		return ((PullToRefreshListView) list.findViewById(R.id.list_content)).getRefreshableView();
	}

	/** The notes the list shows. */
	private static List<HealthNote> rows(Activity list) {
		List<HealthNote> rows = new ArrayList<HealthNote>();
		ListView listView = listView(list);
		// Only positions between the headers and the footers are notes. With one header, one
		// footer and an adapter count of 5, positions 1 to 3 give three notes.
		for (int i = listView.getHeaderViewsCount(); i < listView.getAdapter().getCount() - listView.getFooterViewsCount(); i++) {
			rows.add((HealthNote) listView.getAdapter().getItem(i));
		}
		return rows;
	}

	/** Comes back to the list, as after the form closes, and waits for it to show the text (or not). */
	private static void backTo(ActivityController<HealthDocumentActivity> list, final String text, final boolean shown)
			throws InterruptedException {
		// Pause, stop, restart and resume play the lifecycle of coming back from the form, which
		// is when the list shows what was saved.
		list.pause().stop().restart().resume();
		final Activity screen = list.get();
		waitFor(new Condition() {
			public boolean met() {
				// Comparing with shown lets one helper wait for a text either to appear or to go
				// away. The assert after it fails the test if the wait gave up.
				return contents(rows(screen)).contains(text) == shown;
			}
		});
		assertEquals(shown, contents(rows(screen)).contains(text));
	}

	/** Taps the list's row of the note with this text and opens the form it starts. */
	private static AddDocumentActivity open(Activity list, String text) {
		ListView listView = listView(list);
		// The note's index in rows() plus the header count gives its adapter position, which the
		// click listener receives.
		int row = contents(rows(list)).indexOf(text) + listView.getHeaderViewsCount();
		listView.performItemClick(null, row, row);
		// The row click must start the form at once, since the next started activity is read
		// without waiting.
		Intent edit = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(AddDocumentActivity.class, edit).setup().get();
	}

	@Test
	public void aNoteWithAFileIsSavedListedFirstAndItsFileOpens() throws Exception {
		logIn(1);
		// A first note without a file is saved from a form built with no intent, so the list later
		// holds two notes to tell apart.
		AddDocumentActivity plain = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
		((TextView) plain.findViewById(R.id.tv_docname)).setText("带上医保卡");
		save(plain);
		ActivityController<HealthDocumentActivity> list = Robolectric.buildActivity(HealthDocumentActivity.class).setup();
		list.get().findViewById(R.id.ivTitleBtnRigh).performClick();
		// The title's right button starts the add form for a result, and the form is built as its
		// own activity from that intent.
		Intent add = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		AddDocumentActivity form = Robolectric.buildActivity(AddDocumentActivity.class, add).setup().get();
		((TextView) form.findViewById(R.id.tv_docname)).setText("复查血脂，带上化验单");
		attach(form, R.id.img_add_file, file("lab.pdf", "LAB REPORT"), "文件上传成功");
		save(form);
		// Read right after save(), so the success toast must be the latest one shown.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		backTo(list, "复查血脂，带上化验单", true);
		// The note saved last is the list's first row.
		assertEquals("复查血脂，带上化验单", rows(list.get()).get(0).getContent());
		// The view at the header count is the first note's row, which shows the attachment's name
		// in tv_text.
		View row = listView(list.get()).getAdapter().getView(listView(list.get()).getHeaderViewsCount(), null, listView(list.get()));
		assertEquals("lab.pdf", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
		// The file's row, reused for a note without one, shows no attachment icon.
		int other = contents(rows(list.get())).indexOf("带上医保卡") + listView(list.get()).getHeaderViewsCount();
		row = listView(list.get()).getAdapter().getView(other, row, listView(list.get()));
		assertNull(((TextView) row.findViewById(R.id.tv_text)).getCompoundDrawables()[0]);
		((TextView) list.get().findViewById(R.id.ed_search)).setText("化验单");
		// Typing in the search box filters the rows at once, with no wait, to the one note whose
		// text holds the word.
		assertEquals(1, rows(list.get()).size());

		AddDocumentActivity opened = open(list.get(), "复查血脂，带上化验单");
		// Tapping the attachment name on the opened form starts the download screen with the
		// file's name and a URL on the local test server.
		opened.findViewById(R.id.tv_prper).performClick();
		Intent download = shadowOf(opened).getNextStartedActivity();
		assertEquals(DownAttachActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("lab.pdf", download.getStringExtra("name"));
		assertTrue(download.getStringExtra("url").startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
	}

	@Test
	public void afterItsOnlyFileIsRemovedTheFormShowsAnotherFileAndTakesAPhoto() throws Exception {
		logIn(2);
		AddDocumentActivity form = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
		attach(form, R.id.img_add_file, file("a.txt", "A"), "文件上传成功");
		// img_add removes the attachment, here the only one, and the removal is confirmed by its
		// toast.
		form.findViewById(R.id.img_add).performClick();
		waitForToast("删除成功");
		attach(form, R.id.img_add_file, file("b.txt", "B"), "文件上传成功");
		// After a removal and a new upload, tv_prper is visible again and shows the new file's
		// name.
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_prper).getVisibility());
		assertEquals("b.txt", text(form, R.id.tv_prper));
		form.findViewById(R.id.img_add).performClick();
		waitForToast("删除成功");
		// The photo takes the removed file's place, so the saved note carries exactly one
		// attachment, an image.
		takePhoto(form);
		save(form);
		List<Attach> kept = JsonUtil.parseArray(notes(2).get(0).getAttachment(), Attach.class);
		assertEquals("img", kept.get(0).getAttachType());
		assertEquals(1, kept.size());
	}

	@Test
	public void aRowOpensItsNoteToEditThenDeleteIt() throws Exception {
		logIn(1);
		// Every note user 1 already has is deleted first, so at the end both the list and the
		// server can be checked for none.
		for (final HealthNote note : notes(1)) {
			reply(new Call() {
				public void send(Handler handler) {
					HealthControllerTask.getInstance().DeleteDocument(note.getId(), handler);
				}
			});
		}
		ActivityController<HealthDocumentActivity> list = Robolectric.buildActivity(HealthDocumentActivity.class).setup();
		// This form saves on its own, and the list already built learns of the new note only
		// through backTo().
		AddDocumentActivity form = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
		((TextView) form.findViewById(R.id.tv_docname)).setText("晨跑三公里");
		save(form);
		backTo(list, "晨跑三公里", true);

		form = open(list.get(), "晨跑三公里");
		assertEquals("晨跑三公里", ((TextView) form.findViewById(R.id.tv_docname)).getText().toString());
		((TextView) form.findViewById(R.id.tv_docname)).setText("晨跑五公里");
		save(form);
		backTo(list, "晨跑五公里", true);
		// Editing replaces the note's text on the server instead of adding a second note.
		assertFalse(contents(notes(1)).contains("晨跑三公里"));

		form = open(list.get(), "晨跑五公里");
		form.findViewById(R.id.tv_delete).performClick();
		// Delete first asks in a dialog, and its tv_sure button carries out the deletion.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
		waitForToast("删除成功");
		// A successful delete finishes the form.
		assertTrue(form.isFinishing());
		backTo(list, "晨跑五公里", false);
		assertTrue(rows(list.get()).isEmpty() && notes(1).isEmpty());
		// Pulling down an empty list ends its refresh.
		ShadowToast.reset();
		PullToRefreshListView pulled = (PullToRefreshListView) list.get().findViewById(R.id.list_content);
		pull(pulled, false);
		waitForToast("没有数据");
		// An empty reply must still end the refresh, or isRefreshing would stay true after the
		// toast.
		assertFalse(pulled.isRefreshing());
	}

	@Test
	public void aNoteNeedsTextOrAnAttachmentAndDropsItsLastOneWhenEdited() throws Exception {
		logIn(2);
		AddDocumentActivity form = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
		int before = notes(2).size();
		// Saving with neither text nor an attachment is refused with a toast, which is checked at
		// once.
		form.findViewById(R.id.tv_sure).performClick();
		assertEquals("请先选择要添加的内容", ShadowToast.getTextOfLatestToast());
		takePhoto(form);
		takePhoto(form);
		save(form);
		List<HealthNote> saved = notes(2);
		assertEquals(before + 1, saved.size());
		// The note's attachment field is a JSON array, parsed here into Attach objects, one per
		// photo.
		List<Attach> photos = JsonUtil.parseArray(saved.get(0).getAttachment(), Attach.class);
		assertEquals(2, photos.size());

		// Opening for edit passes the marker edit, the note and its attachments as a serializable
		// ArrayList.
		Intent edit = new Intent().putExtra("edit", "edit").putExtra("note", saved.get(0))
				.putExtra("attachs", new ArrayList<Attach>(photos));
		form = Robolectric.buildActivity(AddDocumentActivity.class, edit).setup().get();
		// img_edit1 shows the second photo: tapping it opens PhotoActivity with that photo's URL.
		form.findViewById(R.id.img_edit1).performClick();
		Intent photo = shadowOf(form).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(photos.get(1).getAttachUrl(), photo.getStringExtra("url"));

		// Removing drops the last attachment, so the second photo's view is gone. The first photo,
		// checked by its id, is the one kept.
		form.findViewById(R.id.img_add).performClick();
		waitForToast("删除成功");
		assertEquals(View.GONE, form.findViewById(R.id.img_edit1).getVisibility());
		save(form);
		List<Attach> kept = JsonUtil.parseArray(notes(2).get(0).getAttachment(), Attach.class);
		assertEquals(1, kept.size());
		assertEquals(photos.get(0).getAttachId(), kept.get(0).getAttachId());
	}

	@Test
	public void theMapButtonAttachesAnImageOfTheUsersLocation() throws Exception {
		logIn(2);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow LocationManager now answers this fix as the GPS provider's last known
		// location.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		AddDocumentActivity form = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
		((TextView) form.findViewById(R.id.tv_docname)).setText("今天在这里体检");
		form.findViewById(R.id.img_add_map).performClick();
		// peek leaves the request queued while the map screen is built from its intent.
		Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
		assertEquals(HealthMapActivity.class.getName(), request.getComponent().getClassName());
		HealthMapActivity map = Robolectric.buildActivity(HealthMapActivity.class, request).setup().get();
		// Once set up, the map screen has already set RESULT_OK and a map extra naming a non-empty
		// image file, with no user action.
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertTrue(new File(shadowOf(map).getResultIntent().getStringExtra("map")).length() > 0);
		// That result goes back to the form as the answer to its request, and the form uploads the
		// image.
		answer(form, shadowOf(map).getResultIntent());
		waitForToast("图片上传成功");
		save(form);

		HealthNote note = notes(2).get(0);
		assertEquals("今天在这里体检", note.getContent());
		assertEquals("img", JsonUtil.parseArray(note.getAttachment(), Attach.class).get(0).getAttachType());
	}

	@Test
	public void anAttachmentDownloadsWithProgressAndOffersToOpen() throws Exception {
		logIn(1);
		AddDocumentActivity form = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
		// The video button takes a file the same way as the file button and confirms the upload
		// with its own toast.
		attach(form, R.id.img_add_vedio, file("walk.mp4", "VIDEO OF A WALK"), "视频上传成功");
		save(form);
		Attach video = JsonUtil.parseArray(notes(1).get(0).getAttachment(), Attach.class).get(0);
		assertEquals("video", video.getAttachType());

		ShadowToast.reset();
		// The download screen needs only the name and the URL, taken here from the saved
		// attachment.
		Intent intent = new Intent().putExtra("name", video.getAttachName()).putExtra("url", video.getAttachUrl());
		DownAttachActivity download = Robolectric.buildActivity(DownAttachActivity.class, intent).setup().get();
		waitForToast("下载完成！");
		assertEquals("walk.mp4", ((TextView) download.findViewById(R.id.mTvName)).getText().toString());
		assertEquals("100%", ((TextView) download.findViewById(R.id.mTvPct)).getText().toString());
		// The download is written to a file named attach in the external storage root, whatever
		// the attachment is called, and holds the uploaded bytes.
		File saved = new File(Environment.getExternalStorageDirectory(), "attach");
		assertEquals("VIDEO OF A WALK", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		download.findViewById(R.id.mTvOpen).performClick();
		// Open starts an ACTION_VIEW of that file's Uri, read from the application's shadow rather
		// than the screen's.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(saved), open.getData());
	}
}
