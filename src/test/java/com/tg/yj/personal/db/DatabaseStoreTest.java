/*
 * Checks that marking one camera's messages as read leaves other cameras' messages unread. Two
 * messages for the same account are stored with ipc ids 100 and 200, and only 100 is cleared.
 * hasUnReadMessage must then return just the message with msgId 2.
 */
package com.tg.yj.personal.db;

import static org.junit.Assert.assertEquals;

import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.MessageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStoreTest {

    private DatabaseStore store;

    @Before
    public void setUp() {
        store = DatabaseStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a message whose time string ends in msgId, so ids 1 and 2 give different times. The
     * camera is set through a DeviceInfo stored as msgObject.
     */
    private static MessageEntity alarm(long msgId, long ipcId) {
        MessageEntity message = new MessageEntity();
        message.msgId = msgId;
        message.account = "13800000003";
        message.time = "2026-01-0" + msgId;
        DeviceInfo device = new DeviceInfo();
        device.setIpcid(ipcId);
        message.msgObject = device;
        return message;
    }

    @Test
    public void readingACamerasEventsClearsOnlyThatCamerasUnread() {
        store.addMessage(alarm(1, 100));
        store.addMessage(alarm(2, 200));
        store.removeReadByIpcId("13800000003", 100);
        List<MessageEntity> unread = store.hasUnReadMessage("13800000003");
        assertEquals(1, unread.size());
        assertEquals(2, unread.get(0).msgId);
    }
}
