package com.obvemex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Issue 6: add, edit, connect and scan a device through the add/edit form. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest
{
	/**
	 * Set by AppDriver.launch at the start of each test; view, row and form all read from it, so
	 * no helper works before launch.
	 */
	MainActivity m_App;

	@Before
	public void recorders() throws Exception
	{
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 4");
	}

	@Test
	public void addingADeviceSavesItAndTheListShowsIt()
	{
		// With no saved device the app shows the add form on its own, which fill waits for without
		// pressing anything.
		m_App = AppDriver.launch();
		fill(1, "Yard", "127.0.0.2", "9000", "admin", "admin");
		AppDriver.press(view(R.id.save_device));
		// The device list appearing is the sign that the save has finished and the form is gone.
		AppDriver.until("the device list", () -> m_App.findViewById(R.id.device_list) != null);
		data g = (data) m_App.getApplication();
		// getServNum reads servList through JniFun, so this checks the saved device table and not
		// only the screen.
		assertEquals(1, JniFun.getServNum(g.servList));
		assertEquals("127.0.0.2", JniFun.getServIP(g.servList[0]));
		// The list adapter's items are DeviceMsg objects, and item 0 carries the name typed into
		// the first row.
		assertEquals("Yard", ((DeviceMsg) ((ListView) view(R.id.device_list)).getAdapter().getItem(0)).work_name);
	}

	@Test
	public void addAndConnectOpensLiveViewOrSaysWhyNot()
	{
		m_App = AppDriver.launch();
		data g = (data) m_App.getApplication();
		fill(1, "Gone", "127.0.0.9", "9000", "admin", "admin"); // no recorder answers there
		AppDriver.press(view(R.id.msg_conn));
		AppDriver.until("the device list", () -> m_App.findViewById(R.id.device_list) != null);
		assertEquals(m_App.getString(R.string.login_fail_err0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Back to the form: the right address with a wrong password is refused with a toast, and
		// the app returns to the list.
		AppDriver.press(view(R.id.add_mechine));
		fill(1, "Wrong", "127.0.0.2", "9000", "admin", "nope");
		AppDriver.press(view(R.id.msg_conn));
		AppDriver.until("the device list", () -> m_App.findViewById(R.id.device_list) != null);
		assertEquals(m_App.getString(R.string.user_name_incorrect), AppDriver.toast());

		AppDriver.press(view(R.id.add_mechine));
		fill(1, "Yard", "127.0.0.2", "9000", "admin", "admin");
		AppDriver.press(view(R.id.msg_conn));
		// fourWnd is set once live view exists, so waiting on it stands for a successful connect.
		AppDriver.until("live view", () -> g.fourWnd != null);
		assertEquals(m_App.getString(R.string.login_success), AppDriver.toast());
		// Three devices are saved, so Gone and Wrong, whose connects failed, were kept alongside
		// Yard.
		assertEquals(3, JniFun.getServNum(g.servList));
	}

	@Test
	public void editingFillsTheFormAndSavesOrConnects()
	{
		// One saved device whose password is old, so the edit form can be seen filled from it.
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "old" });
		data g = (data) m_App.getApplication();
		// The tap on the row's format_layout selects the device that device_edit then opens.
		AppDriver.press(((ListView) view(R.id.device_list)).getChildAt(0).findViewById(R.id.format_layout));
		AppDriver.press(view(R.id.device_edit));
		AppDriver.until("the filled form", () -> row(4) != null);
		assertEquals("Yard", row(0).getText().toString());
		assertEquals("127.0.0.2", row(1).getText().toString());
		assertEquals("9000", row(2).getText().toString());
		assertEquals("old", row(4).getText().toString());
		// Only the name and password are changed; address, port and user keep the saved values.
		row(0).setText("Gate");
		row(4).setText("admin");
		((BaseAdapter) form().getAdapter()).notifyDataSetChanged(); // the rows asked for again keep the typing
		// Lets the list lay out the rows it asked for again before the save reads them.
		AppDriver.idle();
		AppDriver.press(view(R.id.save_device));
		AppDriver.until("the device list", () -> m_App.findViewById(R.id.device_list) != null);
		// Editing replaces the device rather than adding one: the count stays 1 and the saved name
		// and password are the edited ones.
		assertEquals(1, JniFun.getServNum(g.servList));
		assertEquals("Gate", JniFun.getServName(g.servList[0]));
		assertEquals("admin", JniFun.getUserPwd(g.servList[0]));

		// The same device opened again and connected from the form now logs in, because its
		// password was changed to admin.
		AppDriver.press(view(R.id.device_edit));
		AppDriver.until("the filled form", () -> row(4) != null);
		AppDriver.press(view(R.id.msg_conn));
		AppDriver.until("live view", () -> g.fourWnd != null);
	}

	@Test
	public void aScannedQrCodeGoesIntoTheAddressRow() throws Exception
	{
		m_App = AppDriver.launch();
		// No fill here, so the form keeps its starting network type while the icon is checked.
		AppDriver.until("the form", () -> row(4) != null);
		row(0).setText("Door");
		// Child 1 of the form is the address row; with the starting network type its code_der icon
		// must be visible, and a click on it starts the scanner.
		View icon = form().getChildAt(1).findViewById(R.id.code_der);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		// Robolectric records the started intent rather than running the activity, so the test
		// builds CaptureActivity from that intent itself.
		Intent started = shadowOf(m_App).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());

		// MainActivity is paused while the scanner is in front, and resumed below, so the form
		// must bring back both the scan and the name typed before it.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m_App);
		ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class, started).setup();
		CaptureActivity capture = scan.get();
		assertNotNull(capture.m_Camera);
		// The shadow camera hands the preview callback a frame built at the scanner's own m_Width
		// and m_Height.
		shadowOf(capture.m_Camera).invokePreviewCallback(nv21("123456789012", capture.m_Width, capture.m_Height));
		// Decoding the code finishes the scanner, which is the sign that the frame was read.
		assertTrue(capture.isFinishing());
		scan.pause().stop().destroy();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m_App);
		AppDriver.idle();
		// The scanned text lands in the address row while the name typed before the scan is kept.
		assertEquals("123456789012", row(1).getText().toString());
		assertEquals("Door", row(0).getText().toString());
	}

	@Test
	public void theTypedFormSurvivesTheAppGoingToTheBackground()
	{
		m_App = AppDriver.launch();
		fill(1, "Shed", "127.0.0.5", "9001", "guest", "pw");
		((BaseAdapter) form().getAdapter()).notifyDataSetChanged(); // the rows are asked for again
		AppDriver.idle();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m_App);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m_App);
		AppDriver.idle();
		String[] typed = { "Shed", "127.0.0.5", "9001", "guest", "pw" };
		for (int i = 0; i < 5; i++)
			assertEquals(typed[i], row(i).getText().toString());
	}

	/** The form's checks: each bad row is refused with its toast and nothing is saved. */
	@Test
	public void theFormRefusesBadRowsWithTheirToasts()
	{
		// Yard is saved first so a second device named Yard meets the duplicate check.
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" });
		AppDriver.press(view(R.id.add_mechine));
		// x37 has 37 characters: too long for a name, and its first 17 characters are too long for
		// user and for password.
		String x37 = "abcdefghijabcdefghijabcdefghijabcdefg";
		// Each case keeps the other rows valid, so the toast it expects belongs to the one row
		// that changed.
		refused(1, new String[] { "", "127.0.0.2", "9000", "admin", "admin" }, R.string.sev_name_not_null);
		refused(1, new String[] { x37, "127.0.0.2", "9000", "admin", "admin" }, R.string.sev_name_not_fit);
		refused(1, new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" }, R.string.device_was_uesd);
		refused(1, new String[] { "A", "", "9000", "admin", "admin" }, R.string.ip_not_null);
		// With DDNS (1) an address of 26 characters is too long.
		refused(1, new String[] { "A", "1234567890.1234567890.1234", "9000", "admin", "admin" }, R.string.ip_not_fit);
		// With serial number (0) the address is checked as well: both 11 and 14 characters are
		// refused.
		refused(0, new String[] { "A", "12345678901", "9000", "admin", "admin" }, R.string.ip_not_fit);
		refused(0, new String[] { "A", "12345678901204", "9000", "admin", "admin" }, R.string.ip_not_fit);
		refused(1, new String[] { "A", "127.0.0.2", "", "admin", "admin" }, R.string.port_not_null);
		// Port: 11 digits is too long, a letter makes it an error, and 65536 is above the largest
		// port 65535.
		refused(1, new String[] { "A", "127.0.0.2", "12345678901", "admin", "admin" }, R.string.port_not_fit);
		refused(1, new String[] { "A", "127.0.0.2", "90a0", "admin", "admin" }, R.string.port_error);
		refused(1, new String[] { "A", "127.0.0.2", "65536", "admin", "admin" }, R.string.port_error);
		refused(1, new String[] { "A", "127.0.0.2", "9000", x37.substring(0, 17), "admin" }, R.string.name_not_fit);
		refused(1, new String[] { "A", "127.0.0.2", "9000", "admin", x37.substring(0, 17) }, R.string.password_not_fit);
		// Still only Yard: none of the refused saves reached servList.
		assertEquals(1, JniFun.getServNum(((data) m_App.getApplication()).servList));
	}

	private void refused(int netType, String[] rows, int toast)
	{
		fill(netType, rows[0], rows[1], rows[2], rows[3], rows[4]);
		AppDriver.press(view(R.id.save_device));
		// The assert message names the name, address and port, so a failing case shows which one
		// it was.
		assertEquals(rows[0] + "/" + rows[1] + "/" + rows[2], m_App.getString(toast), AppDriver.toast());
	}

	/** Types the five rows after choosing serial number (0) or DDNS (1). */
	private void fill(int netType, String name, String address, String port, String user, String pwd)
	{
		// Waits for the fifth row so all five EditTexts exist before anything is typed.
		AppDriver.until("the form", () -> row(4) != null);
		((Spinner) view(R.id.choice_net)).setSelection(netType);
		// The looper is run after the spinner is set, so the form has reacted to the network type
		// before the rows are typed.
		AppDriver.idle();
		String[] texts = { name, address, port, user, pwd };
		for (int i = 0; i < 5; i++)
			row(i).setText(texts[i]);
	}

	private View view(int id)
	{
		return m_App.findViewById(id);
	}

	private EditText row(int i)
	{
		ListView form = form();
		// Null while the form is absent or has fewer than i + 1 rows; each row's EditText is
		// item_content.
		if (form == null || form.getChildCount() <= i)
			return null;
		return (EditText) form.getChildAt(i).findViewById(R.id.item_content);
	}

	private ListView form()
	{
		return (ListView) m_App.findViewById(R.id.add_list);
	}

	/** A camera frame in NV21 with zxing's QR code of the text: luminance plane, then neutral chroma. */
	static byte[] nv21(String text, int w, int h) throws Exception
	{
		// For a 640 by 480 frame, the matrix is the QR code scaled to the full frame and the array
		// has 460800 bytes: 307200 of luminance and 153600 of chroma.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		byte[] frame = new byte[w * h * 3 / 2];
		// Fills everything with 128, so the chroma half stays neutral grey after the loop writes
		// luminance.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				frame[y * w + x] = (byte) (code.get(x, y) ? 0 : 255);
		return frame;
	}
}
