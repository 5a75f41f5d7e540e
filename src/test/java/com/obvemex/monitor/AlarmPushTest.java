package com.obvemex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Issue 12: push alarms and notifications (MyReceiver), the alarm list, and push subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest
{
	/**
	 * A text in the alarm form, fields split by commas with the device address in the second; the
	 * receiver stores it, while the plain notice in the first test is not stored.
	 */
	static final String ALARM = "2024-05-01 10:20:30,报警设备:127.0.0.2,移动侦测 通道 1";
	/**
	 * A text that, when its notification is opened, leads to an ACTION_VIEW intent instead of a
	 * dialog.
	 */
	static final String UPDATE = "有新的应用，可点击该通知至下载页面更新！";
	Application m_Ctx;
	MainActivity m_App;

	@Before
	public void recorders() throws Exception
	{
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 4", "127.0.0.3 9000 admin admin dvr 1 4");
		// IsAlarm is static, so it is cleared before each test to keep one test's alarm from
		// carrying over to the next.
		MainActivity.IsAlarm = false;
		m_Ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aPushedAlarmIsStoredAndRaisesTheApp()
	{
		// A notice that is not an alarm is neither stored nor raises the app.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "Camera 1 online"); // not an alarm
		assertTrue(stored().isEmpty());
		assertEquals(null, shadowOf(m_Ctx).getNextStartedActivity());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ALARM);
		assertEquals(Arrays.asList(ALARM), stored());
		assertTrue(MainActivity.IsAlarm);
		// The stored alarm also starts MainActivity from the application context.
		assertEquals(MainActivity.class.getName(), shadowOf(m_Ctx).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOpenedNotificationTakesTheAppDownItsAlarmNoticeOrUpdatePath()
	{
		m_App = AppDriver.launch(MenuPagesTest.YARD);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ALARM);
		// Opening the alarm notification asks first; the positive button shows the detail page
		// alarmdeal with that alarm's text.
		opened(ALARM);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(ALARM, ((TextView) view(R.id.alarmdeal)).getText().toString());

		// Any other text is shown as a message dialog.
		opened("Maintenance tonight");
		assertEquals("Maintenance tonight", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		opened(UPDATE);
		Intent started;
		// Started intents are taken off the queue one by one until the ACTION_VIEW one for the
		// update.
		do
			started = shadowOf(m_Ctx).getNextStartedActivity(); // the receiver raises MainActivity too
		while (!Intent.ACTION_VIEW.equals(started.getAction()));
		assertEquals("http://updates.example", started.getDataString());
	}

	@Test
	public void theAlarmListOpensEditsSelectsAllDeletesAndFetchesTheImage()
	{
		m_App = AppDriver.launch(MenuPagesTest.YARD);
		// Three pushes, the first and third identical, so the delete below can show that identical
		// rows are kept apart.
		String[] alarms = { ALARM, ALARM.replace("10:20", "11:20"), ALARM }; // the same alarm twice
		for (String a : alarms)
			push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, a);
		openAlarms();
		row(R.id.alarm_info_list, 0).performClick();
		assertEquals(alarms[0], ((TextView) view(R.id.alarmdeal)).getText().toString());
		AppDriver.press(view(R.id.back_btn));

		// Delete mode hides the push button until the delete is done.
		AppDriver.press(view(R.id.alarm_del));
		assertEquals(View.GONE, view(R.id.push).getVisibility());
		// selectall toggles: the first press checks all three rows and enables del_button, the
		// second clears them and disables it.
		AppDriver.press(view(R.id.selectall));
		assertEquals(Arrays.asList(true, true, true), checks());
		assertTrue(view(R.id.del_button).isEnabled());
		AppDriver.press(view(R.id.selectall));
		assertEquals(Arrays.asList(false, false, false), checks());
		assertFalse(view(R.id.del_button).isEnabled());
		// Only the third row is checked and confirmed; the first row, with the same text, stays
		// stored, so the delete does not remove every row with that text.
		row(R.id.alarm_info_list, 2).performClick();
		assertEquals(Arrays.asList(false, false, true), checks());
		AppDriver.press(view(R.id.del_button));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(Arrays.asList(alarms[0], alarms[1]), stored());
		assertEquals(View.VISIBLE, view(R.id.push).getVisibility());

		// Taps still open the right alarm after the rows have shifted.
		row(R.id.alarm_info_list, 1).performClick(); // a tap after the delete still opens the alarm
		assertEquals(alarms[1], ((TextView) view(R.id.alarmdeal)).getText().toString());
		AppDriver.press(view(R.id.view_image));
		AppDriver.until("the fetched picture", () -> view(R.id.container) != null);
	}

	@Test
	public void pushSubscriptionsSubscribeAndUnsubscribeADevice() throws Exception
	{
		// The second device has a wrong password, so subscribing it is refused.
		m_App = AppDriver.launch(MenuPagesTest.YARD, new String[] { "Shed", "127.0.0.3", "9000", "admin", "wrong" });
		openAlarms();
		AppDriver.press(view(R.id.push));
		row(R.id.push_dev_list, 1).performClick();
		String refused = m_App.getString(R.string.user_name_incorrect);
		AppDriver.until("the refusal", () -> refused.equals(AppDriver.toast()));
		// A refused device stays unchecked.
		assertFalse(subscribed(1));

		row(R.id.push_dev_list, 0).performClick();
		AppDriver.until("the subscription", () -> subscribed(0));
		assertEquals(Collections.singleton("127002"), tags());
		// A second tap unsubscribes, and the tag set is empty again.
		row(R.id.push_dev_list, 0).performClick();
		AppDriver.idle();
		assertFalse(subscribed(0));
		assertTrue(tags().isEmpty());
	}

	@Test
	public void subscribingOfflineSaysSoAndClosesTheWait()
	{
		// The sixth element 0 saves the device by serial number, whose address must be looked up
		// before signing in.
		m_App = AppDriver.launch(new String[] { "Cloud", "123456789012", "9000", "admin", "admin", "0" });
		openAlarms();
		AppDriver.press(view(R.id.push));
		AppDriver.offline();
		row(R.id.push_dev_list, 0).performClick(); // the address is to be looked up first
		assertEquals(m_App.getString(R.string.net_abnormal), AppDriver.toast());
		// Besides the toast, the wait dialog shown for the look-up is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		JniFun.editServer(false, 0, "123456789012", "admin", "admin", 9000, "Cloud", 0, ((data) m_App.getApplication()).servList[0]);
		// Clears the first toast so until below waits for a new one.
		ShadowToast.reset();
		row(R.id.push_dev_list, 0).performClick(); // a failed sign-in looks it up again
		AppDriver.until("the toast", () -> AppDriver.toast() != null);
		assertEquals(m_App.getString(R.string.net_abnormal), AppDriver.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A notification broadcast as the push service sends it. */
	private void push(String action, String alert)
	{
		Intent i = new Intent(action);
		// The category is the app's package name; the broadcast carries the text under
		// JPushInterface.EXTRA_ALERT.
		i.addCategory("com.obvemex.monitor");
		i.putExtra(JPushInterface.EXTRA_ALERT, alert);
		m_Ctx.sendBroadcast(i);
		// Runs the receiver on the main looper before returning, so callers can check its effects
		// at once.
		AppDriver.idle();
	}

	/** The notification is opened: the receiver raises the app, which resumes. */
	private void opened(String alert)
	{
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, alert);
		// Pause then resume, as when the raised app comes back to the front, so whatever the open
		// handler left for the resume runs.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m_App);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m_App);
		AppDriver.idle();
	}

	private List<String> stored()
	{
		List<String> texts = new ArrayList<String>();
		// Ordered by _id, so the list can be compared with the order of the pushes.
		Cursor c = new AlarmInfoSqlite(m_Ctx).getReadableDatabase().query("Alarm", new String[] { "AlarmInfo" }, null, null, null, null, "_id");
		while (c.moveToNext())
			texts.add(c.getString(0));
		c.close();
		return texts;
	}

	private void openAlarms()
	{
		// Opens menu page 5 from back_main_2; the third row of about_list is the alarm list entry.
		MenuPagesTest.menu(m_App, R.id.back_main_2, 5);
		row(R.id.about_list, 2).performClick();
	}

	private View row(int list, int i)
	{
		return MenuPagesTest.row(m_App, list, i, R.id.item_layout);
	}

	private List<Boolean> checks()
	{
		List<Boolean> checked = new ArrayList<Boolean>();
		// Three rows, as the one test using this pushes three alarms.
		for (int i = 0; i < 3; i++)
			checked.add(((CheckBox) MenuPagesTest.row(m_App, R.id.alarm_info_list, i, R.id.check_alarm)).isChecked());
		return checked;
	}

	private boolean subscribed(int i)
	{
		return ((CheckBox) MenuPagesTest.row(m_App, R.id.push_dev_list, i, R.id.check_device)).isChecked();
	}

	/** The tags the push service holds for this phone. */
	@SuppressWarnings("unchecked")
	private static Set<String> tags() throws Exception
	{
		// s_Tags is a private static field, so it is made accessible and read with get(null).
		java.lang.reflect.Field f = JPushInterface.class.getDeclaredField("s_Tags");
		f.setAccessible(true);
		return (Set<String>) f.get(null);
	}

	private View view(int id)
	{
		return m_App.findViewById(id);
	}
}
