/*
 * Exercises the Square tab's four pages, plus the category, search and share screens, under
 * Robolectric, checking the views and then the server state through HttpUtil. SquareKit.login in
 * setUp and logout in tearDown bracket each test, and SquareKit.square gives a MainActivity
 * showing the Square tab. Asynchronous loads are awaited with until, rows are found by their text
 * with texts and inRow, and started screens are built by hand from the intents the shadows record.
 * The helpers collected and hits read a share's collect flag and view count back from the server
 * as account 1.
 */
package com.tg.yj.personal.fragment;

import static com.tg.yj.personal.SquareKit.inRow;
import static com.tg.yj.personal.SquareKit.shown;
import static com.tg.yj.personal.SquareKit.texts;
import static com.tg.yj.personal.SquareKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.SquareKit;
import com.tg.yj.personal.activity.HotLiveActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.PlayLiveVideoActivity;
import com.tg.yj.personal.activity.PlayURLVideoActivity;
import com.tg.yj.personal.activity.SearchActivity;
import com.tg.yj.personal.activity.VideoShareActivity;
import com.tg.yj.personal.adapter.ShareAdapter;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.QueryVideoInfoRequest;
import com.tg.yj.personal.request.ShareVideoListRequest;
import com.tg.yj.personal.request.VideoListRequest;
import com.tg.yj.personal.view.PullToRefreshView;
import com.tg.yj.personal.view.dialog.VideoShareHintDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The Square tab (MainActivity's first tab) against the web stand-in's seeded shares. */
@RunWith(RobolectricTestRunner.class)
public class SquareTabTest {

	@Before
	public void setUp() {
		SquareKit.login();
	}

	@After
	public void tearDown() {
		SquareKit.logout();
	}

	/** The Square's pages: 0 live, 1 splendid, 2 share, 3 collect. */
	private static void page(MainActivity host, int tab) {
		// The index selects the header id from the array, so a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException; idling then lets the page switch run.
		host.findViewById(new int[] {R.id.txt_live, R.id.txt_splendid, R.id.txt_share, R.id.txt_collect}[tab]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started(Activity activity, Class<?> screen) {
		// Takes the next started intent and fails unless it targets screen; an empty queue gives a
		// NullPointerException.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static boolean collected(int shareId) throws Exception {
		// Asks the server about shareId as account 1 and client test; returns true only when
		// msg.isCollected is 1.
		QueryVideoInfoRequest query = new QueryVideoInfoRequest();
		query.setShareId("" + shareId);
		query.setAccountId("1");
		query.setClientId("test");
		return new JSONObject(HttpUtil.queryVideoInfo(query)).getJSONObject("msg").getInt("isCollected") == 1;
	}

	private static int hits(int shareId) throws Exception {
		// Lists all share types, with an empty shareType, as one page of 50. Returns the matching
		// share's sharePv, or -1 if it is not among them.
		VideoListRequest all = new VideoListRequest();
		all.setShareType("");
		all.setPageNum(1);
		all.setPageSize(50);
		JSONArray list = new JSONObject(HttpUtil.queryVideoList(all)).getJSONObject("msg").getJSONArray("recordList");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == shareId) {
				return list.getJSONObject(i).getInt("sharePv");
			}
		}
		return -1;
	}

	@Test
	public void livePageShowsTheSharesByTypeWithAFlippingBannerAndBackToTop() {
		MainActivity host = SquareKit.square();
		ListView sections = (ListView) host.findViewById(R.id.lv_live);
		// Two sections, one per type that has live shares.
		until("the live sections", () -> sections.getAdapter().getCount() == 2);
		// The two live shares, one section per type, in type order: share 1 (pet), share 3 (work).
		assertEquals(host.getString(R.string.type_pet), ((TextView) sections.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
		assertEquals(host.getString(R.string.type_work), ((TextView) sections.getChildAt(1).findViewById(R.id.tv_type)).getText().toString());
		// tv_pv1 shows each share's seeded view count.
		assertEquals("12", ((TextView) inRow(sections, "Our cat", R.id.tv_pv1)).getText().toString());
		assertEquals("30", ((TextView) inRow(sections, "Front door", R.id.tv_pv1)).getText().toString());

		// The banner moves on every 3 s; a tap plays its channel.
		ImageView banner = (ImageView) host.findViewById(R.id.img_banner);
		// The banner image is compared by the resource it was created from; moving the looper
		// clock on 3000 ms runs the scheduled flip.
		int first = shadowOf(banner.getDrawable()).getCreatedFromResId();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		banner = (ImageView) host.findViewById(R.id.img_banner);
		assertNotEquals(first, shadowOf(banner.getDrawable()).getCreatedFromResId());
		banner.performClick();
		// A banner tap starts PlayLiveVideoActivity with isBanner set and a LiveInfo whose HLS
		// address ends in .m3u8.
		Intent channel = started(host, PlayLiveVideoActivity.class);
		assertTrue(channel.getBooleanExtra("isBanner", false));
		assertTrue(((LiveInfo) channel.getParcelableExtra("live_info")).getHLS().endsWith(".m3u8"));

		ScrollView scroll = (ScrollView) host.findViewById(R.id.scrollview);
		// Scrolled 200 px down first so the back-to-top button has something to undo.
		scroll.scrollTo(0, 200);
		assertTrue(scroll.getScrollY() > 0);
		host.findViewById(R.id.top_btn).performClick();
		assertEquals(0, scroll.getScrollY());

		// A tap on a video plays it.
		inRow(sections, "Our cat", R.id.layout_video1).performClick();
		// Videos are started for a result, unlike the banner, so this intent comes from the
		// for-result queue.
		Intent play = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(PlayLiveVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, ((LiveInfo) play.getParcelableExtra("live_info")).getId());
	}

	@Test
	public void aCategoryListsItsHotAndNewVideosCollectsAndCountsAView() throws Exception {
		MainActivity host = SquareKit.square();
		until("the live sections", () -> ((ListView) host.findViewById(R.id.lv_live)).getAdapter().getCount() == 2);
		host.findViewById(R.id.tv_pet).performClick();
		Intent intent = started(host, HotLiveActivity.class);
		// tv_pet opens HotLiveActivity with videoType 1.
		assertEquals(1, intent.getIntExtra("videoType", 0));

		HotLiveActivity category = Robolectric.buildActivity(HotLiveActivity.class, intent).setup().get();
		View content = category.findViewById(R.id.id_content);
		until("the hot list of type 1", () -> !texts(content, "Our cat").isEmpty());
		// The type 1 list holds the pet share only, so the work share must be absent.
		assertTrue(texts(content, "Front door").isEmpty());

		ImageView star = (ImageView) inRow(content, "Our cat", R.id.iv_collect);
		star.performClick();
		// The star counts as turned once its drawable comes from collect_selected; only then is
		// the server asked.
		until("the star to turn", () -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.collect_selected);
		assertTrue(collected(1));

		category.findViewById(R.id.btn_new).performClick();
		until("the new list", () -> !texts(content, "Our cat").isEmpty());
		ImageView newStar = (ImageView) inRow(content, "Our cat", R.id.iv_collect);
		// On the new list the same share's star is already selected, which shows the state comes
		// from the server rather than from the tapped view.
		assertEquals(R.drawable.collect_selected, shadowOf(newStar.getDrawable()).getCreatedFromResId());

		// The player started from the grid hands its id back; the hits go up by one.
		inRow(content, "Our cat", R.id.layout_video).performClick();
		Intent play = shadowOf(category).getNextStartedActivityForResult().intent;
		// Result code 12 with id 1 is the player's answer; the grid then shows that share's count
		// raised from the seeded 12 to 13.
		shadowOf(category).receiveResult(play, 12, new Intent().putExtra("id", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13", ((TextView) inRow(content, "Our cat", R.id.tv_pv)).getText().toString());
	}

	@Test
	public void splendidPageCollectsAClipThatThenShowsUnderCollect() throws Exception {
		MainActivity host = SquareKit.square();
		page(host, 1);
		View list = host.findViewById(R.id.lv_splendid);
		// Share 2, a recording with no description, shown with the default one.
		until("the splendid list", () -> !texts(list, "快看视频吧").isEmpty());
		// The recording's view count starts at 5.
		assertEquals("5", ((TextView) inRow(list, "快看视频吧", R.id.tv_pv)).getText().toString());
		ImageView collect = (ImageView) inRow(list, "快看视频吧", R.id.iv_collect);
		collect.performClick();
		until("the collect icon", () -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.collect_selected);
		assertTrue(collected(2));

		// Collect: the live shares under hot live, the recordings under the other segment.
		page(host, 3);
		View content = host.findViewById(R.id.collect_content);
		// The default segment lists the collected live share 3 and no recording until
		// wonderful_moment is tapped.
		until("the collected live shares", () -> !texts(content, "Front door").isEmpty());
		assertTrue(texts(content, "快看视频吧").isEmpty());
		host.findViewById(R.id.wonderful_moment).performClick();
		until("the collected recordings", () -> !texts(content, "快看视频吧").isEmpty());
		assertTrue(texts(content, "Front door").isEmpty());
	}

	@Test
	public void myShareListsDeleteTheSelectedShare() throws Exception {
		MainActivity host = SquareKit.square();
		page(host, 2);
		// btn_square switches my shares to the list published to the square.
		host.findViewById(R.id.btn_square).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View content = host.findViewById(R.id.id_share_content);
		until("my square shares", () -> !texts(content, "Our cat").isEmpty() && !texts(content, "快看视频吧").isEmpty());

		// shown picks the visible box among those with this id. Checking it turns its label to
		// video_delete; checking it again deletes the chosen rows and restores video_edit.
		CheckBox edit = (CheckBox) shown(content, R.id.cb_edit_video);
		edit.performClick();
		assertEquals(host.getString(R.string.video_delete), edit.getText().toString());
		// In edit mode a tapped row shows its choose box.
		inRow(content, "Our cat", R.id.ll_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(inRow(content, "Our cat", R.id.cb_choose).isShown());
		edit.performClick();
		until("the deleted row to go", () -> texts(content, "Our cat").isEmpty());
		assertFalse(texts(content, "快看视频吧").isEmpty());
		assertEquals(host.getString(R.string.video_edit), edit.getText().toString());

		ShareVideoListRequest mine = new ShareVideoListRequest();
		mine.setAccId("1");
		mine.setShareTo(0);
		mine.setPageNum(1);
		mine.setPageSize(10);
		// The server agrees that of shares 1 and 2 only 2 is left for account 1 with shareTo 0.
		JSONArray left = new JSONObject(HttpUtil.queryShareVideoList(mine)).getJSONArray("recordList");
		assertEquals(1, left.length());
		assertEquals(2, left.getJSONObject(0).getInt("id"));
	}

	@Test
	public void aShareLoadedAfterEditStartsIsSelectedAlone() {
		// ShareAdapter runs on a bare Activity. Edit mode is on before the two shares are added,
		// and moreDate is called after them.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<LiveInfo> shares = new ArrayList<LiveInfo>();
		ShareAdapter adapter = new ShareAdapter(host, shares);
		adapter.setEdit(true);
		for (int i = 0; i < 2; i++) {
			shares.add(new LiveInfo());
			shares.get(i).setStartTime("2026-01-01 00:00:00");
		}
		adapter.moreDate();
		adapter.getView(1, null, null).findViewById(R.id.ll_item).performClick();
		// Rows are rebuilt with no convertView, so visibility comes from the adapter's state
		// alone: only the tapped row 1 shows its box.
		assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.cb_choose).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(1, null, null).findViewById(R.id.cb_choose).getVisibility());
	}

	@Test
	public void myShareRefreshDropsSharesDeletedElsewhere() throws Exception {
		MainActivity host = SquareKit.square();
		page(host, 2);
		host.findViewById(R.id.btn_square).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View content = host.findViewById(R.id.id_share_content);
		until("my square shares", () -> !texts(content, "Our cat").isEmpty());

		// both shares are deleted from another phone; the next pull shows none
		HttpUtil.delShareVedio("1,2", host);
		((PullToRefreshView) shown(content, R.id.pull_to_refresh_view)).headerRefreshing();
		until("the list to empty", () -> texts(content, "Our cat").isEmpty() && texts(content, "快看视频吧").isEmpty());
	}

	@Test
	public void aCollectedShareCountsItsViewAndUncollectRemovesIt() throws Exception {
		MainActivity host = SquareKit.square();
		page(host, 3);
		View content = host.findViewById(R.id.collect_content);
		until("the collected share", () -> !texts(content, "Front door").isEmpty());

		// Tapping the picture starts the player for a result with share 3; the server count goes
		// from 30 to 31 and is polled, since it changes in the background.
		inRow(content, "Front door", R.id.image).performClick();
		Intent play = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(3, ((LiveInfo) play.getParcelableExtra("live_info")).getId());
		until("the view to be counted", () -> {
			try {
				// hits throws when a request fails, and that counts as not yet.
				return hits(3) == 31;
			} catch (Exception e) {
				return false;
			}
		});

		// Back on the list later: un-collect.
		MainActivity later = SquareKit.square();
		page(later, 3);
		View collected = later.findViewById(R.id.collect_content);
		until("the collected share", () -> !texts(collected, "Front door").isEmpty());
		// zan on a collected row un-collects it: the row leaves and the server's flag is cleared.
		inRow(collected, "Front door", R.id.zan).performClick();
		until("the row to go", () -> texts(collected, "Front door").isEmpty());
		assertFalse(collected(3));
	}

	@Test
	public void searchListsTheMatchesKeepsTheKeywordAndPlays() {
		MainActivity host = SquareKit.square();
		host.findViewById(R.id.img_search).performClick();
		Intent intent = started(host, SearchActivity.class);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.edit_search)).setText("cat");
		search.findViewById(R.id.iv_search).performClick();
		View results = search.findViewById(R.id.lv_search);
		until("the search results", () -> results.isShown() && !texts(results, "Our cat").isEmpty());
		assertTrue(texts(results, "Front door").isEmpty());
		// The first matching text view is tapped; it plays share 1 with share_type 0.
		texts(results, "Our cat").get(0).performClick();
		Intent play = started(search, PlayLiveVideoActivity.class);
		assertEquals(1, ((LiveInfo) play.getParcelableExtra("live_info")).getId());
		assertEquals(0, play.getIntExtra("share_type", -1));

		// The keyword is kept in the history of the next search.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// The same intent builds a new search screen whose history list must show cat.
		until("the history", () -> !texts(again.findViewById(R.id.list_search_history), "cat").isEmpty());
	}

	@Test
	public void aPlayedFilePublishedToTheSquareShowsInMyShares() throws Exception {
		// A cloud recording played as the look-back and album screens start it, then its share.
		String url = "http://" + com.tg.yj.personal.StubServers.webAddress() + "/stub/files/cloud/1/rec_080000.mp4";
		// The url is set up with SquareKit.media and given a 640 by 360 frame in
		// ShadowMediaMetadataRetriever, so the share form can read a picture from it.
		SquareKit.media(url, 10000);
		ShadowMediaMetadataRetriever.addFrame(url, new HashMap<String, String>(), 1,
				Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
		// Path, device 1001 and file 1, as the look-back and album screens pass them.
		Intent file = new Intent().putExtra(PlayURLVideoActivity.EXTRA_VIDEO_PATH, url)
				.putExtra("deviceId", 1001L).putExtra("fileId", 1);
		PlayURLVideoActivity player = Robolectric.buildActivity(PlayURLVideoActivity.class,
				file.setClass(RuntimeEnvironment.getApplication(), PlayURLVideoActivity.class)).setup().get();
		player.findViewById(R.id.paly_share).performClick();
		// ll_device_video in the share dialog leads to VideoShareActivity with SOURCE_TYPE 1 and
		// the same fileId.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_device_video).performClick();
		Intent intent = started(player, VideoShareActivity.class);
		assertEquals(1, intent.getIntExtra(VideoShareActivity.SOURCE_TYPE, -1));
		assertEquals(1, intent.getIntExtra("fileId", -1));

		VideoShareActivity form = Robolectric.buildActivity(VideoShareActivity.class, intent).setup().get();
		// The form's picture is a frame of the video (300 px), which it keeps to upload.
		until("the thumbnail", () -> ((ImageView) form.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) form.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth() == 300);
		// pull_down opens a popup of types where type_food sets the label. The saved share later
		// holds shareType 2 and tags garden,Pet, the typed tag first.
		form.findViewById(R.id.pull_down).performClick();
		View food = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_food);
		food.performClick();
		assertEquals(form.getString(R.string.type_food), ((TextView) form.findViewById(R.id.video_type)).getText().toString());
		form.findViewById(R.id.video_pet).performClick();
		((EditText) form.findViewById(R.id.custom_lable)).setText("garden");
		((EditText) form.findViewById(R.id.et_video_brief)).setText("Morning in the garden");
		form.findViewById(R.id.bt_share).performClick();
		// The hint dialog shows only after the upload answers, so the test waits for it, then
		// looks for the success text among its views.
		until("the share's answer", () -> ShadowDialog.getLatestDialog() instanceof VideoShareHintDialog && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享成功").isEmpty());

		// A fresh Square screen's my-shares page must list the new share by its brief.
		MainActivity host = SquareKit.square();
		page(host, 2);
		host.findViewById(R.id.btn_square).performClick();
		View content = host.findViewById(R.id.id_share_content);
		until("the new share in my shares", () -> !texts(content, "Morning in the garden").isEmpty());
		ShareVideoListRequest mine = new ShareVideoListRequest();
		mine.setAccId("1");
		mine.setShareTo(0);
		mine.setPageNum(1);
		mine.setPageSize(10);
		// The newest share comes first in the account's list; its source fields name type 1 and
		// file 1.
		JSONObject share = new JSONObject(HttpUtil.queryShareVideoList(mine)).getJSONArray("recordList").getJSONObject(0);
		assertEquals(2, share.getInt("shareType"));
		assertEquals("garden,Pet", share.getString("shareTags"));
		assertEquals(1, share.getInt("sourceType"));
		assertEquals(1, share.getInt("sourceId"));
		// Its picture is the frame, compressed and uploaded with it.
		try (InputStream in = new URL(share.getString("shareThumb")).openStream()) {
			Bitmap thumb = BitmapFactory.decodeStream(in);
			assertEquals(300, thumb.getWidth());
			assertEquals(300, thumb.getHeight());
		}
	}
}
