/*
 * Runs a one-shot UDP device search on a background thread using NIO. start launches a thread
 * whose run first calls initSocket, which opens a non-blocking DatagramChannel bound to port 8888
 * and registers it with a Selector for reads. If that worked, run sends one discovery message and
 * then reads replies until a 2-second select window passes with nothing ready. The channel, the
 * selector and the 96-byte receive buffer are shared fields: initSocket must create them before
 * sendFindRequest and receiveLoop run, and receiveLoop closes them when it ends. Replies are only
 * hex-logged in debug builds.
 */
package com.tg.yj.personal.inet;

import android.text.TextUtils;

import com.tg.yj.personal.inet.protocol.FindDevMsg;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

/**
 * 通过UDP搜素设备
 */
public class FindDevices implements Runnable {
    private DatagramChannel channel;
    private Selector selector;
    private ByteBuffer buffer;
    private SocketAddress localAddress;
    private SocketAddress remoteAddress;
    private Thread thread;

    public FindDevices() {
        // 96 bytes is the 12-byte header plus 84 bytes, the same reply size FindDevices2
        // allocates, and it is the fixed length parseReply reads.
        buffer = ByteBuffer.allocate(96);
    }

    /**
     * On any IOException the channel is set to null, which is how run detects the failure; on
     * success the channel is bound, non-blocking and registered for reads.
     */
    private void initSocket() {
        try {
            channel = DatagramChannel.open();
            selector = Selector.open();
            // getBroadcastAddress can throw UnknownHostException, a subclass of IOException, so a
            // bad address lands in the catch below.
            InetAddress broadcastAddress = getBroadcastAddress();
            localAddress = new InetSocketAddress(8888);

            // Port 8888 is both the local port and the destination port below, so requests go out
            // from, and replies arrive on, the same port.
            channel.socket().bind(localAddress);//绑定要监听的端口
            /*等效JAVA标准UDP的DatagramSocket和DatagramPacket*/
            remoteAddress = new InetSocketAddress(broadcastAddress, 8888);
            //非阻塞式
            channel.configureBlocking(false);
            // register requires the non-blocking mode set just above; on a blocking channel it
            // throws IllegalBlockingModeException.
            channel.register(selector, SelectionKey.OP_READ);//注册读事件
        } catch (IOException e) {
            e.printStackTrace();
            // closeSocket releases whatever was opened before the failure; nulling channel
            // afterwards makes run stop before sending.
            closeSocket();
            channel = null;
        }
    }

    /**
     * Nothing in this class calls connect, so the send branch to remoteAddress is the one taken;
     * the connected branch keeps writing until the buffer is drained or write returns -1.
     */
    private void sendData(ByteBuffer buffer) {
        try {
            if (channel.isConnected()) {
                //查看此信道的通道是否已连接
                while (buffer.hasRemaining()) {
                    // buffer--> channel
                    if (channel.write(buffer) == -1) {
                        break;
                    }
                }
            } else {
                channel.send(buffer, remoteAddress);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void receiveData(SelectionKey key) {
        try {
            // clear puts the incoming datagram at position 0; a datagram longer than 96 bytes has
            // its excess silently discarded by receive.
            buffer.clear();
            if (channel.isConnected()) {
                channel.read(buffer);
            } else {
                channel.receive(buffer);//channel--> this.buffer
            }

            // rewind, not flip, resets the position but leaves the limit at capacity, so
            // parseReply can always read a fixed 96 bytes whatever the datagram's length.
            buffer.rewind();
            parseReply(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private JSONArray parseReply(ByteBuffer buffer) {
        if (LogUtil.isDebug) {
            byte[] src = new byte[96];
            // The get advances the position to 96, so any later parsing of the same buffer must
            // rewind first.
            buffer.get(src);//TODO get会用完buffer，下次解析的时候需要重头rewind()
            LogUtil.d("FindDevices", String.format(Locale.getDefault(), "收到搜寻设备的响应===>\n%s", ToolUtils.asHex(src)));
        }
        return null;
    }

    /**
     * 开始接收消息
     */
    private void receiveLoop() {
        try {
            Set<SelectionKey> keys;
            // The loop goes on only while the thread is not interrupted and select finds a ready
            // key within 2000 ms; one quiet 2-second window ends the search.
            while (!thread.isInterrupted() && selector.select(2 * 1000) > 0) {
                keys = selector.selectedKeys();//返回选中的key
                Iterator<SelectionKey> iterator = keys.iterator();//迭代器
                while (iterator.hasNext()) {
                    SelectionKey key = iterator.next();
                    // The Selector never clears selectedKeys on its own, so without this removal
                    // the same key would be handled again on the next round.
                    iterator.remove();
                    //因为NIO很多时候是无阻塞的所以要判断key的类型来确认是哪类事件
                    if (key.isReadable()) {
                        receiveData(key);
                    }
                }
            }

            // Reached after any normal loop exit, whether from a timeout or an interrupt.
            LogUtil.e("FindDevices", "---接收消息2s超时,结束接收消息--->");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; once closed, the instance cannot search again, because start
            // never creates a second thread.
            closeSocket();
        }
    }

    /**
     * 发送搜索设备的请求, udp广播
     */
    private void sendFindRequest() {
        try {
            FindDevMsg msg = new FindDevMsg();
            msg.setMsgType(0x0200);//固定的
            msg.setVersion(0x1000);//固定的
            msg.setFindType(0);
            msg.setDevType(0);

            // If serialization throws IllegalArgumentException or IllegalAccessException, it is
            // logged below and nothing is sent.
            ByteBuffer buffer = msg.toNetByteBuffer();
            if (LogUtil.isDebug) {
                byte[] dst = new byte[buffer.limit()];
                buffer.get(dst);
                // Copying the bytes for the log moves the position to the limit; the rewind puts
                // it back to 0 so sendData still sends the whole message.
                buffer.rewind();
                LogUtil.d("FindDevices", String.format(Locale.getDefault(), "将要发送的搜寻设备的协议消息===>\n%s", ToolUtils.asHex(dst)));
            }

            LogUtil.i("FindDevices", "----------发送搜寻设备协议-------->");
            sendData(buffer);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeSocket() {
        try {
            // initSocket may fail after opening the channel but before opening the selector, so
            // each is checked on its own.
            if (channel != null) {
                channel.close();
            }
            if (selector != null) {
                selector.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广播地址
     */
    private InetAddress getBroadcastAddress() throws UnknownHostException {
        InetAddress broadcast = null;
        String localIp = "";
        LogUtil.i("FindDevices", "本机IP地址===>" + localIp);
        if (!TextUtils.isEmpty(localIp)) {
            String sendIp = localIp.replaceFirst("\\.[0-9]+$", ".255");
            LogUtil.i("FindDevices", "发送地址===>" + sendIp);
            broadcast = InetAddress.getByName(sendIp);
        }
        return broadcast;
    }

    @Override
    public void run() {
        // The order matters: the sending and the select loop both use the channel and selector
        // that initSocket creates.
        initSocket();
        if (channel == null) {
            LogUtil.e("FindDevices", "---初始化UDP端口失败,结束搜索--->");
            return;
        }
        sendFindRequest();
        receiveLoop();
    }

    public void start() {
        // A second call, even after the search has ended, does nothing.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

}
