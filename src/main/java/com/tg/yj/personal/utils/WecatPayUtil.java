/*
 * Runs an in-app WeChat payment. payUseWecat shows a progress dialog and starts PayOrderTask,
 * which fetches a prepared order from the server off the main thread. Back on the main thread, the
 * task turns the reply into a PayReq sent to the WeChat app. The outcome arrives as a broadcast
 * with the pay-result action, which PayResultReceiver catches; it hides the dialog and hands the
 * response and the stored trade number to the CallBack. The single instance owns the receiver
 * registration and the dialog, so onDestroy must run before a new getUtil call can bind another
 * context and callback.
 */
package com.tg.yj.personal.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tg.longrui.wxapi.WXPayEntryActivity;
import com.tg.yj.personal.R;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.request.PayServiceOrderRequest;
import com.tg.yj.personal.view.ProgressDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import org.json.JSONObject;

/**
 * 微信支付相关工具类
 */

public class WecatPayUtil
{
    /**
     * The static singleton keeps the context from its first creation until onDestroy clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static WecatPayUtil instance;
    private PayServiceOrderRequest orderRequest;
    private Context context;
    private PayResultReceiver payResultReceiver;
    private ProgressDialog progressDialog;
    private CallBack callBack;
    /**
     * Set only when a pay request is sent, then handed to the callback together with the result.
     */
    private String tradeNo;

    /**
     * Registers the result receiver on the given context at construction, so each instance has to
     * go through onDestroy to unregister it.
     */
    private WecatPayUtil(Context context,
            CallBack callBack)
    {
        this.context = context;
        this.callBack = callBack;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tg.yj.personal.ACTION_PAY_RESULT");
        payResultReceiver = new PayResultReceiver();
        this.context.registerReceiver(payResultReceiver, filter);
        progressDialog=new ProgressDialog(false,context);
    }


    /**
     * Only the first call's context and callback are used. Later calls return the existing
     * instance until onDestroy resets it.
     */
    public static WecatPayUtil getUtil(Context context,CallBack callBack){
        if(instance==null){
            instance=new WecatPayUtil(context,callBack);
        }
        return instance;
    }

    /**
     * Unregisters the receiver, dismisses and drops the dialog, then clears the singleton. Do not
     * reuse the object afterwards, because progressDialog is null.
     */
    public void onDestroy()
    {
        if (payResultReceiver != null)
            context.unregisterReceiver(payResultReceiver);
        if(progressDialog!=null){
           if(progressDialog.isShowing())
               progressDialog.dismiss();
                progressDialog=null;
        }
        instance=null;
    }

    /**
     * 微信支付接口
     * @param orderRequest
     */
    public void payUseWecat(PayServiceOrderRequest orderRequest)
    {
        // The request is kept on the instance for the background task to read. A second call
        // before the first task runs replaces it.
        this.orderRequest=orderRequest;
        progressDialog.show();
        new PayOrderTask().execute();
    }

    private class PayOrderTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            return requestPayOrder(params);
        }

        /**
         * 请求支付订单
         * @param params
         * @return
         */
        protected String requestPayOrder(Void... params){
            // Runs on the background thread and sets channel to 2 on the caller's own request
            // object before the HTTP call.
            orderRequest.channel = 2;
            return HttpUtil.getPayOrder(orderRequest);
        }

        @Override
        protected void onPostExecute(String s)
        {
            onPayOrderResult(s);
        }

        /**
         * 获取服务器的支付订单并调用微信支付
         * @param s
         */
        protected void onPayOrderResult(String s){
            // Runs on the main thread. Any exception below, such as a reply that is not JSON,
            // hides the dialog and shows the network error tip.
            super.onPostExecute(s);

            try
            {
                JSONObject priceObj = new JSONObject(s);

                int result = priceObj.optInt("result");
                String message = priceObj.optString("message");

                // result 0 means the server created an order. Any other value shows the server's
                // message text.
                if (result == 0)
                {
                    JSONObject datas = priceObj.getJSONObject("datas");

                    IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
                    // Goes ahead only if the installed app reports an API level at least this
                    // minimum. Otherwise the dialog closes and an install tip is shown.
                    if (msgApi.getWXAppSupportAPI() >= 0x22000001)
                    {
                        // A missing field in datas throws JSONException here and ends in the catch
                        // path.
                        tradeNo = datas.getString("tradeNo");
                        PayReq payReq = new PayReq();
                        payReq.appId ="YOUR_WX_APP_ID";
                        payReq.partnerId = datas.getString("partnerid");
                        payReq.prepayId = datas.getString("prepayid");
                        payReq.nonceStr= datas.getString("noncestr");
                        payReq.timeStamp= datas.getString("timestamp");
                        payReq.packageValue = datas.getString("package");
                        payReq.sign= datas.getString("sign");
                        payReq.extData	= "app data"; // optional

                        LogUtil.e("正常调起支付--参数检验 ： "+payReq.checkArgs());

                        // The dialog stays up after sending and is hidden only when the result
                        // broadcast arrives.
                        msgApi.sendReq(payReq);
                    }
                    else
                    {
                        progressDialog.dismiss();
                        ToolUtils.showTip(context, R.string.install_wecat_app);
                    }
                }
                else
                {
                    progressDialog.dismiss();
                    ToolUtils.showTip(context, message,true);
                }
            }
            catch (Exception e)
            {
                progressDialog.dismiss();
                String m=e.getMessage();
                LogUtil.e("---Exception---"+m);
                ToolUtils.showTip(context, R.string.networkconnent_error);
            }

        }
    }

    private class PayResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.e("onReceive == " + intent.getAction());
            // Hides the dialog for any delivered intent, before the action is checked.
            progressDialog.dismiss();
            if (intent.getAction().equals("com.tg.yj.personal.ACTION_PAY_RESULT"))
            {
                Bundle result = intent.getBundleExtra("EXTRA_PAY_RESULT");
                // Wraps the result bundle as a response and reports it with the trade number saved
                // when the request was sent. That number is null if this instance never sent a pay
                // request.
                WXPayEntryActivity.WXResp wxResp = new WXPayEntryActivity.WXResp(result);
                callBack.payResult(wxResp,tradeNo);
            }
        }
    }

    public interface CallBack
    {
        void payResult(WXPayEntryActivity.WXResp wxResp,String traderNo);
    }
}
