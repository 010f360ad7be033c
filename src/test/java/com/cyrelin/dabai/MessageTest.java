/*
 * Drives the app's message screens against a local HTTP server that ServerTest reaches through the
 * JVM proxy. Tests first seed messages with send and upload as particular users. They then build a
 * screen with Robolectric and run the main looper through waitFor until its list fills. Finally
 * they check rows, toasts, the intents that taps start and what the server stored, read through
 * lastMessage. logIn sets the user each screen acts as, so every scenario calls it (directly or
 * through chat) before building its screen.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.adapter.ZxMessageAdapter;
import com.cyrelin.dabai.http.task.UploadFileTask;
import com.cyrelin.dabai.http.volly.task.MessageListTask;
import com.cyrelin.dabai.http.volly.task.SendMsgTask;
import com.cyrelin.dabai.model.Message;
import com.cyrelin.dabai.model.MyMessage;
import com.cyrelin.dabai.model.UploadFileFrom;
import com.cyrelin.dabai.ui.health_consult.AddConsultActivity;
import com.cyrelin.dabai.ui.healthdocument.PhotoActivity;
import com.cyrelin.dabai.ui.message.AttachmentActivcity;
import com.cyrelin.dabai.ui.message.DownAttachActivity;
import com.cyrelin.dabai.ui.message.MessageDetailActivity;
import com.cyrelin.dabai.ui.message.MessageReplayActivity;
import com.cyrelin.dabai.ui.message.MyMessageActivity;
import com.cyrelin.dabai.ui.message.ZxMessageActivity;
import com.cyrelin.dabai.util.CamreaAndChoosePicUtil;
import com.cyrelin.dabai.util.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageTest extends ServerTest {

	/** Sends a text message (and attachments by id) from one user to another, as the chat does. */
	private static void send(long from, String to, String text, String attachIds) throws InterruptedException {
		// SendMsgTask takes the recipient before the sender, which is passed as a string.
		// Asserting the success text here makes a refusal or a VolleyError fail at the seeding
		// step rather than in a later screen check.
		assertEquals("发送成功", fetch(new SendMsgTask(to, from + "", text, attachIds)));
	}

	/** Uploads the file as the user and answers its attachment's id. */
	private static String upload(long userId, String type, File file) throws InterruptedException {
		// A one-element array lets the anonymous callback hand back the id. It stays null until a
		// String success arrives, so a failed upload leaves waitFor to give up after 200 rounds of
		// 50 ms and null is returned.
		final String[] id = new String[1];
		UploadFileTask.getInstance().uploadFile(userId, type, file, new UploadFileTask.UploadCallBack() {
			public void onStart() {
			}

			public void onLoading(long total, long current, boolean isUploading) {
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			// Only this overload parses the answer; the ResponseInfo overload and the failure
			// callbacks do nothing.
			public void onSuccess(String data) {
				id[0] = JsonUtil.getObject(data, UploadFileFrom.class).getAttachId();
			}

			public void onFailure(HttpException error, String msg) {
			}

			public void onNoData(String msg) {
			}
		});
		waitFor(new Condition() {
			public boolean met() {
				return id[0] != null;
			}
		});
		return id[0];
	}

	// ---------------------------------------------------------------- conversation list

	private static ListView conversations(Activity screen) {
		return refreshable(screen).getRefreshableView();
	}

	private static List<Message> shown(Activity screen) {
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so this unwraps
		// to the ZxMessageAdapter's own list. Counts taken here therefore leave out header and
		// footer rows.
		return ((ZxMessageAdapter) ((HeaderViewListAdapter) conversations(screen).getAdapter()).getWrappedAdapter())
				.getmMessageLists();
	}

	private static void waitForConversations(final Activity screen, final int count) throws InterruptedException {
		waitFor(new Condition() {
			public boolean met() {
				return shown(screen).size() == count;
			}
		});
		// waitFor only stops looping, so the assert turns a timeout into a failure that shows the
		// two counts.
		assertEquals(count, shown(screen).size());
	}

	private static PullToRefreshListView refreshable(Activity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
	}

	@Test
	public void conversationsComeNewestFirstTwentyAPageFilterAndOpen() throws Exception {
		// User 1 writes to 21 different recipients ("900" to "9020"), and then user 2 writes to
		// user 1. This gives user 1 more conversations than the 20 the first page shows.
		for (int i = 0; i < 21; i++) {
			send(1, "90" + i, "第" + i + "次咨询", "");
		}
		send(2, "1", "你的化验单我看过了", "");
		logIn(1);
		// The expected total after loading more is taken from the server in one large request
		// rather than fixed, so messages left by other tests don't break it.
		MessageListTask all = new MessageListTask("1", 0, 1000);
		all.setParserType(all.TYPE_OBJ_LIST, Message.class);
		int total = ((List<?>) fetch(all)).size();

		ZxMessageActivity screen = Robolectric.buildActivity(ZxMessageActivity.class).setup().get();
		waitForConversations(screen, 20);
		// User 2's message was sent last and comes first, so the list is newest first.
		Message first = shown(screen).get(0);
		assertEquals("乐活助手", first.getTruename());
		assertEquals("你的化验单我看过了", first.getText());
		// Adapter position 1 is the first data row, past the one header row; this is the same
		// position the item click uses below.
		View row = conversations(screen).getAdapter().getView(1, null, conversations(screen));
		assertEquals(View.VISIBLE, row.findViewById(R.id.mIvNewMsg).getVisibility());

		// Pulling up from the last row while offline shows the network toast. The same pull once
		// online loads the rest, up to total.
		offline();
		pull(refreshable(screen), true);
		waitForToast("网络已断开，请检查网络设置");
		online();
		pull(refreshable(screen), true);
		waitForConversations(screen, total);
		// A further pull finds nothing more, so the screen turns loading-more off
		// (PULL_FROM_START) and the count stays at total.
		pull(refreshable(screen), true);
		waitFor(new Condition() {
			public boolean met() {
				return refreshable(screen).getMode() == Mode.PULL_FROM_START;
			}
		});
		assertEquals(total, shown(screen).size());

		send(2, "1", "明天上午来复查", "");
		// Pulling down from the top reloads only the first page: 20 rows with the newest text on
		// top, and both pull directions enabled again.
		pull(refreshable(screen), false);
		waitForConversations(screen, 20);
		assertEquals("明天上午来复查", shown(screen).get(0).getText());
		assertEquals(Mode.BOTH, refreshable(screen).getMode());

		((TextView) screen.findViewById(R.id.mSearchActionBar)).setText("乐活助手");
		// The filter applies at once, with no looper run, so exactly one row matches the name.
		assertEquals(1, shown(screen).size());
		// Position 1 is the single filtered row, past the header. Its intent carries the sender's
		// id and name.
		conversations(screen).performItemClick(null, 1, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra(MessageDetailActivity.SENDER_ID));
		assertEquals("乐活助手", open.getStringExtra(MessageDetailActivity.SENDER_NAME));
	}

	@Test
	public void aRefusedOrUnreachableListIsToldToTheUser() throws Exception {
		// User 99 is unknown to the server, so the list request is refused with the no-such-user
		// toast.
		logIn(99);
		Robolectric.buildActivity(ZxMessageActivity.class).setup();
		waitForToast("用户不存在");

		logIn(1);
		startUnreachable(ZxMessageActivity.class, "网络已断开，请检查网络设置");
	}

	// ---------------------------------------------------------------- one conversation

	/** User 1 opens the conversation with 李四 (user 2), as the conversation list does. */
	private static MessageDetailActivity chat() {
		// Opening a conversation needs only the logged-in user and the two extras the list puts in
		// its intent.
		logIn(1);
		Intent intent = new Intent().putExtra(MessageDetailActivity.SENDER_NAME, "李四")
				.putExtra(MessageDetailActivity.SENDER_ID, "2");
		return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
	}

	/** 李四 writes to user 1, who opens the conversation and sees the text last. */
	private static MessageDetailActivity chatAfter(final String text) throws InterruptedException {
		send(2, "1", text, "");
		final MessageDetailActivity chat = chat();
		waitFor(new Condition() {
			public boolean met() {
				return texts(chat).contains(text);
			}
		});
		// Asserting the text is last checks that the conversation runs oldest first.
		assertEquals(text, texts(chat).get(texts(chat).size() - 1));
		return chat;
	}

	private static ListView messages(Activity chat) {
		return (ListView) chat.findViewById(R.id.mLvMsg);
	}

	/** The view of the conversation's last message. */
	private static View last(Activity chat) {
		ListView list = messages(chat);
		// The message list has no header wrapper here, so its last adapter position is its last
		// message.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static List<String> texts(Activity chat) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < messages(chat).getAdapter().getCount(); i++) {
			// Adapter items are Message objects; the row views are not read.
			texts.add(((Message) messages(chat).getAdapter().getItem(i)).getText());
		}
		return texts;
	}

	/** Opens the attachment panel and presses its button (0 camera, 1 gallery, 2 file, 3 video). */
	private static void choose(Activity chat, int button) {
		chat.findViewById(R.id.mIBchooseMore).performClick();
		ViewGroup panel = (ViewGroup) chat.findViewById(R.id.mLlButtomChoose);
		// The panel must show after the more button, otherwise the child clicks below would land
		// on a hidden panel.
		assertEquals(View.VISIBLE, panel.getVisibility());
		panel.getChildAt(button).performClick();
	}

	@Test
	public void aConversationShowsEachSideAndSendsText() throws Exception {
		MessageDetailActivity chat = chatAfter("明天上午来复查吗？");
		int count = messages(chat).getAdapter().getCount();
		// An incoming message's row shows its mllSender part.
		assertEquals(View.VISIBLE, last(chat).findViewById(R.id.mllSender).getVisibility());

		// Empty input is refused with a toast straight away, so no looper run is needed.
		chat.findViewById(R.id.mTvSend).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((TextView) chat.findViewById(R.id.mEtContent)).setText("好的，九点到");
		chat.findViewById(R.id.mTvSend).performClick();
		waitForRows(messages(chat), count + 1);
		// After sending, the last row shows its mRlReceiver part with the typed text. The input is
		// then cleared, and the server holds the text addressed to "2".
		assertEquals(View.VISIBLE, last(chat).findViewById(R.id.mRlReceiver).getVisibility());
		assertEquals("好的，九点到", ((TextView) last(chat).findViewById(R.id.mTvReplayContent)).getText().toString());
		assertEquals("", ((TextView) chat.findViewById(R.id.mEtContent)).getText().toString());
		assertEquals("好的，九点到", lastMessage().get("text"));
		assertEquals("2", lastMessage().get("reciever"));
	}

	@Test
	public void photosFromCameraAndGalleryAreSentAndOpenFullScreen() throws Exception {
		MessageDetailActivity chat = chatAfter("拍张化验单看看");
		int count = messages(chat).getAdapter().getCount();
		// The camera request asks the media provider to scan the photo, so the provider must be
		// registered first.
		mediaScanner();
		choose(chat, 0);
		// Choosing the camera sets CamreaAndChoosePicUtil.file, which @Before clears to null. The
		// order matters: choose first, then photo() writes a 40×30 PNG there, and the empty result
		// intent makes the screen read that file.
		photo(CamreaAndChoosePicUtil.file);
		answer(chat, new Intent());
		waitForRows(messages(chat), count + 1);
		assertEquals("img", ((List<Map<String, Object>>) lastMessage().get("attachment")).get(0).get("attachType"));
		last(chat).findViewById(R.id.mIvReplayImg).performClick();
		PhotoActivity full = started(chat, PhotoActivity.class);
		// The full-screen viewer gets the local file's Uri, not a server URL.
		assertEquals(Uri.fromFile(CamreaAndChoosePicUtil.file).toString(), full.getIntent().getStringExtra("url"));
		final ImageView shown = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(new Condition() {
			public boolean met() {
				// Loading is asynchronous; a width of 40 shows that the bitmap is the one photo()
				// wrote.
				return shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40;
			}
		});
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		shown.performClick();
		assertTrue(full.isFinishing());

		// A gallery pick is answered with the picture's file Uri, and the stored attachment keeps
		// the file's name.
		File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "xray.png"));
		choose(chat, 1);
		answer(chat, new Intent().setData(Uri.fromFile(picked)));
		waitForRows(messages(chat), count + 2);
		assertEquals("xray.png", ((List<Map<String, Object>>) lastMessage().get("attachment")).get(0).get("attachName"));

		// An upload that can't reach the server closes its dialog and says so.
		offline();
		choose(chat, 1);
		answer(chat, new Intent().setData(Uri.fromFile(picked)));
		waitForToast("网络已断开，请检查网络设置");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// One the server refuses (a user it doesn't know) closes its dialog too and says why.
		online();
		logIn(99);
		choose(chat, 1);
		answer(chat, new Intent().setData(Uri.fromFile(picked)));
		waitForToast("用户不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Neither failed upload added a row; the count stays at the two photos.
		assertEquals(count + 2, messages(chat).getAdapter().getCount());
	}

	@Test
	public void aFileIsSentOpensHereAndDownloadsInALaterVisit() throws Exception {
		MessageDetailActivity chat = chatAfter("报告发我一份");
		int count = messages(chat).getAdapter().getCount();
		File report = file("report.pdf", "BLOOD TEST");
		choose(chat, 2);
		answer(chat, new Intent().setData(Uri.fromFile(report)));
		waitForRows(messages(chat), count + 1);
		TextView link = (TextView) last(chat).findViewById(R.id.mTvReplayContent);
		assertEquals("report.pdf", link.getText().toString());
		link.performClick();
		// The file link starts its view intent from the application context, so the intent is read
		// there rather than from the activity.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(report), open.getData());

		// A new screen rebuilt from the server's messages has no local copy. Tapping the same link
		// then opens the download screen with the file name and a server /files/ URL.
		MessageDetailActivity later = chat();
		waitForRows(messages(later), count + 1);
		last(later).findViewById(R.id.mTvReplayContent).performClick();
		Intent download = shadowOf(later).getNextStartedActivity();
		assertEquals(DownAttachActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("report.pdf", download.getStringExtra("name"));
		assertTrue(download.getStringExtra("url").startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
	}

	/** Binds the message after the file at that index into the file's row, as a scrolled list reuses it, and taps its text. */
	private static void tapInFilesRow(Activity chat, int file, int text) {
		View row = messages(chat).getAdapter().getView(file, null, messages(chat));
		// Passing the file's row as convertView makes the adapter rebind a view that was last set
		// up for a file, just as scrolling would.
		messages(chat).getAdapter().getView(file + 1, row, messages(chat)).findViewById(text).performClick();
	}

	@Test
	public void aFilesRowReusedForATextOpensNoFile() throws Exception {
		// The seeding sends four messages in this order: user 1's file, user 1's text, user 2's
		// file, then user 2's text (from chatAfter).
		send(1, "2", "", upload(1, "file", file("scan.pdf", "SCAN")));
		send(1, "2", "扫描件发你了", "");
		send(2, "1", "", upload(2, "file", file("diet.pdf", "LESS SALT")));
		MessageDetailActivity chat = chatAfter("饮食建议在附件里");
		int last = messages(chat).getAdapter().getCount() - 1;
		// last - 3 is user 1's file row, reused for user 1's text. last - 1 is user 2's file row,
		// reused for user 2's text. Each tap hits that text's own content view.
		tapInFilesRow(chat, last - 3, R.id.mTvReplayContent);
		tapInFilesRow(chat, last - 1, R.id.mTvsendContent);
		// Neither tap may start an activity, since the rebound rows hold plain text.
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- my consultations, replies

	private static ListView consultations(Activity screen) {
		return (ListView) screen.findViewById(R.id.mllMyMessage);
	}

	/** The row of the message with this text, waiting for the list to show it. */
	private static View row(final Activity screen, final String text) throws InterruptedException {
		// The index starts at -1 for not found. When the text repeats, the loop keeps the last
		// match.
		final int[] at = { -1 };
		waitFor(new Condition() {
			public boolean met() {
				ListView list = consultations(screen);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (text.equals(((MyMessage) list.getAdapter().getItem(i)).getText())) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		// The row view is built once, after the wait.
		return consultations(screen).getAdapter().getView(at[0], null, consultations(screen));
	}

	@Test
	public void myConsultationsShowSentAndReceivedWithAttachmentsAndReply() throws Exception {
		String image = upload(2, "img", photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ecg.png")));
		String file = upload(2, "file", file("advice.txt", "WALK DAILY"));
		// Attachment ids are joined with a comma, an image first and then a file.
		send(2, "1", "心电图和建议在附件里", image + "," + file);
		send(1, "2", "谢谢医生", "");
		logIn(1);
		MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();

		View sent = row(screen, "谢谢医生");
		assertEquals(View.VISIBLE, sent.findViewById(R.id.mllSender).getVisibility());
		// The sent row shows no attachment label.
		assertEquals("咨询:乐活助手", ((TextView) sent.findViewById(R.id.mTvRefer)).getText().toString());
		assertEquals(View.GONE, sent.findViewById(R.id.mTvAttach).getVisibility());

		View received = row(screen, "心电图和建议在附件里");
		assertEquals(View.VISIBLE, received.findViewById(R.id.mRlReceiver).getVisibility());
		assertEquals("乐活助手", ((TextView) received.findViewById(R.id.mTvReceiverName)).getText().toString());
		// Replying opens the consult form with the sender as doctorid.
		received.findViewById(R.id.mTvReplay).performClick();
		Intent consult = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddConsultActivity.class.getName(), consult.getComponent().getClassName());
		assertEquals("2", consult.getStringExtra("doctorid"));
		received.findViewById(R.id.mTvReceiveAttach).performClick();
		AttachmentActivcity attachments = started(screen, AttachmentActivcity.class);
		// The attachments screen lists the file by its full server URL and shows the image in the
		// first picture slot.
		String fileUrl = ((TextView) attachments.findViewById(R.id.mTvWeb)).getText().toString();
		assertTrue(fileUrl.startsWith("http://127.0.0.1:" + server.getPort() + "/files/") && fileUrl.endsWith("advice.txt"));
		attachments.findViewById(R.id.mIv1).performClick();
		Intent full = shadowOf(attachments).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), full.getComponent().getClassName());
		assertTrue(full.getStringExtra("url").endsWith("ecg.png"));
		// The empty picture slots open nothing.
		attachments.findViewById(R.id.mIv2).performClick();
		attachments.findViewById(R.id.mIv3).performClick();
		assertNull(shadowOf(attachments).getNextStartedActivity());
	}

	@Test
	public void aReplyNeedsTextIsSentWithItsPrivateFlagAndReloadsMyConsultations() throws Exception {
		logIn(1);
		MyMessageActivity mine = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		MessageReplayActivity.startActivity(mine, "李四", "2");
		MessageReplayActivity reply = started(mine, MessageReplayActivity.class);
		// The send button is found by layout position, as index 2 under the input's parent; a
		// layout change would move it.
		View send = ((ViewGroup) reply.findViewById(R.id.mEtReplayContent).getParent()).getChildAt(2);
		((TextView) reply.findViewById(R.id.mEtReplayContent)).setText("  ");
		send.performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

		((TextView) reply.findViewById(R.id.mEtReplayContent)).setText("血压已经降到130了");
		// Checking the box marks the stored message with isprivate true.
		reply.findViewById(R.id.mCbIsPrivate).performClick();
		send.performClick();
		waitForToast("发送成功");
		assertTrue(reply.isFinishing());
		assertEquals("血压已经降到130了", lastMessage().get("text"));
		assertEquals("2", lastMessage().get("reciever"));
		assertEquals(true, lastMessage().get("isprivate"));
		// row() waits on the earlier-opened list until the reply appears, which shows that the
		// list reloaded after the reply screen closed.
		row(mine, "血压已经降到130了");
	}
}
