package com.obvemex.monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month grid of ChooseDateWindow: a weekday header and 6 rows of 7 cells, weeks starting on
 * Sunday. Cell i is row i/7, column i%7. ChooseDateWindow fills days and data_have_video
 * (0-based day numbers with recordings) and turns downIndex into a day through curStartIndex and
 * curEndIndex.
 */
public class CalendarView extends View
{
	public int days = 0;
	public int[] data_have_video = new int[32];
	public int downIndex = -1;
	public int curStartIndex;
	public int curEndIndex;
	Calendar m_Month;
	Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	String[] m_WeekNames = new DateFormatSymbols().getShortWeekdays();

	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		data g_data = (data) context.getApplicationContext();
		// Starts on the month ChooseDateWindow shows: the last played day's, or today's.
		m_Month = Calendar.getInstance();
		if(g_data.LastSelectedDate != null)
			m_Month.setTime(g_data.LastSelectedDate);
		SetMonth(0);
	}

	public void clickLeftMonth()
	{
		SetMonth(-1);
	}

	public void clickRightMonth()
	{
		SetMonth(1);
	}

	/**
	 * Steps the month and works out the cells of day 1 and one past the last day. A picked cell
	 * belongs to the old month, so it is dropped.
	 */
	private void SetMonth(int step)
	{
		m_Month.set(Calendar.DAY_OF_MONTH, 1);
		m_Month.add(Calendar.MONTH, step);
		curStartIndex = m_Month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		curEndIndex = curStartIndex + m_Month.getActualMaximum(Calendar.DAY_OF_MONTH);
		downIndex = -1;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			float cellW = getWidth() / 7.0f;
			float cellH = getHeight() / 7.0f;
			int row = (int)(event.getY() / cellH) - 1;
			int col = (int)(event.getX() / cellW);
			if(row >= 0 && row < 6 && col < 7)
			{
				downIndex = row * 7 + col;
				invalidate();
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cellW = getWidth() / 7.0f;
		float cellH = getHeight() / 7.0f;
		float radius = Math.min(cellW, cellH) * 0.4f;
		m_Paint.setTextAlign(Paint.Align.CENTER);
		m_Paint.setTextSize(cellH * 0.4f);
		m_Paint.setColor(Color.GRAY);
		for(int i = 0; i < 7; i++)
		{
			canvas.drawText(m_WeekNames[Calendar.SUNDAY + i], cellW * (i + 0.5f), cellH * 0.65f, m_Paint);
		}
		for(int cell = curStartIndex; cell < curEndIndex; cell++)
		{
			float cx = cellW * (cell % 7 + 0.5f);
			float cy = cellH * (cell / 7 + 1.5f);
			boolean marked = false;
			for(int i = 0; i < days; i++)
			{
				if(data_have_video[i] == cell - curStartIndex)
					marked = true;
			}
			// Days with recordings get a blue disc, the picked day an orange ring.
			if(marked)
			{
				m_Paint.setStyle(Paint.Style.FILL);
				m_Paint.setColor(0xFF0099CC);
				canvas.drawCircle(cx, cy, radius, m_Paint);
			}
			if(cell == downIndex)
			{
				m_Paint.setStyle(Paint.Style.STROKE);
				m_Paint.setStrokeWidth(4.0f);
				m_Paint.setColor(0xFFFF8800);
				canvas.drawCircle(cx, cy, radius, m_Paint);
			}
			m_Paint.setStyle(Paint.Style.FILL);
			m_Paint.setColor(marked ? Color.WHITE : Color.BLACK);
			canvas.drawText(Integer.toString(cell - curStartIndex + 1), cx, cy + cellH * 0.15f, m_Paint);
		}
	}
}
