package com.tg.yj.personal.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.LoginActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.request.RegisterRequest;
import com.tg.yj.personal.view.ProgressDialog;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.json.JSONObject;

/**
 * Logs an account in: first the web API (HttpUtil.login), then the platform through MsgService.
 * Results go to the screen's handler: 1000 the web part is done and the screen asks for the
 * platform part (requestLogin), 1001 logged in, 1003 the raw reply of a register or password
 * change, 1004 failed (an Integer string resource or a String tip), 1005 a progress text to show.
 * It also keeps the platform and web addresses (prefs login_ip_addr, login_web_ip_addr).
 */
public class LoginHelper {

    private static final String ACTION_LOGIN_IN_OTHER_PLACE = "action_account_login_in_other_place";

    private static LoginHelper instance;
    /** The application whose kicked-off receiver is registered (once, after its first login). */
    private static Context otherPlaceContext;

    private final Activity activity;
    private final Handler handler;
    private final PreferencesHelper preferences;
    private ProgressDialog progressDialog;
    private MsgService msgService;
    private boolean bound;
    private boolean loginPending;
    private String account;
    private String password;
    private String address;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            msgService = ((MsgService.MyBinder) service).getService();
            if (loginPending) {
                requestLogin();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgService = null;
        }
    };

    private LoginHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.preferences = PreferencesHelper.getInstance(activity);
    }

    /** The helper of this screen; a new one when another screen (or none) held it. */
    public static LoginHelper getInstance(Activity activity, Handler handler) {
        if (instance == null || instance.activity != activity || instance.handler != handler) {
            instance = new LoginHelper(activity, handler);
        }
        return instance;
    }

    /** Lets the current helper go; a screen that still holds it can go on using it. */
    public static void closeHelper() {
        instance = null;
    }

    public void startService() {
        activity.startService(new Intent(activity, MsgService.class));
    }

    public void bindService() {
        if (!bound) {
            bound = activity.bindService(new Intent(activity, MsgService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void unBindService() {
        if (bound) {
            activity.unbindService(connection);
            bound = false;
            msgService = null;
        }
    }

    /**
     * The platform address ("host:port"): the one given, else the saved one, else the default.
     */
    public String getAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            address = preferences.getString(Constants.LOGIN_IP_ADDR, "");
        }
        if (TextUtils.isEmpty(address)) {
            address = Constants.IPADDR + ":" + Constants.IP_PORT;
        }
        return address;
    }

    /**
     * The web API host: the one given, else the saved one, else the default. HttpUtil is pointed
     * at it.
     */
    public String getWebAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            address = preferences.getString(Constants.LOGIN_WEB_IP_ADDR, "");
        }
        if (TextUtils.isEmpty(address)) {
            address = Constants.WSIP;
        }
        address = address.trim();
        HttpUtil.setWebIP(address);
        return address;
    }

    /** Forgets the saved addresses; the defaults apply again. */
    public void resetIP() {
        preferences.remove(Constants.LOGIN_IP_ADDR);
        preferences.remove(Constants.LOGIN_WEB_IP_ADDR);
        HttpUtil.setWebIP(Constants.WSIP);
    }

    public void showDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(false, activity);
        }
        if (!activity.isFinishing()) {
            progressDialog.show(message);
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks the account with the web API; on success the account becomes the app's current user
     * and 1000 asks the screen for the platform login (at the address given, else the saved one,
     * else the default).
     */
    @SuppressLint("StaticFieldLeak")
    public void login(final String account, final String password, String address) {
        this.account = account;
        this.password = password;
        this.address = getAddress(address);
        handler.obtainMessage(1005, activity.getString(R.string.logining)).sendToTarget();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return HttpUtil.login(account, password, ToolUtils.getImei(activity));
            }

            @Override
            protected void onPostExecute(String reply) {
                try {
                    JSONObject json = new JSONObject(reply);
                    if (json.optInt("result", -1) != 0) {
                        String message = json.optString("message");
                        handler.obtainMessage(1004, TextUtils.isEmpty(message)
                                ? (Object) R.string.errcode_login_fail : message).sendToTarget();
                        return;
                    }
                    JSONObject msg = json.getJSONObject("msg");
                    UserInfo user = new UserInfo();
                    user.setId(msg.getLong("id"));
                    user.setAccount(account);
                    user.setAccName(msg.optString("accName", account));
                    user.setAccNickName(msg.optString("accNickName"));
                    TgApplication.setCurrentUser(user);
                    handler.sendEmptyMessage(1000);
                } catch (Exception e) {
                    handler.obtainMessage(1004, R.string.errcode_network_error).sendToTarget();
                }
            }
        }.execute();
    }

    /**
     * Logs the account in to the platform through MsgService (bound first when needed). On success
     * the app counts as logged in and 1001 follows; else 1004.
     */
    public void requestLogin() {
        if (msgService == null) {
            loginPending = true;
            bindService();
            return;
        }
        loginPending = false;
        LoginRequest request = new LoginRequest();
        String[] hostPort = address.split(":");
        request.setServerIP(hostPort[0].trim());
        request.setServerPort((short) (hostPort.length > 1 ? Integer.parseInt(hostPort[1].trim())
                : Constants.IP_PORT));
        request.setUser(account);
        request.setPwd(password);
        request.setRequestCallback(new RequestCallback() {
            @Override
            public void onPostExecute(int result) {
                super.onPostExecute(result);
                if (result == 0) {
                    MainActivity.isLoginSuccess = true;
                    listenLoginInOtherPlace(activity.getApplicationContext());
                    handler.sendEmptyMessage(1001);
                } else {
                    handler.obtainMessage(1004, R.string.errcode_login_fail).sendToTarget();
                }
            }
        });
        msgService.doLogin(request);
    }

    /**
     * Registers (type 0) or sets a forgotten (1) or changed (2) password; the reply goes raw to
     * the screen as 1003.
     */
    @SuppressLint("StaticFieldLeak")
    public void regist(final String account, final String newPassword, final String validateCode,
            final int type, final String oldPassword) {
        int tip = type == 0 ? R.string.registering : type == 1 ? R.string.find_psw_ing
                : R.string.update_psw_ing;
        handler.obtainMessage(1005, activity.getString(tip)).sendToTarget();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String clientId = ToolUtils.getImei(activity);
                if (type == 0) {
                    RegisterRequest request = new RegisterRequest();
                    request.accName = account;
                    request.accPwd = newPassword;
                    request.accPhone = account;
                    request.accAddr = "";
                    request.accDesc = "";
                    request.accEmail = "";
                    request.type = type;
                    request.validateCode = validateCode;
                    request.clientId = clientId;
                    return HttpUtil.register(request);
                }
                return HttpUtil.findOrUpdatePSW(account, type, oldPassword, newPassword,
                        validateCode, clientId);
            }

            @Override
            protected void onPostExecute(String reply) {
                dismissDialog();
                handler.obtainMessage(1003, reply).sendToTarget();
            }
        }.execute();
    }

    /**
     * When the platform says the account logged in elsewhere, the login screen comes back with
     * its notice.
     */
    private static void listenLoginInOtherPlace(Context context) {
        if (otherPlaceContext == context) {
            return;
        }
        otherPlaceContext = context;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!MainActivity.isLoginSuccess
                        || !context.getPackageName().equals(intent.getStringExtra("package_name"))) {
                    return;
                }
                MainActivity.isLoginSuccess = false;
                Intent login = new Intent(context, LoginActivity.class);
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                login.putExtra(Constants.MSG_LOGIN_IN_OTHER_PLACE, true);
                context.startActivity(login);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ACTION_LOGIN_IN_OTHER_PLACE));
    }
}
