package com.tg.yj.personal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tg.yj.personal.StubServers;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.entity.album.CloudFileRequest;
import com.tg.yj.personal.net.request.PayServiceOrderRequest;
import com.tg.yj.personal.net.request.RegisterRequest;
import com.tg.yj.personal.request.AlarmInfoRequest;
import com.tg.yj.personal.request.CameraListRequest;
import com.tg.yj.personal.request.DeviceUsersRequest;
import com.tg.yj.personal.request.OpreaShareVideoRequest;
import com.tg.yj.personal.request.PutIdentifyCodeRequest;
import com.tg.yj.personal.request.QueryVideoInfoRequest;
import com.tg.yj.personal.request.ShareVideoListRequest;
import com.tg.yj.personal.request.ShareVideoRequest;
import com.tg.yj.personal.request.VideoListRequest;
import com.tg.yj.personal.utils.LiveInfoListUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The web API through HttpUtil, as the screens call it, against the stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private static final String ME = "13800000000";
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StubServers.useWeb(context);
		StubServers.resetWeb();
		UserInfo me = new UserInfo();
		me.setId(1);
		me.setAccount(ME);
		TgApplication.setCurrentUser(me);
	}

	private static JSONObject json(String s) throws Exception {
		assertNotNull("no answer", s);
		return new JSONObject(s);
	}

	private int putIdentifyCode(String code, String phone) {
		final int[] got = {Integer.MIN_VALUE};
		PutIdentifyCodeRequest r = new PutIdentifyCodeRequest();
		r.setCode(code);
		r.setTelephone(phone);
		r.setAppName("app");
		r.setAppType(26);
		HttpUtil.putIdentifyCode(r, new JsonNoDataCallback() {
			public void resp(int c, String message) {
				got[0] = c;
			}
		});
		for (int i = 0; i < 200 && got[0] == Integer.MIN_VALUE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return got[0];
	}

	@Test
	public void registerWithTheSentCodeThenLogInAndReadTheAccount() throws Exception {
		assertEquals(0, putIdentifyCode("4321", "13800000009"));
		RegisterRequest reg = new RegisterRequest();
		reg.accName = reg.accPhone = "13800000009";
		reg.accPwd = "111111";
		reg.validateCode = "1234";
		JSONObject wrong = json(HttpUtil.register(reg));
		assertNotEquals(0, wrong.getInt("result"));
		assertEquals("validate code error", wrong.getString("message"));
		reg.validateCode = "4321";
		assertEquals(0, json(HttpUtil.register(reg)).getInt("result"));

		JSONObject bad = json(HttpUtil.login("13800000009", "222222", "imei"));
		assertEquals(1, bad.getInt("result"));
		assertEquals("account or password error", bad.getString("message"));
		JSONObject login = json(HttpUtil.login("13800000009", "111111", "imei"));
		assertEquals(0, login.getInt("result"));
		UserInfo info = HttpUtil.getUserInfo(login.getJSONObject("msg").getLong("id"), "imei");
		assertEquals("13800000009", info.getAccount());
		assertEquals("127.0.0.1", login.getJSONObject("msg").getString("serverIp"));
		assertEquals(StubServers.WEB_PORT, login.getJSONObject("msg").getInt("serverPort"));
	}

	@Test
	public void profileEditAvatarAndPasswordChange() throws Exception {
		UserInfo edit = new UserInfo();
		edit.setAccNickName("Ann");
		edit.setAccSex(2);
		edit.setAccAge(31);
		assertEquals(0, HttpUtil.updateAccount(edit, "imei"));
		File icon = File.createTempFile("user_icon", ".jpg");
		Files.write(icon.toPath(), new byte[] {1, 2, 3, 4});
		assertEquals(0, HttpUtil.updateUserHead(1, icon.getPath(), "imei"));
		UserInfo info = HttpUtil.getUserInfo(1, "imei");
		assertEquals("Ann", info.getAccNickName());
		assertEquals(2, info.getAccSex());
		assertEquals(31, info.getAccAge());
		try (InputStream in = new URL(info.getAccIcon()).openStream()) {
			assertEquals(4, in.readAllBytes().length);
		}

		assertEquals(0, putIdentifyCode("5555", ME));
		assertNotEquals(0, json(HttpUtil.findOrUpdatePSW(ME, 2, "000000", "111111", "5555", "imei")).getInt("result"));
		assertEquals(0, json(HttpUtil.findOrUpdatePSW(ME, 2, "123456", "111111", "5555", "imei")).getInt("result"));
		assertEquals(0, json(HttpUtil.login(ME, "111111", "imei")).getInt("result"));
	}

	@Test
	public void cameraListShowsBoundDevicesAndLosesAnUnboundOne() throws Exception {
		CameraListRequest list = new CameraListRequest();
		list.setAccountId(1);
		JSONArray devices = json(HttpUtil.getCameraList(list)).getJSONArray("recordList");
		assertEquals(5, devices.length());
		assertEquals("IPC1001", devices.getJSONObject(0).getString("serialNum"));
		assertEquals(2, devices.getJSONObject(1).getJSONArray("children").length());

		DeviceUsersRequest users = new DeviceUsersRequest();
		users.setDeviceId("2001");
		users.setAccId("1");
		JSONArray rec = json(HttpUtil.queryDeviceUsers(users)).getJSONObject("msg").getJSONArray("recordList");
		assertEquals(2, rec.length());
		assertEquals(1, rec.getJSONObject(0).getInt("manageAuth"));

		users.setDeviceId("1001");
		assertEquals("0", json(HttpUtil.deleteBindDevice(users)).getString("result"));
		devices = json(HttpUtil.getCameraList(list)).getJSONArray("recordList");
		assertEquals(4, devices.length());
		assertEquals("LVS2001", devices.getJSONObject(0).getString("serialNum"));
	}

	@Test
	public void alarmsNewestFirstInPagesAndDelete() throws Exception {
		AlarmInfoRequest r = new AlarmInfoRequest();
		r.setCurrentPersonId(1);
		r.setDeviceId(1001);
		r.setPageNum("1");
		r.setPageSize("2");
		r.setOrderBy("%5B%7B%22name%22%3A%222%22%2C%22type%22%3A%22desc%22%7D%5D");
		JSONArray page1 = json(HttpUtil.getAlarmInfo(r)).getJSONObject("msg").getJSONArray("recordList");
		assertEquals(2, page1.length());
		assertEquals("1001_1", page1.getJSONObject(0).getString("deviceNodeid"));
		assertTrue(page1.getJSONObject(0).getString("alarmTime").compareTo(page1.getJSONObject(1).getString("alarmTime")) > 0);
		r.setPageNum("2");
		assertEquals(1, json(HttpUtil.getAlarmInfo(r)).getJSONObject("msg").getJSONArray("recordList").length());

		assertEquals("0", json(HttpUtil.deleteAlarmInfo(page1.getJSONObject(0).getInt("id") + "", "imei")).getString("result"));
		r.setPageNum("1");
		r.setPageSize("10");
		assertEquals(2, json(HttpUtil.getAlarmInfo(r)).getJSONObject("msg").getJSONArray("recordList").length());
	}

	@Test
	public void sharesListCollectSaveAndDelete() throws Exception {
		VideoListRequest square = new VideoListRequest();
		square.setShareType("0");
		square.setSearchType("0");
		square.setKeyWord("1,2,3,4");
		square.setAccId("1");
		square.setPageNum(1);
		square.setPageSize(10);
		LiveInfoListUtils.parseLoginJson(json(HttpUtil.queryVideoList(square)).getJSONObject("msg"));
		assertEquals(2, LiveInfoListUtils.getLiveInfos().size());
		assertEquals(2, LiveInfoListUtils.getPageBean().getRecordCount());

		OpreaShareVideoRequest collect = new OpreaShareVideoRequest();
		collect.setType(3);
		collect.setShareType(0);
		collect.setShareId(1);
		collect.setAccountId(1);
		assertEquals("0", json(HttpUtil.getOperaShareVideo(collect)).getString("result"));
		QueryVideoInfoRequest q = new QueryVideoInfoRequest();
		q.setShareId("1");
		q.setAccountId("1");
		assertEquals(1, json(HttpUtil.queryVideoInfo(q)).getJSONObject("msg").getInt("isCollected"));

		ShareVideoRequest save = new ShareVideoRequest();
		save.setSourceType(0);
		save.setDeviceId(200101);
		save.setShareType(5);
		save.setShareDesc("door");
		save.setShareStatus(1);
		save.setAccountId(1);
		File thumb = File.createTempFile("thumb", ".jpg");
		Files.write(thumb.toPath(), new byte[] {9, 9});
		assertEquals(0, json(HttpUtil.saveShareVideo(save, thumb.getPath(), thumb)).getInt("result"));
		ShareVideoListRequest mine = new ShareVideoListRequest();
		mine.setAccId("1");
		mine.setShareTo(0);
		mine.setPageNum(1);
		mine.setPageSize(10);
		JSONArray shared = json(HttpUtil.queryShareVideoList(mine)).getJSONArray("recordList");
		assertEquals(3, shared.length());
		assertEquals("door", shared.getJSONObject(0).getString("shareDesc"));

		assertEquals(0, json(HttpUtil.delShareVedio(shared.getJSONObject(0).getInt("id") + ",1", context)).getInt("result"));
		assertEquals(1, json(HttpUtil.queryShareVideoList(mine)).getJSONArray("recordList").length());
	}

	@Test
	public void cloudFilesListUploadDownloadAndDelete() throws Exception {
		CloudFileRequest r = new CloudFileRequest();
		r.accountId = "1";
		r.fileType = "1";
		r.pageNum = "1";
		r.pageSize = "25";
		assertEquals(1, json(HttpUtil.getCloudFileList(r)).getJSONObject("msg").getJSONObject("pageBean").getInt("recordCount"));

		File pic = new File(Files.createTempDirectory("pics").toFile(), "tg_20240102030405.jpg");
		Files.write(pic.toPath(), new byte[] {7, 7, 7});
		CloudFileInfo info = new CloudFileInfo();
		info.sdPath = pic.getPath();
		assertEquals(0, HttpUtil.uploadCloudFileList(1, "", "imei", 1, info));
		JSONArray files = json(HttpUtil.getCloudFileList(r)).getJSONObject("msg").getJSONArray("recordList");
		assertEquals(2, files.length());
		JSONObject up = files.getJSONObject(1).getString("beginTime").startsWith("2024-01-02") ? files.getJSONObject(1) : files.getJSONObject(0);
		assertEquals("2024-01-02 03:04:05", up.getString("beginTime"));
		try (InputStream in = new URL(up.getString("fileUrl")).openStream()) {
			assertTrue(Arrays.equals(new byte[] {7, 7, 7}, in.readAllBytes()));
		}

		assertEquals(0, HttpUtil.deleteCloudFile(Arrays.asList(up.getInt("id")), "imei", "1"));
		assertEquals(1, json(HttpUtil.getCloudFileList(r)).getJSONObject("msg").getJSONArray("recordList").length());
	}

	@Test
	public void cloudStorageStatusPackagesAndAnOrderThatStaysUnpaid() throws Exception {
		assertEquals(4, json(HttpUtil.getCloudStoragePackageList()).getJSONArray("recordList").length());
		JSONObject status = json(HttpUtil.getCloudStorageStatus(1001)).getJSONObject("datas");
		assertEquals(1, status.getInt("serviceStatus"));
		PayServiceOrderRequest order = new PayServiceOrderRequest();
		order.channel = 2;
		order.accountId = 1;
		order.deviceId = 1001;
		order.packageId = 1;
		order.count = 1;
		order.goodsType = 1;
		String tradeNo = json(HttpUtil.getPayOrder(order)).getJSONObject("datas").getString("tradeNo");
		JSONObject confirm = json(HttpUtil.confirmServiceOrder(tradeNo));
		assertNotEquals(0, confirm.getInt("result"));
		assertEquals("order not paid", confirm.getString("message"));
	}

	@Test
	public void aBadSignatureIsRefused() throws Exception {
		String url = "http://" + StubServers.webAddress() + "/TGWebAPI/service/alarm/deleteAlarm";
		JSONObject r = json(HttpHelper.post(url, "alarmIds=1&clientId=x&owner=tgandroid&plainTexts=" + HttpHelper.sign("2tgandroid")));
		assertEquals(2, r.getInt("result"));
		assertEquals("plainTexts check failed", r.getString("message"));
	}

	@Test
	public void aListWithoutPageBeanKeepsItsRecordsAndTheDefaultPage() throws Exception {
		JSONObject msg = new JSONObject("{\"recordList\":[{\"id\":5,\"shareName\":\"x\"}]}");
		LiveInfoListUtils.parseLoginJson(msg);
		assertEquals(1, LiveInfoListUtils.getLiveInfos().size());
		assertEquals(0, LiveInfoListUtils.getPageBean().getCurrentPage());
		assertEquals(10, LiveInfoListUtils.getPageBean().getPageSize());
	}
}
