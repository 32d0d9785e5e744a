/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry
 * serves, and for the WeChat app behind it. sendReq plays the WeChat app's part in a payment: it
 * answers the PayReq unpaid (errCode -2, the user left the payment) by opening the app's
 * ".wxapi.WXPayEntryActivity" with the answer, as the WeChat app does. Only a test may set
 * answersPaid, and then, as the provider does, it first posts its paid notice (with the order's
 * sign) to the merchant server's notify address, which that server gave as the prepay id, and
 * answers errCode 0.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WXAPIFactory {
    /** Tests alone may set this. */
    public static boolean answersPaid = false;

    /** The first WeChat API level that can pay, which this stand-in offers. */
    static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    static class Resp extends BaseResp {
        private final int type;

        Resp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public boolean checkArgs() {
            return true;
        }
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public int getWXAppSupportAPI() {
            return PAY_SUPPORTED_SDK_INT;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs()) {
                return false;
            }
            ActivityInfo entry = findEntry(".wxapi.WXPayEntryActivity");
            if (entry == null) {
                return false;
            }
            Resp resp = new Resp(req.getType());
            resp.errCode = answersPaid ? 0 : -2;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent intent = new Intent().setClassName(entry.packageName, entry.name)
                    .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (answersPaid && req instanceof PayReq) {
                PayReq pay = (PayReq) req;
                Handler main = new Handler(Looper.getMainLooper());
                new Thread(() -> {
                    notifyPaid(pay);
                    main.post(() -> context.startActivity(intent));
                }, "wxpay-notify").start();
            } else {
                context.startActivity(intent);
            }
            return true;
        }

        /** The provider's paid notice to the merchant server; if it fails the order stays unpaid there. */
        private static void notifyPaid(PayReq pay) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(pay.prepayId).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("{\"sign\":\"" + pay.sign + "\"}").getBytes(StandardCharsets.UTF_8));
                }
                c.getResponseCode();
                c.disconnect();
            } catch (IOException e) {
                // the merchant server was not reached
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_command_type")) {
                return false;
            }
            Resp resp = new Resp(extras.getInt("_wxapi_command_type"));
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }

        private ActivityInfo findEntry(String suffix) {
            try {
                ActivityInfo[] activities = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                if (activities != null) {
                    for (ActivityInfo a : activities) {
                        if (a.name.endsWith(suffix)) {
                            return a;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // no such package: nothing to answer
            }
            return null;
        }
    }
}
