/*
 * Inflates the help layout once, in the constructor. Show() makes it the activity's content,
 * records it in data.currentLayout, locks portrait and wires the menu button. Pressing the button
 * swaps in its pressed image, and releasing it opens Menu against the title bar.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Help page (menu entry 4): the app's help text under a title bar whose menu button opens Menu.
 */
public class HelpWindow
{
	Context m_Context;
	RelativeLayout m_HelpLayout;
	RelativeLayout m_TitleLayout;
	ImageView m_MenuButton;

	public HelpWindow(Context context)
	{
		m_Context = context;
		m_HelpLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.help_x, null);
		m_TitleLayout = (RelativeLayout) m_HelpLayout.findViewById(R.id.help_title);
		m_MenuButton = (ImageView) m_HelpLayout.findViewById(R.id.help_menu);
	}

	public void Show()
	{
		// Runs before setContentView, with the help layout that is about to be shown.
		AnimationShow.ShowAfterAnimation(m_Context, m_HelpLayout);
		((Activity) m_Context).setContentView(m_HelpLayout);
		// Static field, so it holds the shown layout for the whole app rather than for this
		// object.
		data.currentLayout = m_HelpLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_MenuButton.setOnTouchListener(menuListener);
	}

	private View.OnTouchListener menuListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_MenuButton.setImageResource(R.drawable.menu_d);
				break;
			case MotionEvent.ACTION_UP:
				TextView menuBack = (TextView) m_HelpLayout.findViewById(R.id.help_menu_back);
				Menu menuDialog = new Menu(m_Context);
				// Passes the title bar, the button and the back text so that Menu can lay itself
				// out against them; 4 marks this page.
				menuDialog.Show(m_TitleLayout, m_MenuButton, menuBack, 4);
				break;
			}
			// Consuming ACTION_DOWN is what makes the button receive the ACTION_UP that opens the
			// menu.
			return true;
		}
	};
}
