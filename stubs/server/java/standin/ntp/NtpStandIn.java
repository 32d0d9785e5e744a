/*
 * Stand-in for the public NTP pool (pool.ntp.org, pointed at 127.0.0.1 by stubs/hosts): an SNTP
 * server on UDP port 123 of the loopback that answers each client request with its clock, which
 * is this machine's clock moved by the offset it was started with. Started from the tests and
 * the start (AppStart).
 */
package standin.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class NtpStandIn implements Runnable {
    /** Seconds from 1900 (NTP's epoch) to 1970. */
    private static final long EPOCH_OFFSET = 2208988800L;
    private final DatagramSocket socket;
    private final long offsetMillis;

    public NtpStandIn(int port, long offsetMillis) throws SocketException {
        this.offsetMillis = offsetMillis;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** This server's time now, in ms since 1970. */
    public long now() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public void close() {
        socket.close();
    }

    private static void putTime(ByteBuffer b, int at, long millis) {
        long seconds = millis / 1000 + EPOCH_OFFSET;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        b.putInt(at, (int) seconds).putInt(at + 4, (int) fraction);
    }

    @Override
    public void run() {
        byte[] buf = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                long received = now();
                int mode = buf[0] & 0x7;
                if (in.getLength() < 48 || mode != 3) {
                    continue;
                }
                ByteBuffer reply = ByteBuffer.allocate(48);
                // leap 0, the client's version, mode 4 (server); stratum 1, poll as asked, precision 2^-20
                reply.put(0, (byte) ((buf[0] & 0x38) | 4)).put(1, (byte) 1).put(2, buf[2]).put(3, (byte) -20);
                reply.put(12, (byte) 'L').put(13, (byte) 'O').put(14, (byte) 'C').put(15, (byte) 'L');
                putTime(reply, 16, received);
                // originate = the client's transmit time
                reply.putLong(24, ByteBuffer.wrap(buf).getLong(40));
                putTime(reply, 32, received);
                putTime(reply, 40, now());
                socket.send(new DatagramPacket(reply.array(), 48, in.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
