/*
 * Logs in to a server through JniFun and prepares the shared application state for viewing.
 * Connect resets the on-screen channel selection. It then either picks a starting set of cameras
 * with viewCam and records it in two SQLite tables keyed by server name, or restores the selection
 * saved on an earlier visit. viewCam takes up to MAX cameras from the first device that reports
 * them, while UserAuthen only checks the login result. All results land in the application object
 * cast from the Activity's Application, so the Context passed in must be an Activity.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;

public class ConnectFun {
    
	Context m_Context;
	data g_data;
	
	/**
	 * The cast throws ClassCastException unless the context is an Activity whose Application is a
	 * data instance.
	 */
	public ConnectFun(Context context){
		m_Context = context;
		g_data = (data)((Activity)m_Context).getApplication();
	}
   
    /**
     * Most cameras viewCam places on screen.
     */
    final int  MAX = 4;  
    /**
     * Returns -1 when the connection fails, -2 when login is refused, 0 on a first visit where
     * viewCam found no cameras, and 1 otherwise; both failure paths call quitServer before
     * returning.
     */
    public int Connect(int i) {
  	   g_data.servId = i;      
   	   g_data.loginInfo = JniFun.login(g_data.servId);  
   	   Log.e("", "---------------#pathwee>" + g_data.loginInfo);
   	   if(g_data.CONNECT_FALSE == g_data.loginInfo){ //登陆出错
   		   JniFun.quitServer(g_data.servId);
   		   return -1;
   	   }else if(g_data.LOGIN_FALSE == g_data.loginInfo){
		   JniFun.quitServer(g_data.servId);
		   return -2;
		   
   	   }else{
   		   // Every selection slot goes back to -1 with both counts at 0, so nothing from a
   		   // previously connected server survives.
   		   g_data.devId = 0; 
           Arrays.fill(g_data.OsdCollect.osdNO, -1);
           Arrays.fill(g_data.OsdCollect.devIds, -1);
           Arrays.fill(g_data.OsdCollect.mosdNO, -1);
           Arrays.fill(g_data.OsdCollect.mdevIds, -1);
           g_data.OsdCollect.length = 0;
           g_data.OsdCollect.mlength = 0;
   		   if(g_data.DEV_DVR == g_data.loginInfo){
        	      Arrays.fill(g_data.AudioRightIndex, -1);   
        	      JniFun.getAudioRight(g_data.servId, g_data.devId, g_data.AudioRightIndex); 
           }    		   
    	   // Both tables are looked up by the server's name, not its numeric id.
    	   String SerName = JniFun.getServName(i);  
    	   ChannelSqlite dataBase = new ChannelSqlite(m_Context);
    	   SQLiteDatabase sqlDB = dataBase.getWritableDatabase(); 
    	   String[] columnsName = new String[]{"DvrId","ChannelId"};
    	   String[] selectSer   = new String[]{SerName};        	
    	   Cursor DBCursor = sqlDB.query("LastVideoMsg", columnsName, "ServerName = ?", selectSer, null, null, null);   
    	   AllSelectFlagSqlite dataBaseA = new AllSelectFlagSqlite(m_Context);
    	   SQLiteDatabase sqlDBA = dataBaseA.getWritableDatabase();     	 
    	   String[] columnsNameA = new String[]{"AllSelectFlag"};   
    	   Cursor DBCursorA = sqlDBA.query("AllSelectMsg", columnsNameA, "ServerName = ?", selectSer, null, null, null);	
           String DVRIDs = "";
           int retFlag = 1;
          // No saved row means a first visit: the viewCam selection is stored and the all-select
          // flag starts at "0".
          if(0 == DBCursor.getCount()){    //首次登陆该服务器
        	   if(1 == viewCam()){
       			   ContentValues newValues = new ContentValues(); 
       			   ContentValues newValuesA = new ContentValues(); 
       			   String stringD = new String();
       			   String stringChannel = new String();
       			   // Each slot becomes a number followed by a dot, e.g. devIds {0,0} and osdNO
       			   // {3,5} give "0.0." and "3.5.".
       			   for(int a=0; a<g_data.OsdCollect.length; a++){
       				   stringD = stringD + g_data.OsdCollect.devIds[a] + ".";
       				   stringChannel = stringChannel + g_data.OsdCollect.osdNO[a] + ".";      					   
       			   }
       			   newValues.put("ServerName", SerName);
       			   newValues.put("DvrId", stringD);
       			   newValues.put("ChannelId", stringChannel);
       			   newValuesA.put("ServerName", SerName);
       			   newValuesA.put("AllSelectFlag", "0");
       			   sqlDB.insert("LastVideoMsg", null, newValues);
       			   sqlDBA.insert("AllSelectMsg", null, newValuesA);
        	   }else{
        		   retFlag = 0;
        	   }

           }else{   		   
        	   DBCursor.moveToFirst();        	  
        	   DVRIDs = DBCursor.getString(DBCursor.getColumnIndex("DvrId"));
        	   String AllFlag = "0";
        	   if(0 != DBCursorA.getCount()){
         		  DBCursorA.moveToFirst(); 
         		  AllFlag = DBCursorA.getString(DBCursorA.getColumnIndex("AllSelectFlag")); 
        	   }	  
        	   // viewCam also reloads actualCamIndex, which the all-select branch below reads.
        	   if((g_data.DEV_STREAM == g_data.loginInfo) || (AllFlag.equals("1"))){
        		   viewCam();        		   
        	   }
        	   // Any flag other than "0" or "1" leaves allSelectFlag as it was.
        	   if(AllFlag.equals("0"))
        		   g_data.allSelectFlag = false;
        	   else if(AllFlag.equals("1"))
        		   g_data.allSelectFlag = true;
        	   if(0 < DVRIDs.length()){ // not the first used
               	  String ChannelIDs = DBCursor.getString(DBCursor.getColumnIndex("ChannelId"));      	 
               	  // split drops the trailing empty piece, so "0.0." yields two ids; slots past
               	  // them are set back to -1.
               	  String[] DVRIDsArray = DVRIDs.split("\\.");
               	  String[] ChannelIDsArray = ChannelIDs.split("\\.");
               	  for(int k=0; k<DVRIDsArray.length; k++){
               		  g_data.OsdCollect.devIds[k] = Integer.parseInt(DVRIDsArray[k]);
               		  g_data.OsdCollect.osdNO[k] = Integer.parseInt(ChannelIDsArray[k]);
               	  }
               	  for(int g=DVRIDsArray.length; g<data.MAX_SCREEN; g++){
               		  g_data.OsdCollect.devIds[g] = -1;
               		  g_data.OsdCollect.osdNO[g] = -1;
               	  }      	   
               	  g_data.OsdCollect.length = DVRIDsArray.length;
               	  // All-select replaces the saved selection. Each camera position whose index is
               	  // not -1 goes on the first screen if the position is below MAX_SCREEN, otherwise
               	  // into the m-prefixed overflow arrays, always with device 0.
               	  if(g_data.allSelectFlag){
               		  g_data.OsdCollect.length = 0;
                         g_data.OsdCollect.mlength = 0;
                         for(int camPos = 0; camPos < g_data.actualCamNum; camPos++){                       	 
                        	 if(g_data.actualCamIndex[camPos] != -1){
                        		 if(camPos<data.MAX_SCREEN){
                           	   g_data.OsdCollect.osdNO[g_data.OsdCollect.length] = g_data.actualCamIndex[camPos];
                           	   g_data.OsdCollect.devIds[g_data.OsdCollect.length] = 0;
                           	   g_data.OsdCollect.length++;
                        		 }else{
                        			 g_data.OsdCollect.mosdNO[g_data.OsdCollect.mlength] = g_data.actualCamIndex[camPos];
                              	   g_data.OsdCollect.mdevIds[g_data.OsdCollect.mlength] = 0;
                              	   g_data.OsdCollect.mlength++;                        			 
                        		 }
                        	 }
                         }   
               	  }   
        	  }         	 
           }  
          // Paging restarts at the first page; the count is a ceiling division, so exactly
          // MAX_SCREEN overflow channels make one page and one more makes two.
          g_data.pageNumInSixt = 0;
          // The blocks of MAX_SCREEN that the overflow channels fill after the first screen.
          g_data.pageCountInSixt = (g_data.OsdCollect.mlength+data.MAX_SCREEN-1)/data.MAX_SCREEN;
        DBCursor.close();
        sqlDB.close();
        DBCursorA.close();
        sqlDBA.close();
       return retFlag;
   	   }
   }
    
   /**
    * Same login checks and return codes as Connect, with no selection or database work; any other
    * login result returns 1.
    */
   public int UserAuthen(int i) {
	    g_data.servId = i;      
   	    g_data.loginInfo = JniFun.login(g_data.servId);
   	    	   	   
    	if(g_data.CONNECT_FALSE == g_data.loginInfo){ //登陆出错
    		   JniFun.quitServer(g_data.servId);
    		   return -1;
    	   }else if(g_data.LOGIN_FALSE == g_data.loginInfo){
 		   JniFun.quitServer(g_data.servId);
 		   return -2;
    	}else{
        	return 1;
    	}   	    
   }
   
   /**
    * Returns 1 once slots are filled, and 0 when the login type is neither DVR nor stream or when
    * no stream device reports control info.
    */
   public int viewCam(){
      if(g_data.DEV_DVR == g_data.loginInfo){
		  g_data.actualCamNum = JniFun.getCamNum(g_data.servId, 0, g_data.actualCamIndex);
		  // Only the first MAX camera indices are used; with zero cameras the loop never runs and
		  // length keeps its earlier value.
		  if(g_data.actualCamNum < MAX){
			  for(int j=0; j<g_data.actualCamNum; j++){
	     		  g_data.OsdCollect.osdNO[j] = g_data.actualCamIndex[j];
	     		  g_data.OsdCollect.devIds[j] = 0;
	     		  g_data.OsdCollect.length = g_data.actualCamNum;
	     	  }
		  }else{
			  for(int j=0; j<MAX; j++){
	     		  g_data.OsdCollect.osdNO[j] = g_data.actualCamIndex[j];
	     		  g_data.OsdCollect.devIds[j] = 0;
	     		  g_data.OsdCollect.length = MAX;
	     	  }		  
		  }
  	      return 1;     
        }else if(g_data.DEV_STREAM == g_data.loginInfo){

      	   int ctrlDvrId = -1;
      	   // first DVR reporting control info
      	   for(int f=0; f<JniFun.getDvrNum(g_data.servId); f++){
      		  boolean hasCtrlInfo = JniFun.getDvrCtrlInfo(g_data.servId, f);  
      		  if(hasCtrlInfo){
      		      if(-1 == ctrlDvrId){
      		    	  ctrlDvrId = f;
      		      }
      		  }
      	   }
      	   if(-1 != ctrlDvrId){
       		  g_data.actualCamNum = JniFun.getCamNum(g_data.servId, ctrlDvrId, g_data.actualCamIndex);   
       		  Log.d("--->", "ocammmmll"+g_data.actualCamNum);
       		  if(g_data.actualCamNum < MAX){
       			  for(int j=0; j<g_data.actualCamNum; j++){
      	     		  g_data.OsdCollect.osdNO[j] = g_data.actualCamIndex[j];
      	     		  g_data.OsdCollect.devIds[j] = ctrlDvrId;
      	     		  g_data.OsdCollect.length = g_data.actualCamNum;
      	     	  }
       		  }else{
       			  for(int j=0; j<MAX; j++){
      	     		  g_data.OsdCollect.osdNO[j] = g_data.actualCamIndex[j];
      	     		  g_data.OsdCollect.devIds[j] = ctrlDvrId;
      	     		  g_data.OsdCollect.length = MAX;
      	     		  Log.d("--->", "ocammmm"+g_data.OsdCollect.osdNO[j]);
      	     	  }		  
       		  }
       		  
             }else{
           	      return 0;
             }  
      	   
      	   return 1;
    		
        }else
        	return 0; 
   }
}
