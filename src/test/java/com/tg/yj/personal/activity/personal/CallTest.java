/*
 * Robolectric tests of calls between the app user Bob and a second login, Ann, both signed in to
 * the local web server started by StubServers. Setup resets the current user, preferences and call
 * log. It then binds a real MsgService, so call screens that bind to it get this instance, and
 * logs Bob in through it. Ann is logged in directly through TGClientSDK with a Peer that records
 * every message she receives. Each test drives one side through screens and the other through SDK
 * calls, then waits on Ann's messages, started activities, screen state or the call log. waitUntil
 * keeps pumping the main looper because replies are handled there, and Ann is logged out after
 * each test.
 */
package com.tg.yj.personal.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tg.essdk.showcase.avc.AvcSurfaceView;
import com.tg.essdk.showcase.lib.LibUtil;
import com.tg.yj.personal.AppStart;
import com.tg.yj.personal.R;
import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.activity.PlayAudioFileUtil;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.DialInfo;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;
import com.zentalix.yuanjian.family.Utils.callback.YuvCallBack;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls between Bob (13800000000, id 1, the app's user, signed in to the platform stand-in through
 * MsgService, which the call screens bind to) and Ann (13900000000, id 2), whom the test drives
 * as a second platform login.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	private static final String BOB = "13800000000", ANN = "13900000000";
	private static final long BOB_ID = 1, ANN_ID = 2;
	private Application app;
	private final Peer ann = new Peer();

	/** Ann's platform login: keeps every message the platform sends her. */
	private static final class Peer implements MsgCallBack {
		/**
		 * A copy-on-write list lets data() loop over a snapshot while onCallback appends, without
		 * a ConcurrentModificationException.
		 */
		final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
		/**
		 * The handle returned by Ann's login, used for every SDK call made as Ann and for her
		 * logout.
		 */
		int handle;

		@Override
		public void onCallback(String content, int nSid) {
			try {
				messages.add(new JSONObject(content));
			} catch (JSONException e) {
				// A message that is not valid JSON fails the test instead of being dropped.
				throw new AssertionError(e);
			}
		}

		/** The data of the latest message of that type, waiting for it. */
		JSONObject await(final int msgType) {
			// Old messages stay in the list, so tests clear it before waiting on a type again;
			// otherwise an earlier message of that type would satisfy the wait.
			waitUntil(() -> data(msgType) != null);
			return data(msgType);
		}

		/**
		 * Keeps the last match, so the newest message wins; returns null when none matches, or
		 * when the match has no "data" object, because optJSONObject returns null.
		 */
		JSONObject data(int msgType) {
			JSONObject last = null;
			for (JSONObject message : messages) {
				if (message.optInt("msgType") == msgType) {
					last = message.optJSONObject("data");
				}
			}
			return last;
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		StubServers.useWeb(app);
		// Every media file reports 90 seconds, so a ring does not run out during a test unless a
		// test sets a shorter length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
		UserInfo user = new UserInfo();
		user.setId(1);
		user.setAccount(BOB);
		TgApplication.setCurrentUser(user);
		TgApplication.setDial(false);
		new PreferencesHelper(app).put("lately_account", BOB);
		// Emptying the call log means lastLogged sees only entries this test created.
		for (DialInfo dial : DatabaseStore.getInstance(app).getDialList()) {
			DatabaseStore.getInstance(app).deleteDial(dial.getPhone(), dial.getTime());
		}

		MsgService service = Robolectric.buildService(MsgService.class).create().get();
		// Registers the service's binder, so any bindService for MsgService in the app gets this
		// same instance, which is logged in just below.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class),
				service.onBind(null));
		// Integer.MIN_VALUE marks that the callback has not run yet, so it can be told apart from
		// any real result; 0 means success.
		final int[] result = { Integer.MIN_VALUE };
		LoginRequest request = new LoginRequest();
		request.setServerIP("127.0.0.1");
		request.setServerPort((short) StubServers.WEB_PORT);
		request.setUser(BOB);
		request.setPwd("123456");
		request.setRequestCallback(new RequestCallback() {
			@Override
			public void onPostExecute(int res) {
				result[0] = res;
			}
		});
		service.doLogin(request);
		waitUntil(() -> result[0] != Integer.MIN_VALUE);
		assertEquals(0, result[0]);
		ann.handle = TGClientSDK.getInstance().TGClient_Login("127.0.0.1", (short) StubServers.WEB_PORT, ANN,
				"654321", 77L, 0, ann);
		assertTrue(ann.handle >= 0);
	}

	@After
	public void tearDown() {
		TGClientSDK.getInstance().TGClient_Logout(ann.handle);
	}

	/** Runs the main looper (where platform replies land) until the condition holds. */
	private static void waitUntil(Callable<Boolean> condition) {
		// A 15-second wall-clock budget. Each pass runs pending main-looper work, checks the
		// condition, then sleeps 20 ms so replies can arrive; an exception from the condition
		// fails the test.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	private static boolean ringing() throws Exception {
		// Reads PlayAudioFileUtil's static player through reflection; it counts as ringing only
		// when a player exists and is playing.
		Field player = PlayAudioFileUtil.class.getDeclaredField("player");
		player.setAccessible(true);
		return player.get(null) != null && ((MediaPlayer) player.get(null)).isPlaying();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent started(Class<? extends Activity> type) {
		// Peeks first so the wait does not use up the start; getNextStartedActivity then takes it
		// off the queue, so each call checks the next screen started.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private ActivityController<DialOutActivity> dialOut(String phone) {
		// Dial type 3 is the value later expected to arrive in FacetimeActivity's intent.
		Intent intent = new Intent(app, DialOutActivity.class).putExtra("phone", phone).putExtra("dial_type", 3);
		// setup() runs create through resume, so the screen starts dialing as soon as it is built.
		return Robolectric.buildActivity(DialOutActivity.class, intent).setup();
	}

	/** The system's part once a screen has finished itself. */
	private static void leave(ActivityController<?> screen) {
		// The screen must have finished itself. The remaining lifecycle is then run so that
		// cleanup in pause, stop and destroy happens before the test checks players or the call
		// log.
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	/** Ann calls Bob; the screen the app opens for it. */
	private Intent annCalls() {
		// Ann's call goes out as status 3, which the incoming intent carries on unchanged.
		assertEquals(0, TGClientSDK.getInstance().TGClient_StartMeeting(ann.handle, 1, ANN_ID, BOB, 3));
		return started(DialInActivity.class);
	}

	private DialInfo lastLogged() {
		List<DialInfo> log = DatabaseStore.getInstance(app).getDialList();
		return log.isEmpty() ? null : log.get(0);
	}

	@Test
	public void outgoingCallRingsAndOpensTheCallWhenAnswered() throws Exception {
		ActivityController<DialOutActivity> screen = dialOut(ANN);
		DialOutActivity out = screen.get();
		// The message Ann receives when Bob dials her (type 12289). Her reply must echo its
		// channel and context.
		JSONObject call = ann.await(12289);
		assertEquals(BOB, call.getString("username"));
		assertEquals(3, call.getInt("status"));
		assertEquals(ANN, text(out, R.id.name));
		assertTrue(ringing());

		// Reply code 0 answers the call.
		TGClientSDK.getInstance().TGClient_SendMeetingResp(ann.handle, call.getInt("channel"), 0, ANN_ID, BOB,
				call.getInt("context"));
		Intent facetime = started(FacetimeActivity.class);
		assertEquals(ANN, facetime.getStringExtra("phone"));
		assertEquals(ANN_ID, facetime.getLongExtra("device_id", 0));
		assertEquals(3, facetime.getIntExtra("dial_type", 0));
		// Answering stops the ring before the log is checked.
		assertFalse(ringing());
		leave(screen);
		assertEquals(ANN, lastLogged().getPhone());
		assertEquals(1, lastLogged().getStatus());
	}

	@Test
	public void callerIsToldOfRefusalNoAnswerOfflineAndNoSuchAccount() throws Exception {
		DialOutActivity refused = dialOut(ANN).get();
		JSONObject call = ann.await(12289);
		// Reply code 1 refuses the call.
		TGClientSDK.getInstance().TGClient_SendMeetingResp(ann.handle, call.getInt("channel"), 1, ANN_ID, BOB,
				call.getInt("context"));
		waitUntil(() -> refused.findViewById(R.id.txt_toast).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.other_refuse), text(refused, R.id.txt_toast));
		// The refusal notice stays for one second of looper time, after which the screen closes
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(refused.isFinishing());

		// Cleared so the next wait sees only the second call's message.
		ann.messages.clear();
		DialOutActivity unanswered = dialOut(ANN).get();
		ann.await(12289);
		// Sixty seconds with no reply makes the screen show not_answer, and Ann receives a type
		// 12291 message carrying Bob's name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(app.getString(R.string.not_answer), text(unanswered, R.id.txt_toast));
		assertEquals(BOB, ann.await(12291).getString("username"));

		// Once Ann is logged out, dialing her gives not_online. A number no one is logged in with
		// gives not_exist.
		TGClientSDK.getInstance().TGClient_Logout(ann.handle);
		DialOutActivity offline = dialOut(ANN).get();
		waitUntil(() -> offline.findViewById(R.id.txt_toast).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.not_online), text(offline, R.id.txt_toast));
		DialOutActivity unknown = dialOut("13700000000").get();
		waitUntil(() -> unknown.findViewById(R.id.txt_toast).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.not_exist), text(unknown, R.id.txt_toast));
	}

	@Test
	public void incomingCallOpensTheAnswerScreenAndAnsweringOpensTheCall() throws Exception {
		Intent incoming = annCalls();
		assertEquals(ANN, incoming.getStringExtra("username"));
		assertEquals(ANN_ID, incoming.getLongExtra("userid", 0));
		assertEquals(1, incoming.getIntExtra("channel", 0));
		assertEquals(3, incoming.getIntExtra("status", 0));

		ActivityController<DialInActivity> screen = Robolectric.buildActivity(DialInActivity.class, incoming).setup();
		DialInActivity in = screen.get();
		assertEquals(ANN, text(in, R.id.name));
		// The looper is advanced a second before the ring is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ringing());

		in.findViewById(R.id.img_dial_answer).performClick();
		// Answering sends Ann a 12290 message with status 0.
		assertEquals(0, ann.await(12290).getInt("status"));
		Intent facetime = started(FacetimeActivity.class);
		assertEquals(ANN, facetime.getStringExtra("phone"));
		assertEquals(ANN_ID, facetime.getLongExtra("device_id", 0));
		assertEquals(3, facetime.getIntExtra("dial_type", 0));
		leave(screen);
		assertEquals(ANN, lastLogged().getPhone());
		assertEquals("video answered, in Bob's log", 2, lastLogged().getStatus());
	}

	@Test
	public void incomingCallHungUpCancelledOrWhileBusy() throws Exception {
		ActivityController<DialInActivity> declined = Robolectric.buildActivity(DialInActivity.class, annCalls()).setup();
		// Hanging up an incoming call sends Ann status 1 and logs the call as missed.
		declined.get().findViewById(R.id.img_dial_hand_up).performClick();
		leave(declined);
		assertEquals(1, ann.await(12290).getInt("status"));
		assertEquals("video missed", 3, lastLogged().getStatus());

		DialInActivity cancelled = Robolectric.buildActivity(DialInActivity.class, annCalls()).setup().get();
		// When Ann stops her own call, a notice appears and the answer screen closes a second
		// later.
		TGClientSDK.getInstance().TGClient_StopMeeting(ann.handle, 1, ANN_ID, BOB);
		waitUntil(() -> cancelled.findViewById(R.id.txt_toast).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(cancelled.isFinishing());

		ann.messages.clear();
		// While Bob's outgoing screen is open, Ann's new call is answered with status 2. No answer
		// screen starts, and Bob's screen stays.
		DialOutActivity busy = dialOut("13700000000").get();
		assertEquals(0, TGClientSDK.getInstance().TGClient_StartMeeting(ann.handle, 1, ANN_ID, BOB, 3));
		assertEquals(2, ann.await(12290).getInt("status"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(busy.isFinishing());
	}

	/**
	 * The ring rests a second between repeats while the screen goes on; a call ended before its
	 * ring starts, or in a rest, leaves no ring and no player behind.
	 */
	@Test
	public void ringRestsBetweenRepeatsAndEndsWithTheCall() throws Exception {
		// Players are recorded in creation order: index 0 comes from the incoming call, index 1
		// from the outgoing one.
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Two-second media: the ring plays from 0 to 2 s, rests until 3 s, plays again until 5 s,
		// then rests; the cancel below falls into that second rest.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<DialInActivity> declined = Robolectric.buildActivity(DialInActivity.class, annCalls()).setup();
		declined.get().findViewById(R.id.img_dial_hand_up).performClick();
		leave(declined);
		// The hung-up incoming call left its player released, in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		ActivityController<DialOutActivity> out = dialOut(ANN);
		ann.await(12289);
		assertTrue(ringing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ringing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ringing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		out.get().findViewById(R.id.img_dial_cancel).performClick();
		leave(out);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A second after the cancel, the player is in END and the ring has not restarted out of
		// the rest.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	/** Bob answers Ann's call; the in-call screen that opens, with its own camera's view shown. */
	private ActivityController<FacetimeActivity> answerAnn() {
		AppStart.addCameras();
		// Clearing the stream handle to -1 and the send flag to false means later checks see only
		// values set during this call.
		LibUtil.getInstance().setStreamHandle(-1);
		LibUtil.getInstance().setSendStream(false);
		ActivityController<DialInActivity> incoming = Robolectric.buildActivity(DialInActivity.class, annCalls()).setup();
		incoming.get().findViewById(R.id.img_dial_answer).performClick();
		Intent intent = started(FacetimeActivity.class);
		leave(incoming);
		ActivityController<FacetimeActivity> screen = Robolectric.buildActivity(FacetimeActivity.class, intent).setup();
		AvcSurfaceView own = (AvcSurfaceView) screen.get().findViewById(R.id.surface_2);
		// The fake surface is not created on its own here. Calling each registered callback lets
		// Bob's own view start its camera, as it would on a device.
		for (SurfaceHolder.Callback callback : shadowOf(own).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(own.getHolder());
		}
		return screen;
	}

	@Test
	public void inCallScreenShowsThePeerSendsTheCameraSwitchesAndHangsUp() throws Exception {
		final ByteArrayOutputStream heard = new ByteArrayOutputStream();
		// Collects every byte written to any AudioTrack. The listener is static, so it is removed
		// in finally to keep it out of other tests.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> heard.write(data, 0, data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		ActivityController<FacetimeActivity> screen;
		try {
			screen = answerAnn();
			FacetimeActivity facetime = screen.get();
			// The loading indicator is hidden once the call screen is ready.
			waitUntil(() -> facetime.findViewById(R.id.iv_loading).getVisibility() == View.GONE);
			assertEquals(View.GONE, facetime.findViewById(R.id.tv_loadText).getVisibility());

			// Ann's picture and sound, sent on the handle the platform gave her for Bob's view
			int annSends = Integer.parseInt(ann.await(8224).getString("streamhandle"));
			byte[] sound = new byte[320];
			Arrays.fill(sound, (byte) 7);
			// Type 101 is sent as sound; the picture counter further down skips that type.
			assertEquals(0, TGClientSDK.getInstance().TGClient_SendRealStream(annSends, sound, sound.length, 101, 0, 10, 0));
			assertEquals(0, TGClientSDK.getInstance().TGClient_SendRealStream(annSends, new byte[64], 64, 1, 0, 10, 0));
			Field width = VideoGlSurfaceView.MyRenderer.class.getDeclaredField("width");
			width.setAccessible(true);
			// After the type 1 frame, the remote view's renderer reports a width of 320.
			assertEquals(320, width.getInt(((VideoGlSurfaceView) facetime.findViewById(R.id.surface_1)).getMyRenderer()));
			waitUntil(() -> heard.size() >= sound.length);
			// The first 320 bytes heard must be the ones sent, all equal to 7.
			assertTrue(Arrays.equals(sound, Arrays.copyOf(heard.toByteArray(), sound.length)));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}

		// Bob's camera goes to Ann once she asks for his stream (and with it he gets his handle)
		FacetimeActivity facetime = screen.get();
		// No send handle exists until Ann asks for Bob's stream.
		assertEquals(-1, LibUtil.getInstance().getStreamHandle());
		final int[] annSees = { 0 };
		YuvCallBack annView = (handle, buff, len, type, no, codec, bits, channels, pts, context) -> {
			if (type != 101) {
				annSees[0]++;
			}
		};
		// Ann opens a real stream of Bob's channel 1 and expects a positive handle; Bob then
		// starts sending with a handle of his own.
		assertTrue(TGClientSDK.getInstance().TGClient_StartRealStream(ann.handle, BOB_ID, 1, 0, null, annView, null, 0) > 0);
		waitUntil(() -> LibUtil.getInstance().getSendStream() && LibUtil.getInstance().getStreamHandle() > 0);
		AvcSurfaceView own = (AvcSurfaceView) facetime.findViewById(R.id.surface_2);
		Field opened = AvcSurfaceView.class.getDeclaredField("camera");
		opened.setAccessible(true);
		Camera camera = (Camera) opened.get(own);
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		for (int i = 0; i < 5; i++) {
			// Buffers are 4:2:0 frame-sized, width times height times 3/2; a 640x480 preview would
			// give 460800 bytes.
			shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		}
		// A positive bit rate shows the encoder produced output, and Ann's counter shows it
		// reached her.
		assertTrue("encoded frames sent", own.getBPS() > 0);
		assertTrue("and seen by Ann", annSees[0] > 0);

		ann.messages.clear();
		// Switching to voice sends Ann status 4, shows the voice layout and stops video sending;
		// the sound button then shows is_sound_off.
		facetime.findViewById(R.id.img_to_voice).performClick();
		assertEquals(4, ann.await(12290).getInt("status"));
		assertEquals(View.VISIBLE, facetime.findViewById(R.id.layout_dial_voice).getVisibility());
		assertFalse(LibUtil.getInstance().getSendStream());
		facetime.findViewById(R.id.img_voice_sound).performClick();
		assertEquals(app.getString(R.string.is_sound_off), text(facetime, R.id.txt_voice_toast));

		// Ann's reply code 3 on channel 1 brings the call back to video, and sending resumes.
		TGClientSDK.getInstance().TGClient_SendMeetingResp(ann.handle, 1, 3, ANN_ID, BOB, 0);
		waitUntil(() -> facetime.findViewById(R.id.layout_dial_facetime).getVisibility() == View.VISIBLE);
		assertTrue(LibUtil.getInstance().getSendStream());
		int cameraIndex = own.getCamera();
		facetime.findViewById(R.id.img_cut_photo).performClick();
		// Switching the camera flips its index between 0 and 1.
		assertEquals(1 - cameraIndex, own.getCamera());

		ann.messages.clear();
		facetime.findViewById(R.id.img_dial_hand_up).performClick();
		leave(screen);
		// Hanging up sends Ann the same 12291 message, carrying Bob's name, that an unanswered
		// call sends.
		assertEquals(BOB, ann.await(12291).getString("username"));
	}

	@Test
	public void handsFreeIconFollowsThePhonesSpeakerphoneFromTheFirstTryOn() throws Exception {
		FacetimeActivity facetime = answerAnn().get();
		// The speaker is tried once Ann's sound has a player.
		int annSends = Integer.parseInt(ann.await(8224).getString("streamhandle"));
		assertEquals(0, TGClientSDK.getInstance().TGClient_SendRealStream(annSends, new byte[320], 320, 101, 0, 10, 0));
		// PlayVideoUtil's static audio player is read through reflection; once it exists, a second
		// of looper time passes before the speaker is checked.
		Field player = PlayVideoUtil.class.getDeclaredField("audioPlayer");
		player.setAccessible(true);
		waitUntil(() -> player.get(null) != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		ImageButton handsFree = (ImageButton) facetime.findViewById(R.id.img_voice_hands_free);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.hands_free_on, shadowOf(handsFree.getDrawable()).getCreatedFromResId());

		// The button toggles the phone's speakerphone and switches the icon to match.
		handsFree.performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.hands_free_off, shadowOf(handsFree.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void inCallScreenClosesWhenThePeerStopsTakingItsStreamFor20Seconds() throws Exception {
		FacetimeActivity facetime = answerAnn().get();
		YuvCallBack annView = (handle, buff, len, type, no, codec, bits, channels, pts, context) -> { };
		int annStream = TGClientSDK.getInstance().TGClient_StartRealStream(ann.handle, BOB_ID, 1, 0, null, annView, null, 0);
		waitUntil(() -> LibUtil.getInstance().getStreamHandle() > 0);

		// Ann stops taking Bob's stream.
		TGClientSDK.getInstance().TGClient_StopStream(annStream);
		// At 19 seconds the screen is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertFalse(facetime.isFinishing());
		// At 20 seconds the screen shows the over_chat notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.over_chat), text(facetime, R.id.txt_voice_toast));
		// One more second and the screen has closed itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(facetime.isFinishing());
	}
}
