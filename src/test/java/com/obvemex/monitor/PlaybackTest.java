package com.obvemex.monitor;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	MainActivity m_App;
	data g;

	@Before
	public void recorders() throws Exception
	{
		AppDriver.recorders("127.0.0.2 9000 admin admin dvr 1 4");
	}

	void open()
	{
		m_App = AppDriver.launch(new String[] { "Yard", "127.0.0.2", "9000", "admin", "admin" });
		g = (data) m_App.getApplication();
		System.out.println("layout " + m_App.getResources().getResourceEntryName(((View) m_App.findViewById(android.R.id.content)).getId()) + " " + data.currentLayout + " dl " + m_App.findViewById(R.id.device_list) + " add " + m_App.findViewById(R.id.add_list));
		ListView list = (ListView) m_App.findViewById(R.id.device_list);
		AppDriver.press(list.getChildAt(0).findViewById(R.id.format_layout));
		AppDriver.press(m_App.findViewById(R.id.device_conn));
		AppDriver.until("live view", () -> g.fourWnd != null && m_App.findViewById(R.id.all_video) != null);
		AppDriver.press(m_App.findViewById(R.id.pipe_text));
		GridView menu = (GridView) g.menuWindow.getContentView().findViewById(R.id.gridView);
		AppDriver.idle();
		System.out.println("menu children " + menu.getChildCount() + " " + menu.getWidth());
		AppDriver.press(menu.getChildAt(2));
		AppDriver.until("calendar", () -> m_App.findViewById(R.id.calendarView1) != null);
	}

	@Test
	public void probe()
	{
		open();
		CalendarView cal = (CalendarView) m_App.findViewById(R.id.calendarView1);
		AppDriver.idle();
		System.out.println("cal " + cal.getWidth() + "x" + cal.getHeight() + " days " + cal.days + " start " + cal.curStartIndex + " end " + cal.curEndIndex + " month " + ((TextView) m_App.findViewById(R.id.current_month)).getText());
	}
}
