/*
 * Declares the Java entry points to native code that runs the device list, login, live view,
 * playback, download, PTZ, talk, audio and account functions. The class keeps no fields and every
 * method is a static native, so any state the calls share lives on the native side. The static
 * initializer loads the native libraries when the class is first used, before any of these methods
 * can run.
 */
package com.obvemex.monitor;

import android.view.Surface;

public class JniFun {
    
	/**
	 * Runs once, on first use of JniFun; if a library cannot be loaded, loadLibrary throws
	 * UnsatisfiedLinkError, class setup fails and later uses of the class fail too.
	 */
	static
	{
		// Libraries load in this order, with the JniFun library third and the H.265 decoder
		// library last.
		System.loadLibrary("avutil");
		System.loadLibrary("avcodec");
		System.loadLibrary("JniFun");
		System.loadLibrary("HW_H265dec_Andr");
	}

	
	/**
	 * Takes a path string; no other method here takes one for setup.
	 */
	public static native void init(String aPath);
	/**
	 * Both window calls take the Surface and a height, so the native side gets the drawing target
	 * from the Java view.
	 */
	public static native void windowCreate(Surface aSurface, int aHeight);
	public static native void windowDestroy(Surface aSurface, int aHeight);
	public static native void changeScreen(int aScreen);
	public static native void setStartStatus();
	public static native void resize(int aIndex, int aW, int aH);
	/**
	 * Gives its result by writing into the int array passed in, not through a return value.
	 */
	public static native void getCurScreen(int[] aScreen);
	public static native boolean checkSname(String aSname);
	public static native boolean checkSN(String aSNbuf);
	/**
	 * Takes a server, channel and screen number plus a picture rectangle (X, Y, W, H) and a camera
	 * mode, and reports success as a boolean.
	 */
	public static native boolean getImage(int aServerNO, int aChannelNO, int aScreenNO, int aPicX, int aPicY, int aPicW, int aPicH, int aCamMode);
	public static native String getServName(int aServerNO);
	/**
	 * Returns a count and can also fill the array passed in, which the caller must size.
	 */
	public static native int getServNum(int[] aServers);
	public static native int getServType(int aLNO);
	public static native String getServIP(int aLNO);
	public static native int getServPort(int aLNO);
	public static native String getUserName(int aLNO);
	public static native String getUserPwd(int aLNO);
	public static native int getThirdStreamStatus();
	public static native void setThirdStreamStatus();
	public static native int getConnectype();
	public static native int getStreamCtrlType();
	public static native int getRemoteServerCount();
	public static native boolean getRemoteServerIp(int aIdx);
	public static native boolean isPtz3D();
	/**
	 * addServer and editServer take the same kind of server details as separate arguments, with an
	 * index or server number for the slot to use.
	 */
	public static native int addServer(boolean isZero, int aVnosel, String aSn, String aSd, String aId, int aPv, String aPd, int aIndex);
	public static native int[] checkAcitive();
	public static native void delServer(int aSerNo);
	public static native void editServer(boolean isZero,int addFlag, String aSn,String aSd, String aId, int portNO, String aPass,int modsel, int aSerNO);
	public static native void quitServer(int aIndex);
	
	/**
	 * Calls from here on take server, channel and screen numbers as plain ints, so callers must
	 * use the numbering the native side uses.
	 */
	public static native void	playPauseCam(int aStatus, int aScreenNO, int aPicX, int aPicY);
	public static native int		login(int aServerNO);
	public static native void	OnExit();	
	
	/**
	 * These set and clear view and playback-view modes on the native side, taking no arguments.
	 */
	public static native void	setView();
	public static native void	setNoView();
	public static native void	setConnectForImage();
	public static native void	setPBView();
	public static native void	setPBNoView();
	public static native void	setViewMode(int aVnosel);
	/**
	 * checkView and checkViewPB take the same three numbers, one for live view and one for
	 * playback.
	 */
	public static native boolean checkView(int cameraNo, int serverNo, int channelNo);
	public static native boolean checkViewPB(int cameraNo, int serverNo, int channelNo);
	public static native int getCurrentMode();
	public static native void saveDeviceInfo();
	public static native int getBlankIndex(); //blank camera index
	
	public static native void adaptDisplay(int aCameraNo); //高亮显示当前窗口
	public static native void zoomScreen(int aScreen); //放大缩小

	public static native void initpushlogin();
	public static native boolean pushlogin();
	public static native void	startCamFile(int aScreenNO, int aServerNO, int aChannelNO);
	public static native boolean checkRightPB(int aServerNO);
	public static native void	swapScreen(int aSersNO, int aCurNO);
	public static native boolean OnPhoto(int aScreen);
	public static native void	startPlayback();
	public static native void 	startPBAudio();
	public static native void   stopPBAudio();
	/**
	 * startDownload begins a transfer; the two int getters below are what report its progress and
	 * status afterwards.
	 */
	public static native void	startDownload(int aScreenNo, int aServerNo, int aChannel, int aDayNo);
	public static native int	getDownloadProgress();
	public static native int	getDownloadStatus();
	/**
	 * Takes a file name for download output as a String.
	 */
	public static native void	setDownloadFileName(String aPicLocation);	
	public static native boolean OnPBPhoto(int aScreenNO);
	/**
	 * Takes a rate with a type and an index, all ints.
	 */
	public static native void	changePlaybackRate(int aRate,int aType,int aIndex);
	/**
	 * setStartTime and setEndTime each take one int time value.
	 */
	public static native void	setStartTime(int aStartTime);
	public static native void	setEndTime(int aEndTime);
	
	public static native boolean getPTZInfo(int aServerNO, int aCamNO, int aScreenNO);
	/**
	 * Takes the screen size, a point on it and two axis lengths, so the native side gets the touch
	 * geometry in screen units.
	 */
	public static native void	PTZ3DPosOperation(int aServerNO, int aCamNO, int aIndex, int aScreenW, int aScreenH, int aScreenX, int aScreenY, int aWidthAxis, int aHeightAxis);
	public static native boolean getDvrCtrlInfo(int aServerNO, int aScreenNO);
	public static native int getDvrNum(int aServerNO);
	
	/**
	 * startTalk and stopTalk come as a pair; only the start call names a server and channel.
	 */
	public static native void	startTalk(int aServerNO, int aChannelNO);
	public static native void	stopTalk();
	/**
	 * Takes the same seven ints as startPtzscroll below.
	 */
	public static native void	stopPtzscroll(int aController, int aViewNo, int aServerNo, int aCamNo, int aControl, int aPosX, int aPosY);
	public static native void 	startAudio(int aServerNO, int aCamNO, int aIndex);
	public static native void 	stopAudio(int aServerNO, int aCamNO);
	/**
	 * startCam and stopCam take arrays of camera numbers and screen indexes, which lets one call
	 * cover several cameras on one server.
	 */
	public static native void startCam(int aServerNO, int[] aCamNO, int[] aIndex);
	public static native void stopCam(int aServerNO, int[] aCamNO, int[] aIndex);

	public static native String getCamOsdText(int aServerNO, int aCamNO, int aIndex);
	public static native String getDvrOsdText(int aServerNO, int aIndex);
	public static native void zoneOperation(int aServerNO, int aCamNO, int aIndex);
	public static native void getColorInfo(int aServerNO, int aCamNO, int aIndex);
	public static native void setCamVideoAudioInfo(int aServerNO, int aCamNO, int aIndex, int aArg0, int aArg1);
	public static native void setVideoRGB(int aServerNO, int aCamNO, int aIndex, int aArg0, int aArg1);
	/**
	 * Writes text into the byte array passed in and returns an int.
	 */
	public static native int getCamTimeinfo(int aServerNO, int aCamNO, int aIndex, int aArg0, int aArg1, int aArg2, int aArg3, byte[] text);
	public static native int getMarkDay(int aServerNO, int aGetDayNO, int aFirstDay, int aFlag);
	/**
	 * getCamNum and getCamNumPB take an int array as well as server number and password.
	 */
	public static native int getCamNum(int aServerNO, int aPassword, int[] aFlag);
	public static native int getCamNumPB(int aServerNO, int aPassword, int[] aFlag);
	public static native boolean IsPTZ(int aScreenNO, int aServerNO, int aCamNO);
	public static native void startPtzscroll(int aController, int aViewNo, int aServerNo, int aCamNo, int aControl, int aPosX, int aPosY);

	public static native void	startZoomInOperation(int aServerNO, int aChannelID, int aIndex);
	public static native void	startZoomOutOperation(int aServerNO, int aChannelID, int aIndex);
	public static native void	stopZoomOperation(int aChlNO, int aMoveFlag, int aServerNo);
	/**
	 * Returns an int and can also fill the array given as getChannelAudio.
	 */
	public static native int getAudioRight(int aServerNO, int aChlNO, int[] getChannelAudio);
	public static native void switchStream(int aCameraNO, int aStreamNO);
	public static native int updatePBTime(int aTime);
	public static native void switchChannel(int aChannelNo, int aServerNo, int aScreenNo, int aOnlySub);
	public static native void	stopFilePlay(int aServerNO, int aScreenNO);
	public static native void	jumpCamFile(int aServerNO, int aScreenNO, int aFlag, int aPos);
	public static native void	reSetDeviceVersionFlag();
	
	public static native boolean getDeviceVersion();
	public static native int	getNettype(int aFlagForNetType); //NetType
	public static native int	getportOpred(); //server port
	public static native int	getportO(); //port of exact server
	public static native int	getBvalue(); //get the value  of maximum of main stream Mb
	public static native int	getRvalue();
	public static native int	getEage();
	public static native int	getWbMode();
	public static native int	getContrast();
	public static native int getErrorType(); //get error Msg
	public static native int	getStreamLarge();
	/**
	 * Account calls here take phone and password strings and give an int result.
	 */
	public static native int	phoneRegister(String aPhone, String aPwd);
	public static native int	phoneLogin(String aPhone, String aPwd);
	public static native int	resetUsrPwd(String aPhone, String aPwd);
	public static native int	getPayInfo(String aPhone);
	public static native int	upLoadDevInfo(String aPhone, int aArg0, int aArg1);
	public static native int	downLoadDevInfo(String aPhone);
	/**
	 * Takes one SearchInfo and returns an array of them.
	 */
	public static native SearchInfo[] getNvrIP(SearchInfo aInfo);
}
