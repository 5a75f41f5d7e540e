/*
 * Adapts the list of devices, one row per device with its name and address. Each row tells a tap
 * from a long press by hand, using one Runnable per row that is posted with the system long-press
 * delay. A tap stores the row in g_data.ipItemId and redraws the rows so that the selected row is
 * grey. A long press opens DelDialog over that row. m_RunnableID records which row's Runnable is
 * still pending.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The device list's adapter: a row a device with its name and address. A tap selects the row
 * (g_data.ipItemId, shown highlighted); a long press runs the row's Runnable, which opens DelDialog
 * on that row. m_RunnableID is the row whose Runnable is pending, -1 when none.
 */
public class QQAdapter extends BaseAdapter
{
	Context m_Context;
	ArrayList<DeviceMsg> m_ListInfo;
	ListView m_ListView;
	int m_ItemWidth;
	Handler m_Handler;
	Runnable[] m_AllRunTime;
	int m_RunnableID;
	data g_data;

	public QQAdapter(Context context, ArrayList<DeviceMsg> listInfo, ListView listView, int itemWidth)
	{
		m_Context = context;
		m_ListInfo = listInfo;
		m_ListView = listView;
		m_ItemWidth = itemWidth;
		m_Handler = new Handler();
		m_RunnableID = -1;
		g_data = (data) ((Activity) m_Context).getApplication();
		// The Runnables are sized from the list at construction, so the list must not grow while
		// this adapter is in use.
		m_AllRunTime = new Runnable[m_ListInfo.size()];
		for (int i = 0; i < m_AllRunTime.length; i++)
		{
			final int index = i;
			m_AllRunTime[i] = new Runnable()
			{
				public void run()
				{
					// Clearing the ID first makes the following ACTION_UP skip the tap branch.
					m_RunnableID = -1;
					ShowDelDialog(index);
				}
			};
		}
	}

	public int getCount()
	{
		return m_ListInfo.size();
	}

	public Object getItem(int position)
	{
		return m_ListInfo.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(m_Context).inflate(R.layout.qq_item, null);
		RelativeLayout row = (RelativeLayout) convertView.findViewById(R.id.format_layout);
		((TextView) convertView.findViewById(R.id.work_name)).setText(m_ListInfo.get(position).work_name);
		((TextView) convertView.findViewById(R.id.ip_address)).setText(m_ListInfo.get(position).ip_address);
		row.setBackgroundColor(position == g_data.ipItemId ? g_data.COLOR_LINE_GREY : g_data.COLOR_ORI);
		// The listener is set again on each bind, so a recycled row captures its current position.
		row.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					m_RunnableID = position;
					// If no ACTION_UP or ACTION_CANCEL arrives before the long-press timeout, the
					// Runnable fires and the touch becomes a long press.
					m_Handler.postDelayed(m_AllRunTime[position], ViewConfiguration.getLongPressTimeout());
					break;
				case MotionEvent.ACTION_UP:
					// Still pending: a tap, which selects the row
					if (m_RunnableID == position)
					{
						m_Handler.removeCallbacks(m_AllRunTime[position]);
						m_RunnableID = -1;
						g_data.ipItemId = position;
						// Redraws every row so the grey background moves to the new selection.
						notifyDataSetChanged();
					}
					break;
				// Cancel, for example when the list takes over for scrolling, drops the pending
				// long press without selecting the row.
				case MotionEvent.ACTION_CANCEL:
					m_Handler.removeCallbacks(m_AllRunTime[position]);
					m_RunnableID = -1;
					break;
				}
				return true;
			}
		});
		return convertView;
	}

	// The delete bubble, as tall as the row, just above it
	private void ShowDelDialog(int index)
	{
		// getChildAt counts only the visible rows. For example, with the first visible row at 3,
		// index 5 is child 2.
		View row = m_ListView.getChildAt(index - m_ListView.getFirstVisiblePosition());
		int[] location = new int[2];
		row.getLocationInWindow(location);
		DelDialog delDlg = new DelDialog(m_Context, row.getHeight(), m_ItemWidth, m_ListView);
		// The y value is the row's top in the window minus one row height, which places the bubble
		// directly above the row.
		delDlg.Show(row, index, location[1] - row.getHeight());
	}
}
