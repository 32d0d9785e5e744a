/*
 * Runs a camera preview and decodes frames one at a time until a code is read. onResume builds a
 * CameraManager and a background decode thread, then starts the camera once the preview surface
 * exists. Each requested frame goes to decodeHandler, and decode posts success or failure back to
 * the main handler; a failure asks for the next frame, so one frame is in flight at a time. A code
 * that is read becomes display text and is passed on, and the activity finishes. onPause ends the
 * loop by clearing pending results, stopping the camera and quitting the decode thread.
 */
package com.tg.yj.personal.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.activity.DeviceNameActivity;
import com.tg.yj.personal.activity.SerialActivity;
import com.tg.yj.personal.activity.SetWifiActivity;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.zxing.camera.CameraManager;
import com.tg.yj.personal.zxing.result.ResultHandlerFactory;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.IOException;

/**
 * Scans the device's QR code with the camera. The serial read goes on under "qr_code" to the
 * Wi-Fi set-up when is_sound_add is true, else to naming the device; the manual entry opens
 * SerialActivity with the same is_sound_add.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private boolean isSoundAdd;
	/**
	 * Survives a pause, and surfaceDestroyed clears it, so onResume knows whether it can start the
	 * camera at once or must wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private CameraManager cameraManager;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Used only on the decode thread, and reset after each frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/** Main-thread side: a decoded frame ends the scan, a failed one asks for the next frame. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((Result) msg.obj);
			} else if (msg.what == R.id.decode_failed && cameraManager != null) {
				// A failed frame requests the next one, which keeps the loop going until a code is
				// found.
				cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		isSoundAdd = getIntent().getBooleanExtra("is_sound_add", false);
		findViewById(R.id.iv_head_title_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_head_title_center)).setText(R.string.saomiao);
		findViewById(R.id.tv_handle_input).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager();
		// A new thread is made on each resume because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					// arg1 and arg2 carry the frame's width and height, as filled in by
					// CameraManager's requestPreviewFrame.
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Dropping queued results keeps a late decode from opening the next screen after the
		// pause.
		handler.removeMessages(R.id.decode_succeeded);
		handler.removeMessages(R.id.decode_failed);
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		decodeThread.quit();
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
			cameraManager.startPreview();
			// This first frame request starts the decode loop.
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		} catch (IOException | RuntimeException e) {
			LogUtil.e("camera: " + e);
			// When the camera fails to open, a tip is shown and no frames are requested.
			ToolUtils.showTip(this, R.string.scan_failed);
		}
	}

	/** On the decode thread: looks for a code in one NV21 preview frame. */
	private void decode(byte[] data, int width, int height) {
		// The whole frame is the crop area and is not mirrored; only the luminance bytes at the
		// start of the NV21 data are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// The reset runs whether or not a code was found, so state from one frame does not
			// carry over to the next.
			reader.reset();
		}
		if (result != null) {
			Message.obtain(handler, R.id.decode_succeeded, result).sendToTarget();
		} else {
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
		}
	}

	private void handleDecode(Result rawResult) {
		// The parsed result's display text becomes the serial that is passed on.
		String qrCode = ResultHandlerFactory.makeResultHandler(this, rawResult).getResult().getDisplayResult();
		LogUtil.d("scanned " + qrCode);
		Intent intent = new Intent(this, isSoundAdd ? SetWifiActivity.class : DeviceNameActivity.class);
		intent.putExtra("qr_code", qrCode);
		startActivity(intent);
		// Finishing takes the scanner off the back stack.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			finish();
			break;
		case R.id.tv_handle_input:
			startActivity(new Intent(this, SerialActivity.class).putExtra("is_sound_add", isSoundAdd));
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against starting the camera twice if the callback arrives again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
