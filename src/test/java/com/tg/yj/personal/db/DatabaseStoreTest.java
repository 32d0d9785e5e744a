package com.tg.yj.personal.db;

import static org.junit.Assert.assertEquals;

import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.DialInfo;
import com.tg.yj.personal.entity.MessageEntity;
import com.tg.yj.personal.entity.UserInfo;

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

    private static UserInfo user(String account, String nick) {
        UserInfo user = new UserInfo();
        user.setId(7);
        user.setAccount(account);
        user.setAccNickName(nick);
        return user;
    }

    @Test
    public void savingAnAccountAgainReplacesItsRow() {
        store.addUser(user("13800000001", "first"));
        store.addUser(user("13800000001", "second"));
        assertEquals("second", store.getUser("13800000001").getAccNickName());
    }

    private static DialInfo dial(String account, String phone, String time) {
        DialInfo dial = new DialInfo();
        dial.setAccount(account);
        dial.setPhone(phone);
        dial.setTime(time);
        dial.setStatus(1);
        return dial;
    }

    @Test
    public void callLogIsTheCurrentAccountsNewestFirstAndSearchesByNumberPrefix() {
        TgApplication.setCurrentUser(user("13800000002", "me"));
        store.addDial(dial("13800000002", "13911112222", "2026-01-01 10:00:00"));
        store.addDial(dial("13800000002", "13711113333", "2026-01-02 10:00:00"));
        store.addDial(dial("someone-else", "13911114444", "2026-01-03 10:00:00"));

        List<DialInfo> all = store.getDialList();
        assertEquals(2, all.size());
        assertEquals("13711113333", all.get(0).getPhone());
        List<DialInfo> found = store.getDialList("139");
        assertEquals(1, found.size());
        assertEquals("13911112222", found.get(0).getPhone());

        store.deleteDial("13911112222", "2026-01-01 10:00:00");
        assertEquals(1, store.getDialList().size());
    }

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
