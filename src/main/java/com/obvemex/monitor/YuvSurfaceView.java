/*
 * SurfaceView that forwards its surface's lifecycle to JniFun and registers itself as the holder
 * callback in its constructor, so XML inflation is enough to wire it. Each callback passes
 * m_scrId, which is 0 unless set before the surface is created.
 */
package com.obvemex.monitor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class YuvSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public int m_scrId;
	private SurfaceHolder sfh = getHolder();
	
	public YuvSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sfh.addCallback(this);
		// Alpha 0 makes the background fully transparent.
		setBackgroundColor(Color.argb(0, 255, 128, 0));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		JniFun.resize(width,height,m_scrId);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Surface s = holder.getSurface();
		JniFun.windowCreate(s,m_scrId);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Surface s = holder.getSurface();
		JniFun.windowDestroy(s,m_scrId);
	}
}
