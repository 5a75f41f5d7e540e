package com.obvemex.monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Time readout above the playback strip: a centre marker and the HH:MM:SS under it. The strip
 * (MyTextView) starts midnight at scrWidth/2, so its centre shows scrollX * 36 s.
 */
public class HScrollView extends TextView
{
	public int scrWidth = 0;
	Paint m_Paint = new Paint();

	public HScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.YELLOW);
		setTextSize(12);
		m_Paint.setColor(Color.RED);
		m_Paint.setStrokeWidth(2.0f);
	}

	public void ShowTime(int secondsOfDay)
	{
		setText(String.format("%02d:%02d:%02d", secondsOfDay / 3600, secondsOfDay / 60 % 60, secondsOfDay % 60));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float x = (scrWidth > 0 ? scrWidth : getWidth()) / 2;
		canvas.drawLine(x, getHeight() - 6, x, getHeight(), m_Paint);
		super.onDraw(canvas);
	}
}
