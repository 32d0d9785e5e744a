/*
 * Base class for the app's activities. During super.onCreate, each activity registers with an
 * ActivityManager, adds itself to NetReceiver, becomes the static current activity, and picks up
 * the shared ImageLoader with default display options; onDestroy undoes each of these
 * registrations. Resume also sets the current activity and reports to MobclickAgent, and pause is
 * reported the same way, so subclasses must call the super lifecycle methods. A progress dialog is
 * created lazily for each activity and reused across the showProgressDialog overloads, and the
 * cancelable flag it was built with is remembered to decide when a new one is needed.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.jpush.android.api.InstrumentedActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.yj.personal.utils.DisplayImageOptionsBuilder;
import com.tg.yj.personal.utils.NetReceiver;
import com.tg.yj.personal.view.ProgressDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BaseActivity extends InstrumentedActivity implements NetReceiver.OnNetStateChangeListener
{
    /**
     * Set in onCreate and onResume, and cleared in onDestroy while it still points at the
     * activity being destroyed.
     */
    private static Activity currentActivity = null;
    public ImageLoader imageLoader;
    public DisplayImageOptions options;
    protected ProgressDialog progressDialog;
    /**
     * The isCancel value the current progressDialog was built with; the two-argument
     * showProgressDialog compares against it to decide whether the dialog can be reused.
     */
    private boolean progressDialogCancel;

    /**
     * Obtained at construction for this activity; onCreate and onDestroy put and remove this
     * activity in it, and exitActivity delegates to it.
     */
    private ActivityManager activityManager = ActivityManager.getActivityManager(this);

    /**
     * Returns the most recently created or resumed activity, or null once that activity has been
     * destroyed; DeviceNameActivity uses it for its loading dialog and tips.
     */
    public static Activity getActivity()
    {
        return currentActivity;
    }

    public void closeProgressDialog()
    {
        // The dialog is dismissed whenever it is showing, also while the activity finishes. After
        // onDestroy its window is already gone and dismissing it would throw.
        if (progressDialog != null && progressDialog.isShowing() && !this.isDestroyed())
            progressDialog.dismiss();
    }

    public void exitActivity()
    {
        activityManager.exitActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        // From here the activity registers itself globally and with NetReceiver. These are undone
        // in onDestroy.
        activityManager.putActivity(this);
        currentActivity = this;
        NetReceiver.add(this);
        options = DisplayImageOptionsBuilder.getDefaultOptions();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        activityManager.removeActivity(this);
        NetReceiver.remove(this);
        // The field is cleared only when it still points at this instance, so destroying an older
        // activity after a newer one has resumed keeps the newer reference.
        if (currentActivity == this)
            currentActivity = null;
    }

    @Override
    public void onNetStateChanged(NetReceiver.NetState state)
    {
        // Every state falls to default, which only logs the state's name.
        switch (state)
        {
            default:
                LogUtil.e("--" + state.name() + "--");
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        currentActivity = this;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public void showProgressDialog()
    {
        // Shows a cancelable dialog with no message.
        showProgressDialog(true);
    }

    public void showProgressDialog(boolean isCancel)
    {
        showProgressDialog(isCancel, null);
    }

    public void showProgressDialog(boolean isCancel, String msg)
    {
        // The dialog is reused while isCancel stays the same, and rebuilt when it changes.
        if (progressDialog == null || progressDialogCancel != isCancel)
        {
            closeProgressDialog();
            progressDialog = new ProgressDialog(isCancel, this);
            progressDialogCancel = isCancel;
        }
        // Skipped while the activity is finishing, so nothing is shown for a window that is going
        // away; the dialog object is still built and kept.
        if (!this.isFinishing())
            progressDialog.show(msg);
    }

    /**
     * Unlike the two-argument overload, this reuses any existing dialog whatever its isCancel was,
     * and hands the time value to the dialog's show.
     */
    public void showProgressDialog(boolean isCancel, String msg, long time)
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(isCancel, this);
            progressDialogCancel = isCancel;
        }

        if (!this.isFinishing())
            progressDialog.show(msg, time);
    }


}
