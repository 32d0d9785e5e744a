/*
 * Searches for devices by UDP broadcast with a blocking DatagramSocket on a background thread and
 * hands the results to an IFindDevCallback. run collects local IPs and broadcast addresses, binds
 * port 8888 with a 1-second receive timeout, sends the discovery message and then receives until
 * one second passes with no packet. Packets from a local IP, or whose first four bytes are not
 * 0x01020000, are dropped. The rest are copied into a map keyed by sender IP. When the timeout or
 * an I/O error ends the loop, the map is turned into FindDevReply objects and passed to onFound on
 * the worker thread.
 */
package com.tg.yj.personal.inet;

import android.content.Context;
import android.text.TextUtils;

import com.tg.yj.personal.inet.protocol.FindDevMsg;
import com.tg.yj.personal.inet.protocol.FindDevReply;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 通过UDP搜素设备
 */
public class FindDevices2 implements Runnable {
    private DatagramSocket socket;
    private DatagramPacket packet;
    private Thread thread;
    /**
     * A single 96-byte array, overwritten by every receive.
     */
    private byte[] replyBuffer;
    private IFindDevCallback callback;
    /**
     * Filled by getLocalBroadcastAddresses and used to drop this device's own broadcast when it is
     * received back.
     */
    List<String> localIps = new ArrayList<>();
    /**
     * Keyed by sender IP, so a repeat reply from the same address replaces the earlier one.
     */
    private HashMap<String, byte[]> replies = new HashMap<>();

    public FindDevices2(Context context, IFindDevCallback callback) {
        this.callback = callback;
        replyBuffer = new byte[FindDevReply.HEADER_LENGTH + 84];
    }

    /**
     * 获取本地所有的广播地址和IP地址, 排除滤本地地址
     */
    private List<InetAddress> getLocalBroadcastAddresses() throws SocketException {
        List<InetAddress> inetAddresses = new ArrayList<>();
        List<InterfaceAddress> interfaceAddresses = ToolUtils.getInterfaceAddress();
        for (InterfaceAddress interfaceAddress : interfaceAddresses) {
            InetAddress address = interfaceAddress.getAddress();
            InetAddress broadcast = interfaceAddress.getBroadcast();
            LogUtil.i("FindDevices", String.format(Locale.getDefault(),
                    "IP地址===>%s 广播地址===>%s", address.getHostAddress(), broadcast == null ? "" : broadcast.getHostAddress()));
            if (address != null) {
                localIps.add(address.getHostAddress());//本机IP地址
            }
            if (broadcast != null) {
                inetAddresses.add(broadcast);//广播地址
            }
        }
        return inetAddresses;
    }

    /**
     * Each stored array is parsed by the FindDevReply constructor, then its ip is replaced by the
     * sender's address string; the list follows HashMap key order, not arrival order.
     */
    private List<FindDevReply> toReplyList(HashMap<String, byte[]> replies) {
        List<FindDevReply> findDevReplies = new ArrayList<>();
        Set<String> ips = replies.keySet();
        for (String ip : ips) {
            byte[] values = replies.get(ip);
            FindDevReply findDevReply = new FindDevReply(values);
            findDevReply.setIp(ip);
            findDevReplies.add(findDevReply);
        }
        return findDevReplies;
    }

    @Override
    public void run() {
        try {
            List<InetAddress> addresses = getLocalBroadcastAddresses();
            // The empty case is only logged. The send loop below then runs zero times, so unless
            // another packet reaches port 8888, the search ends after the 1-second timeout with an
            // empty list.
            if (addresses.isEmpty()) {
                LogUtil.d("获取本地地址为空");
            }

            socket = new DatagramSocket(8888);
            // When the timeout expires, receive throws SocketTimeoutException, and that is the
            // normal way the receive loop ends.
            socket.setSoTimeout(1000);//1秒无网络udp包就断开
            //按广播地址的个数发送udp广播包
            FindDevMsg msg = new FindDevMsg();
            msg.setMsgType(0x0200);//固定的
            msg.setVersion(0x1000);//固定的
            msg.setFindType(0);
            msg.setDevType(0);
            byte[] buf = msg.toNetBytes();
            LogUtil.d("FindDevices", String.format(Locale.getDefault(), "将要发送的搜寻设备的协议消息===>\n%s", ToolUtils.asHex(buf)));

            LogUtil.i("FindDevices", "----------发送搜寻设备协议-------->");
            InetAddress broadcast = InetAddress.getByName("255.255.255.255");
            for (int i = 0; i < addresses.size(); i++) {
                packet = new DatagramPacket(buf, buf.length, broadcast, 8888);
                socket.send(packet);
            }
            //接收udp网络包
            packet = new DatagramPacket(replyBuffer, replyBuffer.length);
            // The loop has no exit condition of its own; it ends only through the exceptions
            // caught below.
            while (true) {
                socket.receive(packet);
                String ip = packet.getAddress().toString();
                //有的ip会带有一个/, 在开头, 格式为/xxx.xxx.xxx.xxx, 需要去掉
                if (ip.startsWith("/")) {
                    ip = TextUtils.substring(ip, 1, ip.length());
                }
                if (localIps.contains(ip)) {
                    continue;//不解析本地地址的网络包
                }
                // The first four bytes are assembled big-endian, e.g. bytes 01 02 00 00 give
                // 0x01020000.
                int type = ((replyBuffer[0] << 24) | (replyBuffer[1] << 16) | (replyBuffer[2] << 8) | (replyBuffer[3]));//这个值应该等于0x01020000
                if (type != 0x01020000) {
                    continue;//不是我们需要的网络包
                }
                if (LogUtil.isDebug) {
                    LogUtil.d("FindDevices", String.format(Locale.getDefault(), "收到%s的响应===>\n%s", ip, ToolUtils.asHex(replyBuffer)));
                }
                //replyBuffer会被下一次接收覆盖, 这里复制一份保存
                byte[] data = new byte[FindDevReply.HEADER_LENGTH + 84];
                // Without this copy, every map value would be the same array, holding only the
                // last packet.
                System.arraycopy(replyBuffer, 0, data, 0, data.length);
                replies.put(ip, data);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // This path and an IO error deliver results. Other exceptions end the search without
            // calling the callback.
            LogUtil.e("FindDevices", "接收消息超时,结束接收消息");
            // The socket is closed before the callback runs, and onFound is called on this worker
            // thread, not on the thread that called start.
            socket.close();
            List<FindDevReply> findDevReplies = toReplyList(replies);
            if (callback != null) {
                callback.onFound(findDevReplies);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // socket is still null if getLocalBroadcastAddresses or binding port 8888 threw a
            // SocketException, since both are IOExceptions that land here.
            if (socket != null) {
                socket.close();
            }
            if (callback != null) {
                callback.onFound(toReplyList(replies));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // Only the first call starts a thread; later calls do nothing.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

}
