package com.tg.yj.personal.inet;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The test LAN of stubs/lan (netns.sh, devices.txt): the app's address there and the stand-in
 * devices on it. Tests that search the LAN call requireAppNamespace() first, so that a run
 * outside the app's namespace fails before any broadcast leaves this machine.
 */
public final class LanTestNet {
    public static final String APP_IP = "10.77.0.1";

    /** One line of stubs/lan/devices.txt. */
    public static final class Device {
        public String ip;
        public int type;
        public long id;
        public int port;
        public String name;
    }

    private LanTestNet() {
    }

    public static void requireAppNamespace() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a.getHostAddress().equals(APP_IP)) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        fail("not in the test LAN's app namespace: run the tests through stubs/lan/test.sh");
    }

    public static List<Device> devices() {
        List<Device> list = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/lan/devices.txt"))) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 5 || f[0].startsWith("#")) {
                    continue;
                }
                Device d = new Device();
                d.ip = f[0];
                d.type = Integer.parseInt(f[1]);
                d.id = Long.parseLong(f[2]);
                d.port = Integer.parseInt(f[3]);
                d.name = f[4];
                list.add(d);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return list;
    }

    /** The device of this search type (0 camera, 2 recorder, 3 router). */
    public static Device device(int type) {
        for (Device d : devices()) {
            if (d.type == type) {
                return d;
            }
        }
        throw new AssertionError("no device of type " + type + " in stubs/lan/devices.txt");
    }
}
