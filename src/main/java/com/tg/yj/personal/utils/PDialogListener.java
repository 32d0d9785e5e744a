/*
 * Holds an optional dialog and closes it either directly through dismissPD or when the handler
 * receives any message. onPostExecute logs the result and then dismisses.
 */
package com.tg.yj.personal.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.tg.yj.personal.entity.ResultInfo;
import com.zentalix.yuanjian.family.Utils.LogUtil;

public class PDialogListener {

    private Dialog dialog;

    /**
     * Drops queued messages with what 0 first, so a pending timed close does not fire later. The
     * reference is cleared even when the dialog was not showing.
     */
    public void dismissPD() {
        handler.removeMessages(0);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

        }
    };

    public void onPostExecute(ResultInfo result) {
        // result must be non-null, because toString is called on it before the dismissal.
        LogUtil.i("aaaaaaaaaaaa pd result" + result.toString());
        dismissPD();
    }


    public boolean isShowing() {

        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

}
