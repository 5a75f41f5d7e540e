package com.obvemex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Issue 7: the device list (DeviceWindow with QQAdapter), and deleting a device through DelDialog. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest
{
	MainActivity m_App;
	data g;

	@Before
	public void recorders() throws Exception
	{
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 4");
	}

	@Test
	public void rowsShowNameAndAddressATapSelectsAndConnectOpensLiveView()
	{
		// Two devices at the same address, Shed with a wrong password.
		launch(dev("Yard", "admin"), dev("Shed", "wrong"));
		assertEquals("Shed", ((TextView) list().getChildAt(1).findViewById(R.id.work_name)).getText().toString());
		assertEquals("127.0.0.2", ((TextView) list().getChildAt(1).findViewById(R.id.ip_address)).getText().toString());
		AppDriver.press(m_App.findViewById(R.id.device_conn));
		// No row is selected yet, so connect only asks for a device to be chosen.
		assertEquals(m_App.getString(R.string.choose_device), AppDriver.toast());

		AppDriver.press(row(1));
		// A tap sets ipItemId to the row's position and colours it COLOR_LINE_GREY, while the
		// others keep COLOR_ORI.
		assertEquals(1, g.ipItemId);
		assertEquals(g.COLOR_LINE_GREY, ((ColorDrawable) row(1).getBackground()).getColor());
		assertEquals(g.COLOR_ORI, ((ColorDrawable) row(0).getBackground()).getColor());
		AppDriver.press(m_App.findViewById(R.id.device_conn));
		String wrongUser = m_App.getString(R.string.user_name_incorrect);
		// Shed's password is wrong, so the connect is refused with a toast.
		AppDriver.until("the refusal", () -> wrongUser.equals(AppDriver.toast()));

		AppDriver.press(row(0));
		AppDriver.press(m_App.findViewById(R.id.device_conn));
		AppDriver.until("live view", () -> g.fourWnd != null);
		assertEquals(m_App.getString(R.string.login_success), AppDriver.toast());
	}

	@Test
	public void addingStopsAt400Devices()
	{
		String[][] many = new String[400][];
		for (int i = 0; i < many.length; i++)
			many[i] = new String[] { "D" + i, "127.0.0.2", "9000", "admin", "admin" };
		// With 400 devices saved, add_mechine shows dev_too_many and the app stays on the list.
		launch(many);
		AppDriver.press(m_App.findViewById(R.id.add_mechine));
		assertEquals(m_App.getString(R.string.dev_too_many), AppDriver.toast());
		assertTrue(m_App.findViewById(R.id.device_list) != null);
	}

	@Test
	public void aLongPressDeletesTheDeviceFromListAndFileButADragDoesNot() throws Exception
	{
		launch(dev("Yard", "admin"), dev("Shed", "admin"), dev("Gate", "admin"));
		// Selects Gate, the third row, so the delete can show where the selection goes.
		AppDriver.press(row(2));

		// A press that turns into a drag of the list opens nothing
		View first = list().getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = first.getTop() + first.getHeight() / 2f;
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// The finger moves 100 pixels within 20 ms, which the list takes as a drag; a second of
		// idle passes the long-press time, yet no bubble opens.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(g.delWindow == null || !g.delWindow.isShowing());
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, y + 100, 0));

		// Held down: the delete bubble opens on that row
		t = SystemClock.uptimeMillis();
		// A down with no up, held for a second, opens delWindow on that row.
		row(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(g.delWindow.isShowing());
		g.delWindow.getContentView().findViewById(R.id.del_txt).performClick();
		AppDriver.idle();

		// Deleting row 0 shifts the rows up, and ipItemId goes from 2 to 1 so it still points at
		// Gate.
		assertFalse(g.delWindow.isShowing());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Shed", ((DeviceMsg) list().getAdapter().getItem(0)).work_name);
		assertEquals(1, g.ipItemId); // Gate stays selected
		// The device file is rewritten as well: Yard is gone from it and Gate remains.
		String saved = new String(Files.readAllBytes(Paths.get(AppDriver.DEVICE_LIST)), "UTF-8");
		assertFalse(saved.contains("Yard"));
		assertTrue(saved.contains("Gate"));
	}

	@Test
	public void connectingOfflineSaysSoAndClosesTheWait()
	{
		// A serial-number device: connecting needs a look-up first, which fails offline with
		// net_abnormal and closes the wait.
		launch(new String[] { "Cloud", "123456789012", "9000", "admin", "admin", "0" });
		AppDriver.offline();
		AppDriver.press(row(0));
		AppDriver.press(m_App.findViewById(R.id.device_conn)); // the address is to be looked up first
		assertEquals(m_App.getString(R.string.net_abnormal), AppDriver.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		JniFun.editServer(false, 0, "123456789012", "admin", "admin", 9000, "Cloud", 0, g.servList[0]);
		// Clears the first toast so until below waits for a new one.
		ShadowToast.reset();
		AppDriver.press(m_App.findViewById(R.id.device_conn)); // a failed connect looks it up again
		AppDriver.until("the toast", () -> AppDriver.toast() != null);
		assertEquals(m_App.getString(R.string.net_abnormal), AppDriver.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void launch(String[]... devices)
	{
		m_App = AppDriver.launch(devices);
		g = (data) m_App.getApplication();
		// Waits for the list to exist and have a child, since its rows are laid out on the main
		// looper.
		AppDriver.until("the rows", () -> list() != null && list().getChildCount() > 0);
	}

	private static String[] dev(String name, String pwd)
	{
		// Every device is at the one recorder's address and port with user admin; only the
		// password differs.
		return new String[] { name, "127.0.0.2", "9000", "admin", pwd };
	}

	private ListView list()
	{
		return (ListView) m_App.findViewById(R.id.device_list);
	}

	private View row(int i)
	{
		return list().getChildAt(i).findViewById(R.id.format_layout);
	}
}
