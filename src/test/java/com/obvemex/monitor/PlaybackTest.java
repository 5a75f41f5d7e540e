/*
 * Drives playback by date and download under Robolectric. Before each test two devices are
 * registered. open then launches with two saved entries, connects the chosen row and opens the
 * calendar from the live view's menu; every test calls it first, since it sets m_App and g. Days
 * are picked by touching calendar cells through pickDay, and playback and download start from
 * look_back and download_button. The checks read fields of data, the controls in the viewOperDlg
 * popup, files saved under /sdcard/wapa and toasts; volume adds storage volumes to the
 * StorageManager shadow, and time sets a time through a TimePickerDialog.
 */
package com.obvemex.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Issue 10: playback by date (calendar, playback screen and its controls) and download. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	MainActivity m_App;
	data g;

	@Before
	public void recorders() throws Exception
	{
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 4", "127.0.0.3 9001 admin admin stream 2 3");
	}

	/* Connects to a recorder (row 0) or a stream server (row 1) and opens playback from the live view's menu. */
	void open(int row)
	{
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" },
				new String[] { "Hall", "127.0.0.3", "9001", "admin", "admin" });
		g = (data) m_App.getApplication();
		// Rows are waited for because the device list may not have laid them out yet.
		AppDriver.until("the device list", () -> view(R.id.device_list) != null && ((ListView) view(R.id.device_list)).getChildCount() > row);
		AppDriver.press(((ListView) view(R.id.device_list)).getChildAt(row).findViewById(R.id.format_layout));
		AppDriver.press(m_App.findViewById(R.id.device_conn));
		AppDriver.until("live view", () -> g.fourWnd != null && m_App.findViewById(R.id.all_video) != null);
		AppDriver.press(m_App.findViewById(R.id.pipe_text));
		// pipe_text opened the menu; entry 2 is the calendar.
		menu(2);
		AppDriver.until("the calendar", () -> m_App.findViewById(R.id.calendarView1) != null);
	}

	void menu(int entry)
	{
		GridView grid = (GridView) g.menuWindow.getContentView().findViewById(R.id.gridView);
		AppDriver.idle();
		grid.performItemClick(grid.getChildAt(entry), entry, 0);
		AppDriver.idle();
	}

	View view(int id)
	{
		return m_App.findViewById(id);
	}

	View popup(int id)
	{
		// The playback controls and the time strip live in the popup viewOperDlg, not in the
		// activity's layout.
		return g.viewOperDlg.getContentView().findViewById(id);
	}

	void pickDay(int day)
	{
		CalendarView cal = (CalendarView) view(R.id.calendarView1);
		// The month grid has seven columns with the 1st at curStartIndex. A month starting on a
		// Tuesday (index 2) puts day 10 at cell 11, column 4, grid row 1, and the touch hits the
		// centre of that column and of screen row cell / 7 + 1, one row below the top.
		int cell = cal.curStartIndex + day - 1;
		AppDriver.touch(cal, MotionEvent.ACTION_DOWN, (cell % 7 + 0.5f) * cal.getWidth() / 7, (cell / 7 + 1.5f) * cal.getHeight() / 7);
		AppDriver.touch(cal, MotionEvent.ACTION_UP, (cell % 7 + 0.5f) * cal.getWidth() / 7, (cell / 7 + 1.5f) * cal.getHeight() / 7);
	}

	String month(Calendar c)
	{
		// Calendar.MONTH counts from 0, so 1 is added to match the current_month label.
		return "" + c.get(Calendar.YEAR) + m_App.getString(R.string.year) + (c.get(Calendar.MONTH) + 1) + m_App.getString(R.string.month);
	}

	@Test
	public void calendarMarksRecordedDaysStepsMonthsAndChecksTheDay() throws Exception
	{
		open(0);
		CalendarView cal = (CalendarView) view(R.id.calendarView1);
		Calendar c = Calendar.getInstance();
		assertEquals(month(c), ((TextView) view(R.id.current_month)).getText().toString());
		assertEquals(c.get(Calendar.DAY_OF_MONTH), cal.days); // the stand-in records every day up to today
		assertEquals(0, cal.data_have_video[0]);
		// look_back without a picked day is refused with a toast.
		AppDriver.press(view(R.id.look_back));
		assertEquals(m_App.getString(R.string.please_chooose_a_date), AppDriver.toast());

		AppDriver.press(view(R.id.last_month));
		c.add(Calendar.MONTH, -1);
		assertEquals(month(c), ((TextView) view(R.id.current_month)).getText().toString());
		// A past month is marked in full: days equals its length.
		assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), cal.days);
		AppDriver.press(view(R.id.next_month));
		AppDriver.press(view(R.id.next_month));
		c.add(Calendar.MONTH, 2);
		c.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(month(c), ((TextView) view(R.id.current_month)).getText().toString());
		// Next month has no recorded days. curStartIndex is the weekday of its 1st, counted from
		// Sunday as 0, and curEndIndex adds the month's length, so a 30-day month starting on a
		// Tuesday gives 2 and 32.
		assertEquals(0, cal.days);
		assertEquals(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, cal.curStartIndex);
		assertEquals(cal.curStartIndex + c.getActualMaximum(Calendar.DAY_OF_MONTH), cal.curEndIndex);

		pickDay(1);
		// Day 1 of that month has nothing recorded, so playback fails with a toast and sets
		// getVideoFailed.
		AppDriver.press(view(R.id.look_back));
		assertEquals(m_App.getString(R.string.get_video_failed), AppDriver.toast());
		assertTrue(g.getVideoFailed);
		Thread.sleep(1500); // the clock stays where the screen began
		AppDriver.until("the clock", () -> "00:00:00".equals(((TextView) popup(R.id.def_scro_f)).getText().toString()));
		AppDriver.press(popup(R.id.chg_oper_b_f)); // without recordings the controls do nothing
		assertFalse(g.viewPlayMode);
	}

	@Test
	public void lookBackPlaysTheDayAndItsControlsWorkUntilTheMenuLeaves()
	{
		open(0);
		pickDay(1);
		((Spinner) view(R.id.channel_spinner1)).setSelection(2);
		AppDriver.idle();
		AppDriver.press(view(R.id.look_back));
		assertNotNull(view(R.id.pb_frame));
		assertEquals(1, g.playbackFlag);
		assertEquals(2, g.playbackCamId);
		assertEquals(24, g.nTI);
		assertTrue(g.viewOperDlg.isShowing());
		Calendar day = Calendar.getInstance();
		day.setTime(g.LastSelectedDate);
		assertEquals(1, day.get(Calendar.DAY_OF_MONTH));

		// the strip and the time follow the playback, also after a jump by dragging the strip
		HorizontalScrollView strip = (HorizontalScrollView) popup(R.id.scro_f);
		HScrollView time = (HScrollView) popup(R.id.def_scro_f);
		AppDriver.until("the playback time", () -> time.getText().toString().startsWith("00:00"));
		// Scrolling the strip between down and up asks for a jump: 300 px times 36 s is 10800 s,
		// three hours.
		AppDriver.touch(strip, MotionEvent.ACTION_DOWN, 10, 10);
		strip.scrollTo(300, 0);
		AppDriver.touch(strip, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(300 * 36, g.jumpTime);
		// Strip and time are reset, so the wait proves the playback moves them back to the jumped
		// position, 03:00 and 300 px.
		strip.scrollTo(0, 0);
		time.setText("");
		AppDriver.until("the jumped time", () -> time.getText().toString().startsWith("03:00") && strip.getScrollX() == 300);

		// chg_oper_b_f flips viewPlayMode on each press; voice_oper_b_f turns the sound on.
		AppDriver.press(popup(R.id.chg_oper_b_f));
		assertTrue(g.viewPlayMode);
		assertFalse(g.PBView);
		AppDriver.press(popup(R.id.chg_oper_b_f));
		assertFalse(g.viewPlayMode);
		AppDriver.press(popup(R.id.voice_oper_b_f));
		assertTrue(g.viewVoiceMode);

		// Names present before the press are kept, so the new snapshot can be told apart.
		List<String> shots = Arrays.asList(new File("/sdcard/wapa/images_pb").list());
		AppDriver.press(popup(R.id.pic_oper_f));
		assertTrue(Arrays.stream(new File("/sdcard/wapa/images_pb").list()).anyMatch(f -> f.startsWith("cam03-") && !shots.contains(f)));

		// enlarge: a pinch grows the video up to twice the frame; the button again restores it
		View frame = view(R.id.pb_frame);
		View video = view(R.id.pb_ev_layout);
		AppDriver.press(popup(R.id.ee_oper_b_f));
		assertTrue(g.eEFlag);
		// Fingers 40 px apart spread to 120, three times the distance, but the width stops at
		// twice the frame.
		AppDriver.touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
		AppDriver.touch(frame, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 140, 100);
		AppDriver.touch(frame, MotionEvent.ACTION_MOVE, 60, 100, 180, 100);
		assertEquals(frame.getWidth() * 2, video.getLayoutParams().width);
		AppDriver.press(popup(R.id.ee_oper_b_f));
		assertFalse(g.eEFlag);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);

		// rotation: full screen in landscape, title bar back in portrait
		RuntimeEnvironment.setQualifiers("+land");
		m_App.onConfigurationChanged(m_App.getResources().getConfiguration());
		assertEquals(View.GONE, view(R.id.pb_title_layout).getVisibility());
		assertNotEquals(0, m_App.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RuntimeEnvironment.setQualifiers("+port");
		m_App.onConfigurationChanged(m_App.getResources().getConfiguration());
		assertEquals(View.VISIBLE, view(R.id.pb_title_layout).getVisibility());

		// Entry 0 of the playback menu leaves for the device list and stops playback, the voice,
		// the playback thread and the popup.
		AppDriver.press(view(R.id.pb_menu));
		menu(0);
		AppDriver.until("the device list", () -> view(R.id.device_list) != null);
		assertEquals(0, g.playbackFlag);
		assertFalse(g.viewVoiceMode);
		assertTrue(g.bStopThread);
		assertFalse(g.viewOperDlg.isShowing());
	}

	@Test
	public void downloadChecksItsInputShowsProgressAndCancels() throws Exception
	{
		open(0);
		// /sdcard is added as a volume; until its StatFs stats are registered, the download is
		// refused for lack of space.
		volume(new File("/sdcard"));
		pickDay(1);
		AppDriver.press(view(R.id.download_button));
		Dialog dlg = ShadowDialog.getLatestDialog();
		TextView start = (TextView) dlg.findViewById(R.id.start_downloadbtn);
		AppDriver.press(start);
		assertEquals(m_App.getString(R.string.storage_insufficient), AppDriver.toast());
		// Once /sdcard reports free blocks, the times are checked next.
		ShadowStatFs.registerStats("/sdcard", 100000, 100000, 100000);
		AppDriver.press(start);
		assertEquals(m_App.getString(R.string.select_time_tip), AppDriver.toast()); // no times yet
		time(dlg, R.id.start_time, 10, 0);
		time(dlg, R.id.end_time, 11, 1); // longer than an hour
		AppDriver.press(start);
		assertEquals(m_App.getString(R.string.select_time_tip), AppDriver.toast());
		time(dlg, R.id.end_time, 9, 0); // before the start
		AppDriver.press(start);
		assertEquals(m_App.getString(R.string.select_time_tip), AppDriver.toast());

		// Half an hour from 10:00 is accepted. The clip is named for channel 1 on day 1 of this
		// month with its start and end times, and it is deleted first so its length reflects this
		// download.
		time(dlg, R.id.end_time, 10, 30);
		Calendar c = Calendar.getInstance();
		File clip = new File(String.format("/sdcard/wapa/videos/cam01-%d-%02d-01-10_00-10_30.mp4", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
		clip.delete();
		AppDriver.press(start);
		// While the download runs, the start button reads cancel and the progress bar shows.
		assertEquals(m_App.getString(R.string.cancel), start.getText().toString());
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.downlaod_progressBar).getVisibility());
		TextView percent = (TextView) dlg.findViewById(R.id.progress_view);
		// Waits for progress past 0% and then for the finished toast; the percentage hides and the
		// button resets.
		AppDriver.until("some progress", () -> !percent.getText().toString().equals("0%"));
		AppDriver.until("the end", () -> m_App.getString(R.string.download_finished).equals(AppDriver.toast()));
		assertTrue(clip.length() > 0);
		assertEquals(m_App.getString(R.string.download_start), start.getText().toString());
		assertEquals(View.GONE, percent.getVisibility());

		// Starting again and cancelling at once interrupts the download: the partial clip is
		// removed and the time fields become editable again.
		AppDriver.press(start);
		AppDriver.press(start); // cancel
		assertEquals(m_App.getString(R.string.download_start), start.getText().toString());
		AppDriver.until("the interruption", () -> m_App.getString(R.string.download_interrupt).equals(AppDriver.toast()));
		assertTrue(dlg.findViewById(R.id.start_time).isEnabled());
		assertFalse(clip.exists());

		dlg.findViewById(R.id.close_btn).performClick();
		// Next month's day 1 has no recordings, so the download fails as playback did.
		AppDriver.press(view(R.id.next_month)); // a day without recordings
		pickDay(1);
		AppDriver.press(view(R.id.download_button));
		start = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.start_downloadbtn);
		AppDriver.press(start);
		assertEquals(m_App.getString(R.string.get_video_failed), AppDriver.toast());
		// Changing the month clears the picked day, so the same dialog now asks for a date.
		AppDriver.press(view(R.id.last_month)); // the picked day is dropped
		AppDriver.press(start);
		assertEquals(m_App.getString(R.string.please_chooose_a_date), AppDriver.toast());
		assertEquals(m_App.getString(R.string.download_start), start.getText().toString());

		// Extra volumes go in the parent directory of the file named by JNIFUN_DEVICES.
		File tmp = new File(System.getenv("JNIFUN_DEVICES")).getParentFile();
		for (String v : new String[] { "ext", "ext3" }) // three volumes with a wapa directory
		{
			new File(tmp, v + "/wapa").mkdirs();
			volume(new File(tmp, v));
		}
		AppDriver.press(view(R.id.download_button));
		Spinner paths = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.path_spinner1);
		// Every entry of the path spinner can render a view.
		for (int i = 0; i < paths.getCount(); i++)
			assertNotNull(paths.getAdapter().getView(i, null, paths));
		// With the list reset and one volume lacking a wapa directory, the spinner has a single
		// entry.
		shadowOf((StorageManager) m_App.getSystemService(StorageManager.class)).resetStorageVolumeList();
		volume(new File(tmp, "blank")); // none with a wapa directory
		AppDriver.press(view(R.id.download_button));
		assertEquals(1, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.path_spinner1)).getCount());
	}

	void volume(File dir)
	{
		// A UserHandle is read from a parcel holding user 0, then a mounted volume named after the
		// directory is added.
		Parcel user = Parcel.obtain();
		user.writeInt(0);
		user.setDataPosition(0);
		shadowOf((StorageManager) m_App.getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder(dir.getName(), dir, dir.getName(), new UserHandle(user), "mounted").build());
	}

	@Test
	public void aStreamServerPicksTheRecorderAndReopensOnThePlayedMonth()
	{
		open(1);
		// A stream server shows the recorder chooser, choose_nvr_layout, above the calendar.
		assertEquals(View.VISIBLE, view(R.id.choose_nvr_layout).getVisibility());
		AppDriver.press(view(R.id.last_month));
		pickDay(1);
		AppDriver.press(view(R.id.look_back));
		assertEquals(1, g.playbackFlag);
		// Reopening the calendar from playback's menu shows the month that was played, last month.
		AppDriver.press(view(R.id.pb_menu));
		menu(2);
		AppDriver.until("the calendar", () -> view(R.id.calendarView1) != null);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		assertEquals(month(c), ((TextView) view(R.id.current_month)).getText().toString());
		((Spinner) view(R.id.nvr_spinner1)).setSelection(1);
		AppDriver.idle();
		assertEquals(1, g.devId);
		assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), ((CalendarView) view(R.id.calendarView1)).days);
		// Playback of day 2 keeps that recorder.
		pickDay(2);
		AppDriver.press(view(R.id.look_back));
		assertEquals(1, g.devId);
		assertEquals(24, g.nTI);
	}

	void time(Dialog dlg, int id, int h, int m)
	{
		// Clicking the field opens a TimePickerDialog; the time is set and confirmed with OK, then
		// idle lets the dialog apply it.
		dlg.findViewById(id).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(h, m);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}
}
