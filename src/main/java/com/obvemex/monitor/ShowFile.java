/*
 * Builds the file browsing page, whose entries each open a PhotoManager on a storage folder, plus
 * a menu button that opens Menu. The constructor only inflates views and fills m_FilePaths; Show
 * makes the layout the activity content, locks portrait, attaches listeners, and when isAlarm is
 * true goes straight to the alarm folder. Slots 0, 1 and 4 of m_FilePaths are fixed folders under
 * /sdcard/wapa, while slots 2 and 3 are filled on each video tap from ChooseDateWindow's storage
 * paths. The image and alarm entries check g_data.isSDExist first and show a toast when it is
 * false.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ShowFile {
	Context m_Context;						//上下文
	RelativeLayout	m_FileContentLayout;	//文件页面布局
	RelativeLayout	m_ViewButton;			//实时文件按钮
	RelativeLayout	m_PlaybackButton;		//录像文件按钮
	RelativeLayout	m_VideoButton;			//视频文件按钮
	RelativeLayout	m_FileTitleLayout;		//文件界面背景按钮
	RelativeLayout	m_PhotoButton;			//拍照按钮
	ImageView	m_ViewFile;					//文件界面实时文件标志按钮
	ImageView	m_PlaybackFile;				//文件界面录像文件标志按钮
	ImageView	m_VideoFile;				//文件界面视频文件标志按钮
	ImageView	m_PhotoFile;				//文件页面拍照文件标志按钮
	ImageView	m_MenuButton;				//文件界面菜单按钮
	ListView	m_FileList;					//文件列表ListView
	/**
	 * Five slots used by index: 0 images, 1 images_pb, 2 and 3 video folders on up to two storage
	 * volumes, 4 images_alarm.
	 */
	String[]	m_FilePaths;					//保存文件路径
	data g_data;
	
	/**
	 * The context must be an Activity whose Application is a data, or the casts throw
	 * ClassCastException.
	 */
	public ShowFile(Context context)	{
		m_Context = context;
		//文件页面布局初始化
		m_FileContentLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.file_x, null);
		//实时视频录像按钮布局
		m_ViewButton = (RelativeLayout) m_FileContentLayout.findViewById(R.id.layout_view);
		//录像文件查看按钮布局
		m_PlaybackButton = (RelativeLayout) m_FileContentLayout.findViewById(R.id.layout_playback);
		//时间点视频文件
		m_VideoButton = (RelativeLayout) m_FileContentLayout.findViewById(R.id.layout_videofile);
		//文件页面背景View
		m_FileTitleLayout = (RelativeLayout) m_FileContentLayout.findViewById(R.id.file_title_layout);
		//拍照按钮
		m_PhotoButton = (RelativeLayout) m_FileContentLayout.findViewById(R.id.layout_photo);
		//实时文件标志
		m_ViewFile =  (ImageView) m_FileContentLayout.findViewById(R.id.image_view);
		//录像文件标志
		m_PlaybackFile =  (ImageView) m_FileContentLayout.findViewById(R.id.image_playback);
		//视频文件标志
		m_VideoFile = (ImageView) m_FileContentLayout.findViewById(R.id.video_files);
		//拍照文件标志
		m_PhotoFile = (ImageView) m_FileContentLayout.findViewById(R.id.photo_files);
		//文件界面菜单按钮
		m_MenuButton =  (ImageView) m_FileContentLayout.findViewById(R.id.file_menu);
		//初始化路径
		m_FilePaths = new String[]{"/sdcard/wapa/images", "/sdcard/wapa/images_pb", "", "", "/sdcard/wapa/images_alarm"};
		
		//data类
		g_data = (data)(((Activity) m_Context).getApplication());
	}
	
	//文件页面显示
	public void Show(boolean isAlarm)	{
		//起始动画
		AnimationShow.ShowAfterAnimation(m_Context, m_FileContentLayout);
		//文件界面初始化
		InitInterface();
		//设置实时录像按钮监听器
		m_ViewButton.setOnTouchListener(viewPicClickListener);
		//设置录像文件按钮监听器
		m_PlaybackButton.setOnTouchListener(playbackPicClickListener);
		//设置视频按钮监听器
		m_VideoButton.setOnTouchListener(videoFilesClickListener);
		//设置图片按钮监听器
		m_PhotoFile.setOnTouchListener(photoFilesClickListener);
		//设置菜单按钮监听器
		m_MenuButton.setOnTouchListener(menuClickListener);
		// The alarm path opens the alarm folder right after the page is set up, running the
		// leaving animation at once; it is the only call here that passes true as the third
		// argument to PhotoManager.Show.
		if(isAlarm)	{
			AnimationShow.ShowBeforeAnimation(m_Context, m_FileContentLayout);
			PhotoManager picManager = new PhotoManager(m_Context, m_FilePaths[4], "", false);
			picManager.Show(true, new Point(), true);
		}
	}
	//文件页面初始化
	private void InitInterface()	{
		((Activity) m_Context).setContentView(m_FileContentLayout); 
		// Static field naming the layout now shown, updated whenever this page becomes the content
		// view.
		data.currentLayout = m_FileContentLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	//实时文件点击监听器
	private View.OnTouchListener viewPicClickListener	=	new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())	{
				// Android skips OnTouchListener on disabled views, so disabling the playback entry
				// during this press keeps its listener from firing until ACTION_UP enables it
				// again.
				case MotionEvent.ACTION_DOWN:
					m_PlaybackButton.setEnabled(false);
					m_ViewFile.setImageResource(R.drawable.file_d);
					break;
				case MotionEvent.ACTION_UP:
		        	m_ViewFile.setImageResource(R.drawable.file);
		        	m_PlaybackButton.setEnabled(true);
		        	// Without an SD card only the toast is shown and the page stays.
		        	if(g_data.isSDExist)	{
			        	AnimationShow.ShowBeforeAnimation(m_Context, m_FileContentLayout);
			        	//启动PhotoManger视频展示		
			        	PhotoManager picManager = new PhotoManager(m_Context, m_FilePaths[0], "", false);		//实时视频路径
			        	picManager.Show(true, new Point(), false);
		        	}
			        else	{
			        	Toast.makeText(m_Context, m_Context.getResources().getString(R.string.have_no_sd_card), Toast.LENGTH_SHORT).show();			        	
			        }
					break;
			}
			return true;
		}
	};
	//录像文件点击监听器
	private View.OnTouchListener playbackPicClickListener	=	new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())	{
				case MotionEvent.ACTION_DOWN:
					// Mirrors the live entry: the live entry is disabled for the length of this
					// press.
					m_ViewButton.setEnabled(false);
					m_PlaybackFile.setImageResource(R.drawable.file_d);
					break;
				case MotionEvent.ACTION_UP:
		        	m_PlaybackFile.setImageResource(R.drawable.file);
		        	m_ViewButton.setEnabled(true);
		        	if(g_data.isSDExist)	{
			        	AnimationShow.ShowBeforeAnimation(m_Context, m_FileContentLayout);
			        	//启动PhotoManger视频展示
			        	PhotoManager picManager = new PhotoManager(m_Context, m_FilePaths[1], "", false);						//实时视频录像路径
			        	picManager.Show(true, new Point(), false);
		        	}
			        else	{
			        	Toast.makeText(m_Context, m_Context.getResources().getString(R.string.have_no_sd_card), Toast.LENGTH_SHORT).show();			        	
			        }
					break;
			}
			return true;
		}
	};
	//视频文件点击监听器
	private View.OnTouchListener videoFilesClickListener	=	new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())	{
				case MotionEvent.ACTION_DOWN:
					m_VideoFile.setImageResource(R.drawable.file_d);
					break;
				case MotionEvent.ACTION_UP:
		        	m_VideoFile.setImageResource(R.drawable.file);
		        	
		        	// Only the first two storage paths are used, as slots 2 and 3. Example: paths
		        	// {"/storage/a", "/storage/b", "/storage/c"} gives slot 2
		        	// "/storage/a/wapa/videos" and slot 3 "/storage/b/wapa/videos"; with a single
		        	// path, slot 3 keeps its earlier value.
		        	ChooseDateWindow chooseDate = new ChooseDateWindow(m_Context);
		        	String[] paths = chooseDate.getStoragePaths();
		        	 Log.e("","---------------#len323>"+paths.length);  
		        	// The page shows two volumes, local and external.
		        	for(int i=0;i<paths.length && i<2;i++){
		        		m_FilePaths[i+2] = paths[i] + "/" + "wapa" + "/" + "videos";
		        	}
					AnimationShow.ShowBeforeAnimation(m_Context, m_FileContentLayout);	
					//启动PhotoManger视频展示
					PhotoManager picManager = new PhotoManager(m_Context, m_FilePaths[2], m_FilePaths[3], true);;						//视频文件路径
					picManager.Show(true, new Point(), false);
					break;
					
			}
			return true;
		}
	};

	//照片按钮点击监听器
	private View.OnTouchListener photoFilesClickListener	=	new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())	{
				// This listener sits on the icon and disables the surrounding m_PhotoButton during
				// the press; ACTION_UP enables it again and opens slot 4, the alarm folder.
				case MotionEvent.ACTION_DOWN:
					//禁用拍照按钮
					Log.e("eeeeeeee11111", "@@@@@@@@@@@");
					m_PhotoButton.setEnabled(false);
					m_PhotoFile.setImageResource(R.drawable.file_d);
					break;
				case MotionEvent.ACTION_UP:
					Log.e("eeeeeeee", "@@@@@@@@@@@");
					//启用拍照按钮
		        	m_PhotoFile.setImageResource(R.drawable.file);
		        	m_PhotoButton.setEnabled(true);
		        	if(g_data.isSDExist)	{
			        	AnimationShow.ShowBeforeAnimation(m_Context, m_FileContentLayout);
			        	//启动PhotoManger视频展示	
			        	PhotoManager picManager = new PhotoManager(m_Context, m_FilePaths[4], "", false);		//告警路径
			        	picManager.Show(true, new Point(), false);
		        	}
			        else	{
			        	Toast.makeText(m_Context, m_Context.getResources().getString(R.string.have_no_sd_card), Toast.LENGTH_SHORT).show();			        	
			        }
					break;
			}
			return true;
		}
	};
		
	//浮动窗口显示监听器
	private View.OnTouchListener menuClickListener	=	new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					m_MenuButton.setImageResource(R.drawable.menu_d);
					break;
				case MotionEvent.ACTION_UP:
					// Menu receives this page's title layout, the menu icon, the textView2 view
					// and g_data.PICTURE_PAGE.
					TextView background = (TextView) m_FileContentLayout.findViewById(R.id.textView2);
					Menu MenuDlg = new Menu(m_Context);
					MenuDlg.Show(m_FileTitleLayout, m_MenuButton, background, g_data.PICTURE_PAGE);
					break;
			}
			return true;
		}
	};
	
	//界面翻转动画
	public void FilpAnimation()  {
		// Plays the filp_animx animation on the whole file page layout.
		Animation filpAnim = android.view.animation.AnimationUtils.loadAnimation(m_Context, R.anim.filp_animx);
		m_FileContentLayout.startAnimation(filpAnim);
	}
}
