/*
 * Works out the device's active connection as a NetState value each time the receiver gets a
 * broadcast, and passes that value to every listener in a static set. Listeners join and leave
 * through add and remove, which share that one static set across all receiver instances. onReceive
 * never reads the intent. It recomputes the state from ConnectivityManager on each call, so the
 * same value can be delivered again. The mapping first requires a network that is connected or
 * connecting, then splits by transport type and, for mobile, by radio subtype.
 */
package com.tg.yj.personal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

public class NetReceiver extends BroadcastReceiver
{
    /**
     * Static and public, so every receiver instance shares it. HashSet keeps a listener added
     * twice only once, and delivery order is unspecified.
     */
    public static Set<OnNetStateChangeListener> listeners = new HashSet<>();

    private NetState getNetState(Context context)
    {
        NetState stateCode = NetState.NET_NO;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, or one that is neither connected nor connecting, leaves the
        // NET_NO default.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            switch (networkInfo.getType())
            {
                case ConnectivityManager.TYPE_MOBILE://手机网络
                    // Subtypes fall through into generation buckets. For example, HSPAP falls
                    // through to NET_3G, LTE alone gives NET_4G, and any subtype not listed ends
                    // in NET_UNKNOWN.
                    switch (networkInfo.getSubtype())
                    {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            stateCode = NetState.NET_2G; //2g
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            stateCode = NetState.NET_3G; //3g
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            stateCode = NetState.NET_4G; //4g
                            break;
                        default:
                            stateCode = NetState.NET_UNKNOWN;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    stateCode = NetState.NET_WIFI; //WIFI
                    break;
                // Connected transports other than mobile and Wi-Fi report NET_UNKNOWN, not NET_NO,
                // because a connection does exist.
                default:
                    stateCode = NetState.NET_UNKNOWN; //未知
            }
        }
        return stateCode;
    }

    public static void add(OnNetStateChangeListener listener)
    {
        listeners.add(listener);
    }

    public static void remove(OnNetStateChangeListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NetState netState = getNetState(context);
        // The loop walks the live set, so a listener must not call add or remove from inside
        // onNetStateChanged.
        for (OnNetStateChangeListener listener : listeners)
        {
            listener.onNetStateChanged(netState);
        }
    }

    /**
     * Each constant carries a display label, which getType returns. Compare the constants
     * themselves, not the labels.
     */
    public enum NetState
    {
        NET_NO("无网络"),

        NET_2G("2G网络"),

        NET_3G("3G网络"),

        NET_4G("4G网络"),

        NET_WIFI("WIFI"),

        NET_UNKNOWN("未知网络");

        private String type;

        NetState(String name)
        {
            this.type = name;
        }

        public String getType()
        {
            return type;
        }
    }

    public interface OnNetStateChangeListener
    {
        void onNetStateChanged(NetState netState);
    }
}
