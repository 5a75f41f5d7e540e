/*
 * Shows one alarm message on a portrait screen and, when the view-image control is released, turns
 * that message into a server, a timestamp and a channel, logs in to the matching server and
 * fetches the image. show stores the comma-separated text in AlarmInfo and must run before any
 * touch, since initContent, called from it, creates the progress dialog the fetch uses. Login and
 * image fetch each run on a worker thread that stores its result in m_Flag or m_ImageFlag, then
 * posts MSG_FLAG or IMAGE_FLAG to a Handler, so view and dialog changes happen on the thread that
 * built the Handlers.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AlarmDeal {
	private Context mContext;
	private ImageView mBackBtn;
	private TextView  ViewImageBtn;
	private TextView  alarmDealText;
	private TextView  WaitTipView;
	private RelativeLayout mContentlayout;  

	/**
	 * Raw alarm text set by show; it is split again on every view-image release.
	 */
	String AlarmInfo;
	
	/**
	 * getConnect replaces both Handlers before its worker threads post to them.
	 */
	Handler m_RunHandler = new Handler();
	Handler m_GetImageHandler = new Handler();
	
	final int MSG_FLAG = 358;
	final int IMAGE_FLAG = 359;
	
	/**
	 * Login result written by the login thread: -1 means login failed (detail from
	 * JniFun.getErrorType), -2 means wrong user name, and any other value means success.
	 */
	int m_Flag;
	/**
	 * True when JniFun.getImage reported that the image was fetched.
	 */
	boolean m_ImageFlag;

	private data g_data;
	AlertDialog m_ProgressDlg;
	
	public AlarmDeal(Context context) {
		mContext = context;  
		mContentlayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.alarm_deal, null);
		
		alarmDealText = (TextView) mContentlayout.findViewById(R.id.alarmdeal);
		mBackBtn = (ImageView) mContentlayout.findViewById(R.id.back_btn);
		ViewImageBtn = (TextView) mContentlayout.findViewById(R.id.view_image);
		WaitTipView = (TextView) mContentlayout.findViewById(R.id.wait_tip);
		
		// The Application object is cast to data to reach the shared servList, so the context must
		// be an Activity.
		g_data = (data)((Activity)mContext).getApplication();	
	}

	
	public void show(String alarmInfo)
	{
		AlarmInfo = alarmInfo;
		((Activity)mContext).setContentView(mContentlayout);
		data.currentLayout = mContentlayout;
		((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		alarmDealText.setText(AlarmInfo);
		initContent();
	}
	public void initContent()
	{

        // Both listeners return true for every event, so they also receive ACTION_UP after
        // ACTION_DOWN; DOWN only swaps the pressed look and UP performs the action.
        mBackBtn.setOnTouchListener(backClickListener);  
        ViewImageBtn.setOnTouchListener(viewImageListner);
        
        m_ProgressDlg = new ProgressDlg(mContext).Create();
        WaitTipView.setVisibility(View.GONE);
	}
	
	private View.OnTouchListener backClickListener = new View.OnTouchListener() {
		   																											      
	    public boolean onTouch(View v, MotionEvent event) {
	    	switch(event.getAction()) 
	    	{
	         case MotionEvent.ACTION_DOWN: {
		
	        	 mBackBtn.setImageResource(R.drawable.back_r_d);
				  break;				
	         }
	         case MotionEvent.ACTION_UP: {
	        	 mBackBtn.setImageResource(R.drawable.back_r);
	        	 // Leaves this screen by showing AlarmInfoClass with false.
	        	 new AlarmInfoClass(mContext).show(false);
	        	 break;
	         	}
	         	
	    		}
			return true;
	   }
	};	
	private View.OnTouchListener viewImageListner = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	switch(event.getAction()) 
	    	{
	         case MotionEvent.ACTION_DOWN: {
	        	 ViewImageBtn.setBackgroundResource(R.layout.background_touch);
				  break;				
	         }
	         case MotionEvent.ACTION_UP: {
	        	 ViewImageBtn.setBackgroundResource(R.drawable.buttonbackg);
	        	 // Expected shape: field 0 is "<year>-<month>-<day> <hour>:<min>:<sec>", field 1
	        	 // is a label, a colon and slash-separated server IPs, so "x:A/B" gives {"A","B"},
	        	 // and field 2 holds the channel as its third space-separated token; text with
	        	 // fewer parts throws while being split here.
	        	 String[] alarmFields = AlarmInfo.split(",");
				 String[] dateTime = alarmFields[0].split(" ");
				 String[] date = dateTime[0].split("-");
				 String[] time = dateTime[1].split(":");
				 String[] cameraTokens = alarmFields[2].split(" ");
				 
				 String[] servField = alarmFields[1].split(":");
				 String[] servAddrs = servField[1].split("/");
				 int year = Integer.valueOf(date[0]);
				 int month = Integer.valueOf(date[1]);
				 int day = Integer.valueOf(date[2]);
				 int hour = Integer.valueOf(time[0]);
				 int min = Integer.valueOf(time[1]);
				 int sec = Integer.valueOf(time[2]);
				 int channel = Integer.valueOf(cameraTokens[2]);
				 
				 //查找IP与报警信息中的地址相符的服务
				 int servNum = JniFun.getServNum(g_data.servList);
				 int foundIndex = -1;
				 for(int i = 0; i < servNum; i++)
				 {
					 for(int n = 0; n < servAddrs.length; n++)
					 {
						 if(servAddrs[n].equals(JniFun.getServIP(g_data.servList[i])))
						 {
							 foundIndex = i;
							 break;
						 }
					 }
					 if(foundIndex != -1)
					 {
						 break;
					 }
				 }
				 if(foundIndex != -1)
				 {
					 JniFun.setConnectForImage();
					 // The wait tip stays visible until a login failure or the image result hides
					 // it.
					 WaitTipView.setVisibility(View.VISIBLE);
					 getConnect(foundIndex, year, month, day, hour, min, sec, channel);
				 }
				 else
				 {
					 Toast.makeText(mContext,
								mContext.getResources().getString(
										R.string.Device_no_exist), Toast.LENGTH_LONG)
								.show();
				 }
	        	 
				  break;				
	         }
	         	 
	    		}
			return true;
	   }
	};	           
	
	/**
	 * pos indexes g_data.servList and is below JniFun.getServNum here; the remaining arguments go
	 * unchanged to JniFun.getImage.
	 */
	public void getConnect(final int pos,//连接的服务
			final int year,//获取图片的时间信息
			final int month, 
			final int day,
			final int hour,
			final int min,
			final int sec,
			final int channel//通道
			)
	{
		// The dialog stays up across login and fetch; whether it is still showing decides what
		// happens when the login result arrives.
		m_ProgressDlg.show();
		//启动连接服务
		m_RunHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_FLAG)
				{
					// If the dialog was closed while login ran, no image fetch starts, and a session
					// that the login opened is quit.
					if(m_ProgressDlg.isShowing())
					{
						// Both failure branches close the dialog and tip without calling
						// quitServer.
						if(m_Flag == -1)
						{
							m_ProgressDlg.dismiss();
							WaitTipView.setVisibility(View.GONE);
							if(JniFun.getErrorType() == 0)
							{
								Toast.makeText(
										mContext,
										mContext.getResources()
												.getString(R.string.login_fail_err0),
										Toast.LENGTH_LONG).show();
							}
							else if(JniFun.getErrorType() == 1)
							{
								Toast.makeText(
										mContext,
										mContext.getResources()
												.getString(R.string.login_fail_err1),
										Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(
										mContext,
										mContext.getResources()
												.getString(R.string.login_fail),
										Toast.LENGTH_LONG).show();
							}
						}
						else if(m_Flag == -2)
						{
							m_ProgressDlg.dismiss();
							WaitTipView.setVisibility(View.GONE);
							Toast.makeText(
									mContext,
									mContext.getResources()
											.getString(R.string.user_name_incorrect),
									Toast.LENGTH_LONG).show();
						}
						else
						{
							// The image handler is made only after a successful login, before the
							// fetch thread that posts to it starts.
							m_GetImageHandler = new Handler()
							{
								@Override
								public void handleMessage(Message msg) {
									if(msg.what == IMAGE_FLAG)
									{
										m_ProgressDlg.dismiss();
										WaitTipView.setVisibility(View.GONE);
										if(!m_ImageFlag)
										{
											Toast.makeText(
													mContext,
													mContext.getResources()
															.getString(R.string.Not_get),
													Toast.LENGTH_LONG).show();
										}
										else
										{
											AnimationShow.ShowBeforeAnimation(mContext, mContentlayout);
											ShowFile fileSelectWnd = new ShowFile(mContext);
											fileSelectWnd.Show(true);
										}
										// The session is quit after every fetch, whether or not an
										// image came back.
										JniFun.quitServer(g_data.servList[pos]);
									}
								}
							};
							new Thread()
							{
								@Override
								public void run()
								{
									m_ImageFlag = JniFun.getImage(g_data.servList[pos], year, month, day, hour, min, sec, channel);
									Message m = new Message();
									m.what = IMAGE_FLAG;
									m_GetImageHandler.sendMessage(m);
								}
							}.start();
						}
					}
					else if(m_Flag != -1 && m_Flag != -2)
						JniFun.quitServer(g_data.servList[pos]);
				}
			}
		};
		
		new Thread()
		{
			@Override
			public void run()
			{
				// Authentication runs on this worker thread; m_Flag is written before MSG_FLAG is
				// posted, so the handler reads the finished value.
				ConnectFun connectFun = new ConnectFun(mContext);	
				//登录认证
				m_Flag = connectFun.UserAuthen(g_data.servList[pos]);
				
				Message m = new Message();
				m.what = MSG_FLAG;
				m_RunHandler.sendMessage(m);
			}
		}.start();
		
	}

}
