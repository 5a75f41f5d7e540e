/*
 * Shows the start page. The constructor inflates start_page and gets the application object, and
 * Show forces portrait, installs that layout as the activity content and sets startStatus.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class StartAnimation {
	Context m_Context;
	RelativeLayout m_StartPageLayout;
	data g_data;

	public StartAnimation(Context context) {
		this.m_Context = context;
		m_StartPageLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.start_page, null);
		// The casts require the Context to be an Activity.
		g_data = (data) ((Activity) m_Context).getApplication();
	}

	/**
	 * Forces portrait. The flag records that the start page has been shown.
	 */
	public void Show() {
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((Activity) m_Context).setContentView(m_StartPageLayout);
		g_data.startStatus = true;
	}
}
