package com.tg.yj.personal.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.ContactsInfo;
import com.tg.yj.personal.entity.DialInfo;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.fragment.CommunicateFragment;
import com.tg.yj.personal.fragment.FriendListFragment2;
import com.tg.yj.personal.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The call hub (TvConversationActivity) with its call-log and contacts tabs, and the contact
 * form, for a signed-in account whose own number is ME.
 */
@RunWith(RobolectricTestRunner.class)
public class TvConversationTest {
	private static final String ME = "13600000006";
	private Application app;
	private DatabaseStore store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setId(6);
		user.setAccount(ME);
		TgApplication.setCurrentUser(user);
		PreferencesHelper.getInstance(app).put("lately_account", ME);
		store = DatabaseStore.getInstance(app);
		for (ContactsInfo contact : store.getContactsList()) {
			store.deleteContacts(contact.getPhone());
		}
		for (DialInfo dial : store.getDialList()) {
			store.deleteDial(dial.getPhone(), dial.getTime());
		}
	}

	private TvConversationActivity openHub() {
		ActivityController<TvConversationActivity> hub = Robolectric.buildActivity(TvConversationActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return hub.get();
	}

	private static Fragment shown(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.dial_content);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the phone field, then the given keys of the popup keypad. */
	private static void type(Activity activity, Fragment tab, int... keys) {
		tab.getView().findViewById(R.id.dial_phone).performClick();
		View keypad = tab instanceof CommunicateFragment ? ((CommunicateFragment) tab).getMenuWindow().getContentView()
				: ((FriendListFragment2) tab).getMenuWindow().getContentView();
		for (int key : keys) {
			keypad.findViewById(key).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> rows(ListView list, int id) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return rows;
	}

	/** Long-presses a row, then confirms the dialog that asks to delete it. */
	private static void deleteRow(ListView list, int position, int clickable) {
		View row = list.getAdapter().getView(position, null, list);
		assertTrue("consumed, so no call starts", (clickable == 0 ? row : row.findViewById(clickable)).performLongClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_buttom1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addContact(String name, String phone) {
		ContactsInfo contact = new ContactsInfo();
		contact.setName(name);
		contact.setPhone(phone);
		contact.setAccount(ME);
		store.addContacts(contact);
	}

	private void addDial(String phone, int status, String time) {
		DialInfo dial = new DialInfo();
		dial.setName(app.getString(R.string.unname));
		dial.setPhone(phone);
		dial.setStatus(status);
		dial.setTime(time);
		dial.setAccount(ME);
		store.addDial(dial);
	}

	@Test
	public void hubOpensOnTheCallLogAndSwitchesToContacts() {
		TvConversationActivity hub = openHub();
		assertEquals(app.getString(R.string.tv_communication), text(hub.getWindow().getDecorView(), R.id.tv_head_title_center));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_head_title_right).getVisibility());
		assertTrue(shown(hub) instanceof CommunicateFragment);

		hub.findViewById(R.id.txt_frend_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(hub) instanceof FriendListFragment2);

		hub.findViewById(R.id.tv_head_title_right).performClick();
		Intent add = shadowOf(hub).getNextStartedActivity();
		assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
	}

	@Test
	public void contactIsAddedWithTheFormsChecksAndListedUnderItsInitial() {
		TvConversationActivity hub = openHub();
		hub.findViewById(R.id.txt_frend_list).performClick();
		hub.findViewById(R.id.tv_head_title_right).performClick();
		Intent request = shadowOf(hub).getNextStartedActivity();

		AddContactActivity form = Robolectric.buildActivity(AddContactActivity.class, request).setup().get();
		EditText name = (EditText) form.findViewById(R.id.friend_name);
		EditText phone = (EditText) form.findViewById(R.id.friend_phone);
		View add = form.findViewById(R.id.btn_add_friend);
		add.performClick();
		assertEquals(app.getString(R.string.dial_name_hint), ShadowToast.getTextOfLatestToast());
		name.setText("张三");
		phone.setText("123");
		add.performClick();
		assertEquals(app.getString(R.string.right_phone), ShadowToast.getTextOfLatestToast());
		phone.setText("13800138000");
		add.performClick();
		assertTrue(form.isFinishing());

		shadowOf(hub).receiveResult(request, Activity.RESULT_CANCELED, null);
		ListView list = (ListView) shown(hub).getView().findViewById(R.id.list_frend_list);
		assertEquals("[张三]", rows(list, R.id.name).toString());
		assertEquals("Z", text(list.getAdapter().getView(0, null, list), R.id.tv_mark));

		AddContactActivity again = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		((EditText) again.findViewById(R.id.friend_name)).setText("Zhang");
		((EditText) again.findViewById(R.id.friend_phone)).setText("13800138000");
		again.findViewById(R.id.btn_add_friend).performClick();
		assertEquals(app.getString(R.string.phone_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void contactsAreSortedByPinyinFilteredByKeypadAndDeleted() {
		addContact("Alice", "13700000001");
		addContact("李四", "13900139000");
		addContact("张三", "13800138000");
		TvConversationActivity hub = openHub();
		hub.findViewById(R.id.txt_frend_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment tab = shown(hub);
		ListView list = (ListView) tab.getView().findViewById(R.id.list_frend_list);
		assertEquals("[Alice, 李四, 张三]", rows(list, R.id.name).toString());
		SectionIndexer index = (SectionIndexer) list.getAdapter();
		assertEquals(2, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('Z')));
		assertEquals("N falls back to the section before it", 1, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('N')));

		type(hub, tab, R.id.num1, R.id.num3, R.id.num8);
		assertEquals("138", ((EditText) tab.getView().findViewById(R.id.dial_phone)).getText().toString());
		assertEquals("[13800138000]", rows(list, R.id.phone).toString());
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.btn_clear).getVisibility());
		tab.getView().findViewById(R.id.btn_clear).performClick();
		assertEquals(3, list.getAdapter().getCount());

		deleteRow(list, 1, R.id.layout_friend_list);
		assertEquals("[Alice, 张三]", rows(list, R.id.name).toString());
		assertEquals(2, store.getContactsList().size());
		assertNull("no call was placed", shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void callLogShowsKindAndTimeFiltersDeletesAndRedials() {
		addDial("13800138000", 1, "2026年01月02日 10:00:00");
		addDial("13900139000", 3, "2026年01月03日 09:30:00");
		TvConversationActivity hub = openHub();
		Fragment tab = shown(hub);
		ListView list = (ListView) tab.getView().findViewById(R.id.list_communicate);
		assertEquals("[13900139000, 13800138000]", rows(list, R.id.phone).toString());
		View missed = list.getAdapter().getView(0, null, list);
		assertEquals("2026年01月03日 09:30:00", text(missed, R.id.time));
		assertEquals(app.getResources().getColor(R.color.red_dial), ((TextView) missed.findViewById(R.id.name)).getCurrentTextColor());
		View out = list.getAdapter().getView(1, null, list);
		assertEquals(shadowOf(app.getDrawable(R.drawable.dial_video_out)).getCreatedFromResId(),
				shadowOf(out.findViewById(R.id.dial_logo).getBackground()).getCreatedFromResId());

		type(hub, tab, R.id.num1, R.id.num3, R.id.num8, R.id.num0);
		assertEquals("[13800138000]", rows(list, R.id.phone).toString());
		list.getAdapter().getView(0, null, list).performClick();
		Intent redial = shadowOf(hub).getNextStartedActivity();
		assertEquals(DialOutActivity.class.getName(), redial.getComponent().getClassName());
		assertEquals("13800138000", redial.getStringExtra("phone"));
		assertEquals(3, redial.getIntExtra("dial_type", 0));

		tab.getView().findViewById(R.id.btn_clear).performClick();
		deleteRow(list, 0, 0);
		assertEquals("[13800138000]", rows(list, R.id.phone).toString());
		assertNull("no call was placed", shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void ownAndMalformedNumbersAreNotCalled() {
		TvConversationActivity hub = openHub();
		Fragment tab = shown(hub);
		type(hub, tab, R.id.num1, R.id.num2, R.id.num3, R.id.btn_call);
		assertEquals(app.getString(R.string.right_phone), ShadowToast.getTextOfLatestToast());
		((EditText) tab.getView().findViewById(R.id.dial_phone)).setText(ME);
		type(hub, tab, R.id.num5, R.id.btn_call);
		assertEquals("the twelfth digit is dropped", ME, ((EditText) tab.getView().findViewById(R.id.dial_phone)).getText().toString());
		assertEquals(app.getString(R.string.myself_phone), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hub).getNextStartedActivity());
	}
}
