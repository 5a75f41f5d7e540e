package com.obvemex.monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that draws the lines between its cells in m_Color; m_Col is its number of columns,
 * which tells where a row ends.
 */
public class LineGridView extends GridView
{
	public int m_Col;
	public int m_Color;

	public LineGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(m_Color);
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View cell = getChildAt(i);
			// The first visible position starts a row, so (i + 1) % m_Col == 0 ends one
			if ((i + 1) % m_Col != 0)
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
			// Between this row and the next
			if (i + m_Col < count)
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
		}
	}
}
