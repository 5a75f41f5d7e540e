/*
 * Drives the playback date screen. It shows a month calendar marked from a per-month bitmask
 * fetched through JniFun, lets the user pick a recorder (for the DEV_STREAM login) and a camera,
 * and then either opens a PlaybackWindow for the tapped day or opens a dialog that downloads a
 * span of at most one hour into an mp4 under a volume's wapa/videos directory. Shared state lives
 * in the application object g_data: ShowTime writes the year and month, SetDate or ViewOperFunc
 * writes the day and camera, and playback and download read them. The constructor needs an
 * Activity whose application is data, and Show then builds the screen. During a download, a
 * background thread polls the native status each second and posts it to a Handler on the UI
 * thread, which ends the download once the status leaves DOWNLOAD_ING.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class ChooseDateWindow 
{
	/**
	 * Labels in the download dialog. Only showChooseTimeView assigns them, so finishDownload must
	 * not run before that dialog has been opened.
	 */
	TextView start_time,end_time;
	/**
	 * getSystem looks up these keys in the system build.prop, and the presence of any one of them
	 * makes it return SYS_MIUI.
	 */
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code"; 
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"; 
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	public final static String SYS_MIUI = "sys_miui";
	/**
	 * The number of low bits of the month mask that are scanned. A set bit i appends i to the
	 * calendar view's data_have_video list.
	 */
	int MONTH_DAYS = 31;
	Spinner m_NVRSpinner,m_PathSpinner;
	RelativeLayout m_ChooiceDateLayout;
	RelativeLayout m_ChooseTimeLayout;
	RelativeLayout m_ChooseNvrLayout;
	CalendarView m_DatePickView;
	ImageView m_NextMonthBtn,m_LastMonthBtn,m_MenuBtn;
	/**
	 * m_PipeNum is the channel spinner position, an index into m_OsdText and
	 * g_data.actualCamIndex. m_markday is the bitmask last returned by JniFun.getMarkDay.
	 */
	int m_PipeNum,m_markday;
	Context m_Context;
	TextView m_CurrentMonthText,m_ViewBtn,m_DownloadBtn;
	ProgressBar m_Progress;
	TextView progress_text;
	Date m_CurrentTime;
	Calendar m_Calendar;
	AlertDialog m_ProgressDlg;
	/**
	 * m_OsdText labels the cameras of the current device and m_DvrOsdText labels the recorders.
	 * paths holds the volumes that PathAdapter and the path spinner index into.
	 */
	String[] m_OsdText,m_DvrOsdText,paths;
	data g_data;
	/**
	 * The base directory picked in the path spinner. Both the free space check and the download
	 * directory use it.
	 */
	String m_CurrentPath = "";
	/**
	 * The what value of the progress messages sent by the polling thread. The Handler ignores any
	 * message with a different value.
	 */
	final int MSG_FLAG = 0x0113;
	final int CONNECTMSG_FLAG = 0x0115;
	/**
	 * Status codes compared with JniFun.getDownloadStatus. Only DOWNLOAD_ING keeps the polling
	 * thread running, and the Handler ends the download on any other code.
	 */
	final int DOWNLOAD_FINISHED=0;
	final int DOWNLOAD_INTERRUPT=-2;
	final int DOWNLOAD_FAILED=-1;
	final int DOWNLOAD_ING=-3;
	final int DOWNLOAD_NOFILE=-4;
	/**
	 * A free space floor in MiB, because callers divide the byte count by 1024 twice. At or below
	 * it, no download starts and a running one is stopped.
	 */
	final int STORAGE_MIN=100;
	/**
	 * The chosen start and end as seconds since midnight, set by the time pickers. Both start at
	 * 0, so when neither is picked the check 0 < 0 fails and no download starts.
	 */
	int g_Offset = 0;
	int g_EndTime = 0;
	/**
	 * True from a successful start until finishDownload resets it. It turns the dialog's start
	 * button into a cancel button.
	 */
	boolean is_Download = false;
	/**
	 * The context is cast to Activity and its application to data, so any other context throws
	 * ClassCastException. The layouts are inflated here but not shown; Show does that.
	 */
	public ChooseDateWindow(Context context)
	{
		m_Context = context;
		m_CurrentTime = new Date(System.currentTimeMillis());
		m_Calendar = Calendar.getInstance();
		m_DatePickView = null;
		m_ChooiceDateLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.chooice_date_x, null);
		m_ChooseNvrLayout= (RelativeLayout)m_ChooiceDateLayout.findViewById(R.id.choose_nvr_layout);
		m_ChooseTimeLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.choose_time, null);
		m_ViewBtn = (TextView)m_ChooiceDateLayout.findViewById(R.id.look_back);
		m_DownloadBtn = (TextView)m_ChooiceDateLayout.findViewById(R.id.download_button);
		m_NVRSpinner = (Spinner)m_ChooiceDateLayout.findViewById(R.id.nvr_spinner1);
		m_NextMonthBtn = (ImageView)m_ChooiceDateLayout.findViewById(R.id.next_month);
		m_LastMonthBtn = (ImageView)m_ChooiceDateLayout.findViewById(R.id.last_month);
		m_MenuBtn = (ImageView)m_ChooiceDateLayout.findViewById(R.id.back_m);
		m_PipeNum = 0;
		m_CurrentMonthText = (TextView)m_ChooiceDateLayout.findViewById(R.id.current_month);
		// Created once and reused by ViewOperFunc around building the playback window.
		m_ProgressDlg = new ProgressDlg(m_Context).Create();
		
		g_data = ((data)((Activity)m_Context).getApplication());
		g_data.getVideoFailed = false;
		
		g_data.eEFlag = false;
		
		g_data.viewOperDlg = null;
	}
	
	/**
	 * InitInterface makes the inflated layout the activity's content and loads the calendar marks.
	 * The touch listeners are attached afterwards, all to views of that same layout.
	 */
	public void Show()
	{
		AnimationShow.ShowAfterAnimation(m_Context, m_ChooiceDateLayout);
		InitInterface();
		m_MenuBtn.setOnTouchListener(menuBtnListener);
		m_LastMonthBtn.setOnTouchListener(switchMonthListener);
		m_NextMonthBtn.setOnTouchListener(switchMonthListener);
		m_ViewBtn.setOnTouchListener(viewBtnListener);
		m_DownloadBtn.setOnTouchListener(downloadBtnListener);
	}
	
	/**
	 * Reads build.prop from the system root directory with Properties, and try-with-resources
	 * closes the stream. A read failure is only printed and leaves the result at "0". The SYS_MIUI
	 * returned is the constant object itself, which the time picker methods compare by reference.
	 */
	public static String getSystem() {  
	      String SYS = "0";  
	      try (FileInputStream in = new FileInputStream(new File(Environment 
	                     .getRootDirectory(), "build.prop"))) {  
	           Properties prop = new Properties(); 
	           prop.load(in);  
	           if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null  
	                     || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null  
	                     || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {  
	                SYS = SYS_MIUI;  
	          }  
	      } catch (IOException e) {  
	           e.printStackTrace();  
	      }  
	      return SYS;  
	 }  
	/**
	 * Asks the native side to stop. It resets the progress bar, label, flag and disabled controls
	 * only if the status has already left DOWNLOAD_ING; otherwise the UI stays as it is, and a
	 * later Handler message with a final status can call this method again.
	 */
	private void finishDownload()
	{
		JniFun.stopFilePlay(g_data.servId,g_data.devId);
	  	  if(JniFun.getDownloadStatus()!=DOWNLOAD_ING)
	   	  {
	   		  m_Progress.setProgress(0);
		   	  m_Progress.setVisibility(View.GONE);
		   	  progress_text.setText("0%");
		   	  progress_text.setVisibility(View.GONE);
		   	  is_Download = false;
		   	  start_time.setEnabled(true);
		      end_time.setEnabled(true);
		      m_PathSpinner.setEnabled(true);
	   	  }
	}
	/**
	 * Builds a new dialog that cannot be cancelled on each call. It rebinds m_Progress,
	 * progress_text, m_PathSpinner, start_time and end_time to that dialog's views, so these
	 * fields always point at the latest dialog.
	 */
	private void showChooseTimeView()
	{
		final Dialog dialog = new Dialog(m_Context);  
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.choose_time);
		
		m_Progress = (ProgressBar) dialog.findViewById(R.id.downlaod_progressBar);
		progress_text = (TextView) dialog.findViewById(R.id.progress_view);
		
		
		m_PathSpinner = (Spinner)dialog. findViewById(R.id.path_spinner1);
		
		// The first volume holding a wapa directory becomes the default target. With none yet,
		// the card's path is offered, and the download creates the directory there.
		paths = getStoragePaths();
		if(paths.length == 0)
			paths = new String[]{"/sdcard"};
		m_CurrentPath = paths[0];
		InitPathSpinner();
		
		m_Progress.setVisibility(View.GONE); 
		progress_text.setVisibility(View.GONE);
		start_time = (TextView) dialog.findViewById(R.id.start_time);
	    // The label starts at 00:00:00, but g_Offset and g_EndTime are not reset here, so times
	    // picked in an earlier opening of the dialog still apply to the next download.
	    start_time.setText(new StringBuilder().append(m_Context.getResources().getString(R.string.start_time)).append("00:00:00").toString());
	    
	    start_time.setOnClickListener(new View.OnClickListener() {
		    
			@Override
		      public void onClick(View v) {
		        showStartTimePickerDialog();
		      }
		     });
	    end_time = (TextView) dialog.findViewById(R.id.end_time);
	    end_time.setText(new StringBuilder().append(m_Context.getResources().getString(R.string.end_time)).append("00:00:00").toString());
	    
		end_time.setOnClickListener(new View.OnClickListener() {
		    
			@Override
		      public void onClick(View v) {
		        showEndTimePickerDialog();
		      }
		     });
		
		final TextView start_download = (TextView) dialog.findViewById(R.id.start_downloadbtn);
		// Returning true keeps the gesture so that ACTION_UP arrives. On ACTION_UP the same button
		// starts a download when none is running and cancels it otherwise.
		start_download.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				   {
				   case MotionEvent.ACTION_DOWN:
					   start_download.setBackgroundResource(R.layout.background_touch);
						   break;
				   case MotionEvent.ACTION_UP:
					   start_download.setBackgroundResource(R.drawable.buttonbackg);
					   if(!is_Download){
					       // Must run before the file name is built, because the name reads
					       // g_data.time.day and g_data.playbackCamId, which this sets. Without a
					       // valid day no download starts.
					       if(!SetDate())
					    	   return false;
					       // The free space in MiB. Example: 4096 free blocks of 4096 bytes give
					       // 16777216 bytes, which is 16 MiB, below STORAGE_MIN, so the
					       // storage_insufficient toast is shown.
					       double tempStorage = (double)getAvailableMemorySize(m_CurrentPath)/1024/1024;
						   if(tempStorage<=STORAGE_MIN){
							   Toast.makeText(m_Context, m_Context.getResources().getString(R.string.storage_insufficient), Toast.LENGTH_LONG).show();
							   return false;
						   }
						   
						   // mkdirs creates both wapa and videos when they are missing, which is
						   // how a volume that had no wapa directory gets one.
						   File dir = new File(m_CurrentPath+"/wapa"+"/videos");
				    	   if(!dir.exists()) 
				    	   {
				    			dir.mkdirs();
				    	   }
				    	   // The fields are camera number (one-based), year, month, day, start
				    	   // hour and minute, then end hour and minute. Minutes are total minutes
				    	   // minus whole hours. Example: g_Offset 3900 gives 3900/3600 = 1 and
				    	   // 65-60 = 5, so 01_05, and g_EndTime 5400 gives 01_30.
				    	   String datestr = String.format("cam%02d-%02d-%02d-%02d-%02d_%02d-%02d_%02d.mp4", g_data.playbackCamId+1,g_data.time.year,g_data.time.month,g_data.time.day,g_Offset/3600,g_Offset/60-g_Offset/3600*60,g_EndTime/3600,g_EndTime/60-g_EndTime/3600*60);
				    	   datestr = m_CurrentPath+"/"+"wapa"+"/"+"videos"+"/"+datestr;
                           JniFun.setDownloadFileName(datestr);
                           Log.e("","---------------#day>"+g_data.time.day);
                           Log.e("","---------------#path>"+datestr);
						   // Only a start before the end, with a span of at most 3600 seconds, is
						   // accepted. Example: 01:00 to 02:00 gives 7200-3600 = 3600 and passes,
						   // while 01:00 to 02:01 gives 3660 and shows select_time_tip. A span
						   // that crosses midnight, such as 23:00 to 00:30, also fails.
						   if(g_Offset<g_EndTime&&g_EndTime-g_Offset<=3600)
                              {
	                             // nTI is cleared, passed to getCamTimeinfo and replaced by the
	                             // count it returns for the chosen day and camera. The download
	                             // starts only when that count is above 0.
	                             g_data.nTI = 0;
		  	                     JniFun.getMarkDay(g_data.servId, g_data.devId, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH)+1);
		  	                     g_data.nTI = JniFun.getCamTimeinfo(g_data.servId, g_data.devId, g_data.time.year, g_data.time.month, g_data.time.day, 
		  	                    		  g_data.playbackCamId, g_data.nTI, g_data.timeBuf);
                                
		  	                     if(g_data.nTI>0)
	                             {
    	                             Log.e("","---------------#startdownload> ");
                                 
                                     // setStartStatus is called before startDownload. The polling
                                     // thread below loops only while getDownloadStatus returns
                                     // DOWNLOAD_ING, so it ends at once if the status is anything
                                     // else at its first check.
                                     JniFun.setStartStatus();
                                     JniFun.startDownload(g_data.servId, g_data.devId, g_data.playbackCamId, g_Offset);
                                     m_Progress.setProgress(0);
	       	                   	     progress_text.setText("0%");
	       	                   	     progress_text.setVisibility(View.VISIBLE);
                                     m_Progress.setVisibility(View.VISIBLE); 
                                     is_Download = true;
                                     start_download.setText(m_Context.getResources().getString(R.string.cancel));
                                     
                                     // Time and path cannot change while a download runs.
                                     // finishDownload enables these controls again.
                                     start_time.setEnabled(false);
                                     end_time.setEnabled(false);
                                     m_PathSpinner.setEnabled(false);
                                     // This Handler is created inside the touch callback on the UI
                                     // thread, so it is bound to that thread's looper, and its
                                     // toasts and label updates run there.
                                     Handler runProgress = new Handler(){
	                            		   @Override
	       	                   			   public void handleMessage(Message msg) 
	       	                   			   {
	       	                   			    if(msg.what == MSG_FLAG)
	       	                      	        {
	       	                   			    	// The polling thread puts the status, boxed as an
	       	                   			    	// Integer, in msg.obj. Example: DOWNLOAD_NOFILE
	       	                   			    	// shows no_video, and because it is not
	       	                   			    	// DOWNLOAD_ING, finishDownload runs and the button
	       	                   			    	// text goes back to download_start.
	       	                   			    	int RetFlag = (Integer) msg.obj;
	       	                   			    	if(RetFlag==DOWNLOAD_FAILED)
	       	                   			    	{
	       	                   			    		Toast.makeText(m_Context, m_Context.getResources().getString(R.string.download_failed), Toast.LENGTH_LONG).show();
	       	                   		    		}
	       	                   			    	else if(RetFlag==DOWNLOAD_INTERRUPT)
	       	                   			    	{
	       	                   			    		Toast.makeText(m_Context, m_Context.getResources().getString(R.string.download_interrupt), Toast.LENGTH_LONG).show();
	       	                   		    		}
	       	                   			    	else if(RetFlag==DOWNLOAD_FINISHED)
	       	                   			    	{
	       	                   			    		Toast.makeText(m_Context, m_Context.getResources().getString(R.string.download_finished), Toast.LENGTH_LONG).show();
	       	                   		    		}
	       	                   			    	else if(RetFlag==DOWNLOAD_NOFILE)
	       	                   			    	{
	       	                   			    		Toast.makeText(m_Context, m_Context.getResources().getString(R.string.no_video), Toast.LENGTH_LONG).show();
	       	                   		    		}
	       	                   			    	
	       	                   			    	if(RetFlag!=DOWNLOAD_ING)
	       	                   			    	{
	       	                   			    		finishDownload();
	       	                   			    		start_download.setText(m_Context.getResources().getString(R.string.download_start));
	       	                   			    	}
	       	                   			    	else
	       	                   			    	{
	       	                   			    		// The percentage label is refreshed only while the
	       	                   			    		// download runs, and only for values up to 100.
	       	                   			    		if(JniFun.getDownloadProgress()<=100)
	       	                   			    		progress_text.setText(new StringBuilder().append(JniFun.getDownloadProgress()).append("%").toString());
	       	                   			    	}
	       	                   			    	
	       	                   			    }
	       	                   			   }
	       		                   	      };
	       		                   	   // Polls once a second while the native status is
	       		                   	   // DOWNLOAD_ING; an interrupt is printed and the loop goes
	       		                   	   // on. The progress bar is set from this thread, while the
	       		                   	   // label and toasts go through the Handler.
	       		                   	   new Thread()
	       		                   	    {
	       			                   	public void run() 
	       			                   	{
		       			                   while(JniFun.getDownloadStatus()==DOWNLOAD_ING)
			                   		       {
		       			                      try {
												Thread.sleep(1000);
		       			                      } catch (InterruptedException e) {
												e.printStackTrace();
		       			                      } 
		       			                      double tempStorage = (double)getAvailableMemorySize(m_CurrentPath)/1024/1024;
		       			                      // When free space falls to STORAGE_MIN or below,
		       			                      // stopFilePlay is requested on the native side. The
		       			                      // loop keeps polling until the status leaves
		       			                      // DOWNLOAD_ING.
		       			                      if(tempStorage<=STORAGE_MIN)//when memory less than min memory
	       			                          {
	       			                        	  JniFun.stopFilePlay(g_data.servId,g_data.devId);
	       			                          }
		       			                      int cur = JniFun.getDownloadProgress();
		       			                	  m_Progress.setProgress(cur);
			                   		          Message message = new Message();
			                   		          message.what = MSG_FLAG;
			                   		          // The status is read after the progress, so each
			                   		          // message carries the newest code. A final code ends
			                   		          // the download in the Handler.
			                   		          message.obj = JniFun.getDownloadStatus();
			                   		          runProgress.sendMessage(message);
			                   		       }
	       			                   	}
		       		                   }.start();
	                           }
		  	                     else
		  	                     {
		  	                    	 // No recorded span exists for that day and camera, so nothing
		  	                    	 // is started and the controls stay enabled.
		  	                    	 Toast.makeText(m_Context, m_Context.getResources().getString(R.string.get_video_failed), Toast.LENGTH_SHORT).show();
		  	                    	 return false;
		  	                     }
	                    	  
							 }
						   else 
							{
								   Toast.makeText(m_Context, m_Context.getResources().getString(R.string.select_time_tip), Toast.LENGTH_LONG).show();
								   return false;
							}
					   }
					   else
					   {
						   // Cancel path. The button text returns to download_start here only if
						   // the status left DOWNLOAD_ING at once; otherwise the Handler restores
						   // it when a message with a final status arrives.
						   if(is_Download)
						   {
							   finishDownload();
							   if(JniFun.getDownloadStatus()!=DOWNLOAD_ING)
							      start_download.setText(m_Context.getResources().getString(R.string.download_start));
						   }
					   }
					   break;
					  
				  }
			   
			   return true;
			}
			
			
		});
		
		TextView close_btn = (TextView) dialog.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() 
		{		    
			
			@Override
		      public void onClick(View v) {
			   	Log.e("","---------------#closeeeeee> ");
			     // A running download is stopped before the dialog closes. Because the dialog
			     // cannot be cancelled, this button is the way to dismiss it.
			     if(is_Download)
				 {
					   finishDownload();
					   if(JniFun.getDownloadStatus()!=DOWNLOAD_ING)
					       start_download.setText(m_Context.getResources().getString(R.string.download_start));
				 }
				 dialog.dismiss();
		      }
		     });
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Opens a 24-hour picker preset to the current clock time, not to the last chosen start. On
	 * confirm it stores the start as seconds since midnight in both JniFun.setStartTime and
	 * g_Offset. Example: 13:45 gives 13*3600+45*60 = 49500 and the label ends in 13:45:00. The two
	 * branches differ only in the dialog theme.
	 */
	public void showStartTimePickerDialog() {
		   Calendar c = Calendar.getInstance();
		   c.setTimeInMillis(System.currentTimeMillis());
		   int mHour = c.get(Calendar.HOUR_OF_DAY);
		   int mMinute = c.get(Calendar.MINUTE);
		   
		   // This reference comparison matches only because getSystem returns the SYS_MIUI
		   // constant itself. A value built at run time would never match here.
		   if(getSystem()==SYS_MIUI)
		   {
			   new TimePickerDialog(m_Context, android.R.style.Theme_DeviceDefault_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
				   @Override
			      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				    c.setTimeInMillis(System.currentTimeMillis());
				    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				    c.set(Calendar.MINUTE, minute);
				    c.set(Calendar.SECOND, 0);
				    c.set(Calendar.MILLISECOND, 0);
				    
				    JniFun.setStartTime(hourOfDay*3600+minute*60);
				    g_Offset = hourOfDay*3600+minute*60;
				    
				    // Hours and minutes below 10 get a leading zero. Seconds always show 00
				    // because the picker offers none.
				    String strHourOfDay = (hourOfDay<10) ? "0"+hourOfDay : ""+hourOfDay;
			        String minuteStr = (minute<10) ? "0"+minute : ""+minute;
			        start_time.setText(new StringBuilder().append(m_Context.getResources().getString(R.string.start_time)).append(strHourOfDay).append(":").append(minuteStr).append(":").append("00").toString());
			    }
			   }, 
			   mHour, mMinute, true).show();
		   }
		   else
		   {
			   new TimePickerDialog(m_Context, new TimePickerDialog.OnTimeSetListener() {
				   @Override
			      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				    c.setTimeInMillis(System.currentTimeMillis());
				    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				    c.set(Calendar.MINUTE, minute);
				    c.set(Calendar.SECOND, 0);
				    c.set(Calendar.MILLISECOND, 0);
				    
				    JniFun.setStartTime(hourOfDay*3600+minute*60);
				    g_Offset = hourOfDay*3600+minute*60;
				    
				    String strHourOfDay = (hourOfDay<10) ? "0"+hourOfDay : ""+hourOfDay;
			        String minuteStr = (minute<10) ? "0"+minute : ""+minute;
			        start_time.setText(new StringBuilder().append(m_Context.getResources().getString(R.string.start_time)).append(strHourOfDay).append(":").append(minuteStr).append(":").append("00").toString());
			    }
			   }, 
			   mHour, mMinute, true).show();
		   }
	}
	
	/**
	 * Works like the start picker but writes g_EndTime and JniFun.setEndTime. Example: 02:00 gives
	 * 7200.
	 */
	public void showEndTimePickerDialog() {
		   Calendar c = Calendar.getInstance();
		   c.setTimeInMillis(System.currentTimeMillis());
		   int mHour = c.get(Calendar.HOUR_OF_DAY);
		   int mMinute = c.get(Calendar.MINUTE);
		   
		   // The literal "sys_miui" is the same interned string object as SYS_MIUI, so this
		   // reference check matches exactly when getSystem returns that constant.
		   if(getSystem()=="sys_miui")
		   {
			   new TimePickerDialog(m_Context, android.R.style.Theme_DeviceDefault_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
			   @Override
		      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			    c.setTimeInMillis(System.currentTimeMillis());
			    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			    c.set(Calendar.MINUTE, minute);
			    c.set(Calendar.SECOND, 0);
			    c.set(Calendar.MILLISECOND, 0);
			    
			    g_EndTime = hourOfDay*3600+minute*60;
			    JniFun.setEndTime(hourOfDay*3600+minute*60);
			    
			    String strHourOfDay = (hourOfDay<10) ? "0"+hourOfDay : ""+hourOfDay;
		        String minuteStr = (minute<10) ? "0"+minute : ""+minute;
		        end_time.setText(new StringBuilder().append(m_Context.getResources().getString(R.string.end_time)).append(strHourOfDay).append(":").append(minuteStr).append(":").append("00").toString());
		    }
		   }, 
		   mHour, mMinute, true).show();
		   }
		   else
		   {
			   new TimePickerDialog(m_Context, new TimePickerDialog.OnTimeSetListener() {
				   @Override
			       public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				    c.setTimeInMillis(System.currentTimeMillis());
				    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				    c.set(Calendar.MINUTE, minute);
				    c.set(Calendar.SECOND, 0);
				    c.set(Calendar.MILLISECOND, 0);
				    
				    g_EndTime = hourOfDay*3600+minute*60;
				    JniFun.setEndTime(hourOfDay*3600+minute*60);
				    
				    String strHourOfDay = (hourOfDay<10) ? "0"+hourOfDay : ""+hourOfDay;
			        String minuteStr = (minute<10) ? "0"+minute : ""+minute;
			        end_time.setText(new StringBuilder().append(m_Context.getResources().getString(R.string.end_time)).append(strHourOfDay).append(":").append(minuteStr).append(":").append("00").toString());
			    }
			   }, 
			   mHour, mMinute, true).show();
		   }
	}
	/**
	 * Calls StorageManager's getVolumePaths through reflection and keeps only volumes that already
	 * contain a wapa directory, in the order returned. If the call fails, the card's path is
	 * checked alone.
	 */
	public String[] getStoragePaths()
	{
	StorageManager mStorageManager = (StorageManager) m_Context.getSystemService(Context.STORAGE_SERVICE);
	// Used when the reflective call throws one of the caught exceptions. The filter below still
	// applies, so if the card has no wapa directory the result is empty.
	String[] paths = {"/sdcard"};
	try {
	Class<?>[] paramClasses = {};
	Object[] params = {};
	// getVolumePaths takes no parameters, which is why the class and argument arrays are empty.
	java.lang.reflect.Method getVolumePathsMethod = mStorageManager.getClass().getMethod("getVolumePaths", paramClasses);
	paths = (String[]) getVolumePathsMethod.invoke(mStorageManager, params);
	} catch (IllegalAccessException e) {
	e.printStackTrace();
	} catch (IllegalArgumentException e) {
	e.printStackTrace();
	} catch (InvocationTargetException e) {
	e.printStackTrace();
	} catch (NoSuchMethodException e) {
	e.printStackTrace();
	}
	
	 ArrayList<String> list = new ArrayList<String>();
		 // keep only volumes that contain a "wapa" directory
		 for (int i = 0; i < paths.length; i++)
		   {
			   File pathsFile = new File(paths[i]+"/"+"wapa");
		     if (pathsFile.isDirectory()) 
		       list.add(paths[i]);
		   }
		  String[] vpaths = new String[list.size()];
		  list.toArray(vpaths);
		return vpaths;
	}
	/**
	 * Returns a new array one longer than the input, with data in the last slot, and leaves the
	 * input array as it was. Example: {"a","b"} plus "c" gives {"a","b","c"}.
	 */
	public String[] addDataToArray(String[] array, String data) 
	{
	     String[] copy = Arrays.copyOf(array, array.length+1);
	     copy[copy.length-1] = data;
	     return copy;
	}
	
	/**
	 * The free bytes on the file system holding path, as block count times block size. Example:
	 * 25600 blocks of 4096 bytes give 104857600 bytes, which callers turn into exactly 100 MiB,
	 * equal to STORAGE_MIN, so a download is still refused.
	 */
	public static long getAvailableMemorySize(String path) {
		StatFs stat = new StatFs(path);
		// 获取可用区块的个数
		long count = stat.getAvailableBlocks();
		// 获取区块的大小（单位：字节）
		long size  = stat.getBlockSize();
		return count*size;
		}

	
	/**
	 * Replaces the activity content with the date layout, locks portrait and records the layout in
	 * data.currentLayout. When g_data.loginInfo equals DEV_STREAM, the NVR spinner lists
	 * recorders; for any other login, devId is pinned to 0 and cameras are listed directly. The
	 * calendar's marked list is then rebuilt for the shown month.
	 */
	private void InitInterface()
	{
		JniFun.setNoView();
		((Activity)m_Context).setContentView(m_ChooiceDateLayout);
		data.currentLayout = m_ChooiceDateLayout;
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		int dvrNum;
		
		if(g_data.DEV_STREAM == g_data.loginInfo)
		{
			dvrNum = JniFun.getDvrNum(g_data.servId); 
			m_DvrOsdText = new String[dvrNum];
			for(int i=0; i<dvrNum; i++)
			{
				m_DvrOsdText[i] = JniFun.getDvrOsdText(g_data.servId, i);
			}
			InitNvrSpinner();
			
			m_ChooseNvrLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			m_ChooseNvrLayout.setVisibility(View.GONE);
			g_data.devId = 0;
			
			g_data.actualCamNum = JniFun.getCamNumPB(g_data.servId,g_data.devId, g_data.actualCamIndex);
			m_OsdText = new String[g_data.actualCamNum];
			for(int i=0; i<g_data.actualCamNum; i++)
			{
				m_OsdText[i] = JniFun.getCamOsdText(g_data.servId,g_data.devId, g_data.actualCamIndex[i]);
				// A camera with no OSD text gets the osd string plus its one-based index, so index
				// 2 is shown as osd followed by 3.
				if(m_OsdText[i].length() == 0)
				{
					m_OsdText[i] = new StringBuilder().append(m_Context.getResources().getString(R.string.osd)).append(g_data.actualCamIndex[i]+1).toString();
				}
				
				// m_PipeNum becomes the spinner position of the camera last played back. If none
				// matches, it keeps its earlier value.
				if(g_data.playbackCamId == g_data.actualCamIndex[i])
					m_PipeNum = i;
			}
			
			InitSpinner(m_ChooiceDateLayout);
			Spinner netSpinner = (Spinner) m_ChooiceDateLayout.findViewById(R.id.channel_spinner1);
			netSpinner.setSelection(m_PipeNum,true);
		}
		
		// A date chosen earlier in g_data.LastSelectedDate is restored, and m_Calendar moves with
		// it so month switching starts from that month.
		if(g_data.LastSelectedDate == null)
			ShowTime(m_CurrentMonthText, m_CurrentTime);
		else
		{
			m_CurrentTime = g_data.LastSelectedDate;
			m_Calendar.setTime(m_CurrentTime);
			ShowTime(m_CurrentMonthText, m_CurrentTime);
		}
		m_DatePickView = (CalendarView) m_ChooiceDateLayout.findViewById(R.id.calendarView1);
		// days is reset before the scan so entries from an earlier month are overwritten. Example:
		// a mask of 5 has bits 0 and 2 set, which stores 0 and 2 in data_have_video and leaves
		// days at 2.
		m_DatePickView.days = 0;
		// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
		m_markday = JniFun.getMarkDay(g_data.servId,g_data.devId, m_CurrentTime.getYear()+1900, m_CurrentTime.getMonth()+1);
		for(int i=0;i<MONTH_DAYS;i++)
		{
			if((m_markday & (1<<i)) != 0)
			{
				m_DatePickView.data_have_video[m_DatePickView.days] = i;
				m_DatePickView.days++;
			}
		}
	}
	
	/**
	 * On success it also maps the channel position m_PipeNum to a camera id in
	 * g_data.playbackCamId, which the download file name and getCamTimeinfo use.
	 */
	private boolean SetDate()
	{
		int tmpDay = m_DatePickView.downIndex;
		int tmpStart = m_DatePickView.curStartIndex;
		int tmpEnd = m_DatePickView.curEndIndex;
		// The tapped cell must fall inside the current month's cells. With curStartIndex 3, a
		// downIndex of 5 gives day 5+1-3 = 3. When the check fails, a toast is shown, false is
		// returned and g_data.time.day keeps its earlier value.
		if((tmpDay+1>tmpStart) && (tmpDay+1<=tmpEnd) && g_data.time.day>=0)
		{
			g_data.time.day = tmpDay+1-tmpStart;
			g_data.playbackCamId = g_data.actualCamIndex[m_PipeNum];
			return true;
		}
		else
		{
			Toast.makeText(m_Context, m_Context.getResources().getString(R.string.please_chooose_a_date), Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	/**
	 * Repeats SetDate's cell check and day arithmetic, then stores a new PlaybackWindow in
	 * g_data.playbackWnd and shows it. The display's height is passed as the first size argument
	 * and its width as the second. bStopThread is cleared only after the window has been shown.
	 */
	private void ViewOperFunc()
	{
		DisplayMetrics dm = new DisplayMetrics();
        ((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.heightPixels;
        int height = dm.widthPixels;

		int tmpDay = m_DatePickView.downIndex;
		int tmpStart = m_DatePickView.curStartIndex;
		int tmpEnd = m_DatePickView.curEndIndex;
		if((tmpDay+1>tmpStart) && (tmpDay+1<=tmpEnd) && g_data.time.day>=0)
		{
			// The progress dialog is shown and dismissed within this single call, around building
			// and showing the playback window.
			m_ProgressDlg.show();
			
			g_data.time.day = tmpDay+1-tmpStart;
			g_data.playbackCamId = g_data.actualCamIndex[m_PipeNum];
			g_data.playbackWnd = new PlaybackWindow(m_Context);
			
			AnimationShow.ShowBeforeAnimation(m_Context,m_ChooiceDateLayout);
			g_data.playbackWnd.show(width,height);
			
			m_ProgressDlg.dismiss();
			
			g_data.bStopThread = false;
		}
		else
		{
			Toast.makeText(m_Context, m_Context.getResources().getString(R.string.please_chooose_a_date), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Moves m_CurrentTime by correctIndex months through m_Calendar, which also rolls the year:
	 * adding 1 to December gives January of the next year. The marked list is refilled before
	 * clickRightMonth or clickLeftMonth is called. A correctIndex of 0 only reloads the marks and
	 * the header.
	 */
	private void LastOrNextMonthOperFunc(int correctIndex)
	{
		m_Calendar.setTime(m_CurrentTime);
		m_Calendar.add(Calendar.MONTH, correctIndex);
    	m_CurrentTime=m_Calendar.getTime();
    	// Calendar.MONTH is zero-based, so +1 passes a month from 1 to 12.
    	m_markday = JniFun.getMarkDay(g_data.servId,g_data.devId,m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH)+1);
    	Log.i("playback","year="+m_Calendar.get(Calendar.YEAR)+"markday="+m_markday);
    	m_DatePickView.days = 0;
    	for(int i=0;i<MONTH_DAYS;i++)
    	{
    		if((m_markday&(1<<i)) != 0)
    		{
    			m_DatePickView.data_have_video[m_DatePickView.days] = i;
    			m_DatePickView.days++;
    		}
    	}
    	ShowTime(m_CurrentMonthText, m_CurrentTime);
    	
    	if(correctIndex > 0)
    	{
    		m_DatePickView.clickRightMonth();
    	}
    	else if(correctIndex < 0)
    	{
    		m_DatePickView.clickLeftMonth();
    	}
	}
	
	/**
	 * Besides the header text, it writes g_data.time.year and month, which SetDate's callers, the
	 * download file name and getCamTimeinfo read later. The day is set elsewhere.
	 */
	public void ShowTime(TextView text, Date date)
	{
		g_data.time.year = date.getYear()+1900;
		g_data.time.month = date.getMonth()+1;
		text.setText(new StringBuilder().append(g_data.time.year).append(m_Context.getResources().getString(R.string.year)).append(g_data.time.month).append(m_Context.getResources().getString(R.string.month)).toString());
	}
	
	/**
	 * The channel spinner adapter over m_OsdText. m_OsdText must be filled before the adapter is
	 * attached, since getCount reads its length. A new RunTextView is made for each position and
	 * convertView is not reused; the listener uses only the position.
	 */
	private BaseAdapter netAdapter = new BaseAdapter()
	{
		@Override
		public int getCount() 
		{
			return m_OsdText.length;
		}
		@Override
		public Object getItem(int arg0)
		{
			return null;
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		public View getView(int position,View convertView, ViewGroup parent) 
		{
			RunTextView contentText = new RunTextView(m_Context);
			contentText.setSingleLine();
			contentText.setMarqueeRepeatLimit(2); 
			contentText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			contentText.setText(m_OsdText[position]);
			contentText.setTextSize(data.STANDARD_TEXT_SIZE);
			return contentText;
		}
  
	};
	
	/**
	 * Attaches netAdapter and a listener that stores the picked position in m_PipeNum. It is
	 * called again after each recorder change, once m_OsdText has been rebuilt.
	 */
	public void InitSpinner(RelativeLayout rl_layout)
	{
		Spinner netSpinner = (Spinner) rl_layout.findViewById(R.id.channel_spinner1);
		netSpinner.setAdapter(netAdapter);
		
		netSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				m_PipeNum = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * ACTION_DOWN shows the pressed image, and ACTION_UP opens a Menu on the title layout with
	 * PLAYBACK_PAGE. Returning true keeps the gesture, which is needed to receive ACTION_UP.
	 */
	private View.OnTouchListener menuBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_MenuBtn.setImageResource(R.drawable.menu_d);
					break;
			case MotionEvent.ACTION_UP:
				RelativeLayout title_layout = (RelativeLayout)m_ChooiceDateLayout.findViewById(R.id.sel_date_title_layout);
				TextView view = (TextView)m_ChooiceDateLayout.findViewById(R.id.textView1);
				Menu menu = new Menu(m_Context);
			    menu.Show(title_layout, m_MenuBtn, view,g_data.PLAYBACK_PAGE);
					break;
			}
			return true;
		}
	};
	
	/**
	 * One listener serves both arrow buttons and tells them apart by the view: the next button
	 * adds one month and the last button subtracts one.
	 */
	private View.OnTouchListener switchMonthListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if(v == m_NextMonthBtn)
				   m_NextMonthBtn.setImageResource(R.drawable.right_d);
				else if(v == m_LastMonthBtn)
				   m_LastMonthBtn.setImageResource(R.drawable.left_d);
					break;
			case MotionEvent.ACTION_UP:
				if(v == m_NextMonthBtn)
				{
					m_NextMonthBtn.setImageResource(R.drawable.right);
					LastOrNextMonthOperFunc(1);
				}
				else if(v == m_LastMonthBtn)
				{
					m_LastMonthBtn.setImageResource(R.drawable.left);
					LastOrNextMonthOperFunc(-1);
				}
					break;
			}
			return true;
		}
	};
	
	/**
	 * JniFun.startPlayback runs before ViewOperFunc's date check, so it is called even when the
	 * check fails and no window opens.
	 */
	private View.OnTouchListener viewBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_ViewBtn.setBackgroundResource(R.layout.background_touch);
					break;
			case MotionEvent.ACTION_UP:
				 m_ViewBtn.setBackgroundResource(R.drawable.buttonbackg);
				 JniFun.startPlayback();
				 ViewOperFunc();
					break;
			}
			return true;
		}
	};
	
	/**
	 * Each release opens a new download dialog.
	 */
	private View.OnTouchListener downloadBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_DownloadBtn.setBackgroundResource(R.layout.background_touch);
					break;
			case MotionEvent.ACTION_UP:
				 m_DownloadBtn.setBackgroundResource(R.drawable.buttonbackg);
				 showChooseTimeView();
					break;
			}
			return true;
		}
	};
	
	/**
	 * The path spinner adapter. Labels are built on each call from paths.length: with two or more
	 * volumes, position 0 is labelled local and position 1 external; with one volume, only local.
	 * The labels do not show the volume's real path.
	 */
	private BaseAdapter PathAdapter = new BaseAdapter()
	{
		@Override
		public int getCount() 
		{
			// Only the first two volumes have a label, local and external, as the files page
			// shows no more.
			return Math.min(paths.length, 2);
		}
		@Override
		public Object getItem(int arg0)
		{
			return null;
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		public View getView(int position,View convertView, ViewGroup parent) 
		{
			RunTextView PathText = new RunTextView(m_Context);
			PathText.setSingleLine();
			PathText.setMarqueeRepeatLimit(2); 
			PathText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			
			String[] labels=new String[]{};
			if(paths.length>1)
			{
				labels = new String[]{"/"+m_Context.getResources().getString(R.string.path_local)+"/wapa/videos","/"+m_Context.getResources().getString(R.string.path_external)+"/wapa/videos"};
			}
			else if(paths.length==1)
			{
				labels = new String[]{"/"+m_Context.getResources().getString(R.string.path_local)+"/wapa/videos"};
			}
			PathText.setText(labels[position]);
			
			PathText.setTextSize(15);
			return PathText;
		}
 
	};
	
	/**
	 * Selecting position 0 matches m_CurrentPath = paths[0], set by showChooseTimeView. After
	 * that, the listener keeps m_CurrentPath at the picked volume, at position 0 or 1 given
	 * PathAdapter's count.
	 */
	public void InitPathSpinner()
	{
		m_PathSpinner.setAdapter(PathAdapter);
		m_PathSpinner.setSelection(0,true);
		m_PathSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	    {
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
		    {
			   m_CurrentPath = paths[position];
		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		}
	});
	}
	
	/**
	 * The recorder spinner adapter over m_DvrOsdText, built like netAdapter. InitInterface fills
	 * m_DvrOsdText before attaching it.
	 */
	private BaseAdapter NVRAdapter = new BaseAdapter()
	{
		@Override
		public int getCount() 
		{
			return m_DvrOsdText.length;
		}
		@Override
		public Object getItem(int arg0)
		{
			return null;
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		public View getView(int position,View convertView, ViewGroup parent) 
		{
			RunTextView NVRText = new RunTextView(m_Context);
			NVRText.setSingleLine();
			NVRText.setMarqueeRepeatLimit(2); 
			NVRText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			NVRText.setText(m_DvrOsdText[position]);
			NVRText.setTextSize(data.STANDARD_TEXT_SIZE);
			return NVRText;
		}
 
	};
	
	/**
	 * Selects the current g_data.devId, loads that recorder's cameras into m_OsdText and binds the
	 * channel spinner before the recorder listener is attached. On a later recorder pick,
	 * SpinnerSelectFunc reloads marks and cameras, and the channel spinner is rebound and moved to
	 * m_PipeNum, which is then 0.
	 */
	public void InitNvrSpinner()
	{
		m_NVRSpinner.setAdapter(NVRAdapter);
		m_NVRSpinner.setSelection(g_data.devId,true);
		g_data.actualCamNum = JniFun.getCamNumPB(g_data.servId,g_data.devId, g_data.actualCamIndex);
		m_OsdText = new String[g_data.actualCamNum];
		for(int i=0; i<g_data.actualCamNum; i++)
		{
			m_OsdText[i] = JniFun.getCamOsdText(g_data.servId,g_data.devId, g_data.actualCamIndex[i]);
			if(m_OsdText[i].length() == 0)
			{
				m_OsdText[i] = new StringBuilder().append(m_Context.getResources().getString(R.string.osd)).append(g_data.actualCamIndex[i]+1).toString();
			}
			
			if(g_data.playbackCamId == g_data.actualCamIndex[i])
				m_PipeNum = i;
		}

		InitSpinner(m_ChooiceDateLayout);
		Spinner netSpinner = (Spinner) m_ChooiceDateLayout.findViewById(R.id.channel_spinner1);
		netSpinner.setSelection(m_PipeNum,true);
		
		m_NVRSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				SpinnerSelectFunc(position);
				InitSpinner(m_ChooiceDateLayout);
				Spinner netSpinner = (Spinner) m_ChooiceDateLayout.findViewById(R.id.channel_spinner1);
				netSpinner.setSelection(m_PipeNum,true);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * Switches g_data.devId to the picked recorder, rebuilds the calendar's marked list for
	 * m_Calendar's month and redraws it with invalidate, then reloads the camera count, ids and
	 * labels. Unlike InitNvrSpinner, it does not look for the last played camera; the channel goes
	 * back to position 0.
	 */
	private void SpinnerSelectFunc(int ID)
	{
		g_data.devId = ID;
    	m_markday = JniFun.getMarkDay(g_data.servId, g_data.devId, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH)+1);
		m_DatePickView.days = 0;
    	for(int i=0;i<MONTH_DAYS;i++)
    	{
    		if((m_markday&(1<<i)) != 0)
    		{
    			m_DatePickView.data_have_video[m_DatePickView.days] = i;
    			m_DatePickView.days++;
    		}
    	}
    	
    	m_DatePickView.invalidate();
    	
    	g_data.actualCamNum = JniFun.getCamNumPB(g_data.servId,g_data.devId, g_data.actualCamIndex);
    	m_OsdText = new String[g_data.actualCamNum];
    	for(int i=0; i<g_data.actualCamNum; i++)
    	{
    		m_OsdText[i] = JniFun.getCamOsdText(g_data.servId,g_data.devId, g_data.actualCamIndex[i]);
    		if(m_OsdText[i].length() == 0)
			{
				m_OsdText[i] = new StringBuilder().append(m_Context.getResources().getString(R.string.osd)).append(g_data.actualCamIndex[i]+1).toString();
			}
    	}
    	m_PipeNum = 0;
	}
}
