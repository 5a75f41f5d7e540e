/*
 * Shows a full-screen web page in a WebView from a layout inflated once in the constructor; show
 * swaps that layout in as the activity content and starts loading a fixed address.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class UpDateWeb {
	private Context m_Context;
	private RelativeLayout m_UpdateLayout;
	private WebView m_WebView;

	/**
	 * The context must be an Activity, since show casts it.
	 */
	public UpDateWeb(Context context) {
		m_Context = context;
		m_UpdateLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.web_update, null);
		m_WebView = (WebView) m_UpdateLayout.findViewById(R.id.webView1);

	}

	/**
	 * Replaces the whole activity content, records it in data.currentLayout, and forces portrait
	 * orientation.
	 */
	public void show() {
		((Activity) m_Context).setContentView(m_UpdateLayout);
		data.currentLayout = m_UpdateLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_WebView.loadUrl(" http://updates.example");
	}

}
