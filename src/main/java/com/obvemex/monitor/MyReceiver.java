/*
 * Handles broadcasts from the JPush service: it logs registration, custom messages, rich-push
 * callbacks and connection changes, stores alarm alerts in the local Alarm SQLite table, and
 * starts MainActivity with a static flag telling it why it was opened. Alerts are classed by text:
 * the update notice text, any text containing the alarm keyword, or other notices. The class also
 * provides a foreground-task check used for received alarms, and DefExit, which stops audio, talk,
 * playback and the server session before ending the process.
 */
package com.obvemex.monitor;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extras bundle is read once, and every string extra below is looked up from it.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, " tyyyyyy : " );
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			// Only alerts that contain the alarm keyword and are not the update notice text are
			// stored.
			if(!message.equals("有新的应用，可点击该通知至下载页面更新！")&&message.indexOf("报警")!=-1)
			{
				AlarmInfoSqlite dataBase=new AlarmInfoSqlite(context);
				SQLiteDatabase sqlDb=dataBase.getWritableDatabase();
				String[] columnsName={"AlarmInfo"};
				// The row count decides which branch runs, but both branches insert the message as
				// a new AlarmInfo row, so each matching alert is appended.
				Cursor dBCursor=sqlDb.query("Alarm", columnsName, null, null,null, null, null);
				int Counts=dBCursor.getCount();
				if (Counts>0) {
				 dBCursor.moveToFirst();
					for(int i=0;i<Counts;i++)
					{
						dBCursor.getString(dBCursor.getColumnIndex("AlarmInfo"));
						dBCursor.moveToNext();
					}
					ContentValues cv=new ContentValues();
				    cv.put("AlarmInfo", message);
					sqlDb.insert("Alarm", null, cv);
				}
				else
				{
					ContentValues cv=new ContentValues();
					cv.put("AlarmInfo", message);
					sqlDb.insert("Alarm", null, cv);
				}
				// The cursor and database are closed only after the insert.
				dBCursor.close();
				sqlDb.close();
			}
			
			// If the app's own task is in front, an alarm alert brings MainActivity up at once
			// with IsAlarm set. Otherwise nothing is started here, and the user must open the
			// notification.
			boolean inBackground= isApplicationBroughtToBackground(context);
			if(inBackground==false&&!message.equals("有新的应用，可点击该通知至下载页面更新！")&&message.indexOf("报警")!=-1)
			{
				Intent i = new Intent(context, MainActivity.class);
		        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP
		        // brings an existing MainActivity forward and removes the activities above it.
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // The static flag is set before startActivity so that MainActivity can read it
		        // when it handles the launch.
		        MainActivity.IsAlarm=true;
		     	context.startActivity(i);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String messge = bundle.getString(JPushInterface.EXTRA_ALERT);
			 // Opening a notification routes by text: the update notice sets IsUpdate, text
			 // containing the alarm keyword sets IsAlarm, and any other text sets IsNotice and
			 // passes the text through NoticeMessage.
			 if (messge.equals("有新的应用，可点击该通知至下载页面更新！")) {
				Intent i = new Intent(context, MainActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        MainActivity.IsUpdate=true;
		     	context.startActivity(i);
			 }
			 else {
				if(messge.indexOf("报警")!=-1)
				{
					Intent i = new Intent(context, MainActivity.class);
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        MainActivity.IsAlarm=true;
			     	context.startActivity(i);
				}
				else
				{
					Intent i = new Intent(context, MainActivity.class);
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        MainActivity.IsNotice=true;
			        MainActivity.NoticeMessage=messge;
			     	context.startActivity(i);
				}
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// If the extra is missing, the state defaults to false (disconnected).
			boolean connected =intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 前台任务是否属于其他应用
	 * @param context
	 * @return
	 */
public static boolean isApplicationBroughtToBackground(final Context context) {  
		
	    // Only the most recent running task is checked. The method returns true only when that
	    // task's top activity belongs to another package; an empty task list returns false.
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    
	    if (!tasks.isEmpty()) {  
	    	
	        ComponentName topActivity = tasks.get(0).topActivity;  
	        
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {  
	            
	            return true;  
	            
	        }  
	        
	    }  
	    
	    return false;  
	    
	}   //方法里面的getRunningTasks()需要权限：<uses-permission  android:name="android.permission.GET_TASKS"/>
	
	/**
	 * Teardown runs only if MainActivity.appStart is set, in this order: voice flag, talk,
	 * playback audio and file playback, server quit, a wait of EXIT_TIME ms, then OnExit.
	 * System.exit(0) runs in every case and ends the process.
	 */
	public static void DefExit(data gData) {
		if(MainActivity.appStart){
			if(gData.voiceStatus){
				gData.voiceStatus = false;
			}
			if(gData.SpeakOn)
			{
				JniFun.stopTalk();
				gData.SpeakOn = false;
			}
			if(gData.playbackFlag == 1){
				if(gData.viewVoiceMode){
					JniFun.stopPBAudio();
					gData.viewVoiceMode = false;
				}
				JniFun.stopFilePlay(gData.servId, gData.devId);
			}
			JniFun.quitServer(gData.servId);		
			try {
			  Thread.sleep(MainActivity.EXIT_TIME);
			} catch (InterruptedException e) {
	    	e.printStackTrace();
			}
			JniFun.OnExit();
		}
		System.exit(0);
	}
}
