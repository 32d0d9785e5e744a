package com.tg.yj.personal.net;

import android.content.Context;
import android.text.TextUtils;

import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.entity.album.CloudFileRequest;
import com.tg.yj.personal.net.request.DeviceAddRequest;
import com.tg.yj.personal.net.request.DeviceDelRequest;
import com.tg.yj.personal.net.request.ModifyDeviceChannalRequest;
import com.tg.yj.personal.net.request.ModifyIpcRequest;
import com.tg.yj.personal.net.request.PayServiceOrderRequest;
import com.tg.yj.personal.net.request.RegisterRequest;
import com.tg.yj.personal.request.AlarmInfoRequest;
import com.tg.yj.personal.request.CameraListRequest;
import com.tg.yj.personal.request.DeviceInfoListRequest;
import com.tg.yj.personal.request.DeviceStatusRequest;
import com.tg.yj.personal.request.DeviceUsersRequest;
import com.tg.yj.personal.request.OpreaShareVideoRequest;
import com.tg.yj.personal.request.PutIdentifyCodeRequest;
import com.tg.yj.personal.request.QueryVideoInfoRequest;
import com.tg.yj.personal.request.ShareVideoListRequest;
import com.tg.yj.personal.request.ShareVideoRequest;
import com.tg.yj.personal.request.ShareWeixinRequest;
import com.tg.yj.personal.request.ValidateAlipayRequest;
import com.tg.yj.personal.request.VideoListRequest;
import com.tg.yj.personal.utils.Constants;
import com.tg.yj.personal.utils.MD5Util;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so there is no instance state; transport, logTag and sign are inherited
 * from HttpHelper and used unqualified throughout.
 */
public class HttpUtil extends HttpHelper {

	/**
	 * Base for the validate-code URL only. setWebIP never reassigns it, so that endpoint keeps
	 * this base after a host switch.
	 */
	private static String transparentBaseUrl = "http://pa.cloudvendor.example:8088/transparent";
	/**
	 * Host that the TGWebAPI URLs below are concatenated from. Because each URL is a separate
	 * copy, changing this field alone would not move them; setWebIP sets it and then rebuilds each
	 * one.
	 */
	private static String webHost = "openapi.cloudvendor.example";

	/**
	 * Cloud-storage base used only by modifyTask. setWebIP reassigns it, choosing between this
	 * Constants-based value and a test base.
	 */
	private static String cloudStorageUrl = "http://"
			+ Constants.CLOUD_STORAGE_IP + ":3000";
	/**
	 * Fixed SMS endpoint used by sendVerificationCode; setWebIP leaves it unchanged.
	 */
	private static String smsServiceUrl = "http://client.sms10000.com/api/webservice";

	private static String loginUrl = "http://" + webHost
			+ "/TGWebAPI/service/account/login";
	private static String registerAccountUrl = "http://" + webHost
			+ "/TGWebAPI/service/account/registerAccount";
	private static String updateOrForgetPwdUrl = "http://" + webHost
			+ "/TGWebAPI/service/account/updateOrForgetPwd";
	private static String getAccountInfoUrl = "http://" + webHost
			+ "/TGWebAPI/service/account/getAccountInfo";
	private static String updateAccHeadUrl = "http://" + webHost
			+ "/TGWebAPI/service/upload/updateAccHead";
	private static String updateAccountUrl = "http://" + webHost
			+ "/TGWebAPI/service/account/updateAccount";
	private static String sendFeedbackUrl = "http://" + webHost
			+ "/TGWebAPI/service/account/sendFeedback";
	/**
	 * Unlike its neighbours, this URL is built on transparentBaseUrl rather than webHost.
	 */
	private static String getValidateCodeUrl = transparentBaseUrl
			+ "/TGWebAPI/service/account/getValidateCode";
	private static String getCloudFileListUrl = "http://" + webHost
			+ "/TGWebAPI/service/cloudFile/getCloudFileList";
	private static String saveCloudFileUrl = "http://" + webHost
			+ "/TGWebAPI/service/upload/saveCloudFile";
	private static String deleteCloudFileUrl = "http://" + webHost
			+ "/TGWebAPI/service/cloudFile/deleteCloudFile";
	private static String queryVideoListUrl = "http://" + webHost
			+ "/TGWebAPI/service/share/queryVideoList";
	private static String queryShareVideoListUrl = "http://" + webHost
			+ "/TGWebAPI/service/share/queryShareVideoList";
	private static String saveShareVideoUrl = "http://" + webHost
			+ "/TGWebAPI/service/upload/saveShareVideo";
	private static String shareWeixinUrl = "http://" + webHost
			+ "/TGWebAPI/service/share/shareWeixin";
	private static String shareWeixinWithThumbnailUrl = "http://" + webHost
			+ "/TGWebAPI/service/share/shareWeixinWithThumbnail";
	private static String queryDeviceInfoListUrl = "http://" + webHost
			+ "/TGWebAPI/service/device/queryDeviceInfoList";
	private static String delShareVideoUrl = "http://" + webHost
			+ "/TGWebAPI/service/share/delShareVideo";
	private static String getAlarmInfoUrl = "http://" + webHost
			+ "/TGWebAPI/service/alarm/getAlarmInfo";
	private static String deleteAlarmUrl = "http://" + webHost
			+ "/TGWebAPI/service/alarm/deleteAlarm";
	private static String operaShareVideoUrl = "http://" + webHost
			+ "/TGWebAPI/service/share/operaShareVideo";
	private static String queryVideoInfoUrl = "http://" + webHost
			+ "/TGWebAPI/service/share/queryVideoInfo";
	private static String queryDeviceUsersUrl = "http://" + webHost
			+ "/TGWebAPI/service/device/queryDeviceUsers";
	private static String deleteBindDeviceUrl = "http://" + webHost
			+ "/TGWebAPI/service/device/deleteBindDevice";
	private static String bindDeviceUrl = "http://" + webHost
			+ "/TGWebAPI/service/device/bindDevice";
	private static String getDeviceStatusUrl = "http://" + webHost
			+ "/TGWebAPI/service/device/getDeviceStatus";
	private static String getCameraListUrl = "http://" + webHost
			+ "/TGWebAPI/service/device/getCameraList";
	private static String getCloudStoragePackageListUrl = "http://" + webHost
			+ "/TGWebAPI/service/order/getCloudStoragePackageList";
	private static String getCloudStorageStatusUrl = "http://" + webHost
			+ "/TGWebAPI/service/order/getCloudStorageStatus";
	private static String payServiceOrderUrl = "http://" + webHost
			+ "/TGWebAPI/service/order/payServiceOrder";
	private static String confirmServiceOrderUrl = "http://" + webHost
			+ "/TGWebAPI/service/order/confirmServiceOrder";
	private static String validateAlipayResultUrl = "http://" + webHost
			+ "/TGWebAPI/service/order/validateAlipayResult";
	private static String switchCloudUrl = "http://" + webHost
			+ "/TGWebAPI/service/order/switchCloud";
	private static String putIdentifyCodeUrl = "http://" + webHost
			+ "/TGWebAPI/service/system/putIdentifyCode";

	// 切换服务器地址并重建所有接口地址
	public static void setWebIP(String host) {
		// webHost is assigned before host.equals runs. A null host therefore throws only after
		// webHost has already become null, and before any URL is rebuilt.
		webHost = host;
		// Only an exact match on this host name selects the test cloud-storage base. Any other
		// host falls back to Constants.CLOUD_STORAGE_IP on port 3000.
		if (host.equals("webapi-test.cloudvendor.example")) {
			cloudStorageUrl = "http://test.cloudvendor.example:3000";
		} else {
			cloudStorageUrl = "http://" + Constants.CLOUD_STORAGE_IP + ":3000";
		}
		// Every webHost-based field has to be reassigned here. A URL field defined above but left
		// out of this list would keep pointing at the previous host.
		loginUrl = "http://" + webHost + "/TGWebAPI/service/account/login";
		registerAccountUrl = "http://" + webHost
				+ "/TGWebAPI/service/account/registerAccount";
		updateOrForgetPwdUrl = "http://" + webHost
				+ "/TGWebAPI/service/account/updateOrForgetPwd";
		getAccountInfoUrl = "http://" + webHost
				+ "/TGWebAPI/service/account/getAccountInfo";
		updateAccHeadUrl = "http://" + webHost
				+ "/TGWebAPI/service/upload/updateAccHead";
		updateAccountUrl = "http://" + webHost
				+ "/TGWebAPI/service/account/updateAccount";
		sendFeedbackUrl = "http://" + webHost
				+ "/TGWebAPI/service/account/sendFeedback";
		// Rebuilt from transparentBaseUrl, which nothing reassigns, so this line always produces
		// the same value as the initializer.
		getValidateCodeUrl = transparentBaseUrl
				+ "/TGWebAPI/service/account/getValidateCode";
		getCloudFileListUrl = "http://" + webHost
				+ "/TGWebAPI/service/cloudFile/getCloudFileList";
		saveCloudFileUrl = "http://" + webHost
				+ "/TGWebAPI/service/upload/saveCloudFile";
		deleteCloudFileUrl = "http://" + webHost
				+ "/TGWebAPI/service/cloudFile/deleteCloudFile";
		queryVideoListUrl = "http://" + webHost
				+ "/TGWebAPI/service/share/queryVideoList";
		queryShareVideoListUrl = "http://" + webHost
				+ "/TGWebAPI/service/share/queryShareVideoList";
		saveShareVideoUrl = "http://" + webHost
				+ "/TGWebAPI/service/upload/saveShareVideo";
		shareWeixinUrl = "http://" + webHost
				+ "/TGWebAPI/service/share/shareWeixin";
		shareWeixinWithThumbnailUrl = "http://" + webHost
				+ "/TGWebAPI/service/share/shareWeixinWithThumbnail";
		queryDeviceInfoListUrl = "http://" + webHost
				+ "/TGWebAPI/service/device/queryDeviceInfoList";
		delShareVideoUrl = "http://" + webHost
				+ "/TGWebAPI/service/share/delShareVideo";
		getAlarmInfoUrl = "http://" + webHost
				+ "/TGWebAPI/service/alarm/getAlarmInfo";
		deleteAlarmUrl = "http://" + webHost
				+ "/TGWebAPI/service/alarm/deleteAlarm";
		operaShareVideoUrl = "http://" + webHost
				+ "/TGWebAPI/service/share/operaShareVideo";
		queryVideoInfoUrl = "http://" + webHost
				+ "/TGWebAPI/service/share/queryVideoInfo";
		queryDeviceUsersUrl = "http://" + webHost
				+ "/TGWebAPI/service/device/queryDeviceUsers";
		deleteBindDeviceUrl = "http://" + webHost
				+ "/TGWebAPI/service/device/deleteBindDevice";
		bindDeviceUrl = "http://" + webHost
				+ "/TGWebAPI/service/device/bindDevice";
		getDeviceStatusUrl = "http://" + webHost
				+ "/TGWebAPI/service/device/getDeviceStatus";
		getCameraListUrl = "http://" + webHost
				+ "/TGWebAPI/service/device/getCameraList";
		getCloudStoragePackageListUrl = "http://" + webHost
				+ "/TGWebAPI/service/order/getCloudStoragePackageList";
		getCloudStorageStatusUrl = "http://" + webHost
				+ "/TGWebAPI/service/order/getCloudStorageStatus";
		payServiceOrderUrl = "http://" + webHost
				+ "/TGWebAPI/service/order/payServiceOrder";
		confirmServiceOrderUrl = "http://" + webHost
				+ "/TGWebAPI/service/order/confirmServiceOrder";
		validateAlipayResultUrl = "http://" + webHost
				+ "/TGWebAPI/service/order/validateAlipayResult";
		switchCloudUrl = "http://" + webHost
				+ "/TGWebAPI/service/order/switchCloud";
		putIdentifyCodeUrl = "http://" + webHost
				+ "/TGWebAPI/service/system/putIdentifyCode";
	}

	// 配置AS
	public static String getASConfig(String url) {
		// The argument is overwritten with the full getNet endpoint. A null parameter string is
		// passed to post, so no form fields are sent.
		url = "http://" + url + "/getNet";
		String result = post(url, null);
		LogUtil.i("get AS ip config : " + result);
		return result;
	}

	public static String setASConfig(String url, String ip, String mask,
			String gate) {
		url = "http://" + url + "/ModifyNet";

		// ip, mask and gate are joined without URL encoding, so each value must already be free of
		// '&' and '=' or it would split into extra fields.
		String paramsStr = "netip=" + ip + "&netmask=" + mask + "&netgate="
				+ gate;

		String result = post(url, paramsStr);
		LogUtil.i("set AS ip config : " + result);
		return result;
	}

	// 获得设备类型和厂商类型
	public static String getFactoryType(String baseUrl) {
		// The fixed value type=0 is sent with every call; the method takes no filter argument.
		String paramsStr = "type=0";

		String result = get("http://" + baseUrl + "/FactoryType", paramsStr);
		return result;
	}

	public static String getDeivceType(String baseUrl) {

		// An empty parameter string is passed, so the request carries no query fields.
		String result = get("http://" + baseUrl + "/DeivceType", "");
		return result;
	}
	
	public static String getSubALLDeviceList(String baseUrl) {

		// kind is fixed at 0 here; getDeviceChannalList is the variant that lets the caller choose
		// kind.
		String paramsStr = "kind=0";	
		String result = get("http://" + baseUrl + "/SubALLDeviceList", paramsStr);
		return result;
	}

	// 添加设备
	public static String AddDeviceIpc(String baseUrl, DeviceAddRequest body) {

		// Nine request fields are concatenated raw in this order. The reply from post is returned
		// unparsed, so callers interpret the device's answer themselves.
		String paramsStr = "num=" + body.getNum() + "&devtype="
				+ body.getDevtype() + "&name=" + body.getName() + "&ip="
				+ body.getIp() + "&port=" + body.getPort() + "&loginuser="
				+ body.getLoginuser() + "&loginpwd=" + body.getLoginpwd()
				+ "&desc=" + body.getDesc() + "&factype=" + body.getFactype();

		String result = post("http://" + baseUrl + "/DeviceAdd", paramsStr);
		LogUtil.i("get AddDeviceIpc list : " + result);
		return result;
	}

	// 修改主设备信息
	public static String ModifyDeviceIpcInfo(String baseUrl,
			ModifyIpcRequest body) {

		// Every field name carries a trailing 1 (id1, num1, name1 and so on). AddDeviceIpc sends
		// the same fields without the suffix.
		String paramsStr = "id1=" + body.getId1() + "&num1=" + body.getNum1()
				+ "&devtype1=" + body.getDevtype1() + "&name1="
				+ body.getName1() + "&ip1=" + body.getIp1() + "&port1="
				+ body.getPort1() + "&loginuser1=" + body.getLoginuser1()
				+ "&loginpwd1=" + body.getLoginpwd1() + "&desc1="
				+ body.getDesc1() + "&factype1=" + body.getFactype1();

		String result = post("http://" + baseUrl + "/DeviceModify", paramsStr);
		LogUtil.i("get modify subDevice list : " + result);
		return result;
	}

	// 删除设备
	public static String DelDevice(String baseUrl, DeviceDelRequest body) {
		// The parameter is reused to hold the full DeviceDel URL.
		baseUrl = "http://" + baseUrl + "/DeviceDel";
		String paramsStr = null;
		try {
			// The list is wrapped as "id in(...)" and URL-encoded so the space, parentheses and
			// commas survive as one value. For example, "3,5" becomes "id+in%283%2C5%29". If
			// encoding threw, paramsStr would stay null and still be posted, but UTF-8 is a
			// charset every Java runtime must support.
			paramsStr = "devlist="
					+ URLEncoder.encode("id in(" + body.getDevlist() + ")",
							"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String result = post(baseUrl, paramsStr);
		LogUtil.i("get DeviceDel    list : " + result);
		return result;
	}

	// 获取搜索设备列表
	public static String GetSearchDevice(String baseUrl) {

		// The null parameter string means the request is posted with no form body fields.
		String paramsStr = null;

		String result = post("http://" + baseUrl + "/GetSearchDev", paramsStr);
		LogUtil.i("get GetSearchDevice    list : " + result);
		return result;
	}

	// 获取设备列表
	public static String getDeviceList(String baseUrl) {

		String paramsStr = "";
		String result = get("http://" + baseUrl + "/DeviceList", paramsStr);
		LogUtil.i("get AS subDevice list : " + result);
		return result;
	}

	// 获得通道列表 kind:类型 id:主设备编号
	public static String getDeviceChannalList(String baseUrl, int kind, int id) {
		// kind and id are ints, so plain concatenation cannot produce characters that need
		// encoding.
		String paramsStr = "kind=" + kind + "&id=" + id;
		String result = get("http://" + baseUrl + "/SubDeviceList", paramsStr);
		LogUtil.i("get AS subDevice list : " + result);
		return result;
	}

	// 直连型：设置摄像头信息
	public static String setSubDeviceModify(ModifyDeviceChannalRequest body) {
		// The target host comes from body.getIp() rather than a baseUrl argument. Field names use
		// the 4 or 1 suffixes, and updatejson is inserted as raw text.
		String paramsStr = "id4=" + body.getId4() + "&sdcid2="
				+ body.getSdcid2() + "&subdevnodeid=" + body.getSubdevnodeid()
				+ "&sn4=" + body.getSn4() + "&devtype4=" + body.getDevtype4()
				+ "&name4=" + body.getName4() + "&desc4=" + body.getDesc4()
				+ "&updatejson=" + body.getUpdatejson() + "&upload4="
				+ body.getUpload4() + "&alarmVedio1=" + body.getAlarmVedio1()
				+ "&transCoding1=" + body.getTransCoding1() + "&recordPackage1="
				+ body.getRecordPackage1() + "&upperTranscode1="
				+ body.getUpperTranscode1();
		String result = post("http://" + body.getIp() + "/SubDeviceModify",
				paramsStr);
		LogUtil.i("set modify subdevice config : " + result);
		return result;
	}

	// 直连性设备：添加摄像头通道
	public static String setSubDeviceAdd(ModifyDeviceChannalRequest body) {
		// Reuses the modify request's getters under different names: getId4 is sent as id3,
		// getSubdevnodeid as node3, getUpdatejson as json, and the alarm and transcoding fields
		// without a suffix. getSdcid2 is not sent at all.
		String paramsStr = "id3=" + body.getId4() + "&node3="
				+ body.getSubdevnodeid() + "&sn3=" + body.getSn4()
				+ "&devtype3=" + body.getDevtype4() + "&name3=" + body.getName4()
				+ "&json=" + body.getUpdatejson() + "&desc3="
				+ body.getDesc4() + "&upload3=" + body.getUpload4()
				+ "&alarmVedio=" + body.getAlarmVedio1() + "&transCoding="
				+ body.getTransCoding1() + "&recordPackage="
				+ body.getRecordPackage1() + "&upperTranscode="
				+ body.getUpperTranscode1();
		String result = post("http://" + body.getIp() + "/SubDeviceAdd",
				paramsStr);
		LogUtil.i("set add subdevice config : " + result);
		return result;
	}

	// 非接触式：获取cgq子设备列表
	public static String getSubDeviceListCgq(String baseUrl, int camId) {

		// The local baseurl differs from the baseUrl parameter only in letter case; it holds the
		// full endpoint.
		String baseurl = "http://" + baseUrl + "/SubDeviceListCgq";
		String paramsStr = null;
		try {
			// The camera id is wrapped in a "camID in(...)" clause and encoded; for example, 12
			// becomes "camID+in%2812%29".
			paramsStr = "id="
					+ URLEncoder.encode("camID in(" + camId + ")", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String result = post(baseurl, paramsStr);
		LogUtil.i("get subdevice list cgq : " + result);
		return result;
	}

	// 非接触性摄像头配置
	public static String getsubdeviceById(String baseUrl, int sdcid) {
		// The sdcid argument is sent under the name id.
		String paramsStr = "id=" + sdcid;
		String result = post("http://" + baseUrl + "/getsubdeviceById",
				paramsStr);
		LogUtil.i("get AS subDevice list cgq : " + result);
		return result;
	}

	// 任务配置
	// params：任务数组jsonArray
	public static String modifyTask(String deviceId, String camId, JSONArray params) {

		String paramsStr = null;
		try {
			// Produces {"DeviceID":..., "CamID":..., "tasklist":[...]}. The JSON text is sent raw
			// as taskdata, and the fixed owner string followed by the same text is what gets
			// signed.
			JSONObject json = new JSONObject();
			json.put("DeviceID", deviceId);
			json.put("CamID", camId);
			json.put("tasklist", params);
			// The owner here is the literal "tgandroid" rather than the logTag used by the account
			// and cloud calls.
			paramsStr = "owner=tgandroid"
					+ "&taskdata="
					+ json.toString()
					+ "&plainTexts="
					+ sign("tgandroid" + json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building the JSON or the signature threw, paramsStr is still null and is posted as
		// such. The URL follows whatever cloudStorageUrl setWebIP last chose.
		String result = post(cloudStorageUrl + "/ModifyTask", paramsStr);
		return result;
	}

	// 获取历史报警信息列表
	public static String getAlarmHostList(String baseUrl) {
		String url = "http://" + baseUrl + "/AlarmList";
		// The empty parameter string means the device receives no filter, so the whole list is
		// requested.
		String result = get(url, "");
		return result;
	}

	// 获取报警类型
	public static String getAlarmType(String baseUrl) {
		String url = "http://" + baseUrl + "/AlarmType";
		// Sends an empty parameter string, the same way as getAlarmHostList.
		String result = get(url, "");
		return result;
	}

	// 设置设备上传状态
	public static String SetUpload(String baseUrl, int upload,
			String devidlist) {
		String result = "";
		String url = "http://" + baseUrl + "/SetUpload";
		String paramsStr = "";
		try {
			// The id list is wrapped and encoded the same way as in DelDevice. Because post sits
			// inside the try, an encoding failure returns "" without sending anything.
			paramsStr = "upload=" + upload + "&devidlist="
					+ URLEncoder.encode("id in(" + devidlist + ")", "UTF-8");
			result = post(url, paramsStr);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 用户注册
	 */
	public static String register(RegisterRequest body) {
		String url = registerAccountUrl;
		String result = "";
		try {
			// Only the MD5 of the password is sent. The signature covers accName followed by that
			// hash, and any exception in the try leaves the result as "".
			String md5Str = MD5Util.getMD5String(body.accPwd);
			String paramsStr = "accName=" + body.accName + "&accPwd="
					+ md5Str + "&accPhone=" + body.accPhone + "&accAddr="
					+ body.accAddr + "&accDesc=" + body.accDesc
					+ "&accEmail=" + body.accEmail + "&appType="
					+ body.appType + "&clientId=" + body.clientId
					+ "&type=" + body.type + "&validateCode="
					+ body.validateCode + "&owner=" + logTag
					+ "&plainTexts=" + sign(body.accName + md5Str);
			result = post(url, paramsStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 登录
	 */
	public static String login(String accName, String accPwd, String clientId) {
		String result = "";

		try {
			// Same hashing and signature scheme as register. appType is sent as the fixed value
			// "26".
			String md5Str = MD5Util.getMD5String(accPwd);
			String paramsStr = "accName=" + accName + "&accPwd=" + md5Str
					+ "&appType=" + "26" + "&clientId=" + clientId + "&owner="
					+ logTag + "&plainTexts=" + sign(accName + md5Str);
			result = post(loginUrl, paramsStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取账户信息
	 */
	public static UserInfo getUserInfo(long accountId, String clientId) {
		String url = getAccountInfoUrl;
		UserInfo userInfo = null;
		try {
			// accountId is a long concatenated with logTag, so the signed text is the decimal id
			// followed by the tag; for example, 42 gives "42" followed by logTag.
			String paramsStr = "accountId=" + accountId + "&owner=" + logTag
					+ "&clientId=" + clientId + "&plainTexts="
					+ sign(accountId + logTag);
			String result = get(url, paramsStr);
			
			// Returns null for an empty reply, or for a result code other than 0; a missing
			// "result" counts as -1. Every getX call throws on an absent key, and the catch turns
			// that into null too.
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int r = json.optInt("result", -1);
				if (r == 0) {
					userInfo = new UserInfo();
					JSONObject data = json.getJSONObject("msg");
					userInfo.setId(data.getLong("id"));
					userInfo.setAccName(data.getString("accName"));
					// accName is copied into both accName and account on the UserInfo.
					userInfo.setAccount(data.getString("accName"));
					userInfo.setAccStatus(data.getInt("accStatus"));
					userInfo.setAccAllowloginnum(data
							.getInt("accAllowloginnum"));
					userInfo.setAccLastlogin(data.getString("accLastlogin"));
					userInfo.setAccPhone(data.getString("accPhone"));
					userInfo.setAccEmail(data.getString("accEmail"));
					userInfo.setAccNickName(data.getString("accNickName"));
					// accAge may arrive as JSON null, an empty string, a number or a numeric
					// string. String.valueOf followed by parseInt accepts both 30 and "30" and
					// yields 30, while null or "" gives 0. A non-numeric value throws, and the
					// catch makes the whole method return null.
					if (data.isNull("accAge") || TextUtils.isEmpty(String.valueOf(data.get("accAge")))) {
						userInfo.setAccAge(0);
					} else {
						userInfo.setAccAge(Integer.parseInt(String.valueOf(data
								.get("accAge"))));
					}
					// accSex follows the same rule: null or empty becomes 0, and any other value
					// must parse as an integer.
					if (data.isNull("accSex") || TextUtils.isEmpty(String.valueOf(data.get("accSex")))) {
						userInfo.setAccSex(0);
					} else {
						userInfo.setAccSex(Integer.parseInt(String.valueOf(data
								.get("accSex"))));
					}
					userInfo.setAccIcon(data.getString("accIcon"));
					userInfo.setAccLevel(data.getInt("accLevel"));
					userInfo.setAccExpiredate(data.getString("accExpiredate"));
					userInfo.setChildAccNum(data.getInt("childAccNum"));
					userInfo.setMaxAccNum(data.getInt("maxAccNum"));
					userInfo.setMaxDeviceNum(data.getInt("maxDeviceNum"));
					userInfo.setCurrDeviceNum(data.getInt("currDeviceNum"));
					userInfo.setMaxCamNum(data.getInt("maxCamNum"));

				} else {
					userInfo = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			userInfo = null;
		}
		return userInfo;
	}

	/**
	 * 修改,重置密码
	 */
	public static String findOrUpdatePSW(String account, int type,
			String oldPass, String newPass, String key, String clientId) {
		String result = "";
		try {
			// Both passwords are hashed before sending. The signature is account concatenated with
			// the int type, so account "u1" and type 2 sign "u12".
			String md51 = MD5Util.getMD5String(oldPass);
			String md52 = MD5Util.getMD5String(newPass);
			String paramsStr = "accName=" + account + "&type=" + type
					+ "&accPwd=" + md51 + "&accPwdNew=" + md52 + "&key=" + key
					+ "&clientId=" + clientId + "&owner=" + logTag
					+ "&plainTexts=" + sign(account + type);
			result = post(updateOrForgetPwdUrl, paramsStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 修改用户头像
	 * 
	 * @param filePath
	 *            :头像
	 */
	public static int updateUserHead(int accountId, String filePath,
			String clientId) {
		String url = updateAccHeadUrl;
		int errorCode = -1;
		File file = new File(filePath);
		if (file.exists()) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				// The accountId form field comes from TgApplication.getCurrentUser(), so a user
				// must be logged in. Without one, getId throws and the method returns -1. The
				// signature uses the accountId argument with logTag.
				params.put("accountId",
						"" + TgApplication.getCurrentUser().getId());
				params.put("owner", logTag);
				params.put("clientId", clientId);
				params.put("plainTexts", sign(accountId + logTag));
				String result = uploadFile("file", url, file, params, true);
				// errorCode becomes 0 only when the upload reply is non-empty JSON with result 0;
				// a missing file, empty reply or exception leaves -1.
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					if (json.optInt("result", -1) == 0) {
						errorCode = 0;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return errorCode;
	}

	/**
	 * 修改用户数据
	 */
	public static int updateAccount(UserInfo userInfo, String clientId) {
		String url = updateAccountUrl;
		int errorCode = -1;
		try {
			// Empty placeholders go out for the fields not being changed. Only nickName (UTF-8
			// encoded), sex and age carry values, and the signature covers just the current user's
			// id as text.
			String paramsStr = "accId="
					+ TgApplication.getCurrentUser().getId()
					+ "&accPwdNew=&accAllowloginnum=&accPhone=&accEmail=&accAddr=&accStatus=&accountLevel=&accDesc=&nickName="
					+ URLEncoder.encode(userInfo.getAccNickName(), "UTF-8") + "&sex="
					+ userInfo.getAccSex() + "&age=" + userInfo.getAccAge()
					+ "&clientId=" + clientId + "&owner=" + logTag
					+ "&plainTexts="
					+ sign(TgApplication.getCurrentUser().getId() + "");
			String result = post(url, paramsStr);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (json.optInt("result", -1) == 0) {
					errorCode = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorCode;
	}

	/**
	 * 发送意见反馈
	 */
	public static int sendFeedback(String fbNote, String fbDesc, String status,
			String source, String clientId) {
		int errorCode = -1;
		int type = 1;
		// getCurrentUser is called outside the try, so with no current user the exception leaves
		// the method instead of producing -1.
		String accountId = TgApplication.getCurrentUser().getAccount();
		try {
			// type is fixed at 1 and only fbNote is URL-encoded. The signature joins the account
			// string with type, so "u1" signs "u11".
			String paramsStr = "accountId=" + accountId + "&type=" + type
					+ "&context=" + URLEncoder.encode(fbNote, "UTF-8") + "&fbid=" + fbDesc + "&status="
					+ status + "&source=" + source + "&clientId=" + clientId
					+ "&owner=" + logTag + "&plainTexts="
					+ sign(accountId + type);
			String result = post(sendFeedbackUrl, paramsStr);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (json.optInt("result", -1) == 0) {
					errorCode = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}

	public static String sendVerificationCode(int eprId, String userId,
			long timestamp, String password, int msgId, int format,
			String mobile, String content) {
		// The key is the 32-bit MD5 of eprId, userId, password and timestamp joined as text; for
		// example, 5, "u", "p" and 100 give "5up100". The password itself is not sent. mobile and
		// content are appended without encoding.
		String paramsStr = "cmd=send&eprId=" + eprId + "&userId=" + userId
				+ "&key="
				+ MD5Util.md5EncryptionBit32(eprId + userId + password
						+ timestamp)
				+ "&timestamp=" + timestamp + "&format=" + format
				+ "&mobile=" + mobile + "&msgId=" + msgId + "&content="
				+ content;
		return post(smsServiceUrl, paramsStr);
	}

	/**
	 * 获取云存储文件列表
	 */
	public static String getCloudFileList(CloudFileRequest request) {
		String result = "";
		try {
			// All request fields go in raw. The signature joins fileId and accountId.
			String deviceParams = "accountId=" + request.accountId + "&fileId="
					+ request.fileId + "&deviceId=" + request.deviceId
					+ "&beginTime=" + request.beginTime + "&endTime="
					+ request.endTime + "&fileType=" + request.fileType
					+ "&orderBy=" + request.orderBy + "&pageNum="
					+ request.pageNum + "&pageSize=" + request.pageSize
					+ "&clientId=" + request.clientId + "&owner=" + logTag
					+ "&plainTexts=" + sign(request.fileId + request.accountId);

			// result is assigned before the JSON parse. A parse failure is only logged through
			// LogUtil.e, and the raw reply is still returned whatever the server's result code.
			result = get(getCloudFileListUrl, deviceParams);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int r = json.optInt("result", -1);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return result;
	}

	/**
	 * 删除云存储
	 * 
	 * @param fileIds
	 * @param clientId
	 * @param type
	 */
	public static int deleteCloudFile(List<Integer> fileIds, String clientId,
			String type) {
		int result = 0;
		String params = "";
		// Joins the ids with commas and no trailing comma; for example, [3, 7, 9] becomes "3,7,9".
		// An empty list yields "", and the request is still sent.
		for (int i = 0; i < fileIds.size(); i++) {
			if (i != (fileIds.size() - 1)) {
				params += (String.valueOf(fileIds.get(i)) + ",");
			} else {
				params += String.valueOf(fileIds.get(i));
			}
		}
		try {
			String deviceParams = "cloudFileIds=" + params + "&type=" + type
					+ "&clientId=" + clientId + "&owner=" + logTag
					+ "&plainTexts=" + sign(params + type);
			String urlResult = post(deleteCloudFileUrl, deviceParams);
			// 解析一下，看删除是否成功
			if (!TextUtils.isEmpty(urlResult)) {
				JSONObject json = new JSONObject(urlResult);
				int r = json.optInt("result", -1);
				// 0 is returned only for a non-empty reply whose result is 0. An empty reply,
				// another code or any exception gives -1.
				if (r != 0) {
					result = -1;
				}
			} else {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * 上传云存储文件
	 */
	public static int uploadCloudFileList(long accountId, String fileDesc,
			String clientId, int type, CloudFileInfo file) {
		String url = saveCloudFileUrl;
		int errorCode = 0;
		int isSuccess = 0;
		File newFile = new File(file.sdPath);
		if (newFile.exists()) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "" + type);
				params.put("accountId", "" + accountId);
				params.put("fileDesc", fileDesc);
				params.put("clientId", clientId);
				params.put("owner", logTag);
				// The empty string between type and accountId forces text concatenation, so 1 and
				// 42 sign "142" rather than an arithmetic sum.
				params.put("plainTexts", sign(type + "" + accountId));
				String name = newFile.getName();
				// The timestamp is the text between the first '_' and the first '.'; for example,
				// "cam_12345.jpg" gives "12345". A name with no '.', or with a '.' before the '_',
				// makes substring throw, and the catch reports -1.
				String timestamp = name.substring(name.indexOf("_") + 1,
						name.indexOf("."));
				params.put("timestamp", timestamp);
				LogUtil.e("name --- ", name);
				LogUtil.e("timestamp --- ", timestamp);
				String result = uploadFile("file", url, newFile, params, true);
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					if (json.optInt("result", -1) == 0) {
						isSuccess = 0;
					} else {
						isSuccess = -1;
					}
				} else {
					isSuccess = -1;
				}

				if (isSuccess != 0) {
					errorCode = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = -1;
			}
		} else {
			errorCode = -1;
		}
		return errorCode;
	}

	/**
	 * 上传云存储文件
	 */
	public static int uploadCloudFileList(long accountId, String fileDesc,
			String clientId, int type, List<CloudFileInfo> list) {
		String url = saveCloudFileUrl;
		int errorCode = 0;
		int fileNum = 0;
		// fileNum counts both files missing on disk, which are skipped without any upload, and
		// uploads whose reply is empty or not result 0.
		List<File> fileList = new ArrayList<File>();

		for (CloudFileInfo file : list) {
			File newFile = new File(file.sdPath);
			if (!newFile.exists()) {
				fileNum++;
			} else {
				fileList.add(newFile);
			}
		}

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "" + type);
			params.put("accountId", "" + accountId);
			params.put("fileDesc", fileDesc);
			params.put("clientId", clientId);
			params.put("owner", logTag);
			// One params map is shared by every upload. Only timestamp is overwritten per file, so
			// all other fields and the signature are identical across the batch.
			params.put("plainTexts", sign(type + "" + accountId));

			for (File file : fileList) {
				String name = file.getName();
				String timestamp = name.substring(name.indexOf("_") + 1,
						name.indexOf("."));
				params.put("timestamp", timestamp);
				LogUtil.e("name --- ", name);
				LogUtil.e("timestamp --- ", timestamp);
				// An exception on one file exits the loop, so the later files are never uploaded
				// and the method returns -1.
				String result = uploadFile("file", url, file, params, true);
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					if (json.optInt("result", -1) == 0) {

					} else {
						fileNum++;
					}
				} else {
					fileNum++;
				}
			}

			// Any non-zero count gives -1, so the caller cannot tell how many files failed. For
			// example, with three files and one missing, two are uploaded and -1 is still
			// returned.
			if (fileNum != 0) {
				errorCode = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = -1;
		}

		return errorCode;
	}

	/**
	 * 获取自己的录像列表
	 */
	public static String queryVideoList(VideoListRequest client) {
		String paramsStr = null;
		try {
			// The fields are concatenated raw. If building throws, paramsStr stays null and get is
			// still called with it.
			paramsStr = "shareType=" + client.getShareType() + "&searchType="
					+ client.getSearchType() + "&keyWord="
					+ client.getKeyWord() + "&accId=" + client.getAccId()
					+ "&deviceId=" + client.getDeviceId() + "&shareId="
					+ client.getShareId() + "&shareStatus="
					+ client.getShareStatus() + "&returnType="
					+ client.getReturnType() + "&shareAccountId="
					+ client.getShareAccountId() + "&orderBy="
					+ client.getOrderBy() + "&shareTo=" + client.getShareTo()
					+ "&pageNum=" + client.getPageNum() + "&pageSize="
					+ client.getPageSize() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(client.getShareType() + client.getSearchType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return get(queryVideoListUrl, paramsStr);
	}

	/**
	 * 获取他人分享的录像
	 */
	public static String queryShareVideoList(ShareVideoListRequest client) {
		String paramsStr = null;
		try {
			// The signature covers accId followed by shareTo.
			paramsStr = "accId=" + client.getAccId() + "&shareTo="
					+ client.getShareTo() + "&pageNum=" + client.getPageNum()
					+ "&pageSize=" + client.getPageSize() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(client.getAccId() + client.getShareTo());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return get(queryShareVideoListUrl, paramsStr);
	}

	/**
	 * 分享视频
	 */
	public static String saveShareVideo(ShareVideoRequest client, String imgPath) {
		String result = null;
		// new File(imgPath) is outside the try, so a null imgPath throws out of the method.
		File newFile = new File(imgPath);
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "" + client.getType());
			params.put("sourceType", "" + client.getSourceType());
			params.put("shareTo", "" + client.getShareTo());
			params.put("shareId", "" + client.getShareId());
			params.put("deviceId", "" + client.getDeviceId());
			params.put("fileId", "" + client.getFileId());
			params.put("shareType", "" + client.getShareType());
			params.put("shareName", "" + client.getShareName());
			params.put("shareTags", "" + client.getShareTags());
			params.put("shareDesc", "" + client.getShareDesc());
			params.put("shareStatus", "" + client.getShareStatus());
			params.put("expired", "" + client.getExpired());
			params.put("accountId", "" + client.getAccountId());
			params.put("clientId", client.getClientId());
			params.put("owner", logTag);
			// Joined through "" so that two int values concatenate as text; for example, type 1
			// and sourceType 2 sign "12".
			params.put("plainTexts", sign(client.getType() + "" + client.getSourceType()));

			// The path "0" uploads without an existence check and passes false as the last
			// uploadFile argument. Any other path uploads only if the file exists; otherwise the
			// result stays null.
			if (imgPath.equals("0")) {
				result = uploadFile("file", saveShareVideoUrl, newFile, params,
						false);
			} else {
				if (newFile.exists()) {
					result = uploadFile("file", saveShareVideoUrl, newFile,
							params, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 分享视频
	 */
	public static String saveShareVideo(ShareVideoRequest client,
			String imgPath, File newFile) {
		String result = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "" + client.getType());
			params.put("sourceType", "" + client.getSourceType());
			params.put("shareTo", "" + client.getShareTo());
			params.put("shareId", "" + client.getShareId());
			params.put("deviceId", "" + client.getDeviceId());
			params.put("fileId", "" + client.getFileId());
			params.put("shareType", "" + client.getShareType());
			params.put("shareName", "" + client.getShareName());
			params.put("shareTags", "" + client.getShareTags());
			params.put("shareDesc", "" + client.getShareDesc());
			params.put("shareStatus", "" + client.getShareStatus());
			params.put("expired", "" + client.getExpired());
			params.put("accountId", "" + client.getAccountId());
			params.put("clientId", client.getClientId());
			params.put("owner", logTag);
			params.put("plainTexts", sign(client.getType() + "" + client.getSourceType()));

			// The caller supplies the File, and imgPath only selects the branch. With "0", newFile
			// is uploaded with false and without an existence check.
			if (imgPath.equals("0")) {
				LogUtil.d("file length " + newFile.length());
				result = uploadFile("file", saveShareVideoUrl, newFile, params,
						false);
			} else {
				if (newFile.exists()) {
					LogUtil.d("file length " + newFile.length());
					result = uploadFile("file", saveShareVideoUrl, newFile,
							params, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 分享微信(没缩略图)
	 */
	public static String shareWeichat(int deviceId, int channelId,
			int expiredTime, String clientID) {
		String paramsStr = null;
		try {
			// The signature is deviceId and channelId joined as text; for example, 8 and 2 sign
			// "82".
			paramsStr = "deviceId=" + deviceId + "&accountId="
					+ channelId + "&expired=" + expiredTime + "&clientId="
					+ clientID + "&owner=" + logTag + "&plainTexts="
					+ sign(deviceId + "" + channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return post(shareWeixinUrl, paramsStr);
	}

	/**
	 * 分享微信(缩略图)
	 */
	public static String shareWeixinWithThumbnail(ShareWeixinRequest role,
			String imgPath) {
		String result = null;
		File newFile = new File(imgPath);
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceId", "" + role.getDeviceId());
			params.put("accountId", "" + role.getAccountId());
			params.put("expired", "" + role.getExpired());
			params.put("clientId", "" + role.getClientId());
			params.put("owner", logTag);
			params.put("plainTexts", sign(role.getDeviceId() + "" + role.getAccountId()));

			// Uses the same "0" versus existing-file branching as saveShareVideo. A missing file
			// leaves the result null.
			if (imgPath.equals("0")) {
				result = uploadFile("file", shareWeixinWithThumbnailUrl,
						newFile, params, false);
			} else {
				if (newFile.exists()) {
					result = uploadFile("file", shareWeixinWithThumbnailUrl,
							newFile, params, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取设备列表
	 */
	public static String queryDeviceInfoList(DeviceInfoListRequest role) {

		String paramsStr = null;
		try {
			// All filters go in raw. The signature joins deviceNodeid and serialNum.
			paramsStr = "deviceNodeid=" + role.getDeviceNodeid() + "&serialNum="
					+ role.getSerialNum() + "&deviceId=" + role.getDeviceId()
					+ "&accId=" + role.getAccId() + "&organId="
					+ role.getOrganId() + "&deviceName=" + role.getDeviceName()
					+ "&deviceType=" + role.getDeviceType() + "&deviceSwitch="
					+ role.getDeviceSwitch() + "&icloudSwitch="
					+ role.getIcloudSwitch() + "&devicePtz="
					+ role.getDevicePtz() + "&queryType="
					+ role.getQueryType() + "&orderBy="
					+ role.getOrderBy() + "&pageNum="
					+ role.getPageNum() + "&pageSize="
					+ role.getPageSize() + "&clientId="
					+ role.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(role.getDeviceNodeid() + role.getSerialNum());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return get(queryDeviceInfoListUrl, paramsStr);
	}

	/**
	 * 删除分享的录像
	 */
	public static String delShareVedio(String shareIds, Context context) {
		String paramsStr = null;
		try {
			// clientId is taken from ToolUtils.getImei on the given context rather than from an
			// argument.
			paramsStr = "shareIds=" + shareIds + "&clientId="
					+ ToolUtils.getImei(context) + "&owner=" + logTag
					+ "&plainTexts=" + sign(shareIds + logTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post(delShareVideoUrl, paramsStr);
	}

	/**
	 * 用户删除报警信息
	 */
	public static String deleteAlarmInfo(String alarmIds, String clientId) {
		String paramsStr = null;
		try {
			// alarmIds is sent raw and signed together with logTag.
			paramsStr = "alarmIds=" + alarmIds + "&clientId=" + clientId
					+ "&owner=" + logTag + "&plainTexts=" + sign(alarmIds + logTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post(deleteAlarmUrl, paramsStr);
	}

	/**
	 * 用户获取报警信息
	 */
	public static String getAlarmInfo(AlarmInfoRequest client) {
		String paramsStr = null;
		try {
			// A deviceId of 0 is sent as an empty value, so "deviceId=&" goes out, while 15 gives
			// "deviceId=15". alarmType and alarmStatus are always sent empty.
			String deviceId = "";
			if (client.getDeviceId() != 0) {
				deviceId = String.valueOf(client.getDeviceId());
			}
			paramsStr = "accountName=" + client.getAccountName()
					+ "&handlePerson=" + client.getHandlePerson()
					+ "&currentPersonId=" + client.getCurrentPersonId()
					+ "&deviceId=" + deviceId + "&alarmType=" + ""
					+ "&alarmStatus=" + "" + "&createBeginTime="
					+ client.getCreateBeginTime() + "&createEndTime="
					+ client.getCreateEndTime() + "&serialNum="
					+ client.getSerialNum() + "&deviceName="
					+ client.getDeviceName() + "&orderBy="
					+ client.getOrderBy() + "&pageNum=" + client.getPageNum()
					+ "&pageSize=" + client.getPageSize() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(client.getAccountName() + client.getHandlePerson());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return get(getAlarmInfoUrl, paramsStr);
	}

	/**
	 * 视频分享取消或恢复
	 */
	public static String getOperaShareVideo(OpreaShareVideoRequest client) {
		String paramsStr = null;
		try {
			paramsStr = "type=" + client.getType() + "&shareType="
					+ client.getShareType() + "&shareId=" + client.getShareId()
					+ "&accountId=" + client.getAccountId() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(client.getType() + "" + client.getShareType());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return post(operaShareVideoUrl, paramsStr);
	}

	/**
	 * 获取录像信息
	 */
	public static String queryVideoInfo(QueryVideoInfoRequest client) {
		String result = null;
		try {
			// Unlike most query methods here, get runs inside the try, so an exception returns
			// null rather than sending a null parameter string.
			String params = "shareId=" + client.getShareId() + "&accountId="
					+ client.getAccountId() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(client.getShareId() + client.getAccountId());
			result = get(queryVideoInfoUrl, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询设备分享用户
	 */
	public static String queryDeviceUsers(DeviceUsersRequest client) {
		String paramsStr = null;
		try {
			paramsStr = "deviceId=" + client.getDeviceId() + "&accId="
					+ client.getAccId() + "&orderBy=" + client.getOrderBy()
					+ "&pageNum=" + client.getPageNum() + "&pageSize="
					+ client.getPageSize() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(client.getDeviceId() + client.getAccId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return get(queryDeviceUsersUrl, paramsStr);
	}

	/**
	 * 删除绑定设备
	 */
	public static String deleteBindDevice(DeviceUsersRequest client) {
		String paramsStr = null;
		try {
			// deleteBindDevice and bindDevice build identical parameter strings and differ only in
			// the URL. getDeviceId is sent under the plural name deviceIds.
			paramsStr = "accId=" + client.getAccId() + "&deviceIds="
					+ client.getDeviceId() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(client.getAccId() + client.getDeviceId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post(deleteBindDeviceUrl, paramsStr);
	}

	/**
	 * 绑定设备
	 */
	public static String bindDevice(DeviceUsersRequest client) {
		String paramsStr = null;
		try {
			// The same parameters and signature as deleteBindDevice are posted to bindDeviceUrl
			// instead.
			paramsStr = "accId=" + client.getAccId() + "&deviceIds="
					+ client.getDeviceId() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign(client.getAccId() + client.getDeviceId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post(bindDeviceUrl, paramsStr);
	}

	/**
	 * 获取设备状态
	 */
	public static String getDeviceStatus(DeviceStatusRequest client) {
		String paramsStr = null;
		try {
			// The signature joins deviceNum and type.
			paramsStr = "deviceNum=" + client.getDeviceNum() + "&type="
					+ client.getType() + "&clientId=" + client.getClientId()
					+ "&owner=" + logTag + "&plainTexts="
					+ sign(client.getDeviceNum() + client.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return get(getDeviceStatusUrl, paramsStr);
	}

	/**
	 * 获取绑定的通道列表
	 */
	public static String getCameraList(CameraListRequest client) {
		String paramsStr = null;
		try {
			// The leading "" makes the signed value text, so accountId and orgnId are joined
			// rather than added.
			paramsStr = "accountId=" + client.getAccountId() + "&orgnId="
					+ client.getOrgnId() + "&clientId="
					+ client.getClientId() + "&owner=" + logTag
					+ "&plainTexts=" + sign("" + client.getAccountId() + client.getOrgnId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return get(getCameraListUrl, paramsStr);
	}

	/**
	 * 云存储套餐列表
	 */
	public static String getCloudStoragePackageList() {
		String result = null;
		try {
			// Sends only clientId, owner and plainTexts. The signature covers logTag alone.
			String params = "clientId="
					+ ToolUtils.getImei(TgApplication.getContext())
					+ "&owner=" + logTag + "&plainTexts=" + sign(logTag);
			result = get(getCloudStoragePackageListUrl, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取云存储最新使用状态(时间和状态)
	 */
	public static String getCloudStorageStatus(long deviceId) {
		String result = null;
		try {
			// Reads the current user's id. Without a logged-in user, the exception is caught and
			// null is returned.
			long accountId = TgApplication.getCurrentUser().getId();
			String params = "accountId=" + accountId + "&deviceId=" + deviceId
					+ "&clientId="
					+ ToolUtils.getImei(TgApplication.getContext())
					+ "&owner=" + logTag + "&plainTexts=" + sign(accountId + "" + deviceId);

			result = get(getCloudStorageStatusUrl, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取订单详情
	 */
	public static String getPayOrder(PayServiceOrderRequest r) {
		String result = null;
		try {
			// The order fields go in raw and are posted. The reply text is returned, or null if
			// building or sending threw.
			String params = "channel=" + r.channel + "&accountId="
					+ r.accountId + "&startType=" + r.startType + "&deviceId="
					+ r.deviceId + "&goodsType=" + r.goodsType + "&packageId="
					+ r.packageId + "&count=" + r.count + "&clientId="
					+ ToolUtils.getImei(TgApplication.getContext())
					+ "&owner=" + logTag + "&plainTexts=" + sign(r.channel + "" + r.accountId);

			result = post(payServiceOrderUrl, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 二次确认订单
	 */
	public static String confirmServiceOrder(String tradeNo) {
		String result = null;
		try {
			long accountId = TgApplication.getCurrentUser().getId();
			// Sent with get, unlike getPayOrder, which posts. The signature joins the long
			// accountId and tradeNo as text.
			String params = "accountId=" + accountId + "&tradeNo=" + tradeNo
					+ "&clientId="
					+ ToolUtils.getImei(TgApplication.getContext())
					+ "&owner=" + logTag + "&plainTexts=" + sign(accountId + tradeNo);
			result = get(confirmServiceOrderUrl, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 验证支付宝支付结果
	 */
	public static String validateAlipayResult(ValidateAlipayRequest v) {
		String result = null;
		try {
			// The payment sign and appPayResponse are forwarded without encoding. plainTexts signs
			// accountId followed by that sign value.
			String params = "accountId=" + v.getAccountId() + "&sign="
					+ v.getSign() + "&signType=" + v.getSignType()
					+ "&appPayResponse=" + v.getAppPayResponse() + "&clientId="
					+ v.getClientId() + "&owner=" + logTag + "&plainTexts="
					+ sign(v.getAccountId() + v.getSign());

			result = post(validateAlipayResultUrl, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 云存储开关
	 */
	public static void switchCloud(long deviceId, int status,
			JsonNoDataCallback callBack) {
		// Nothing is returned; the reply goes to callBack through getJson. If anything before
		// getJson throws, such as a missing current user, the callback is never invoked.
		try {
			long accountId = TgApplication.getCurrentUser().getId();
			String paramsStr = "accountId=" + accountId + "&deviceId="
					+ deviceId + "&status=" + status + "&clientId="
					+ ToolUtils.getImei(TgApplication.getContext())
					+ "&owner=" + logTag + "&plainTexts=" + sign(accountId + "" + deviceId);
			getJson(switchCloudUrl, paramsStr, callBack, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户填写验证码
	 */
	public static void putIdentifyCode(PutIdentifyCodeRequest client,
			JsonNoDataCallback callBack) {
		try {
			// Like switchCloud, the result reaches only the callback. The signature covers code
			// followed by telephone, and clientId comes from the application context.
			String params = "code=" + client.getCode() + "&telephone="
					+ client.getTelephone() + "&appName="
					+ client.getAppName() + "&appType="
					+ client.getAppType() + "&clientId="
					+ ToolUtils.getImei(TgApplication.getContext())
					+ "&owner=" + logTag + "&plainTexts=" + sign(client.getCode()
					+ client.getTelephone());
			getJson(putIdentifyCodeUrl, params, callBack, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
