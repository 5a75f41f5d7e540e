package com.obvemex.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the app for the job tests as a person would: started as the launcher starts it, driven by
 * touches, waiting for its worker threads. The recorders are the native stand-in's table.
 */
final class AppDriver
{
	static final String DEVICE_LIST = "/data/data/com.obvemex.monitor/databases/wapa.conf";
	static final int SERVER_NULL = 0x80;

	/** The recorders the stand-in answers for, a line each: address port user password kind recorders channels. */
	static void recorders(String... lines) throws IOException
	{
		Files.write(Paths.get(System.getenv("JNIFUN_DEVICES")), Arrays.asList(lines));
	}

	/**
	 * Starts MainActivity as the launcher does, with these devices saved ({name, address, port,
	 * user, password} each, DDNS, or serial number with a sixth element "0"), and waits until the
	 * splash has passed.
	 */
	static MainActivity launch(String[]... devices)
	{
		new File(DEVICE_LIST).delete();
		JniFun.init(DEVICE_LIST);
		for (String[] d : devices)
			JniFun.addServer(true, d.length > 5 ? 0 : 1, d[1], d[3], d[4], Integer.parseInt(d[2]), d[0], SERVER_NULL);
		JniFun.saveDeviceInfo();
		MainActivity.count = false;
		MainActivity.appStart = false;
		MainActivity.IsShow = false;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		until("the splash to pass", () -> MainActivity.appStart);
		return activity;
	}

	/** Runs what is due on the main thread. */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, while worker threads go on; fails after 60 s. */
	static void until(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 60000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/* One touch event; xy holds a point per finger. */
	static void touch(View v, int action, float... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A finger's tap on the view's centre: down, then up, then what it posted runs. */
	static void press(View v)
	{
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The text of the newest toast, or null. */
	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** Takes the phone off the network. */
	static void offline()
	{
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
