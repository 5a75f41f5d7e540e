/*
 * Holds app-wide state in one Application subclass: constants, shared static values, flags,
 * counters, buffers and small nested holder classes. Other code reads and writes all of it
 * directly through public fields. Instance field initializers run in declaration order before the
 * constructor body. That is why arrays sized from OPER_TYPE_NUM, MAX_CAMERA and MAX_SERVER see
 * those fields' values already set, and why the constructor can then overwrite chosen defaults.
 * Static fields are shared by every instance.
 */
package com.obvemex.monitor;

import android.app.Application;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Handler;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.Date;

public class data extends Application {
	public static final int STANDARD_TEXT_SIZE = 20;
		/**
		 * Static, so it is shared across all instances; the constructor resets it to null each
		 * time a data object is built.
		 */
		public static RelativeLayout currentLayout;
		/**
		 * Not final, so OsdSelectedClass reads its current value whenever one is created; with 16,
		 * its arrays hold 17 and 129 slots.
		 */
		public static int MAX_SCREEN = 16;
		public static long KEEP_TIME = 5000; 
		final public static String STAN_PRE_NAME = new String("NVR_"); 			
		public int OPER_TYPE_NUM = 6;			
		public int MAX_CAMERA = 64;				
		public int MAX_SERVER = 400;
		public int O_TO_MAINCONTROL_B = 0;	
		public int O_TO_MAINCONTROL_S = 2;	
		public int DEV_DVR = 0;	
		public int DEV_STREAM = 1;
		public int CONNECT_FALSE = -1;
		public int LOGIN_FALSE = -2;
		public int PLAY_PAUSE = 1;
		public int PLAY_RUNNING = 2;
		public int COLOR_ORI = 0x00ffffff;
		public int COLOR_MAIN = 0xFF0099CC;
		public int COLOR_LINE_GREY = 0xFFCCCCCC;		
				
		/**
		 * Static nested class, so it can be created without a data instance. The constructor body
		 * runs after the array initializers, so the fills act on arrays already allocated, marking
		 * every slot -1 with both counters at zero.
		 */
		public static class OsdSelectedClass {
			public OsdSelectedClass() {
				Arrays.fill(osdNO, -1);
				Arrays.fill(devIds, -1);
				length = 0;
				Arrays.fill(mosdNO, -1);
				Arrays.fill(mdevIds, -1);
				mlength = 0;
			}			
			public int[] devIds = new int [MAX_SCREEN + 1];
			public int[] osdNO = new int [MAX_SCREEN + 1];
			public int length = 0;			
			public int[] mdevIds = new int [MAX_SCREEN*8 + 1];
			public int[] mosdNO = new int [MAX_SCREEN*8 + 1];
			public int mlength = 0;
		}
		/**
		 * Inner, non-static class, so creating one needs an enclosing data instance; the same
		 * holds for the three classes that follow.
		 */
		public class videoStatus {
			public boolean hasVideo;
			public int     realIndex;
		}
		public class time {
			int year = 0;
			int month = 0;
			int day = 0;
		}
		public class pageMsgClass {
			int currentMode = 4;
			int allPages = 0; 
			int currentPageIndex = 0;
			int currentSelIndex = -1;
			int lastVideoIndex = -1;			
		}
		public class operInfo {
			/**
			 * Sized from the enclosing instance's OPER_TYPE_NUM, so each array has 6 entries
			 * unless that field was changed before construction.
			 */
			public int[] operPngId = new int[OPER_TYPE_NUM];
			public String[] operStr = new String[OPER_TYPE_NUM];
		}
		
		final public int DEVICE_PAGE = 0;
		final public int PREVIEW_PAGE = 1;
		final public int PLAYBACK_PAGE = 2;
		final public int PICTURE_PAGE = 3;
		final public int HELP_PAGE = 4;
		final public int ABOUT_PAGE = 5;
		final public int VIEW_PAGE = 6;
		public boolean is_third = false;
		public int ThreadStart = 0;
		public int ThreadEnd = 0;
		public int currentIndex = 0;
		public int cDirection = 0;		
		public int pageNumInSixt = 0;
		public int pageCountInSixt = 0;
		public boolean allSelectFlag = false;
		public String upnpModeFilePth = "last_upnp_mode";
		public String upnpmodeParam = "upnp_mode";
		public int operation = -1;
		public int servId = -1;
		public int devId = -1;
		public int loginInfo = -1;
		public int ipItemId = -1;
		public int openedItemId = -1;
		public int nTI = 0;
		public int playbackCamId = 0;
		public int enterCount = 0;
		public int playbackFlag = 0;
		public int actualCamNum = 0;
		public int jumpTime = 0;
		public int streamMode = 0;
		public int waitCount = 0;
		public int deviceCount;
		public SoundPool audioPhoto = null;
		public PopupWindow delWindow = null;
		public PopupWindow menuWindow = null;
		public PopupWindow viewOperDlg;
		public PlaybackWindow playbackWnd;
		public FourX fourWnd = null;
		public Date LastSelectedDate = null;
		public ListView deviceItemList = null;		
		public Handler StreamHandler;
		public Runnable Runnable;
		public boolean SpeakOn = false;
		public boolean fullFlag = false;
		public boolean voiceStatus = false;
		public boolean bStopThread = false;
		public boolean viewPlayMode = false;
		public boolean viewVoiceMode = false;
		public boolean highSpeedBallMode = false;
		public boolean startStatus = false;
		public boolean fourXEEFlag = false;
		public boolean isSDExist = false;
		public boolean codeChgFlag = false;
		public boolean eEFlag = false;
		public boolean inAppStatus = false;
		public boolean ifOpened = false;
		public boolean appInBack = true;
		public boolean isPlaying = false;
		public boolean PBView = true;
		/**
		 * 128*1024 = 131072 bytes, which the constructor fills with the character '0' rather than
		 * leaving them as zero bytes.
		 */
		public byte[] timeBuf = new byte[128*1024]; 
		public OsdSelectedClass OsdCollect= new OsdSelectedClass();
	    public OsdSelectedClass TmpOsd = new OsdSelectedClass();
		public operInfo operType = new operInfo();
		public pageMsgClass pageMsgIndex = new pageMsgClass();
		/**
		 * The field shares its name with the inner class time; in new time() the name still
		 * resolves to the class.
		 */
		public time time = new time();
		public int[] actualCamIndex = new int[MAX_CAMERA];
		public int[] AudioRightIndex = new int[MAX_CAMERA];
		public int[] servList = new int[MAX_SERVER];
		public DeviceMsg ItemText;
		public String ScanCode = new String();
		public String oldDevName;
		public String addDevName = new String();
		public Point ScrollPoint = new Point();
		public Point ChannelScrollOffset = new Point();
		public Point NvrScrollOffset = new Point();
		public Point NvrGridScrollOffset = new Point();
		public Point GridOsdScrollOffset = new Point();
		public int ableCount;
		public boolean getVideoFailed;
		public data() {
			super();
			ThreadStart = 293;
			ThreadEnd = 294;
			currentLayout = null;
			Arrays.fill(timeBuf, (byte)'0');
			// A new int array is already all zero, so this fill leaves it unchanged.
			Arrays.fill(actualCamIndex, 0);
			// Every entry starts at -1, unlike actualCamIndex, which starts at 0.
			Arrays.fill(AudioRightIndex, -1);
		}
}
