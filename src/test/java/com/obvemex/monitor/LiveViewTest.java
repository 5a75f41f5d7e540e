/*
 * Drives the live view under Robolectric. Before each test AppDriver.recorders registers two
 * devices. connect then launches the app with two saved entries, connects one row and waits for
 * the DragVideoGridView. connect must come first, because it sets m_App and g, which every helper
 * reads. Tests press buttons, send touches to the grid through touch, tap, swipe and pinch, and
 * check the cells, their labels and the fields of the application object data; taps meant as
 * single ones need settle between them, since the grid judges a tap only some time after each
 * lift.
 */
package com.obvemex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Issue 9: live view (FourX) after a connect, its grid, tools and channel choosers. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest
{
	MainActivity m_App;
	/**
	 * Application object where the live view keeps its selection, pages, stream mode and flags;
	 * tests read it to see what a press or touch changed.
	 */
	data g;

	@Before
	public void recorders() throws Exception
	{
		// Row 0's chooser later lists 9 channels and row 1's lists 40, as asserted below.
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 9", "127.0.0.3 9001 admin admin stream 2 20");
	}

	@Test
	public void splitModesPagesAndDoubleTapWithSdHd()
	{
		connect(0);
		assertEquals(4, g.OsdCollect.length); // a first connect shows the first four channels
		// Select all and watch put all nine channels on one page of three columns.
		AppDriver.press(view(R.id.switch_channel));
		AppDriver.press(view(R.id.allselect));
		AppDriver.press(view(R.id.watch));
		AppDriver.until("nine cells", () -> grid().getChildCount() == 9);
		assertEquals(3, grid().getNumColumns());

		// Four per page: 9 channels make ceil(9 / 4) = 3 pages, and page 2 starts at channel 5.
		AppDriver.press(view(R.id.mode4));
		AppDriver.until("four cells", () -> grid().getChildCount() == 4);
		assertEquals(3, g.pageMsgIndex.allPages);
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_UP, 20, 100); // a quick swipe to the left
		AppDriver.until("page 2", () -> label(0).endsWith("CH5"));

		settle();
		// One tap selects cell 1 (CH6) and paints it red; the kept index is 2, one more than the
		// cell.
		tap(1);
		assertEquals(2, g.pageMsgIndex.currentSelIndex);
		assertEquals(Color.RED, ((ColorDrawable) grid().getChildAt(1).getBackground()).getColor());
		AppDriver.press(view(R.id.chg_oper)); // HD only in the single view
		assertEquals(g.O_TO_MAINCONTROL_S, g.streamMode);
		settle();
		// Two taps with no settle between them form a double tap, which opens the single view of
		// that channel.
		tap(1);
		tap(1);
		AppDriver.until("the single view", () -> grid().getChildCount() == 1);
		assertTrue(label(0).endsWith("CH6"));
		// In the single view each press flips the stream mode between B and S.
		AppDriver.press(view(R.id.chg_oper));
		assertEquals(g.O_TO_MAINCONTROL_B, g.streamMode);
		AppDriver.press(view(R.id.chg_oper));
		assertEquals(g.O_TO_MAINCONTROL_S, g.streamMode);
		settle();
		tap(0);
		tap(0);
		AppDriver.until("the split again", () -> grid().getChildCount() == 4);
	}

	@Test
	public void recorderChooserSwitchesListAndGridAndBackKeepsTheChoice()
	{
		connect(0);
		AppDriver.press(view(R.id.switch_channel));
		ListView list = (ListView) view(R.id.pipelist);
		assertEquals(9, list.getCount());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the list stops, the grid never laid out
		AppDriver.press(view(R.id.mode_grid));
		assertEquals(View.VISIBLE, view(R.id.pipegrid).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		AppDriver.press(view(R.id.mode_list));
		assertEquals(View.VISIBLE, list.getVisibility());
		// Row 6, not yet chosen, is added to the four shown channels.
		list.performItemClick(list.getChildAt(6), 6, 6);
		assertEquals(5, g.OsdCollect.length);
		// Back leaves without watching: the live grid returns with the 4 shown channels, and a
		// select all made in the chooser is dropped too.
		AppDriver.press(view(R.id.back_right));
		assertNotNull(view(R.id.all_video));
		assertEquals(4, g.OsdCollect.length);
		AppDriver.press(view(R.id.switch_channel)); // select all, then back
		AppDriver.press(view(R.id.allselect));
		AppDriver.press(view(R.id.back_right));
		assertFalse(g.allSelectFlag);
	}

	@Test
	public void streamServerChooserListsEveryRecordersChannelsAndPagesBlocksOfSixteen()
	{
		connect(1);
		assertEquals(g.DEV_STREAM, g.loginInfo);
		AppDriver.press(view(R.id.switch_channel));
		ListView list = (ListView) view(R.id.pipelist);
		// The stream server lists both recorders' channels, 20 each, so the second recorder starts
		// at position 20.
		assertEquals(40, list.getCount());
		assertEquals("DVR2  -  CH1", list.getItemAtPosition(20));
		// Position 20 adds device 1's first channel as the fifth entry; back removes it again and
		// resets its device slot to -1.
		list.performItemClick(null, 20, 20);
		assertEquals(5, g.OsdCollect.length);
		assertEquals(1, g.OsdCollect.devIds[4]);
		AppDriver.press(view(R.id.back_right));
		assertEquals(4, g.OsdCollect.length);
		assertEquals(-1, g.OsdCollect.devIds[4]);

		AppDriver.press(view(R.id.switch_channel));
		// Select all on 40 channels: the first block of 16 goes to length and the other 24 to
		// mlength. Entries 0 to 3 of the m arrays are device 0's channels 17 to 20, and entry 4 is
		// device 1's first channel, osdNO 0.
		AppDriver.press(view(R.id.allselect));
		assertEquals(16, g.OsdCollect.length);
		assertEquals(24, g.OsdCollect.mlength);
		assertEquals(0, g.OsdCollect.mdevIds[3]);
		assertEquals(1, g.OsdCollect.mdevIds[4]);
		assertEquals(0, g.OsdCollect.mosdNO[4]);
		// A second select all clears both lists, and watch is disabled while nothing is chosen.
		AppDriver.press(view(R.id.allselect));
		assertEquals(0, g.OsdCollect.length + g.OsdCollect.mlength);
		assertFalse(view(R.id.watch).isEnabled());
		AppDriver.press(view(R.id.allselect));
		// After select all again, clicking a chosen row removes it: 40 - 7 leaves positions 0 to
		// 32.
		for (int i = 33; i < 40; i++)
			list.performItemClick(null, i, i); // 33 chosen: blocks of 16, 16 and 1
		AppDriver.press(view(R.id.watch));
		AppDriver.until("sixteen cells", () -> grid().getChildCount() == 16);
		swipe(20, "DVR1  -  CH17", "2/3");
		AppDriver.press(view(R.id.switch_channel)); // back from the chooser on the second block
		AppDriver.press(view(R.id.back_right));
		AppDriver.until("the second block again", () -> grid().getChildCount() == 16 && label(0).equals("DVR1  -  CH17"));
		// The third block holds only position 32, DVR2's channel 13 (20 + 13 = 33).
		swipe(20, "DVR2  -  CH13", "3/3");
		swipe(300, "DVR1  -  CH17", "2/3");
		swipe(300, "DVR1  -  CH1", "1/3");

		AppDriver.press(view(R.id.switch_channel)); // 20 chosen: back from a block of 4
		// Removing positions 20 to 32 leaves DVR1's 20 channels: blocks of 16 and 4.
		for (int i = 20; i < 33; i++)
			((ListView) view(R.id.pipelist)).performItemClick(null, i, i);
		AppDriver.press(view(R.id.watch));
		swipe(20, "DVR1  -  CH17", "2/2");
		swipe(300, "DVR1  -  CH1", "1/2");
	}

	/* A quick swipe from the middle to x; then the block's first channel and its index */
	private void swipe(int x, String first, String index)
	{
		// Starting from x 160, an end at x 20 is a left swipe to the next block and an end at x
		// 300 is a right swipe to the previous one.
		touch(MotionEvent.ACTION_DOWN, 160, 100);
		touch(MotionEvent.ACTION_UP, x, 100);
		// The grid may be empty while the new block loads, so cell 0 is read only once a child
		// exists.
		AppDriver.until(first, () -> grid().getChildCount() > 0 && label(0).equals(first));
		assertEquals(index, ((TextView) view(R.id.index_txt)).getText().toString());
	}

	@Test
	public void afterTheStreamCheckASnapshotIsSavedAndADraggedCellSwaps()
	{
		connect(0);
		// Emptied so that exactly one file is counted after the snapshot; mkdirs keeps listFiles
		// from returning null.
		File images = new File("/sdcard/wapa/images");
		images.mkdirs();
		for (File f : images.listFiles())
			f.delete();
		// Waits until cell 0's loading indicator hides before dragging.
		AppDriver.until("the stream check", () -> !grid().getChildAt(0).findViewById(R.id.load_video).isShown());

		touch(MotionEvent.ACTION_DOWN, 80, 80);
		// Holding for the long-press timeout starts drag mode: cell 0 hides and a floating copy,
		// mMoveVideo, follows the finger.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
		assertTrue(grid().mDragMode);
		assertNotNull(grid().mMoveVideo);
		assertEquals(View.INVISIBLE, grid().getChildAt(0).getVisibility());
		touch(MotionEvent.ACTION_MOVE, 200, 200);
		// Dropping over cell 3 swaps the two channels and ends the drag; the selection follows to
		// cell 3, and the osdNO kept there for CH1 is 0.
		touch(MotionEvent.ACTION_UP, 240, 240);
		assertFalse(grid().mDragMode);
		assertNull(grid().mMoveVideo);
		assertEquals(View.VISIBLE, grid().getChildAt(0).getVisibility());
		assertTrue(label(0).endsWith("CH4"));
		assertTrue(label(3).endsWith("CH1"));
		assertEquals(4, g.pageMsgIndex.currentSelIndex);
		assertEquals(0, g.OsdCollect.osdNO[3]);

		// The snapshot is taken of the selected screen only, so exactly one file appears.
		AppDriver.press(view(R.id.pic_oper));
		String[] shots = images.list();
		assertEquals(1, shots.length);
		assertTrue(shots[0].startsWith("cam01")); // screen 3 shows channel 1 now
	}

	@Test
	public void audioTalkAndColourSettingsFollowTheChannel()
	{
		connect(0);
		AppDriver.press(view(R.id.voice_oper));
		assertTrue(g.voiceStatus);
		AppDriver.press(view(R.id.voice_oper));
		assertFalse(g.voiceStatus);
		AppDriver.press(view(R.id.speak_oper));
		assertTrue(g.SpeakOn);
		AppDriver.press(view(R.id.speak_oper));
		assertFalse(g.SpeakOn);
		Arrays.fill(g.AudioRightIndex, -1); // a recorder granting no audio
		// Without the audio right the voice stays off and the No_permission toast shows.
		AppDriver.press(view(R.id.voice_oper));
		assertFalse(g.voiceStatus);
		assertEquals(m_App.getString(R.string.No_permission), AppDriver.toast());

		AppDriver.until("the stream check", () -> !grid().getChildAt(0).findViewById(R.id.load_video).isShown());
		AppDriver.press(view(R.id.color_oper));
		SeekBar red = (SeekBar) view(R.id.red_set);
		// Red turns disabled once the channel's settings arrive; choosing Manual below enables it.
		AppDriver.until("the channel's settings", () -> !red.isEnabled());
		// The sheet's rows are the children of its content view's first child: the title at 0,
		// Manual at 5 and cancel at 8.
		AppDriver.press(view(R.id.whiteb_set));
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(m_App.getString(R.string.White_balance), text(sheet, 0));
		assertEquals(m_App.getString(R.string.cancel), text(sheet, 8));
		assertEquals(m_App.getString(R.string.Manual), text(sheet, 5));
		((ViewGroup) sheet.getChildAt(0)).getChildAt(5).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(red.isEnabled());
		AppDriver.until("manual white balance", () -> JniFun.getWbMode() == 4);
		red.setProgress(30);
		// setProgress does not call onStopTrackingTouch, so it is called here; progress 30 arrives
		// natively as 150.
		shadowOf(red).getOnSeekBarChangeListener().onStopTrackingTouch(red);
		AppDriver.until("the red gain", () -> JniFun.getRvalue() == 150);
		SeekBar contrast = (SeekBar) view(R.id.contrast_set);
		assertEquals(75, contrast.getProgress()); // the stand-in's contrast 2
		contrast.setProgress(25);
		shadowOf(contrast).getOnSeekBarChangeListener().onStopTrackingTouch(contrast);
		AppDriver.until("the contrast shown at 25", () -> JniFun.getContrast() == 0);
	}

	@Test
	public void ptzAndEnlargeUseTheSingleView()
	{
		connect(0);
		// PTZ on shows ptzflag and uses the single view; a second press returns to the split.
		AppDriver.press(view(R.id.ctl_oper));
		assertTrue(g.highSpeedBallMode);
		assertEquals(View.VISIBLE, view(R.id.ptzflag).getVisibility());
		AppDriver.until("the single view", () -> grid().getChildCount() == 1);
		AppDriver.press(view(R.id.ctl_oper));
		assertFalse(g.highSpeedBallMode);
		AppDriver.until("the split", () -> grid().getChildCount() == 4);

		AppDriver.press(view(R.id.ee_oper));
		assertTrue(g.fourXEEFlag);
		AppDriver.until("the single view", () -> grid().getChildCount() == 1);
		// Fingers at x 100 and 220 (120 apart) spread 10 px each way per move, ending at 70 and
		// 250, 180 apart. That is a 1.5 zoom, so the item's width must exceed 1.4 times the
		// grid's.
		pinch(MotionEvent.ACTION_DOWN, 1, 100, 0);
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 220);
		for (int i = 1; i <= 3; i++)
			pinch(MotionEvent.ACTION_MOVE, 2, 100 - 10 * i, 220 + 10 * i);
		AppDriver.idle();
		View item = grid().getChildAt(0).findViewById(R.id.video_item);
		assertTrue(((FrameLayout.LayoutParams) item.getLayoutParams()).width > grid().getWidth() * 1.4);
		pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 70, 250);
		pinch(MotionEvent.ACTION_UP, 1, 70, 0);
		AppDriver.press(view(R.id.ee_oper));
		assertFalse(g.fourXEEFlag);
		AppDriver.until("the split", () -> grid().getChildCount() == 4);
	}

	@Test
	public void rotationEndsADragGoesFullScreenAndBackAndTheMenuOpens()
	{
		connect(0);
		touch(MotionEvent.ACTION_DOWN, 80, 80);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
		assertTrue(grid().mDragMode);
		// Landscape ends the drag, shows cell 0 again, hides the title bar and sets
		// FLAG_FULLSCREEN; portrait undoes the last two.
		rotate("+land");
		assertFalse(grid().mDragMode);
		assertEquals(View.VISIBLE, grid().getChildAt(0).getVisibility());
		assertEquals(View.GONE, view(R.id.preview_title_layout).getVisibility());
		assertTrue((m_App.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		rotate("+port");
		assertEquals(View.VISIBLE, view(R.id.preview_title_layout).getVisibility());
		assertEquals(0, m_App.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// pipe_text opens the popup menu held by data.
		AppDriver.press(view(R.id.pipe_text));
		assertTrue(g.menuWindow.isShowing());
	}

	/** Starts the app with the recorder and the stream server saved and connects to the one in the row. */
	private void connect(int row)
	{
		// Yard is row 0 and Hall is row 1; row 1 connects as a stream server, as the loginInfo
		// check shows.
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" },
				new String[] { "Hall", "127.0.0.3", "9001", "admin", "admin" });
		g = (data) m_App.getApplication();
		ListView list = (ListView) view(R.id.device_list);
		// Pressing a row's format_layout selects that row, which ipItemId records.
		AppDriver.press(list.getChildAt(row).findViewById(R.id.format_layout));
		assertEquals(row, g.ipItemId);
		AppDriver.press(view(R.id.device_conn));
		// Live view has begun once all_video shows at least one cell.
		AppDriver.until("live view", () -> view(R.id.all_video) != null && grid().getChildCount() > 0);
	}

	private View view(int id)
	{
		return m_App.findViewById(id);
	}

	private DragVideoGridView grid()
	{
		return (DragVideoGridView) view(R.id.all_video);
	}

	private String label(int cell)
	{
		// A label reads like "DVR1  -  CH17"; callers compare it whole or by its CH suffix.
		return ((TextView) grid().getChildAt(cell).findViewById(R.id.channel_txt)).getText().toString();
	}

	private static String text(ViewGroup sheet, int row)
	{
		return ((TextView) ((ViewGroup) sheet.getChildAt(0)).getChildAt(row)).getText().toString();
	}

	/** A finger on the grid at (x, y). */
	private void touch(int action, float x, float y)
	{
		// Down time and event time are both now; idle then lets work the grid posted run before
		// the next step.
		long t = SystemClock.uptimeMillis();
		grid().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		AppDriver.idle();
	}

	/** Lets the tap evaluations (400 ms after each lift) pass. */
	private static void settle()
	{
		try
		{
			// 500 ms outlasts the 400 ms evaluation by 100 ms, and idle then runs whatever became
			// due.
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		AppDriver.idle();
	}

	/** A tap on a cell of the grid. */
	private void tap(int cell)
	{
		View c = grid().getChildAt(cell);
		// 10 px inside the cell's top-left corner keeps both events within that cell.
		touch(MotionEvent.ACTION_DOWN, c.getLeft() + 10, c.getTop() + 10);
		touch(MotionEvent.ACTION_UP, c.getLeft() + 10, c.getTop() + 10);
	}

	/** One or two fingers on the grid, at y 160 and these x. */
	private void pinch(int action, int fingers, float x0, float x1)
	{
		// One finger gives one (x, y) pair and two fingers give two.
		AppDriver.touch(grid(), action, fingers == 1 ? new float[] { x0, 160 } : new float[] { x0, 160, x1, 160 });
	}

	private void rotate(String qualifiers)
	{
		// The activity receives the new configuration through a direct call, then idle runs what
		// it posted.
		RuntimeEnvironment.setQualifiers(qualifiers);
		m_App.onConfigurationChanged(m_App.getResources().getConfiguration());
		AppDriver.idle();
	}
}
