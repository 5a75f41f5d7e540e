/*
 * Plays a local video full screen in landscape, with a title bar that holds back and share
 * buttons. Show switches the activity content to the player layout, wires the three touch
 * listeners, stores the paths and starts playback through a VideoView with a MediaController. A
 * tap on the video toggles the title bar and controller together, and a shown state hides itself
 * after two seconds through a background thread posting to a Handler. Back builds a PhotoManager
 * over the stored m_Path and m_PathSd and shows it; share opens a mailto chooser carrying the
 * file.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class VideoPlayer {
	Context m_Context;
	RelativeLayout m_PlayerLayout;
	VideoView m_VideoView;
	RelativeLayout m_PlayerTitleLayout;
	TextView m_VideoName;
	ImageView m_BackButton;
	ImageView m_ShareButton;
	/**
	 * True while the title bar and controller are shown by a tap.
	 */
	boolean is_ProgressBar;
	/**
	 * Handler of the newest show; messages from older timers reach other handlers and are ignored.
	 */
	Handler m_HideHand;
	MediaController m_MediaController;
	String m_Path,m_PathSd;
	String m_FilePath;
	data g_data;
	
	/**
	 * Message code the hide timer sends.
	 */
	final int MSG_FLAG = 0x114;

	public VideoPlayer(Context context) {
		m_Context = context;
		m_PlayerLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.video_play, null);
		m_VideoView = (VideoView) m_PlayerLayout.findViewById(R.id.Video_player);
		m_PlayerTitleLayout = (RelativeLayout) m_PlayerLayout
				.findViewById(R.id.player_title_layout);
		m_VideoName = (TextView)m_PlayerLayout.findViewById(R.id.playertitle_text);
		m_BackButton = (ImageView) m_PlayerLayout.findViewById(R.id.back_player);
		m_ShareButton = (ImageView) m_PlayerLayout.findViewById(R.id.send_video);
		is_ProgressBar = false;
		// The context must be an Activity whose Application is a data, or these casts throw.
		g_data =  (data) ((Activity) m_Context).getApplication();
	}
	
	/**
	 * FilePath is both parsed as the playback URI and opened as a File for sharing; Path and
	 * PathSd are kept only for the back button. The title bar starts hidden.
	 */
	public void Show(String FilePath,String Path,String PathSd,String fileName)
	{
		AnimationShow.ShowAfterAnimation(m_Context, m_PlayerLayout);
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		((Activity) m_Context).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((Activity) m_Context).setContentView(m_PlayerLayout);
		m_BackButton.setOnTouchListener(backBtnClickListener);
		m_VideoView.setOnTouchListener(videoviewClickListener);
		m_ShareButton.setOnTouchListener(shareBtnClickListener);
		m_VideoName.setText(fileName);
		m_PlayerTitleLayout.bringToFront();
		m_PlayerTitleLayout.setVisibility(View.GONE);
		m_Path = Path;
		m_PathSd = PathSd;
		m_FilePath = FilePath;
		StartPlay();
	}
	
	private void StartPlay(){
		Uri uri = Uri.parse(m_FilePath);
		m_MediaController = new MediaController(m_Context, false);
		m_VideoView.setMediaController(m_MediaController);
		m_VideoView.setVideoURI(uri);
		m_VideoView.start();
		m_VideoView.requestFocus();
		// The controller is attached but hidden until the first tap.
		m_MediaController.hide();
	}
	
	/**
	 * ACTION_SENDTO with a mailto: URI and the file as EXTRA_STREAM; CC, subject and text are left
	 * empty.
	 */
	private void ShareVideo(){
		File file = new File(m_FilePath);			
		Uri uri = Uri.parse("mailto:");						
		String[] email = {""};					
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);	              		
		intent .putExtra(android.content.Intent.EXTRA_CC, email); 		  
		intent .putExtra(android.content.Intent.EXTRA_SUBJECT, ""); 
		intent .putExtra(android.content.Intent.EXTRA_TEXT,	"");
		intent .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		m_Context.startActivity(Intent.createChooser(intent, ""));
	}
	
	private View.OnTouchListener backBtnClickListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_BackButton.setImageResource(R.drawable.back_d);
				break;
			case MotionEvent.ACTION_UP:
				m_BackButton.setImageResource(R.drawable.back);
				PhotoManager allVideo = new PhotoManager(
						m_Context,m_Path,m_PathSd,true);
				// Release restores the normal image and leaves the player for a PhotoManager built
				// with the stored paths.
				allVideo.Show(true, new Point(), false);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	private View.OnTouchListener videoviewClickListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_UP:
				if(!is_ProgressBar)
				{
					m_PlayerTitleLayout.setVisibility(View.VISIBLE);
					
					// Both the controller's own 2000 ms timeout and the handler below hide it.
					m_MediaController.show(2000);
					is_ProgressBar = true; 
					// Created inside onTouch, so it is bound to the UI thread and may touch views
					// in handleMessage.
					final Handler runHand = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							// Only the newest show's timer hides the controls.
							if(msg.what == MSG_FLAG && this == m_HideHand)
							{
								m_PlayerTitleLayout.setVisibility(View.GONE);
								m_MediaController.hide();
								is_ProgressBar = false;
							}
						}
					};
					// A tap that hides the bar early and a later tap that shows it again replace
					// this, so the earlier timer cannot hide the new state.
					m_HideHand = runHand;
					
					// hide the title bar and controls again after two seconds
					new Thread(){
						@Override
						public void run() {
							// The loop body runs once: sleep two seconds, then post one message.
							for (int i = 0; i < 1; i++)
							{
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.what = MSG_FLAG;
								runHand.sendMessage(message);
							}
							
						}
					}.start();
				}
				else
				{
					m_PlayerTitleLayout.setVisibility(View.GONE);
					m_MediaController.hide();
					is_ProgressBar = false; 
				}
				break;
			default:
				break;
			}
			// Every event is consumed, so the VideoView gets no touches of its own.
			return true;
		}
	};
	
	private View.OnTouchListener shareBtnClickListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_UP:
				ShareVideo();
				break;
			default:
				break;
			}
			return true;
		}
	};
}
