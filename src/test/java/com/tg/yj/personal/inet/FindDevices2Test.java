/*
 * Runs the LAN device search against the test network and checks what its callback reports. Both
 * tests first call LanTestNet.requireAppNamespace so a run outside that network fails before any
 * search starts, then wait on a latch that onFound counts down. The first compares the replies
 * field by field with the lines of devices.txt; the second holds a UDP port open and expects the
 * search still to finish.
 */
package com.tg.yj.personal.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tg.yj.personal.inet.protocol.FindDevReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FindDevices2Test {

    @Test
    public void theSearchReportsEachDeviceOnTheLanButNotItsOwnBroadcast() throws Exception {
        LanTestNet.requireAppNamespace();
        final CountDownLatch done = new CountDownLatch(1);
        // Replies are keyed by IP, so a second reply from the same address replaces the first and
        // found.size() counts distinct addresses.
        final Map<String, FindDevReply> found = new HashMap<>();
        new FindDevices2(RuntimeEnvironment.getApplication(), new IFindDevCallback() {
            @Override
            public void onFound(List<FindDevReply> replies) {
                for (FindDevReply r : replies) {
                    found.put(r.getIp(), r);
                }
                done.countDown();
            }
        }).start();
        // The await result is ignored: if the callback never fires, the size check below fails
        // instead, with the collected addresses as its message.
        done.await(10, TimeUnit.SECONDS);

        List<LanTestNet.Device> devices = LanTestNet.devices();
        // Equal counts plus every listed device being present means a reply from any address
        // outside devices.txt makes this fail.
        assertEquals(found.keySet().toString(), devices.size(), found.size());
        for (LanTestNet.Device d : devices) {
            FindDevReply r = found.get(d.ip);
            assertNotNull(d.ip, r);
            assertEquals(d.type, r.getDevType());
            assertEquals(d.id, r.getDeviceId());
            assertEquals(d.name, r.getDeviceName());
            assertEquals(d.port, r.getPort());
        }
    }

    @Test
    public void aSearchWhilePort8888IsTakenStillEndsWithAnEmptyList() throws Exception {
        LanTestNet.requireAppNamespace();
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its list back to the test.
        final List<?>[] found = new List<?>[1];
        // try-with-resources keeps port 8888 bound until after the await and releases it before
        // the final check.
        try (DatagramSocket busy = new DatagramSocket(8888)) {
            new FindDevices2(RuntimeEnvironment.getApplication(), new IFindDevCallback() {
                @Override
                public void onFound(List<FindDevReply> replies) {
                    found[0] = replies;
                    done.countDown();
                }
            }).start();
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        // found[0] is set before countDown, so after a successful await it is never null.
        assertEquals(0, found[0].size());
    }
}
