/*
 * Drives the menu pages, the display-mode and password settings, and the password asked at
 * start-up, under Robolectric. menu presses a page's menu button and clicks an entry of the grid
 * in the popup held by data. row waits until a list shows a given row and returns a view inside
 * it, and streaming asks JniFun whether any screen shows video. save fills the password boxes,
 * clears earlier toasts, presses save and compares the toast; password does the same for the
 * start-up dialog.
 */
package com.obvemex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the menu, the help, about and security pages, and the start-up password. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest
{
	/**
	 * The single saved entry that every launch here uses.
	 */
	static final String[] YARD = { "Yard", "127.0.0.2", "9000", "admin", "admin" };
	MainActivity m_App;

	@Test
	public void eachMenuEntryOpensItsPageAndLeavingLiveViewStopsTheStreams() throws Exception
	{
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 4");
		m_App = AppDriver.launch(YARD);
		data g = (data) m_App.getApplication();
		AppDriver.press(row(m_App, R.id.device_list, 0, R.id.format_layout));
		AppDriver.press(view(R.id.device_conn));
		// Waits until the live view exists and video plays, so the later streaming checks start
		// from running streams.
		AppDriver.until("live video", () -> g.fourWnd != null && streaming());

		menu(m_App, R.id.pipe_text, 1); // live view again keeps its streams
		assertTrue(streaming());
		// Entry 2 opens the calendar, and leaving the live view stops every screen.
		menu(m_App, R.id.pipe_text, 2);
		assertNotNull(view(R.id.calendarView1));
		assertFalse(streaming());
		// Each page has its own menu button: back_m on the calendar, then file_menu, help_menu and
		// about_menu on the pages after it.
		menu(m_App, R.id.back_m, 3);
		assertNotNull(view(R.id.layout_videofile));
		menu(m_App, R.id.file_menu, 4);
		assertEquals(m_App.getString(R.string.help_text), ((TextView) view(R.id.help_text)).getText().toString());
		menu(m_App, R.id.help_menu, 5);
		assertNotNull(view(R.id.about_list));
		// Entry 1 from the about page restarts the video.
		menu(m_App, R.id.about_menu, 1);
		AppDriver.until("live video", () -> view(R.id.all_video) != null && streaming());
		menu(m_App, R.id.pipe_text, 0);
		assertNotNull(view(R.id.device_list));
	}

	@Test
	public void aboutSwitchesTheDisplayMode()
	{
		m_App = AppDriver.launch(YARD);
		// Entry 5 opens the about page; its row 0 switches the display mode and its row 1 opens
		// security.
		menu(m_App, R.id.back_main_2, 5);
		SharedPreferences modes = m_App.getSharedPreferences("last_screen_mode", 0);
		for (int mode : new int[] { 2, 1 }) // never chosen: the native mode 1 switches to 2
		{
			// Each click and OK flips the mode, stores it under screen_mode, sets it natively and
			// relabels row 0.
			row(m_App, R.id.about_list, 0, R.id.item_layout).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppDriver.idle();
			assertEquals(mode, modes.getInt("screen_mode", 0));
			assertEquals(mode, JniFun.getCurrentMode());
			TextView title = (TextView) row(m_App, R.id.about_list, 0, R.id.about_title);
			assertEquals(m_App.getString(mode == 1 ? R.string.mode_1 : R.string.mode_2), title.getText().toString());
		}
	}

	@Test
	public void securityTurnsThePasswordOnChangesItAndTurnsItOffWithItsChecks()
	{
		m_App = AppDriver.launch(YARD);
		menu(m_App, R.id.back_main_2, 5);
		SharedPreferences status = m_App.getSharedPreferences("pwd_status", 0);
		SharedPreferences pwd = m_App.getSharedPreferences("pwd_file", 0);

		security(); // off: new and repeated password
		// Empty boxes and unequal boxes are each refused with a toast.
		save(null, "", "", R.string.pwd_not_null);
		save(null, "1234", "4321", R.string.pwd_error);
		save(null, "12345678901", "12345678901", 0); // over 10: cleared, nothing saved
		assertEquals("", ((EditText) view(R.id.new_pwd)).getText().toString());
		// A matching password of at most 10 characters turns the password on, stores it and
		// returns to the about page.
		save(null, "1234", "1234", 0);
		AppDriver.until("about", () -> view(R.id.about_list) != null);
		assertEquals(1, status.getInt("pwd_working", 0));
		assertEquals("1234", pwd.getString("pwd", ""));

		security();
		view(R.id.update_code).performClick(); // change: old, new and repeated password
		// A change needs the stored old password and a non-empty new one typed twice.
		save("1234", "", "", R.string.pwd_not_null);
		save("9999", "55", "55", R.string.pwd_error);
		save("1234", "55", "55", 0);
		AppDriver.until("about", () -> view(R.id.about_list) != null);
		assertEquals("55", pwd.getString("pwd", ""));

		security(); // on: the password turns it off
		// Turning it off needs only the current password, which is now 55.
		save("1234", null, null, R.string.pwd_error);
		save("55", null, null, 0);
		AppDriver.until("about", () -> view(R.id.about_list) != null);
		assertEquals(0, status.getInt("pwd_working", 0));
	}

	@Test
	public void theStartUpPasswordIsAskedAtStartAndOnResume()
	{
		// The password is turned on and set to 1234 before the activity exists, so its start reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("pwd_status", 0).edit().putInt("pwd_working", 1).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("pwd_file", 0).edit().putString("pwd", "1234").commit();
		// These static flags outlive an activity, so they are reset for a fresh start.
		MainActivity.count = MainActivity.appStart = MainActivity.IsShow = false;
		m_App = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// A wrong password keeps the dialog open and the app unstarted; the right one starts it.
		password(asked, "0000", false);
		assertFalse(MainActivity.appStart);
		password(asked, "1234", true);
		AppDriver.until("the app to start", () -> MainActivity.appStart);

		// Pause then resume asks again, with a new dialog.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m_App);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m_App);
		AppDriver.idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != asked);
		password(again, "0000", false);
		password(again, "1234", true);
	}

	/** Types the password and presses OK: the dialog closes, or stays with a toast. */
	private void password(AlertDialog dlg, String typed, boolean right)
	{
		assertTrue(dlg.getWindow().getDecorView().isAttachedToWindow());
		((EditText) dlg.findViewById(R.id.need_pwd)).setText(typed);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// A right password closes the dialog; a wrong one leaves it shown with the pwd_error
		// toast.
		assertEquals(!right, dlg.getWindow().getDecorView().isAttachedToWindow());
		if (!right)
			assertEquals(m_App.getString(R.string.pwd_error), AppDriver.toast());
	}

	private void security()
	{
		row(m_App, R.id.about_list, 1, R.id.item_layout).performClick();
	}

	/** Fills the shown boxes (null: left alone) and presses save; toast 0: none expected. */
	private void save(String old, String typed, String again, int toast)
	{
		String[] texts = { old, typed, again };
		int[] boxes = { R.id.ori_pwd, R.id.new_pwd, R.id.sure_pwd };
		for (int i = 0; i < 3; i++)
			if (texts[i] != null)
				((EditText) view(boxes[i])).setText(texts[i]);
		// Reset so that a toast from an earlier step is not taken for this one.
		ShadowToast.reset();
		AppDriver.press(view(R.id.save));
		assertEquals(toast == 0 ? null : m_App.getString(toast), AppDriver.toast());
	}

	private View view(int id)
	{
		return m_App.findViewById(id);
	}

	/** Whether the stand-in shows video on any screen. */
	static boolean streaming()
	{
		// True on the first screen with a non-zero state.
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
		// Idle lets the menu grid lay out its children before one is clicked.
		AppDriver.idle();
		grid.performItemClick(grid.getChildAt(entry), entry, entry);
		AppDriver.idle();
	}

	/** The view inner of row i of the list, once the list shows that row. */
	static View row(Activity app, int list, int i, int inner)
	{
		// Waits until the list exists and has more than i children, since the page may still be
		// opening.
		AppDriver.until("the rows", () -> app.findViewById(list) != null && ((ListView) app.findViewById(list)).getChildCount() > i);
		return ((ListView) app.findViewById(list)).getChildAt(i).findViewById(inner);
	}
}
