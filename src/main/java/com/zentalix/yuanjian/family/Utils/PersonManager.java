/*
 * Each do* method wraps one TGClientSDK call in a Call and hands it to execute, which shows the
 * dialog, runs the call on the single worker and posts the result back. The worker runs calls in
 * the order they were queued, so a call queued after doLogin sees the handle doLogin stored.
 * loginHandle and streamHandle change only inside those calls, and every stream start first stops
 * the stream held in streamHandle. Only sendRealStream goes around the worker.
 */
package com.zentalix.yuanjian.family.Utils;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.DeviceControlRequest;
import com.zentalix.yuanjian.family.Utils.req.DeviceRequest;
import com.zentalix.yuanjian.family.Utils.req.FeedBackRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.RealStreamRequest;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.SendMeetingRespRequest;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StartMeetingRequest;
import com.zentalix.yuanjian.family.Utils.req.StartRecordRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StopMeetingRequest;
import com.zentalix.yuanjian.family.Utils.req.SwitchCameraRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns the app's requests into TGClientSDK calls. Calls run one after another on a worker
 * thread; each request's loading dialog is shown meanwhile and its RequestCallback gets the
 * result on the main thread. It keeps the login handle and the one stream being played, which
 * the stop calls end.
 */
public class PersonManager {
	/**
	 * Made lazily by getPersonManager; the lock keeps two threads from each creating one.
	 */
	private static PersonManager instance;

	/**
	 * One thread, so SDK calls never overlap and run in the order the do* methods were called.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile so getLoginHandle on any thread sees what the worker wrote; -1 until a login
	 * succeeds and again after doLogout.
	 */
	private volatile int loginHandle = -1;
	/**
	 * 0 means no stream; only the worker changes it, through started and stopStream.
	 */
	private volatile int streamHandle = 0;

	/**
	 * One SDK call, returning the int that becomes the request's result.
	 */
	private interface Call {
		int run(TGClientSDK sdk);
	}

	public static PersonManager getPersonManager() {
		synchronized (PersonManager.class) {
			if (instance == null) {
				instance = new PersonManager();
			}
		}
		return instance;
	}

	/**
	 * The handle of the current login, or -1 when not logged in.
	 */
	public int getLoginHandle() {
		return loginHandle;
	}

	private void execute(final BaseRequest request, final Call call) {
		// A null request is allowed: then no dialog is shown and no callback is told.
		final Dialog dialog = request == null ? null : request.getLoadingDialog();
		if (dialog != null) {
			// Posted before the call is queued, and the dismiss is posted to the same main looper
			// after the call, so show always runs before dismiss.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int result;
				// An unchecked exception from the SDK call or from a request getter (a null cmd,
				// for example) is logged and reported as -1, so the dialog is still dismissed and
				// the callback still runs.
				try {
					result = call.run(TGClientSDK.getInstance());
				} catch (RuntimeException e) {
					LogUtil.e("PersonManager", e);
					result = -1;
				}
				final int res = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						// The callback is read on the main thread at delivery time, so one set
						// after the call was queued is still used.
						if (request != null && request.getRequestCallback() != null) {
							request.getRequestCallback().onPostExecute(res);
						}
					}
				});
			}
		});
	}

	/**
	 * Result 0 when logged in, else TGClient_Login's error. Messages of the login go to the
	 * request's MsgCallBack.
	 */
	public void doLogin(final LoginRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				int handle = sdk.TGClient_Login(request.getServerIP(), request.getServerPort(),
						request.getUser(), request.getPwd(), request.getNodeID(),
						request.getLoginType(), request.getCallback());
				// A negative value is the SDK's error and goes to the callback as is, with
				// loginHandle unchanged; a handle of 0 or above, say 5, is stored and the callback
				// gets 0.
				if (handle < 0) {
					return handle;
				}
				loginHandle = handle;
				return 0;
			}
		});
	}

	public void doLogout(BaseRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				// Any playing stream is ended before the logout, so streamHandle is 0 afterwards.
				stopStream(sdk);
				int res = sdk.TGClient_Logout(loginHandle);
				// Cleared even when the logout fails, so later calls pass -1 until the next login.
				loginHandle = -1;
				return res;
			}
		});
	}

	public void doGetDeviceList(BaseRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_GetDeviceList(loginHandle);
			}
		});
	}

	public void doAddUserDevice(final DeviceRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_AddUserDevice(loginHandle, request.getSerrialNum(),
						request.getDeviceName(), request.getNodeId(), request.getChnId(),
						request.getDeviceType());
			}
		});
	}

	public void doModifyDeviceName(final DeviceRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_ModifyDeviceName(loginHandle, request.getNodeId(),
						request.getChnId(), request.getDeviceName());
			}
		});
	}

	public void doSwitchCamera(final SwitchCameraRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_SwitchCamera(loginHandle, request.getIpcId(), request.getCid(),
						request.getnTurnOff());
			}
		});
	}

	public void doDeviceControlReq(final DeviceControlRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				// The enum is sent as its number, e.g. REBOOT as 3.
				return sdk.TGClient_DeviceControl(loginHandle, request.getNodeId(),
						request.getChannel(), request.getCmd().getCmd());
			}
		});
	}

	public void doFeedback(final FeedBackRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_Feedback(loginHandle, request.getBacktype(), request.getTime(),
						request.getSoftversion(), request.getContent());
			}
		});
	}

	/**
	 * The list arrives as a platform message (8333 or 273) at the login's MsgCallBack.
	 */
	public void doSendVideoListReq(final SendVideoListRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_QueryVideoList(loginHandle, request.getDeviceid(),
						request.getCid(), request.getPageIndex(), request.getPageSize(),
						request.getStarttime(), request.getEndtime(), request.getType());
			}
		});
	}

	// ---- streams: one at a time; a new one ends the one before ----

	private int stopStream(TGClientSDK sdk) {
		// With nothing to stop the result is 0; otherwise the SDK's stop result is returned and
		// the handle is cleared either way.
		int res = 0;
		if (streamHandle > 0) {
			res = sdk.TGClient_StopStream(streamHandle);
			streamHandle = 0;
		}
		return res;
	}

	private int started(int handle) {
		// Only a positive result is kept: for 7 streamHandle becomes 7; for 0 or a negative error
		// it stays 0, as stopStream just cleared it. The raw result is returned in both cases.
		if (handle > 0) {
			streamHandle = handle;
		}
		return handle;
	}

	public void doPlayRealStream(final RealStreamRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				// Ends the previous stream before the new one starts, so a second start never
				// leaves the first running.
				stopStream(sdk);
				return started(sdk.TGClient_StartRealStream(loginHandle, request.getIpcNid(),
						request.getChanleId(), request.getResolution(), request.getDecCallback(),
						request.getYucCallback(), request.getNofityCB(), request.getContext()));
			}
		});
	}

	public void doStartVodPlay(final StartVodPlayRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				// Same order as doPlayRealStream: stop, start, keep the handle.
				stopStream(sdk);
				return started(sdk.TGClient_StartVodPlay(loginHandle, request.getLlIpcId(),
						request.getChnID(), request.getRecordType(), request.getStartTime(),
						request.getEndTime(), request.getDecCB(), request.getYuvCB(),
						request.getNofityCB(), request.getContext()));
			}
		});
	}

	public void doPlayVodFileReq(final StartVodFileRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				stopStream(sdk);
				return started(sdk.TGClient_StartVodFile(loginHandle, request.getIpcId(),
						request.getFileId(), request.getHwnd(), request.getDecCB(),
						request.getYuvCB(), request.getNofityCB(), request.getContext()));
			}
		});
	}

	public void doCloudVodFile(final CloudVodFileRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				stopStream(sdk);
				return started(sdk.TGClient_StartCloudVod(loginHandle, request.getIpcId(),
						request.getFileId(), request.getHwnd(), request.getDecCB(),
						request.getYuvCB(), request.getNofityCB(), request.getContext()));
			}
		});
	}

	/**
	 * Shared by the three stop methods, which all end whatever stream is held, whichever kind it
	 * is; stopping with none running gives 0.
	 */
	private final Call stop = new Call() {
		public int run(TGClientSDK sdk) {
			return stopStream(sdk);
		}
	};

	public void doStopRealStream(BaseRequest request) {
		execute(request, stop);
	}

	public void doStopVodPlay(BaseRequest request) {
		execute(request, stop);
	}

	public void doStopCloudVod(BaseRequest request) {
		execute(request, stop);
	}

	public void doSeekVod(final SeekVodRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				// Acts on the stream held when this runs; with none, handle 0 goes to the SDK.
				return sdk.TGClient_SeekVod(streamHandle, request.getFilePercent(), request.getSeekTime());
			}
		});
	}

	/**
	 * Result 0 when the stream's picture was written to the request's file.
	 */
	public void doSnapshot(final SnapshotRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				// Like seek and record, uses the current stream handle, so it must be queued after
				// the start that made it.
				return sdk.TGClient_Snapshot(streamHandle, request.getFullFileName(), request.getPlayType());
			}
		});
	}

	public void doStartRecord(final StartRecordRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_StartRecord(streamHandle, request.getFullFileName(), request.getPlayType());
			}
		});
	}

	public void doStopRecord(StartRecordRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				// Uses the stream handle held when this runs.
				return sdk.TGClient_StopRecord(streamHandle);
			}
		});
	}

	// ---- calls between two users ----

	public void doStartMeetingReq(final StartMeetingRequest request) {
		// Meeting calls use only loginHandle and leave streamHandle alone.
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_StartMeeting(loginHandle, request.getChannel(),
						request.getFromuserid(), request.getUsername(), request.getMode());
			}
		});
	}

	public void doSendMeetingResp(final SendMeetingRespRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_SendMeetingResp(loginHandle, request.getChannel(),
						request.getStatus(), request.getUserid(), request.getUsername(),
						request.getContext());
			}
		});
	}

	public void doStopMeetingReq(final StopMeetingRequest request) {
		execute(request, new Call() {
			public int run(TGClientSDK sdk) {
				return sdk.TGClient_StopMeeting(loginHandle, request.getChannel(),
						request.getUserid(), request.getUsername());
			}
		});
	}

	/**
	 * Sends one encoded frame of this side of a call, on the caller's thread.
	 */
	public int sendRealStream(int handle, byte[] buf, int len, int keyFlag, int sequence,
			int headerSize, long pts) {
		// Runs on the caller's thread with no dialog or callback and does not wait behind queued
		// requests; the handle is the one given, not streamHandle.
		return TGClientSDK.getInstance().TGClient_SendRealStream(handle, buf, len, keyFlag,
				sequence, headerSize, pts);
	}
}
