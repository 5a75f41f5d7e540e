package com.obvemex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 8: the menu, the help, about and security pages, and the start-up password. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest
{
	MainActivity m_App;

	@Test
	public void eachMenuEntryOpensItsPageAndLeavingLiveViewStopsTheStreams() throws Exception
	{
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 4");
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" });
		data g = (data) m_App.getApplication();
		AppDriver.until("the rows", () -> ((ListView) view(R.id.device_list)).getChildCount() > 0);
		AppDriver.press(((ListView) view(R.id.device_list)).getChildAt(0).findViewById(R.id.format_layout));
		AppDriver.press(view(R.id.device_conn));
		AppDriver.until("live video", () -> g.fourWnd != null && streaming());

		System.out.println("DBG " + data.currentLayout + " " + m_App.getWindow().getDecorView().findViewById(R.id.pipe_text) + " " + data.currentLayout.findViewById(R.id.pipe_text)+ " " + m_App.findViewById(R.id.device_list));
		menu(m_App, R.id.pipe_text, 1); // live view again keeps its streams
		assertTrue(streaming());
		menu(m_App, R.id.pipe_text, 2);
		assertNotNull(view(R.id.calendarView1));
		assertFalse(streaming());
		menu(m_App, R.id.back_m, 3);
		assertNotNull(view(R.id.layout_videofile));
		menu(m_App, R.id.file_menu, 4);
		assertEquals(m_App.getString(R.string.help_text), ((TextView) view(R.id.help_text)).getText().toString());
		menu(m_App, R.id.help_menu, 5);
		assertNotNull(view(R.id.about_list));
		menu(m_App, R.id.about_menu, 1);
		AppDriver.until("live video", () -> view(R.id.all_video) != null && streaming());
		menu(m_App, R.id.pipe_text, 0);
		assertNotNull(view(R.id.device_list));
	}

	@Test
	public void aboutSwitchesTheDisplayModeAndOpensSecurityAndAlarms()
	{
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" });
		menu(m_App, R.id.back_main_2, 5);
		SharedPreferences modes = m_App.getSharedPreferences("last_screen_mode", 0);
		int[] expected = { 2, 1 }; // never chosen: the native mode 1 switches to 2
		for (int mode : expected)
		{
			aboutRow(0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppDriver.idle();
			assertEquals(mode, modes.getInt("screen_mode", 0));
			assertEquals(mode, JniFun.getCurrentMode());
			assertEquals(m_App.getString(mode == 1 ? R.string.mode_1 : R.string.mode_2), aboutRowText(0));
		}
		aboutRow(1);
		assertNotNull(view(R.id.save));
		AppDriver.press(view(R.id.security_back));
		AppDriver.until("about", () -> view(R.id.about_list) != null);
		aboutRow(2);
		assertNotNull(view(R.id.alarm_info_list));
	}

	@Test
	public void securityTurnsThePasswordOnChangesItAndTurnsItOffWithItsChecks()
	{
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" });
		menu(m_App, R.id.back_main_2, 5);
		SharedPreferences status = m_App.getSharedPreferences("pwd_status", 0);
		SharedPreferences pwd = m_App.getSharedPreferences("pwd_file", 0);

		aboutRow(1); // off: new and repeated password
		save(null, "", "", R.string.pwd_not_null);
		save(null, "1234", "4321", R.string.pwd_error);
		save(null, "12345678901", "12345678901", 0); // over 10: cleared, nothing saved
		assertEquals("", ((EditText) view(R.id.new_pwd)).getText().toString());
		assertEquals(0, status.getInt("pwd_working", 0));
		save(null, "1234", "1234", 0);
		AppDriver.until("about", () -> view(R.id.about_list) != null);
		assertEquals(1, status.getInt("pwd_working", 0));
		assertEquals("1234", pwd.getString("pwd", ""));

		aboutRow(1);
		view(R.id.update_code).performClick(); // change: old, new and repeated password
		save("9999", "55", "55", R.string.pwd_error);
		save("1234", "55", "55", 0);
		AppDriver.until("about", () -> view(R.id.about_list) != null);
		assertEquals("55", pwd.getString("pwd", ""));

		aboutRow(1); // on: the old password turns it off
		save("1234", null, null, R.string.pwd_error);
		save("55", null, null, 0);
		AppDriver.until("about", () -> view(R.id.about_list) != null);
		assertEquals(0, status.getInt("pwd_working", 0));
	}

	@Test
	public void theStartUpPasswordIsAskedAtStartAndOnResume()
	{
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("pwd_status", 0).edit().putInt("pwd_working", 1).commit();
		app.getSharedPreferences("pwd_file", 0).edit().putString("pwd", "1234").commit();
		MainActivity.count = false;
		MainActivity.appStart = false;
		MainActivity.IsShow = false;
		m_App = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		password(asked, "0000", false);
		AppDriver.idle();
		assertFalse(MainActivity.appStart);
		password(asked, "1234", true);
		AppDriver.until("the app to start", () -> MainActivity.appStart);

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m_App);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m_App);
		AppDriver.idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != asked);
		password(again, "0000", false);
		password(again, "1234", true);
	}

	/** Types the password into the dialog and presses OK: it closes, or stays with a toast. */
	private void password(AlertDialog dlg, String typed, boolean right)
	{
		assertTrue(dlg.getWindow().getDecorView().isAttachedToWindow());
		((EditText) dlg.findViewById(R.id.need_pwd)).setText(typed);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(!right, dlg.getWindow().getDecorView().isAttachedToWindow());
		if (!right)
			assertEquals(m_App.getString(R.string.pwd_error), AppDriver.toast());
	}

	/** Fills the security page's shown boxes (null = left alone) and presses save; toast 0 = none expected. */
	private void save(String old, String typed, String again, int toast)
	{
		String[] texts = { old, typed, again };
		int[] boxes = { R.id.ori_pwd, R.id.new_pwd, R.id.sure_pwd };
		for (int i = 0; i < 3; i++)
			if (texts[i] != null)
				((EditText) view(boxes[i])).setText(texts[i]);
		org.robolectric.shadows.ShadowToast.reset();
		AppDriver.press(view(R.id.save));
		assertEquals(toast == 0 ? null : m_App.getString(toast), AppDriver.toast());
	}

	private void aboutRow(int i)
	{
		AppDriver.until("about's rows", () -> view(R.id.about_list) != null && ((ListView) view(R.id.about_list)).getChildCount() > i);
		((ListView) view(R.id.about_list)).getChildAt(i).findViewById(R.id.item_layout).performClick();
		AppDriver.idle();
	}

	private String aboutRowText(int i)
	{
		AppDriver.idle();
		return ((TextView) ((ListView) view(R.id.about_list)).getChildAt(i).findViewById(R.id.about_title)).getText().toString();
	}

	private android.view.View view(int id)
	{
		return m_App.findViewById(id);
	}

	/** Whether the stand-in shows video on any screen. */
	static boolean streaming()
	{
		for (int s : JniFun.checkAcitive())
			if (s != 0)
				return true;
		return false;
	}

	/** Opens the menu with the page's menu button and chooses an entry (0 devices ... 5 about). */
	static void menu(Activity app, int button, int entry)
	{
		AppDriver.press(app.findViewById(button));
		GridView grid = (GridView) ((data) app.getApplication()).menuWindow.getContentView().findViewById(R.id.gridView);
		AppDriver.idle();
		grid.performItemClick(grid.getChildAt(entry), entry, entry);
		AppDriver.idle();
	}
}
