/*
 * Launch screen of the monitoring client: it starts push registration, rebuilds the shared sound
 * pool, applies the saved display mode, and then either shows a password dialog or goes straight
 * to a splash animation. Shared state lives in the application object and in static flags that
 * other screens also set and clear, such as IsShow, IsAlarm, IsUpdate and IsNotice. When a
 * password is needed, a polling thread waits until the OK handler clears IsShow and then hands
 * control to StartApp on the main thread. StartApp waits two seconds, runs InitFunc and opens the
 * add-device or device window. onPause and onResume carry the device form text across, and DefExit
 * stops native work before ending the process.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity
{
	/**
	 * Application object cast from getApplication(), holding state that the device, preview and
	 * playback screens share with this activity.
	 */
	data g_data;
	static final int SLEEP_TIME = 2000; // 闪屏延时
	/**
	 * Message code that the StartApp handler waits for before leaving the splash screen.
	 */
	static final int STOPSPLASH = 308; // 延时结束
	Configuration m_Config;
	/**
	 * Message code sent by the password polling thread once IsShow turns false.
	 */
	final int MSG_FLAG = 1110;
	/**
	 * Static, so the JniFun.init call in InitFunc runs once per process even when the activity is
	 * created again.
	 */
	static boolean count = false; // 判断是否已经初始化过库
	/**
	 * Set only after InitFunc has run from the splash handler; DefExit calls the native shutdown
	 * only when it is set.
	 */
	static boolean appStart = false;
	/**
	 * True while a password dialog is up: the polling thread loops on it, the OK handler clears
	 * it, and onResume will not open a second dialog while it holds.
	 */
	static boolean IsShow = false; // 判断是否已经显示输密对话框
	/**
	 * IsAlarm, IsUpdate and IsNotice are read in onResume, which clears each one after acting on
	 * it.
	 */
	static boolean IsAlarm = false; // 判断是否有报警信息要显示
	static boolean IsUpdate = false;
	static boolean IsNotice = false; // 是否有重要通知
	static String NoticeMessage = new String();
	/** 用来记录注册用户 */
	static Set<String> m_Tags = new HashSet<String>();
	
	/**
	 * Milliseconds DefExit waits between quitServer and OnExit.
	 */
	static final int EXIT_TIME = 200;
	/**
	 * Length at which the address watcher parses the last two characters again.
	 */
	static final int STR_MAX_LEN = 14;

	Handler handler = null;
	Context m_Context = this;

	AlertDialog.Builder m_LoginDlg = null; // 登录设备对话框
	RelativeLayout m_LoginView; // 登录设备对话框view

	/**
	 * m_Name through m_Pwd hold the five device form fields, saved in onPause and written back in
	 * onResume.
	 */
	String m_Name = new String(); // 设备名字
	String m_Address = new String(); // 设备地址
	String m_Port = new String(); // 设备端口
	String m_User = new String(); // 设备用户名
	String m_Pwd = new String(); // 设备密码
	/**
	 * Compared in onConfigurationChanged to detect a language switch.
	 */
	String m_CurLang = new String(); // 初始语言状态

	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so that it applies to the window being created.
		this.setTheme(R.style.null_theme);
		super.onCreate(savedInstanceState);
		// ----------------------
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);		
		// ----------------------
		m_Config = this.getResources().getConfiguration();
		m_CurLang = new String(m_Config.locale.getLanguage());
		g_data = (data) getApplication();
		g_data.appInBack = false;
		// The pool is stored in the application object, so a pool left by an earlier instance is
		// released before being replaced.
		if (g_data.audioPhoto != null)
			g_data.audioPhoto.release(); // an earlier instance's pool
		g_data.audioPhoto = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		g_data.audioPhoto.load(this, R.raw.photoaudio, 1);
		// With this true, the next onResume takes its password branch, where IsShow stops a second
		// dialog from opening.
		g_data.inAppStatus = true;

		SharedPreferences IfNeedPwdSp = getSharedPreferences("pwd_status", Context.MODE_PRIVATE); // SharedPreferences中存放密码（设置界面中存）如果输入的是修改后的密码，就要看它有没有勾选输密码状态进行判断
		// 1 means a password is required; 0 or a missing key means none.
		int IfNeedPwd = IfNeedPwdSp.getInt("pwd_working", 0); // 输入密码的状态（0表示不输入，1表示要输入）
		
		SharedPreferences getScreenModeSp = getSharedPreferences("last_screen_mode", Context.MODE_PRIVATE); // 记录本地显示模式
		int screenMode = getScreenModeSp.getInt("screen_mode", 0);
		JniFun.adaptDisplay(screenMode); // 适配屏幕

		// A value other than 0 or 1 takes neither branch, so StartApp is not called from here.
		if (IfNeedPwd == 1) // 有这个状态时
		{
			// IsShow is static, so if a dialog from an earlier instance is still marked as
			// showing, nothing is shown and StartApp is not started here.
			if (!IsShow)
			{
				IsShow = true; // 显示过对话框后，就会变成true，然后设置新密码时或者监控界面时就要重新显示

				m_LoginDlg = new AlertDialog.Builder(this);
				// Not cancelable, so only the two buttons can close it, and both lead either to
				// StartApp or to exit.
				m_LoginDlg.setCancelable(false);
				m_LoginView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.login_x, null);
				m_LoginDlg.setView(m_LoginView);
				m_LoginDlg.setTitle(getResources().getString(R.string.input_pwd)); // 标题：请输入密码
				m_LoginDlg.setPositiveButton(getResources().getString(R.string.ok), oKClickListener); // 确定和取消事件
				m_LoginDlg.setNegativeButton(getResources().getString(R.string.cancel), cancelClickListener);
				m_LoginDlg.create().show();

				// Created on the main thread, so StartApp runs on the UI thread even though the
				// polling thread sends the message.
				Handler stopHandle = new Handler()
				{
					public void handleMessage(Message msg)
					{
						if (MSG_FLAG == msg.what)
							StartApp();
					}
				};

				// Sleeps one LoginDlg.CHK_TIME_LOOP period per pass until IsShow is false; the
				// do-while makes it sleep at least once before checking.
				new Thread()
				{
					public void run() // 重写run()方法
					{
						do
						{
							try
							{
								Thread.sleep(LoginDlg.CHK_TIME_LOOP);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						} while (IsShow);

						Message m = new Message();
						m.what = MSG_FLAG;
						stopHandle.sendMessage(m);
					}
				}.start();

				// The splash animation is drawn behind the dialog while the password is awaited.
				StartAnimation startPage = new StartAnimation(this);
				startPage.Show();
			}
		}
		else if (IfNeedPwd == 0)
		{
			StartAnimation startPage = new StartAnimation(this);
			startPage.Show();

			// With no password, StartApp begins the two-second countdown while the splash shows.
			StartApp();
		}
	}

	private DialogInterface.OnClickListener oKClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			EditText pwdText = (EditText) m_LoginView.findViewById(R.id.need_pwd); // 输入框
			SharedPreferences getPwdSp = getSharedPreferences("pwd_file", Context.MODE_PRIVATE); // SharedPreferences中存放密码
			// The typed text must equal the "pwd" value stored in the pwd_file preferences.
			if (pwdText.getText().toString().equals(getPwdSp.getString("pwd", ""))) // 判断输入的密码是否正确
			{
				// Clearing IsShow ends the polling loop in onCreate, which then calls StartApp;
				// the matching flag in CaptureActivity is cleared as well.
				IsShow = false;
				CaptureActivity.IsShow = false;
				MainActivity.IfCloseDlg(dialog, true); // 若密码正确，退出对话框
			}
			else
			{
				Toast.makeText(MainActivity.this, getResources().getString(R.string.pwd_error), Toast.LENGTH_SHORT).show(); // 将密码错误提示出来
				// Passing false keeps the dialog open, so the user can try again after the error
				// toast.
				MainActivity.IfCloseDlg(dialog, false); // 若密码错误，对话框一直显示着
			}
		}
	};

	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			g_data = (data) getApplication();
			finish();
			// Cancelling the password ends the app: DefExit finishes with System.exit.
			DefExit(g_data);
		}
	};

	/**
	 * Keeps or closes a dialog from a button handler. Dialog.dismiss() only acts when mShowing is
	 * true. Writing false makes the button's own dismissal a no-op, so the dialog stays; writing
	 * true lets it close. If reflection fails, a dialog that must stay is shown again once the
	 * button has closed it.
	 */
	public static void IfCloseDlg(final DialogInterface dialog, boolean closeStatus)
	{
		try
		{
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, closeStatus);
			dialog.dismiss();
		}
		catch (Exception e)
		{
			if (!closeStatus)
				new Handler().post(new Runnable()
				{
					public void run()
					{
						((Dialog) dialog).show();
					}
				});
		}
	}

	private void StartApp()
	{
		// Runs on the main thread because it is created here from the UI thread; it acts only on
		// STOPSPLASH.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == STOPSPLASH)
				{
					WindowManager.LayoutParams wndParams = getWindow().getAttributes();
					// Removes the fullscreen flag so the status bar returns once the splash ends.
					wndParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);// 取消全屏显示
					getWindow().setAttributes(wndParams);

					// InitFunc runs before appStart is set, so DefExit never calls native shutdown
					// on an uninitialized library.
					InitFunc();
					appStart = true;
					// With no saved servers, push tags are reset and registered and the add-device
					// form opens; otherwise the device list opens.
					if (JniFun.getServNum(g_data.servList) == 0)
					{
						m_Tags.clear();
						SetConnTags();// 注册
						AddDeviceWindow AddWnd = new AddDeviceWindow(MainActivity.this);
						AddWnd.Show();
					}
					else
					{						
						DeviceWindow deviceWindow = new DeviceWindow(MainActivity.this);
						deviceWindow.Show();
					}
				}
			}
		};

		// Sleeps SLEEP_TIME (2000 ms) and then posts STOPSPLASH; an interrupt only shortens the
		// wait.
		new Thread()
		{
			public void run() // 重写run()方法
			{
				try
				{
					Thread.sleep(SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Message m = new Message();
				m.what = STOPSPLASH;
				handler.sendMessage(m);
			}
		}.start();
	}

	private void SetConnTags()
	{
		// Registers m_Tags with JPush. Any nonzero response code replaces m_Tags with the valid
		// subset the callback returned, and registers again only if that dropped some tags, so a
		// failure with all tags valid (a timeout, no network) is not resent. Code 0 ends the chain.
		JPushInterface.setTags(getApplicationContext(), m_Tags, new TagAliasCallback() {
			
			@Override
			public void gotResult(int responseCode, String arg1, Set<String> tags) {
				if(responseCode != 0) // 为GotResult只有零才正常
		        {
					m_Tags = JPushInterface.filterValidTags(tags);// 过滤
					if (!m_Tags.equals(tags))
						SetConnTags();
		        }
			}
		});
	}
	/**
	 * 按返回键，提示是否退出程序
	 */
	@Override
	public void onBackPressed()
	{
		// Asks for confirmation: OK runs DefExit, which ends the process, and Cancel only closes
		// the dialog.
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
		exitDialog.setTitle(getResources().getString(R.string.persentation));
		exitDialog.setMessage(getResources().getString(R.string.if_exit));
		exitDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						DefExit(g_data);
					}
				});

		exitDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		exitDialog.create().show();

	}

	public static void DefExit(data g_data)
	{
		// Native teardown runs in this order: sound and talk, then playback audio and file
		// playback, then quitServer, a 200 ms pause, and OnExit.
		if (appStart)
		{
			if (g_data.voiceStatus) // 监控声音停止
				g_data.voiceStatus = false;
			if (g_data.SpeakOn) // 监控对讲停止
			{
				JniFun.stopTalk();
				g_data.SpeakOn = false;
			}
			if (g_data.playbackFlag == 1) // 录像状态
			{
				if (g_data.viewVoiceMode) // 录像回放声音停止
				{
					JniFun.stopPBAudio();
					g_data.viewVoiceMode = false;
				}
				JniFun.stopFilePlay(g_data.servId, g_data.devId);
			}
			JniFun.quitServer(g_data.servId);
			try
			{
				Thread.sleep(EXIT_TIME);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			JniFun.OnExit();
		}
		// Runs whether or not the app was started, so static flags such as count and IsShow are
		// reset by the new process.
		System.exit(0);
	}

	/** 用于屏幕旋转 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// While isPlaying is set, configuration changes are ignored entirely.
		if (!g_data.isPlaying)
		{
			String newLang = new String(newConfig.locale.getLanguage());
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// A language change dismisses an open menu and rebuilds the device window so its text
			// reloads.
			if (!m_CurLang.equals(newLang))
			{
				m_CurLang = new String(newLang);
				if (g_data.menuWindow != null && g_data.menuWindow.isShowing())
					g_data.menuWindow.dismiss();
				DeviceWindow deviceWindow = new DeviceWindow(this);
				AnimationShow.ShowBeforeAnimation(this, data.currentLayout);
				deviceWindow.Show();
			}
			// A rotation during a drag cancels it: the floating copy is removed, the source cell
			// is shown again, and ChangeItem with the same position twice puts it back in place.
			if (g_data.fourWnd != null && g_data.fourWnd.m_AllPreViewVideo.mDragMode) // 处于拖动状态
			{
				g_data.fourWnd.m_AllPreViewVideo.mDragMode = false;
				if (null != g_data.fourWnd.m_AllPreViewVideo.mMoveVideo)
					g_data.fourWnd.m_AllPreViewVideo.mMoveWnd.removeViewImmediate(g_data.fourWnd.m_AllPreViewVideo.mHoldLayout);
				g_data.fourWnd.m_AllPreViewVideo.getChildAt(g_data.fourWnd.m_AllPreViewVideo.mTouchPostion).setVisibility(View.VISIBLE);
				g_data.fourWnd.m_AllPreViewVideo.ChangeItem(g_data.fourWnd.m_AllPreViewVideo.mTouchPostion, g_data.fourWnd.m_AllPreViewVideo.mTouchPostion);
			}
			
			// startStatus swallows exactly one configuration change and then clears itself.
			if (g_data.startStatus)
				g_data.startStatus = false;
			else if (g_data.playbackFlag == 0 && g_data.fourWnd != null) // 监控状态
			{
				// Orientation comes from the metrics: 720x1280 is portrait and restores the grid,
				// 1280x720 is landscape and shows the video full screen.
				if (dm.widthPixels < dm.heightPixels) // 宽度小于高度（竖屏）
					g_data.fourWnd.ResumeWindow();
				else
					g_data.fourWnd.FullWindowShowVideo();
			}
			else if (g_data.playbackFlag == 1) // 如果处于录像播放状态时，捕捉屏幕的横竖变化
			{
				if (dm.widthPixels < dm.heightPixels)
					g_data.playbackWnd.ResumeOriWnd();
				else
					g_data.playbackWnd.DisappearAroundWnd();
			}
		}
	}

	public void onPause()
	{
		super.onPause();
		g_data.appInBack = true;
		m_Config = this.getResources().getConfiguration();
		// 获取填写的名字地址端口用户名和密码
		if (g_data.deviceItemList != null && g_data.deviceItemList.isShown())
		{
			// The form rows are read by position: 0 name, 1 address, 2 port, 3 user, 4 password,
			// and only while the list is visible.
			m_Name = ((EditText) g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content)).getText().toString();
			m_Address = ((EditText) g_data.deviceItemList.getChildAt(1).findViewById(R.id.item_content)).getText().toString();
			m_Port = ((EditText) g_data.deviceItemList.getChildAt(2).findViewById(R.id.item_content)).getText().toString();
			m_User = ((EditText) g_data.deviceItemList.getChildAt(3).findViewById(R.id.item_content)).getText().toString();
			m_Pwd = ((EditText) g_data.deviceItemList.getChildAt(4).findViewById(R.id.item_content)).getText().toString();
		}
		JPushInterface.onPause(this);
	}

	public void onStop()
	{
		super.onStop();
	}

	private void NoticeDailog()
	{
		// Shows the static NoticeMessage; its only button just closes the dialog.
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(m_Context);
		exitDialog.setTitle("重要通知");
		exitDialog.setMessage(NoticeMessage);
		exitDialog.setNegativeButton(m_Context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		exitDialog.create().show();
	}
	
	public void onResume()
	{
		if (IsAlarm == true)
		{
			// When this package's activity is on top, the user is asked first; when another app is
			// on top, the alarm window opens directly.
			if (!isApplicationBroughtToBackground(this))
			{
				showNoticeDialog();
			}
			else
			{
				AlarmInfoClass alarmWnd = new AlarmInfoClass(this);
				alarmWnd.show(true);
			}
			IsAlarm = false;
		}
		if (IsUpdate)
		{
			// A VIEW intent hands the update page to whatever app handles it, once per IsUpdate.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://updates.example");
			intent.setData(content_url);
			startActivity(intent);
			IsUpdate = false;
		}
		if(IsNotice){
			NoticeDailog();
			IsNotice = false;
		}
		g_data.appInBack = false;
		super.onResume();
		// When inAppStatus is false, this resume only sets it back; when it is true and a password
		// is enabled, the login dialog is shown unless one is already open.
		if (!g_data.inAppStatus)
			g_data.inAppStatus = true;
		else
		{
			SharedPreferences IfNeedPwdSp = getSharedPreferences("pwd_status", Context.MODE_PRIVATE); // SharedPreferences中存放密码（设置界面中存）
																					// 如果输入的是修改后的密码，就要看它有没有勾选输密码状态进行判断
			int IfNeedPwd = IfNeedPwdSp.getInt("pwd_working", 0); // 输入密码的状态（0表示不输入，1表示要输入）
			if ((IfNeedPwd == 1) && (!IsShow))
			{
				LoginDlg loginDlg = new LoginDlg(this);
				IsShow = true;
				loginDlg.ShowDlg();
			}
		}
		if (g_data.deviceItemList != null)
			g_data.deviceItemList.post(new Runnable()
			{
				public void run()
				{
					if(g_data.deviceItemList.getChildCount() > 0 && g_data.deviceItemList.isShown()){
					EditText name = ((EditText) g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content));
					EditText address = ((EditText) g_data.deviceItemList.getChildAt(1).findViewById(R.id.item_content));
					EditText port = ((EditText) g_data.deviceItemList.getChildAt(2).findViewById(R.id.item_content));
					EditText user = ((EditText) g_data.deviceItemList.getChildAt(3).findViewById(R.id.item_content));
					EditText pwd = ((EditText) g_data.deviceItemList.getChildAt(4).findViewById(R.id.item_content));

					name.setText(m_Name);
					address.setText(m_Address);
					port.setText(m_Port);
					user.setText(m_User);
					pwd.setText(m_Pwd);
					address.addTextChangedListener(textWatchListener);
					// A scanned code replaces the restored address, and since the watcher is
					// already attached, it checks the scanned text too.
					if (g_data.codeChgFlag)
					{
						try
						{
							address.setText(g_data.ScanCode); // 地址栏显示二维码解码后内容
						}
						catch (Exception e)
						{
						}
					}

					ImageView isShowCode = (ImageView) g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der); // 二维码图标
					isShowCode.setVisibility(View.VISIBLE); // 二维码图标设为可见
					isShowCode.setImageResource(R.drawable.code);

					// Resets all five rows: clear buttons are hidden and each edit box gets its
					// normal background.
					for (int i = 0; i < 5; i++)
					{
						ImageView cleanBtn = (ImageView) g_data.deviceItemList.getChildAt(i).findViewById(R.id.clean_btn);
						cleanBtn.setVisibility(View.INVISIBLE);

						RelativeLayout editItemLayout = (RelativeLayout) g_data.deviceItemList.getChildAt(i).findViewById(R.id.edit_layout);
						editItemLayout.setBackgroundResource(R.layout.background_edit_normal);
					}
					// 添加内容后聚焦到添加地址输入框
					address.requestFocus();
					}
				}
			});
		JPushInterface.onResume(this);
	}

	/**
	 * 判断应用是否已经运行在后台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isApplicationBroughtToBackground(final Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single topmost task is checked; an empty list counts as foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty())
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName()))
				return true;
		}
		return false;
	}

	/**
	 * 提示有报警信息
	 */
	private void showNoticeDialog()
	{
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Alarm_Info);
		builder.setMessage(R.string.have_an_alarm_info);
		builder.setPositiveButton(R.string.view_info, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Viewing the alarm first opens the alarm window, then stops preview, sound, talk
				// and any playback; the 500 ms sleep runs on the UI thread before playbackFlag
				// returns to 0.
				AlarmInfoClass alarmWnd = new AlarmInfoClass(MainActivity.this);
				alarmWnd.show(true);
				
				JniFun.setNoView();
				JniFun.setPBNoView();
				g_data.bStopThread = true;
				JniFun.stopCam(g_data.servId, g_data.OsdCollect.devIds, g_data.OsdCollect.osdNO);
				if (g_data.voiceStatus) // 监控声音停止
					g_data.voiceStatus = false;
				if (g_data.SpeakOn) // 监控对讲停止
				{
					JniFun.stopTalk();
					g_data.SpeakOn = false;
				}
				if (g_data.playbackFlag == 1) // 录像状态
				{
					if (g_data.viewVoiceMode) // 录像回放声音停止
					{
						JniFun.stopPBAudio();
						g_data.viewVoiceMode = false;
					}
					JniFun.playPauseCam(g_data.servId, g_data.devId, g_data.playbackCamId, g_data.PLAY_PAUSE);
					JniFun.stopFilePlay(g_data.servId, g_data.devId);
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					g_data.playbackFlag = 0;
				}
				IsAlarm = false;
			}
		});
		builder.setNegativeButton(R.string.view_later, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private TextWatcher textWatchListener = new TextWatcher()
	{
		public void afterTextChanged(Editable arg0)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// 处理内容，只允许输入数字
			EditText address = (EditText) g_data.deviceItemList.getChildAt(1).findViewById(R.id.item_content);
			// Each character is parsed as an integer, and the first one that fails clears the
			// whole field: "192.168" is cleared when the parse reaches the '.'.
			String str = s.toString();

			for (int i = 0; i < str.length(); i++)
			{
				try
				{
					Integer.valueOf(str.substring(i, i + 1));
				}
				catch (Exception e)
				{
					address.setText("");
					break;
				}

				if (str.length() == STR_MAX_LEN)
				{
					Integer.valueOf(str.substring(STR_MAX_LEN - 2));
				}
			}
		}
	};

	public void ShowBottomSheet()
	{
	}

	public void InitFunc() // 界面初始化函数
	{
		// Keeps the screen on while the app runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 加上此段代码可让屏幕一直显示

		// -1 stands for no connected server until a device is opened.
		g_data.servId = -1; // 初始化服务ID值

		// 创建配置文件目录
		String confDir = "/data/data/com.obvemex.monitor/databases";
		// An empty config file is created when missing; its path is what JniFun.init receives.
		String confName = "wapa.conf"; // 查看配置文件,不存在则创建
		File f = new File(confDir);
		File txt = new File(confDir + "/" + confName);
		if (!f.exists())
		{
			f.mkdirs();
		}
		if (!txt.exists())
		{
			try
			{
				txt.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// 新建截图路径
		File imageFile = new File("/sdcard/wapa/images");
		File imagePbFile = new File("/sdcard/wapa/images_pb");
		File logFile = new File("/sdcard/wapa/logs");
		File alarmimageFile = new File("/sdcard/wapa/images_alarm");
		if (!imageFile.exists())
		{
			imageFile.mkdirs();
		}
		if (!imagePbFile.exists())
		{
			imagePbFile.mkdirs();
		}
		if (!logFile.exists())
		{
			logFile.mkdirs();
		}
		if (!alarmimageFile.exists())
		{
			alarmimageFile.mkdirs();
		}
		
		if (!count) // 只初始化一次库
		{
			JniFun.init(confDir + "/" + confName);
			count = true;
		}
		// 判断网络连接状态
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a connected network, a non-Wi-Fi type gives the use_wifi toast and Wi-Fi gives
		// net_normal.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected())
		{ // 有网络
			int netType = activeNetwork.getType();
			if (netType != ConnectivityManager.TYPE_WIFI)
			{
				Toast.makeText(this, getResources().getString(R.string.use_wifi), Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, getResources().getString(R.string.net_normal), Toast.LENGTH_LONG).show();
		}
		else
		{
			// 常亮
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (activeNetwork != null && activeNetwork.isConnected())
			{
				int netType = activeNetwork.getType();
				if (netType != ConnectivityManager.TYPE_WIFI)
				{
					Toast.makeText(this, getResources().getString(R.string.use_wifi), Toast.LENGTH_LONG).show();

				}
				else
					Toast.makeText(this, getResources().getString(R.string.net_normal), Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, getResources().getString(R.string.net_abnormal), Toast.LENGTH_LONG).show();
		}
		// 获取sd卡路径，默认最上级目录
		String sdPath = "/sdcard";
		File file = new File(sdPath);
		// list() returns null when the path is not a readable directory and an empty array when it
		// holds nothing; either way, reading entries[0] throws, and the catch marks the SD card as
		// absent.
		String[] entries = file.list();

		try
		{
			String s = entries[0];
			g_data.isSDExist = true;
		}
		catch (Exception e)
		{
			Toast.makeText(this, getResources().getString(R.string.have_no_sd_card), Toast.LENGTH_SHORT).show();
			g_data.isSDExist = false;
		}
	}
}
