/*
 * ContentObserver that follows the system auto-rotate setting. startObserver registers for the
 * accelerometer_rotation URI, and each change calls setScreenOrientation. A value of 1 leaves
 * orientation to the system; any other value forces portrait and disables sensor orientation on
 * g_data.fourWnd's helper. stopObserver unregisters.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public class RotationObserver extends ContentObserver {

	ContentResolver mResolver;
	Context m_Context;
	data g_data;
	public RotationObserver(Handler handler,Context context) {
		super(handler);
		mResolver = context.getContentResolver();
		m_Context=context;
		g_data=(data)((Activity)m_Context).getApplication();
	}

	// 自动旋转设置改变时会调用这个
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		setScreenOrientation();
	}

	public void startObserver() {
		mResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
	}

	public void stopObserver() {
		mResolver.unregisterContentObserver(this);
	}

	private void setScreenOrientation() {		
		
		try {
			// If the setting is missing, the exception is printed and the orientation stays as it
			// is.
			int screenchange=Settings.System.getInt(m_Context.getContentResolver(), 
					Settings.System.ACCELEROMETER_ROTATION);
			if (screenchange == 1) {
				
				Log.e("",
						"---------------#vgbn>@@@@@@@ ");
				((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Log.e("",
						"---------------#vgbn>@@@@@@@ 11111");
				g_data.fourWnd.mScreenOrientationHelper.disableSensorOrientation();
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}
}
