/*
 * Checks the file pages on files the app itself wrote: live snapshots, playback snapshots,
 * downloaded videos and fetched alarm images. connect launches with one saved device and opens
 * live view from the device list, and openFiles opens the menu entry at grid position 3. rows and
 * click read and tap the photo_list adapter, whose items are file names. setUp empties the
 * snapshot, alarm image and video folders on the card and on the second volume before each test,
 * so every count starts from zero.
 */
package com.obvemex.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Issue 11: the files pages (ShowFile's folders, PhotoManager, ShowPhoto, VideoPlayer) on what the app wrote. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
	static final String WAPA = "/sdcard/wapa/";
	/**
	 * A folder next to the recorder table file, registered as a second storage volume in the video
	 * test.
	 */
	static final File EXT = new File(new File(System.getenv("JNIFUN_DEVICES")).getParentFile(), "ext"); // a second volume
	MainActivity m_App;
	data g;

	@Before
	public void setUp() throws Exception
	{
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 4");
		// Only the files are deleted, not the folders; listFiles gives null for a folder that does
		// not exist yet, which the loop allows.
		for (String d : new String[] { WAPA + "images", WAPA + "images_pb", WAPA + "images_alarm", WAPA + "videos", EXT + "/wapa/videos" })
		{
			File[] old = new File(d).listFiles();
			for (int i = 0; old != null && i < old.length; i++)
				old[i].delete();
		}
	}

	/* Connects to the recorder from the device list; the live view opens. */
	void connect()
	{
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" });
		g = (data) m_App.getApplication();
		ListView list = (ListView) view(R.id.device_list);
		AppDriver.press(list.getChildAt(0).findViewById(R.id.format_layout));
		AppDriver.press(view(R.id.device_conn));
		// Waits for both fourWnd and the all_video view, so the live screen is laid out before its
		// buttons are pressed.
		AppDriver.until("live view", () -> g.fourWnd != null && view(R.id.all_video) != null);
	}

	/* The live view's menu, its files entry. */
	void openFiles()
	{
		AppDriver.press(view(R.id.pipe_text));
		GridView grid = (GridView) g.menuWindow.getContentView().findViewById(R.id.gridView);
		// The idle lets the popup's grid lay out its children before child 3 is clicked.
		AppDriver.idle();
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		AppDriver.idle();
	}

	View view(int id)
	{
		return m_App.findViewById(id);
	}

	String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	/* The rows of the file list on screen. */
	List<String> rows()
	{
		ListView list = (ListView) view(R.id.photo_list);
		List<String> r = new ArrayList<String>();
		// Reads the adapter, not the visible children, so rows scrolled off screen are counted
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			r.add((String) list.getAdapter().getItem(i));
		return r;
	}

	void click(int row)
	{
		ListView list = (ListView) view(R.id.photo_list);
		// A null view is passed; the item listener gets the position and id.
		list.performItemClick(null, row, row);
		AppDriver.idle();
	}

	/* A finger held on the view's centre past the long-press time. */
	static void longPress(View v)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		// Advances the looper 100 ms past the long-press timeout, so the long-press callback
		// posted on the down runs before the up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		AppDriver.idle();
	}

	@Test
	public void liveSnapshotsOpenFullScreenPageShareAndDelete()
	{
		connect();
		View cell = g.fourWnd.m_GridAdapter.mVideos.get(0);
		// Snapshots are taken only after the first cell's load_video view is no longer shown.
		AppDriver.until("the first video", () -> !cell.findViewById(R.id.load_video).isShown());
		for (int i = 0; i < 3; i++)
			AppDriver.press(view(R.id.pic_oper));
		openFiles();
		AppDriver.press(view(R.id.layout_view));
		List<String> shots = rows();
		assertEquals(3, shots.size());
		// Live snapshot names start with the camera, here cam01.
		assertTrue(shots.get(0).startsWith("cam01-"));

		click(1);
		// Row 1 opens at 2/3, the counter being position + 1 over the count.
		assertEquals("2/3", text(R.id.image_id));
		BaseViewPager pager = (BaseViewPager) view(R.id.container);
		pager.setCurrentItem(2); // where a swipe to the left ends
		assertEquals("3/3", text(R.id.image_id));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page settles

		// Mail share wraps a mailto intent in a chooser; the attached stream is the file of the
		// page on screen, shots.get(2).
		AppDriver.press(view(R.id.show_share));
		AppDriver.press(view(R.id.mail_share));
		Intent chooser = shadowOf(m_App).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", mail.getDataString());
		assertEquals(Uri.fromFile(new File(WAPA + "images/" + shots.get(2))), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// A long press on the pager goes to the pager's listener, which asks to delete the image.
		longPress(pager);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Confirming removes the file from the card and the counter drops to 2/2, since the
		// adapter holds ShowPhoto's list and rebuilds every page.
		assertFalse(new File(WAPA + "images/" + shots.get(2)).exists());
		assertEquals("2/2", text(R.id.image_id));

		// The list, shown again, no longer has the deleted file.
		AppDriver.press(view(R.id.show_back));
		assertEquals(shots.subList(0, 2), rows());
		AppDriver.press(view(R.id.photo_back));
		assertNotNull(view(R.id.layout_view));
	}

	@Test
	public void playbackSnapshotsComeBackAtTheirRowAnEmptyFolderIsEmptyAndNoCardSaysSo()
	{
		connect();
		// Twenty playback snapshots, each through JniFun.OnPBPhoto(0), fill images_pb.
		for (int i = 0; i < 20; i++)
			assertTrue(JniFun.OnPBPhoto(0)); // as the playback screen's snapshot button calls it
		openFiles();
		// photo_files lists the alarm images, none so far.
		AppDriver.press(view(R.id.photo_files)); // no alarm image yet
		assertEquals(0, rows().size());
		AppDriver.press(view(R.id.photo_back));
		AppDriver.press(view(R.id.layout_playback));
		assertEquals(20, rows().size());
		// Row 15 opens at 16/20; after the pager moves to item 16, going back scrolls the list so
		// row 16 is on screen and row 0 is not.
		click(15);
		assertEquals("16/20", text(R.id.image_id));
		((BaseViewPager) view(R.id.container)).setCurrentItem(16);
		AppDriver.press(view(R.id.show_back));
		ListView list = (ListView) view(R.id.photo_list);
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= 16 && 16 <= list.getLastVisiblePosition());

		AppDriver.press(view(R.id.photo_back));
		// With isSDExist cleared, opening a folder toasts have_no_sd_card and no list opens.
		g.isSDExist = false;
		AppDriver.press(view(R.id.layout_view));
		assertEquals(m_App.getString(R.string.have_no_sd_card), AppDriver.toast());
		assertNull(view(R.id.photo_list));
	}

	/* A download of ten minutes of channel 1 today, with the calls the playback page's download makes. */
	void download(File clip)
	{
		Calendar c = Calendar.getInstance();
		clip.getParentFile().mkdirs();
		JniFun.setDownloadFileName(clip.getPath());
		JniFun.setStartTime(0);
		JniFun.setEndTime(600);
		// Calendar counts months from 0, so May is 4 and is sent as 5; a positive result means the
		// recorder has recordings that day.
		assertTrue(JniFun.getCamTimeinfo(g.servId, g.devId, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, g.timeBuf) > 0);
		JniFun.setStartStatus();
		JniFun.startDownload(g.servId, g.devId, 0, 0);
		// A status of 0 is taken as the download being finished.
		AppDriver.until("the download", () -> JniFun.getDownloadStatus() == 0);
	}

	@Test
	public void downloadedVideosOfBothVolumesPlayAndComeBack()
	{
		connect();
		// Each volume gets a wapa folder and is registered as mounted; StorageVolumeBuilder needs
		// a UserHandle, read here from a parcel holding user 0.
		for (File volume : new File[] { new File("/sdcard"), EXT, new File(EXT + "3"), new File(EXT + "4") }) // two more than the page shows
		{
			new File(volume, "wapa").mkdirs();
			Parcel user = Parcel.obtain();
			user.writeInt(0);
			user.setDataPosition(0);
			shadowOf(m_App.getSystemService(StorageManager.class)).addStorageVolume(
					new StorageVolumeBuilder(volume.getName(), volume, volume.getName(), new UserHandle(user), "mounted").build());
		}
		// One video on the card and one on the second volume.
		File inside = new File(WAPA + "videos/cam01-inside.mp4"), outside = new File(EXT, "wapa/videos/cam01-outside.mp4");
		download(inside);
		download(outside);
		openFiles();
		AppDriver.press(view(R.id.layout_videofile));
		// The second volume's video is listed before the card's.
		assertEquals(Arrays.asList(outside.getName(), inside.getName()), rows());

		click(1);
		// Row 1 is the card's video: its name is the title, and the player gets its path and is
		// started.
		assertEquals(inside.getName(), text(R.id.playertitle_text));
		ShadowVideoView player = shadowOf((VideoView) view(R.id.Video_player));
		assertEquals(inside.getPath(), player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		AppDriver.press(view(R.id.back_player));
		assertEquals(2, rows().size());
		// Back from the player restores portrait and clears the full-screen flag.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m_App.getRequestedOrientation());
		assertEquals(0, m_App.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/* The alarm page's "view image", as the alarm list opens it for a pushed alarm. */
	void fetchAlarmImage(String alarm)
	{
		// Shows the alarm page for this text directly, then waits for the image page that
		// view_image opens once the fetch ends.
		new AlarmDeal(m_App).show(alarm);
		AppDriver.press(view(R.id.view_image));
		AppDriver.until("the alarm image", () -> view(R.id.image_id) != null);
	}

	@Test
	public void aFetchedAlarmImageOpensAtOnceTheNewestFirst()
	{
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" });
		fetchAlarmImage("2024-05-06 07:08:09,dvr:127.0.0.2,motion cam 2");
		// The first fetched image opens alone at 1/1.
		assertEquals("1/1", text(R.id.image_id));
		fetchAlarmImage("2024-05-06 06:00:00,dvr:127.0.0.2,motion cam 1"); // an earlier alarm, fetched later
		// An earlier alarm fetched later opens at 1/2, first in the order of the images by time.
		assertEquals("1/2", text(R.id.image_id));
		AppDriver.press(view(R.id.show_back));
		// The alarm from cam 1 is saved as cam02 and the one from cam 2 as cam03, listed earlier
		// alarm first.
		assertEquals(Arrays.asList("cam02-2024-05-06-06_00_00.bmp", "cam03-2024-05-06-07_08_09.bmp"), rows());
	}
}
