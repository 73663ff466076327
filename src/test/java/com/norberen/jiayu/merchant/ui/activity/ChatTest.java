/*
 * Tests the chat features: the conversation list, sending text with emoji, voice and pictures,
 * opening a chat from contact us and from a demand, reporting a peer, and message paging. Messages
 * are injected through EMChatManager as if received, and the app's state is read back from the
 * SDK's conversations, the list adapters, Robolectric's notification, toast, media and intent
 * shadows, and fields read by reflection. signInFromLauncher logs in through LoginActivity and
 * returns the Intent it started, which the conversation tests reuse to open the home screen. Where
 * Robolectric does not write files, such as recordings, gallery picks and camera output, the
 * helpers write them at the paths the app uses.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ServerTestCase;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.VoiceController;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 聊天：会话列表、聊天界面（文字表情、语音、图片、分页、收消息）、从需求和联系我们打开聊天、举报 */
public class ChatTest extends ServerTestCase {
	/**
	 * Peer ids used as chat targets and shown as user names. They must be numeric, since a
	 * notification is looked up by Integer.parseInt of the id.
	 */
	private static final String LI = "200501";
	private static final String ZHANG = "200502";

	/** 从启动界面登录，返回它打开的下一个界面的 Intent */
	private Intent signInFromLauncher() throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent(context, LoginActivity.class));
		((EditText) login.findViewById(R.id.etUserName)).setText(PHONE);
		((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
		login.findViewById(R.id.tvSubmit).performClick();
		waitFor(() -> login.isFinishing());
		// The login screen must have finished and started another screen; that Intent is returned
		// so a test can open it.
		return shadowOf(login).getNextStartedActivity();
	}

	private ChatActivity openChat(String jid) {
		return open(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra(ChatActivity.BUNDLE_KEY_TARGET_JID, jid));
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.rlv)).getRefreshableView();
	}

	/** 列表第 position 行（不含列表头）由适配器画出的样子 */
	private static View row(ListView lv, int position) {
		// getView with a null convertView builds a fresh row from the adapter, so this works
		// without any layout; the position is shifted past the header views.
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	private static EMMessage last(String peer) {
		return EMChatManager.getInstance().getConversation(peer).getLastMessage();
	}

	private static File file(String path, byte[] bytes) throws Exception {
		File f = new File(path);
		// Missing parent directories are created first; an existing file is overwritten.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** 按住说话 holdMillis 毫秒；录音机在 Robolectric 下不写文件，这里替它写出录音文件 */
	private File holdToTalk(ChatActivity chat, long holdMillis, float releaseY) throws Exception {
		// ACTION_DOWN on the talk button starts recording, after which the activity's recorder can
		// be read to learn its output path.
		View talk = chat.findViewById(R.id.tvHoldToTalk);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		MediaRecorder recorder = ReflectionHelpers.getField(chat, "mRecorder");
		// A shadowed recorder writes nothing, so the AMR header is written at its output path so
		// that there is a file to send or delete.
		File voice = file(shadowOf(recorder).getOutputPath(), "#!AMR\n".getBytes());
		final long end = System.currentTimeMillis() + holdMillis;
		// The hold lasts holdMillis of real time before the finger moves.
		waitFor(() -> System.currentTimeMillis() > end);
		// The finger moves to releaseY and lifts there; tests pass -300, well above the button, to
		// slide off it and cancel.
		touch(talk, MotionEvent.ACTION_MOVE, releaseY);
		touch(talk, MotionEvent.ACTION_UP, releaseY);
		return voice;
	}

	/** 首页（会话列表在它的第二个 Tab） */
	private HomePageActivity home;

	private ListView conversations(Intent intent) {
		home = open(HomePageActivity.class, intent);
		// The main looper is run so the pager builds its page-1 fragment, the conversation list,
		// before it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return ((PullToRefreshListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vpContent + ":1").getView().findViewById(R.id.rlv)).getRefreshableView();
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void conversationListShowsChatsAndOpensOne() throws Exception {
		Intent intent = signInFromLauncher();
		EMChatManager.getInstance().receiveMessage(LI, new TextMessageBody("在吗"));
		ListView lv = conversations(intent);
		// Selecting the conversation tab puts only the list in front, which is the state this test
		// needs.
		home.findViewById(R.id.rbConversation).performClick();
		// 只有会话列表在前：新客户和已有会话的客户发来的消息立刻显示，并发通知
		EMChatManager.getInstance().receiveMessage(ZHANG, new TextMessageBody("我的车好了吗"));
		// The 5 ms gap gives the two peers different message times, so the order is certain: LI's
		// newer message puts LI in row 0 and ZHANG in row 1.
		Thread.sleep(5);
		EMChatManager.getInstance().receiveMessage(LI, new TextMessageBody("明天上午能洗车吗"));
		assertEquals(ZHANG, ((TextView) row(lv, 1).findViewById(R.id.tvUserName)).getText().toString());
		View r = row(lv, 0);
		assertEquals(LI, ((TextView) r.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("明天上午能洗车吗", ((TextView) r.findViewById(R.id.tvLastMessage)).getText().toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.tvRedDot).getVisibility());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are posted under the peer's number, as the lookup by Integer.parseInt(LI)
		// shows; two peers leave two notifications.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		Notification notified = shadowOf(nm).getNotification(Integer.parseInt(LI));
		assertEquals("明天上午能洗车吗", shadowOf(notified).getContentText());
		assertEquals(LI, shadowOf(notified.contentIntent).getSavedIntent().getStringExtra(ChatActivity.BUNDLE_KEY_TARGET_JID));

		// The click needs no view, only the position; the header count is the position of the
		// first data row.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent chatIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(LI, chatIntent.getStringExtra(ChatActivity.BUNDLE_KEY_TARGET_JID));
		ChatActivity chat = open(ChatActivity.class, chatIntent);
		((EditText) chat.findViewById(R.id.etContent)).setText("可以，十点见");
		chat.findViewById(R.id.tvSendMessage).performClick();

		// Sending from the chat must update the list row: the last message becomes the reply and
		// the red dot is hidden.
		r = row(lv, 0);
		assertEquals("可以，十点见", ((TextView) r.findViewById(R.id.tvLastMessage)).getText().toString());
		assertEquals(View.GONE, r.findViewById(R.id.tvRedDot).getVisibility());
	}

	@Test
	public void chatSendsTextWithEmojiVoiceAndPictures() throws Exception {
		signInFromLauncher();
		ChatActivity chat = openChat(LI);
		chat.findViewById(R.id.ivEmoji).performClick();
		GridView emoji = (GridView) chat.findViewById(R.id.gvEmoji);
		assertEquals(View.VISIBLE, emoji.getVisibility());
		((EditText) chat.findViewById(R.id.etContent)).setText("好的");
		// The first emoji cell is added to the text as a bracketed code, which the sent message
		// keeps as text.
		emoji.performItemClick(null, 0, 0);
		chat.findViewById(R.id.tvSendMessage).performClick();
		assertEquals("好的[爱你]", ((TextMessageBody) last(LI).getBody()).getMessage());
		// Messages sent by the merchant come from account "100001".
		assertEquals("100001", last(LI).getFrom());
		TextView shown = (TextView) row(list(chat), 0).findViewById(R.id.tvContent);
		// The shown row turns the code into exactly one ImageSpan.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);

		((CheckBox) chat.findViewById(R.id.chkInputType)).setChecked(false);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.tvHoldToTalk).getVisibility());
		File voice = holdToTalk(chat, 2300, 10);
		VoiceMessageBody vmb = (VoiceMessageBody) last(LI).getBody();
		assertEquals(voice.getAbsolutePath(), vmb.getFileName());
		// A 2300 ms hold is sent with a length of 2.
		assertEquals(2, vmb.getLength());
		// Row 1 is the voice message, because row 0 holds the text sent before it; registering
		// media info lets the shadow player start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		row(list(chat), 1).findViewById(R.id.ivVoice).performClick();
		MediaPlayer player = ReflectionHelpers.getStaticField(VoiceController.class, "mMediaPlayer");
		assertTrue(player.isPlaying());

		chat.findViewById(R.id.ivSendImg).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.llSendImgPanel).getVisibility());
		chat.findViewById(R.id.tvChoiceFromGallery).performClick();
		Intent picking = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImagePickingActivity.class.getName(), picking.getComponent().getClassName());
		SimplePhotoModel picked = new SimplePhotoModel();
		picked.path = file(context.getCacheDir() + "/car.png", new byte[] { 1 }).getAbsolutePath();
		// The picked photo is handed over through PhotoController's selection, not through the
		// result Intent, which is null here.
		PhotoController.getInstance().addSelected(picked);
		shadowOf(chat).receiveResult(picking, Activity.RESULT_OK, null);
		// For an outgoing image the remote URL holds the local file path.
		assertEquals(picked.path, ((ImageMessageBody) last(LI).getBody()).getRemoteUrl());

		chat.findViewById(R.id.ivSendImg).performClick();
		chat.findViewById(R.id.tvTakePhoto).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the Uri the app passed as EXTRA_OUTPUT, so a 4 by 4 JPEG is written
		// there before the result comes back.
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), ((ImageMessageBody) last(LI).getBody()).getRemoteUrl());
		// Text, voice and two images make four messages, both in the SDK conversation and in the
		// list after header and footer views are removed.
		assertEquals(4, EMChatManager.getInstance().getConversation(LI).getAllMsgCount());
		assertEquals(4, list(chat).getAdapter().getCount() - list(chat).getHeaderViewsCount() - list(chat).getFooterViewsCount());
	}

	@Test
	public void chatOpensFromADemandAndFromContactUs() throws Exception {
		signInFromLauncher();
		ContactActivity contact = open(ContactActivity.class, new Intent(context, ContactActivity.class));
		contact.findViewById(R.id.tvChat).performClick();
		ChatActivity chat = open(ChatActivity.class, shadowOf(contact).getNextStartedActivity());
		((EditText) chat.findViewById(R.id.etContent)).setText("请问怎么提现");
		chat.findViewById(R.id.tvSendMessage).performClick();
		// A chat opened from contact us targets peer "231".
		assertEquals("请问怎么提现", ((TextMessageBody) last("231").getBody()).getMessage());

		final QuotePriceActivity demand = open(QuotePriceActivity.class,
				new Intent(context, QuotePriceActivity.class).putExtra(QuotePriceActivity.BUNDLE_KEY_QUOTE_PRICE, "3001"));
		waitFor(() -> ((TextView) demand.findViewById(R.id.tvCustomerName)).length() > 0);
		demand.findViewById(R.id.tvChat).performClick();
		chat = open(ChatActivity.class, shadowOf(demand).getNextStartedActivity());
		((EditText) chat.findViewById(R.id.etContent)).setText("您好，报价已发");
		chat.findViewById(R.id.tvSendMessage).performClick();
		// Demand 3001 belongs to LI, so the chat opened from it sends to LI.
		assertEquals("您好，报价已发", ((TextMessageBody) last(LI).getBody()).getMessage());
	}

	@Test
	public void reportsTheChatPeerWithTheChosenReason() throws Exception {
		signInFromLauncher();
		ChatActivity chat = openChat(LI);
		chat.findViewById(R.id.tvRight).performClick();
		final ReportActivity report = open(ReportActivity.class, shadowOf(chat).getNextStartedActivity());
		report.findViewById(R.id.rbHarassment).performClick();
		report.findViewById(R.id.llSubmit).performClick();
		waitFor(() -> report.isFinishing());
		assertEquals(context.getString(R.string.promote_report_success), ShadowToast.getTextOfLatestToast());
		// The report is read from the test server's store by reflection through its fields
		// "store", "d" and "reports"; the first record's text must match the format below.
		List<?> reports = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "d"), "reports");
		assertEquals("position=6 obj_id=" + LI + " type=5", ReflectionHelpers.getField(reports.get(0), "text"));
	}

	// ---------------------------------------------------------------- rules, branches, errors

	@Test
	public void listPutsTheNewestFirstAndShowsTheAdminAsSystemAdministrator() throws Exception {
		Intent intent = signInFromLauncher();
		EMChatManager.getInstance().receiveMessage(LI, new VoiceMessageBody(new File("v.amr"), 3));
		Thread.sleep(5);
		// The admin message is 5 ms newer than LI's voice message, so the admin conversation comes
		// first in the list.
		EMChatManager.getInstance().receiveMessage("admin", new TextMessageBody("系统维护通知"));
		ListView lv = conversations(intent);
		assertEquals("系统管理员", ((TextView) row(lv, 0).findViewById(R.id.tvUserName)).getText().toString());
		// A voice message is shown in the list by a fixed placeholder string, not by its content.
		assertEquals(context.getString(R.string.chat_voice_message), ((TextView) row(lv, 1).findViewById(R.id.tvLastMessage)).getText().toString());
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		ChatActivity chat = open(ChatActivity.class, shadowOf(home).getNextStartedActivity());
		// The admin conversation opens a chat whose target is "-10001", not "admin".
		assertEquals("-10001", chat.getIntent().getStringExtra(ChatActivity.BUNDLE_KEY_TARGET_JID));
		assertEquals(1, list(chat).getAdapter().getCount() - list(chat).getHeaderViewsCount());
		// Opening the chat marks the admin conversation's messages as read.
		assertEquals(0, EMChatManager.getInstance().getConversation("admin").getUnreadMsgCount());
	}

	@Test
	public void aMessageForThisChatShowsInItOneForAnotherIsNotified() throws Exception {
		signInFromLauncher();
		ChatActivity chat = openChat(LI);
		EMChatManager.getInstance().receiveMessage(LI, new TextMessageBody("到店了"));
		EMChatManager.getInstance().receiveMessage(ZHANG, new TextMessageBody("我的车好了吗"));
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = list(chat);
		// A message for the open chat's peer is added to its list, and only the other peer's
		// message makes a notification, so there is one.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		assertEquals("到店了", ((TextView) row(lv, 0).findViewById(R.id.tvContent)).getText().toString());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("我的车好了吗", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void sdkThreadMessagesShowWithoutCrashOfflineOnlyThisPeers() throws Exception {
		signInFromLauncher();
		// Three messages arrive before the chat opens; only LI's message "在吗" belongs to this
		// chat.
		EMMessage fromZhang = EMChatManager.getInstance().receiveMessage(ZHANG, new TextMessageBody("我的车好了吗"));
		EMMessage fromWang = EMChatManager.getInstance().receiveMessage("200503", new TextMessageBody("能开发票吗"));
		EMChatManager.getInstance().receiveMessage(LI, new TextMessageBody("在吗"));
		final ChatActivity chat = openChat(LI);
		ListView lv = list(chat);
		// 环信在它自己的线程上送来新消息和别的客户的离线消息
		Thread sdk = new Thread(() -> {
			EMChatManager.getInstance().receiveMessage(LI, new TextMessageBody("到店了"));
			// The offline event carries only other peers' messages, so the chat must ignore them;
			// the list ends with 2 rows, LI's two messages.
			chat.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, Arrays.asList(fromZhang, fromWang)));
		});
		sdk.start();
		sdk.join();
		// The list lays out again after the SDK thread has made its changes, and the main looper
		// is then run so any posted updates happen before the counts are read.
		lv.onTouchModeChanged(true); // 用户这时触摸屏幕：列表在界面线程上重新布局
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals("到店了", ((TextView) row(lv, 1).findViewById(R.id.tvContent)).getText().toString());
	}

	@Test
	public void olderMessagesArePagedInAfterARestart() throws Exception {
		signInFromLauncher();
		for (int i = 1; i <= 25; i++) {
			EMChatManager.getInstance().receiveMessage(ZHANG, new TextMessageBody("消息" + i));
		}
		// The second sign-in leaves the SDK with 1 loaded message and 25 unread for ZHANG.
		signInFromLauncher(); // 再次从启动界面进入：已登录，聊天重新登录，会话只载入最新一条
		EMConversation conversation = EMChatManager.getInstance().getConversation(ZHANG);
		assertEquals(1, conversation.getAllMessages().size());
		assertEquals(25, conversation.getUnreadMsgCount());

		ChatActivity chat = openChat(ZHANG);
		ListView lv = list(chat);
		// Opening the chat shows 21 rows and clears the unread count; the 4 oldest messages are
		// still not loaded.
		assertEquals(21, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		assertEquals(0, conversation.getUnreadMsgCount());
		while (lv.getFirstVisiblePosition() > 0) {
			lv.scrollListBy(-lv.getHeight()); // 划到顶部
		}
		// The list's scroll listener is taken by reflection and told that scrolling has stopped at
		// the top, which must load the 4 remaining messages, 25 in all, with the oldest first.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(25, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		assertEquals("消息1", ((TextView) row(lv, 0).findViewById(R.id.tvContent)).getText().toString());
	}

	@Test
	public void tooShortOrCancelledVoiceIsNotSent() throws Exception {
		signInFromLauncher();
		ChatActivity chat = openChat(LI);
		((CheckBox) chat.findViewById(R.id.chkInputType)).setChecked(false);
		File tooShort = holdToTalk(chat, 300, 10);
		// A 300 ms hold is too short and shows a toast.
		assertEquals(context.getString(R.string.voice_too_short), ShadowToast.getTextOfLatestToast());
		File cancelled = holdToTalk(chat, 2300, -300);
		assertFalse(tooShort.exists());
		assertFalse(cancelled.exists());
		// Only the too-short recording showed a toast; cancelling by sliding up shows none. Both
		// files are deleted and no message is sent.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, EMChatManager.getInstance().getConversation(LI).getAllMsgCount());
	}

	/** 像设备上的录音机：刚开始录、还没有录到声音就停下时 stop 抛出 RuntimeException */
	@Implements(MediaRecorder.class)
	public static class ShadowJustStartedRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	@Config(shadows = ShadowJustStartedRecorder.class)
	public void slidingUpRightAfterPressingCancelsTheVoice() throws Exception {
		signInFromLauncher();
		ChatActivity chat = openChat(LI);
		((CheckBox) chat.findViewById(R.id.chkInputType)).setChecked(false);
		// With a zero-length hold the shadowed stop throws; the slide-up must still cancel, delete
		// the file and send nothing.
		assertFalse(holdToTalk(chat, 0, -300).exists());
		assertEquals(0, EMChatManager.getInstance().getConversation(LI).getAllMsgCount());
	}

	@Test
	public void voiceLengthIsTwentyMillisecondsAFrame() throws Exception {
		// 6 header bytes plus 50 frames of 32 bytes give 1606 bytes; at 20 ms a frame, 50 frames
		// last 1000 ms.
		byte[] amr = new byte[6 + 50 * 32]; // 文件头 6 字节 + 50 帧 12.2kbit/s（帧头 0x3C，每帧 32 字节）
		for (int pos = 6; pos < amr.length; pos += 32) {
			amr[pos] = 0x3C;
		}
		assertEquals(1000, VoiceController.getAmrDuration(file(context.getCacheDir() + "/50.amr", amr)));
		// 16 extra bytes starting with a frame header make a partial 51st frame, which is still
		// counted: 51 frames at 20 ms give 1020 ms.
		byte[] cut = Arrays.copyOf(amr, amr.length + 16); // 最后一帧只录下一半
		cut[amr.length] = 0x3C;
		assertEquals(1020, VoiceController.getAmrDuration(file(context.getCacheDir() + "/50cut.amr", cut)));
	}

	@Test
	public void sendingWithoutTheChatServerFails() throws Exception {
		// signIn, unlike signInFromLauncher, does not log in to the chat server, so sending must
		// fail with a toast.
		signIn(); // 商户已登录，但没有登录聊天服务器
		ChatActivity chat = openChat(LI);
		((EditText) chat.findViewById(R.id.etContent)).setText("在吗");
		chat.findViewById(R.id.tvSendMessage).performClick();
		assertEquals(context.getString(R.string.promote_message_send_fail), ShadowToast.getTextOfLatestToast());
	}
}
