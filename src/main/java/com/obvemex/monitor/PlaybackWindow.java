package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.GregorianCalendar;

/**
 * Playback screen of one recorder channel for the day in g_data.time, with TouchOutsideDialog as
 * its control popup. The constructor only binds g_data: TouchOutsideDialog makes an instance just
 * to run runtime().
 */
public class PlaybackWindow
{
	Context m_Context;
	data g_data;
	RelativeLayout m_PlaybackLayout;
	RelativeLayout m_TitleLayout;
	ImageView m_MenuBtn;
	TextView m_MenuBack;
	FrameLayout m_VideoFrame;
	public RelativeLayout m_EvLayout;
	public int m_threadFlag;
	Point m_DragPoint;
	float m_Distance;
	boolean m_Pinched;
	
	public PlaybackWindow(Context context)
	{
		m_Context = context;
		g_data = (data)((Activity)m_Context).getApplication();
		m_threadFlag = g_data.ThreadStart;
	}
	
	/**
	 * width and height are the display's long and short side; they size the control popup.
	 */
	public void show(int width, int height)
	{
		// Rotation is ignored while the screen and the playback are set up.
		g_data.isPlaying = true;
		m_PlaybackLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.playback_x, null);
		m_TitleLayout = (RelativeLayout)m_PlaybackLayout.findViewById(R.id.pb_title_layout);
		m_MenuBtn = (ImageView)m_PlaybackLayout.findViewById(R.id.pb_menu);
		m_MenuBack = (TextView)m_PlaybackLayout.findViewById(R.id.pb_menu_back);
		m_VideoFrame = (FrameLayout)m_PlaybackLayout.findViewById(R.id.pb_frame);
		m_EvLayout = (RelativeLayout)m_PlaybackLayout.findViewById(R.id.pb_ev_layout);
		((YuvSurfaceView)m_PlaybackLayout.findViewById(R.id.pb_video)).m_scrId = 0;
		
		AnimationShow.ShowAfterAnimation(m_Context, m_PlaybackLayout);
		((Activity)m_Context).setContentView(m_PlaybackLayout);
		data.currentLayout = m_PlaybackLayout;
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// ChooseDateWindow reopens on this day's month.
		g_data.LastSelectedDate = new GregorianCalendar(g_data.time.year, g_data.time.month - 1, g_data.time.day).getTime();
		// The recordings of the day, drawn on the popup's strip: 8 bytes each, start h, m, s first.
		g_data.nTI = 0;
		g_data.nTI = JniFun.getCamTimeinfo(g_data.servId, g_data.devId, g_data.time.year, g_data.time.month, g_data.time.day,
				g_data.playbackCamId, g_data.nTI, g_data.timeBuf);
		// Without recordings the popup's buttons do nothing.
		g_data.getVideoFailed = g_data.nTI <= 0;
		g_data.viewPlayMode = false;
		if(g_data.getVideoFailed)
		{
			g_data.jumpTime = 0;
			Toast.makeText(m_Context, m_Context.getResources().getString(R.string.get_video_failed), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Playback starts at the day's first recording.
			g_data.jumpTime = g_data.timeBuf[0] * 3600 + g_data.timeBuf[1] * 60 + g_data.timeBuf[2];
			JniFun.setPBView();
			g_data.PBView = true;
			JniFun.startCamFile(g_data.servId, g_data.devId, g_data.playbackCamId);
		}
		g_data.playbackFlag = 1;
		
		if(IfVOrientation(m_Context))
			ResumeOriWnd();
		else
			DisappearAroundWnd();
		if(g_data.viewOperDlg != null)
			g_data.viewOperDlg.dismiss();
		new TouchOutsideDialog(m_Context).Show(width, height, m_EvLayout);
		m_MenuBtn.setOnTouchListener(menuBtnListener);
		m_VideoFrame.setOnTouchListener(videoTouchListener);
		g_data.isPlaying = false;
	}
	
	/* Portrait: title bar, video 4:3 below it */
	public void ResumeOriWnd()
	{
		((Activity)m_Context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_TitleLayout.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		SetViewSize(m_VideoFrame, ViewGroup.LayoutParams.MATCH_PARENT, dm.widthPixels * 3 / 4);
		RrcoverOriSize();
	}
	
	/* Landscape: video on the whole screen */
	public void DisappearAroundWnd()
	{
		((Activity)m_Context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_TitleLayout.setVisibility(View.GONE);
		SetViewSize(m_VideoFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RrcoverOriSize();
	}
	
	/* Back to the unenlarged video: the frame's size, no offset */
	public void RrcoverOriSize()
	{
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)m_EvLayout.getLayoutParams();
		flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
		flp.leftMargin = 0;
		flp.topMargin = 0;
		m_EvLayout.setLayoutParams(flp);
	}
	
	/**
	 * Keeps the strip (2400 px a day) and the time readout at the playback time, about once a
	 * second. TouchOutsideDialog sets m_threadFlag to ThreadEnd while the strip is dragged; the
	 * thread ends once g_data.bStopThread is set.
	 */
	public void runtime(final HorizontalScrollView hs, final HScrollView sv)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread()
		{
			public void run()
			{
				while(!g_data.bStopThread)
				{
					if(m_threadFlag == g_data.ThreadStart)
					{
						final int sec = JniFun.updatePBTime(g_data.jumpTime);
						handler.post(new Runnable()
						{
							public void run()
							{
								if(m_threadFlag == g_data.ThreadStart)
								{
									hs.scrollTo(sec * 2400 / 86400, 0);
									sv.ShowTime(sec);
								}
							}
						});
					}
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/* Pinch: the point between the fingers stays put; size within 1 to 2 times the frame */
	private void EnlargeOrDescrease(Point pointA, Point pointB, float scale)
	{
		int frameW = m_VideoFrame.getWidth();
		int frameH = m_VideoFrame.getHeight();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)m_EvLayout.getLayoutParams();
		int w = flp.width > 0 ? flp.width : frameW;
		int h = flp.height > 0 ? flp.height : frameH;
		if(w <= 0 || h <= 0)
			return;
		int newW = Math.max(frameW, Math.min(frameW * 2, (int)(w * scale)));
		int newH = Math.max(frameH, Math.min(frameH * 2, (int)(h * scale)));
		Point center = GetCenterPoint(pointA, pointB);
		flp.leftMargin = center.x - (center.x - flp.leftMargin) * newW / w;
		flp.topMargin = center.y - (center.y - flp.topMargin) * newH / h;
		flp.width = newW;
		flp.height = newH;
		// A move by nothing keeps the frame covered and applies the new size.
		MoveVideo(center, center);
	}
	
	/* Pans by pointA - pointB, keeping the frame covered */
	private void MoveVideo(Point pointA, Point pointB)
	{
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)m_EvLayout.getLayoutParams();
		if(flp.width <= 0)
			return;
		flp.leftMargin = Math.min(0, Math.max(m_VideoFrame.getWidth() - flp.width, flp.leftMargin + pointA.x - pointB.x));
		flp.topMargin = Math.min(0, Math.max(m_VideoFrame.getHeight() - flp.height, flp.topMargin + pointA.y - pointB.y));
		m_EvLayout.setLayoutParams(flp);
	}
	
	/* Electronic enlarge on the video while g_data.eEFlag is set */
	private View.OnTouchListener videoTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(!g_data.eEFlag)
				return true;
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				m_DragPoint = getPoint((int)event.getRawX(), (int)event.getRawY());
				m_Pinched = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				m_Distance = CaculateDistance(getPoint((int)event.getX(0), (int)event.getY(0)),
						getPoint((int)event.getX(1), (int)event.getY(1)));
				m_Pinched = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if(event.getPointerCount() == 2)
				{
					Point pointA = getPoint((int)event.getX(0), (int)event.getY(0));
					Point pointB = getPoint((int)event.getX(1), (int)event.getY(1));
					float distance = CaculateDistance(pointA, pointB);
					if(m_Distance > 0)
						EnlargeOrDescrease(pointA, pointB, distance / m_Distance);
					m_Distance = distance;
				}
				else if(!m_Pinched)
				{
					// The finger that stays after a pinch has no start point, so panning waits
					// for the next touch.
					Point point = getPoint((int)event.getRawX(), (int)event.getRawY());
					MoveVideo(point, m_DragPoint);
					m_DragPoint = point;
				}
				break;
			}
			return true;
		}
	};
	
	private View.OnTouchListener menuBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_MenuBtn.setImageResource(R.drawable.menu_d);
				break;
			case MotionEvent.ACTION_UP:
				final PopupWindow operDlg = g_data.viewOperDlg;
				Menu menu = new Menu(m_Context);
				menu.Show(m_TitleLayout, m_MenuBtn, m_MenuBack, g_data.VIEW_PAGE);
				// A chosen entry stops the playback (playbackFlag 0) after closing the menu; the
				// control popup then goes too. Closing the menu without a choice keeps it.
				g_data.menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					public void onDismiss()
					{
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							public void run()
							{
								if(g_data.playbackFlag != 1 && operDlg != null)
									operDlg.dismiss();
							}
						});
					}
				});
				break;
			}
			return true;
		}
	};
	
	/* Static helpers, also used by FourX and TouchOutsideDialog */
	public static Point getPoint(int x, int y)
	{
		return new Point(x, y);
	}
	
	public static float CaculateDistance(Point pointA, Point pointB)
	{
		float dx = pointA.x - pointB.x;
		float dy = pointA.y - pointB.y;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	public static Point GetCenterPoint(Point pointA, Point pointB)
	{
		return new Point((pointA.x + pointB.x) / 2, (pointA.y + pointB.y) / 2);
	}
	
	/* width or height may be MATCH_PARENT (-1); width 0 hides the view */
	public static void SetViewSize(View view, int width, int height)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}
	
	public static void SetBtnStatus(boolean status, ImageView btn, int resIfFalse, int resIfTrue)
	{
		btn.setImageResource(status ? resIfTrue : resIfFalse);
	}
	
	/* True in portrait */
	public static boolean IfVOrientation(Context context)
	{
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}
