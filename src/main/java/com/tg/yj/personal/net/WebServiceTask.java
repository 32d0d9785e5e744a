/*
 * Runs device-management web-service calls off the main thread and returns the raw response string
 * to a WSCallback on the main thread. Each static do method builds a task with a numeric task type
 * and starts it. doInBackground switches on that type to a helper that checks the request's class
 * and calls the matching HttpUtil method. A type with no case, or a request of another class,
 * yields null. Tasks share a cached pool, so several can run at once and callbacks can arrive in
 * any order.
 */
package com.tg.yj.personal.net;

import android.os.AsyncTask;

import com.tg.yj.personal.net.request.DeviceAddRequest;
import com.tg.yj.personal.net.request.DeviceDelRequest;
import com.tg.yj.personal.net.request.GetASDeviceRequest;
import com.tg.yj.personal.net.request.GetDeviceChannalRequest;
import com.tg.yj.personal.net.request.ModifyDeviceChannalRequest;
import com.tg.yj.personal.net.request.ModifyIpcRequest;
import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WebServiceTask extends AsyncTask<Object, Object, String> {

	/**
	 * Chooses the branch in doInBackground; set only by the constructor.
	 */
	int taskType;
	BaseRequest request;
	WSCallback callback;

	/**
	 * Both are created once when the class loads; execute submits tasks to cachedExecutor, which
	 * reuses idle threads and adds new ones as needed.
	 */
	private static Executor cachedExecutor = null;
	private static Executor singleExecutor = null;
	static {
		cachedExecutor = Executors.newCachedThreadPool();
		singleExecutor = Executors.newSingleThreadExecutor(); // 创建单线程线程池
	}

	/**
	 * Private, so tasks are created only by the static do methods, each of which fixes the task
	 * type.
	 */
	private WebServiceTask(int taskType, BaseRequest request, WSCallback callback) {
		this.taskType = taskType;
		this.request = request;
		this.callback = callback;
	}

	/**
	 * Type 16387 goes to addDeviceIpc, which needs a DeviceAddRequest.
	 */
	public static void doAddASDevice(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16387, request, callback);
		task.execute();
	}

	public static void doGetFactoryType(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16403, request, callback);
		task.execute();
	}

	public static void doGetAlarmType(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16404, request, callback);
		task.execute();
	}

	/**
	 * Type 16388 goes to deleteDevice, which needs a DeviceDelRequest.
	 */
	public static void doDeleteASDevice(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16388, request, callback);
		task.execute();

	}

	/**
	 * Type 16389 goes to modifyIpc, which needs a ModifyIpcRequest.
	 */
	public static void doModifyASDevice(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16389, request, callback);
		task.execute();

	}

	/**
	 * Type 16386 goes to fetchDeviceList, which needs a GetASDeviceRequest.
	 */
	public static void doGetDeviceList(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16386, request, callback);
		task.execute();
	}

	public static void doGetDeviceType(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16405, request, callback);
		task.execute();
	}

	/**
	 * Type 16390 goes to fetchDeviceChannalList, which needs a GetDeviceChannalRequest.
	 */
	public static void doGetSubDeviceList(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16390, request, callback);
		task.execute();
	}

	/**
	 * Type 16392 goes to modifySubDevice, which needs a ModifyDeviceChannalRequest.
	 */
	public static void doSubDeviceModify(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16392, request, callback);
		task.execute();
	}

	public static void doSubDeviceAdd(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16393, request, callback);
		task.execute();
	}

	public static void doGetsubdeviceById(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16391, request, callback);
		task.execute();
	}

	public static void doSubDeviceDel(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16400, request, callback);
		task.execute();
	}

	public static void doSubDeviceType(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16401, request, callback);
		task.execute();
	}

	public static void doSubDeviceListCgq(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16402, request, callback);
		task.execute();
	}

	public static void doSetASIPConfig(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16385, request, callback);
		task.execute();
	}

	public static void doGetASIPConfig(BaseRequest request, WSCallback callback) {
		WebServiceTask task = new WebServiceTask(16384, request, callback);
		task.execute();
	}

	@Override
	protected String doInBackground(Object... params) {
		String result = null;

		// Each case returns what its helper returns; result stays null for any type without a
		// case.
		switch (taskType) {
		case 16386:
			result = fetchDeviceList();
			break;
		case 16390:
			result = fetchDeviceChannalList();
			break;
		case 16389:
			result = modifyIpc();
			break;
		case 16387:
			result = addDeviceIpc();
			break;
		case 16388:
			result = deleteDevice();
			break;
		case 16392:
			result = modifySubDevice();
			break;
		case 16393:
			result = addSubDevice();
			break;
		}

		return result;
	}

	/**
	 * This no-argument overload is what the factories call. It submits the task to the shared
	 * cached pool rather than AsyncTask's default executor, so tasks run in parallel.
	 */
	public void execute() {
		this.executeOnExecutor(cachedExecutor);
	}

	private String modifyIpc() {

		String result = null; // 服务返回json格式数据

		// A request of any other class skips the call and leaves result null.
		if (request != null && request instanceof ModifyIpcRequest) {
			ModifyIpcRequest req = (ModifyIpcRequest) request;
			result = HttpUtil.ModifyDeviceIpcInfo(req.getFormerIp(), req);
		}

		return result;
	}

	private String addDeviceIpc() {

		String result = null; // 服务返回json格式数据

		if (request != null && request instanceof DeviceAddRequest) {
			DeviceAddRequest req = (DeviceAddRequest) request;
			result = HttpUtil.AddDeviceIpc(req.getFormerIp(), req);
		}

		return result;
	}

	private String deleteDevice() {
		String result = null;

		if (request != null && request instanceof DeviceDelRequest) {
			DeviceDelRequest req = (DeviceDelRequest) request;
			result = HttpUtil.DelDevice(req.getFromerIp(), req);
		}

		return result;
	}

	private String modifySubDevice() {
		if (request != null && request instanceof ModifyDeviceChannalRequest) {

			ModifyDeviceChannalRequest req = (ModifyDeviceChannalRequest) request;
			return HttpUtil.setSubDeviceModify(req);
		}

		return null;
	}

	private String addSubDevice() {
		if (request != null && request instanceof ModifyDeviceChannalRequest) {

			ModifyDeviceChannalRequest req = (ModifyDeviceChannalRequest) request;
			// Adding a sub-device uses the same request class as modifying one; only the HttpUtil
			// call differs.
			return HttpUtil.setSubDeviceAdd(req);
		}

		return null;
	}

	private String fetchDeviceList() {
		String result = null;

		if (request != null && request instanceof GetASDeviceRequest) {

			GetASDeviceRequest req = (GetASDeviceRequest) request;
			result = HttpUtil.getDeviceList(req.getIp());
		}

		return result;
	}

	private String fetchDeviceChannalList() {
		String result = null; // 服务返回json格式数据

		if (request != null && request instanceof GetDeviceChannalRequest) {

			GetDeviceChannalRequest req = (GetDeviceChannalRequest) request;
			result = HttpUtil.getDeviceChannalList(req.getIp(), req.getType(), req.getId());
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Runs on the main thread; callback must be non-null. It receives null when the task type
		// had no case or the request class did not match.
		callback.onPostExecute(result);
	}

	public interface WSCallback {
		public void onPostExecute(String result);
	}
}
