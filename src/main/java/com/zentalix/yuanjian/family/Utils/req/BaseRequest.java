package com.zentalix.yuanjian.family.Utils.req;

import android.app.Dialog;

import com.zentalix.yuanjian.family.Utils.RequestCallback;

import java.io.Serializable;

/**
 * A request to the platform. PersonManager shows its loading dialog while the request runs and
 * hands the result to its callback.
 */
public class BaseRequest implements Serializable {
	private transient RequestCallback requestCallback;
	private transient Dialog loadingDialog;

	public RequestCallback getRequestCallback() {
		return requestCallback;
	}

	public void setRequestCallback(RequestCallback requestCallback) {
		this.requestCallback = requestCallback;
	}

	public Dialog getLoadingDialog() {
		return loadingDialog;
	}

	public void setLoadingDialog(Dialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}
}
