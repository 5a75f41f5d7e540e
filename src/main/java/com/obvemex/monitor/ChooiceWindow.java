/*
 * Builds the channel chooser screen for one server. It shows the server's cameras both as a
 * checkable list and as a grid, and records the user's picks in the application-wide
 * g_data.OsdCollect. Picks are split into a first-screen array (osdNO/devIds) of up to MAX_SCREEN
 * entries and an overflow array (mosdNO/mdevIds). Show must be called to display the window: it
 * calls InitInterface, which snapshots the current selection into m_TmpOsd and reloads the camera
 * list through JniFun, and only then attaches the listeners. Back restores the snapshot and
 * reshows the existing FourX. View stops the snapshot's streams, saves the first-screen picks and
 * the all-select flag to SQLite, and opens a new FourX.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooiceWindow {
	/**
	 * A click on m_ListSwitch selects list mode, and a click on any other view is taken as grid
	 * mode. The choice is stored as 0 (list) or 1 (grid) under "mode" in the "last_mode"
	 * preferences, and InitInterface's posted runnable reads it back so the next opening shows the
	 * same view.
	 */
	private View.OnClickListener modeBtnListener = new View.OnClickListener(){   
	@Override   
		public void onClick(View v) {
			SharedPreferences sp = ((Activity)m_Context).getSharedPreferences("last_mode", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();			
			if(v == m_ListSwitch){
				m_GridSwitch.setBackgroundResource(R.layout.right_angel);
				m_GridSwitch.setTextColor(g_data.COLOR_MAIN);
				m_ListSwitch.setBackgroundResource(R.layout.left_s_angel);
				m_ListSwitch.setTextColor(Color.WHITE);
				
				m_OsdGrid.setVisibility(View.GONE);
				m_OsdList.setVisibility(View.VISIBLE);
				editor.putInt("mode", 0);
		
			}else{
				m_GridSwitch.setBackgroundResource(R.layout.right_s_angel);
				m_GridSwitch.setTextColor(Color.WHITE);
				m_ListSwitch.setBackgroundResource(R.layout.left_angel);
				m_ListSwitch.setTextColor(g_data.COLOR_MAIN);
				
				m_OsdGrid.setVisibility(View.VISIBLE);
				m_OsdList.setVisibility(View.GONE);
				editor.putInt("mode", 1);
			}		
			editor.commit();
		}   
	}; 
	/**
	 * Acts only on ACTION_UP and only when at least one camera is listed. It returns true, so
	 * every touch event is consumed. g_data.allSelectFlag decides whether this press selects all
	 * or clears all.
	 */
	private  View.OnTouchListener allselectBtnListener = new  View.OnTouchListener(){   
		@Override   
		public boolean onTouch(View v, MotionEvent event) {  		
			switch (event.getAction()) {		   
				case MotionEvent.ACTION_UP:
					if(g_data.actualCamNum > 0) {
						if (!g_data.allSelectFlag) {
							m_AllSelectBtn.setText(m_Context.getResources().getString(R.string.cancel_select_all));
							// Selecting all starts from empty arrays. Position i below MAX_SCREEN
							// goes to the first-screen array and any later position goes to the
							// overflow array. The split follows the position i, not the number of
							// entries added. For example, with MAX_SCREEN + 3 listed cameras and
							// no -1 entries, length ends at MAX_SCREEN and mlength at 3.
							g_data.OsdCollect.length = 0;
							g_data.OsdCollect.mlength = 0;
							for(int i = 0; i < g_data.actualCamNum; i ++){
								if(g_data.actualCamIndex[i] != -1){
									if (i < data.MAX_SCREEN) {
										g_data.OsdCollect.osdNO[g_data.OsdCollect.length] = g_data.actualCamIndex[i];
										// Every picked camera gets device id 0, the same value
										// that OsdListSelectFunc and Show use.
										g_data.OsdCollect.devIds[g_data.OsdCollect.length] = 0;
										g_data.OsdCollect.length++;
									} else {
										g_data.OsdCollect.mosdNO[g_data.OsdCollect.mlength] = g_data.actualCamIndex[i];
										g_data.OsdCollect.mdevIds[g_data.OsdCollect.mlength] = 0;
										g_data.OsdCollect.mlength++;
									}
									m_OsdList.setItemChecked(i,  true);
									RadioButton check = null;
									// getChildAt returns null for an index with no attached child,
									// so the findViewById call throws and check stays null. The
									// scroll listener marks such cells once they come into view.
									try {
										check = (RadioButton)m_OsdGrid.getChildAt(i).findViewById(R.id.check);
									} catch (Exception e) {
									}
									if(check != null) {
										check.setChecked(true);
									}
								}
							}
							m_ViewButton.setBackgroundResource(R.drawable.buttonbackg);
							m_ViewButton.setEnabled(true);
							g_data.allSelectFlag = true;
						} else {
							// Clearing walks the same positions as selecting, unchecks each list
							// row and reachable grid cell, and finally disables the view button.
							m_AllSelectBtn.setText(m_Context.getResources().getString(R.string.select_all));
							for(int i = 0; i < g_data.actualCamNum; i ++){
								if(g_data.actualCamIndex[i] != -1){
									if (i < data.MAX_SCREEN) {
										g_data.OsdCollect.osdNO[g_data.OsdCollect.length] = -1;
										g_data.OsdCollect.devIds[g_data.OsdCollect.length] = -1;
										g_data.OsdCollect.length--;
									} else {
										g_data.OsdCollect.mosdNO[g_data.OsdCollect.mlength] = -1;
										g_data.OsdCollect.mdevIds[g_data.OsdCollect.mlength] = -1;
										g_data.OsdCollect.mlength--;
									}
									m_OsdList.setItemChecked(i, false);
									RadioButton check = null;
									try {
										check = (RadioButton)m_OsdGrid.getChildAt(i).findViewById(R.id.check);
									} catch (Exception e) {
									}
									if(check != null) {
										check.setChecked(false);
									}
								}
							}
							m_ViewButton.setEnabled(false);
							g_data.allSelectFlag = false;
						}
					}
					break;
			}
			return true;
		}
	};
	
	 /**
	  * On press this only swaps the background. On release it stops the old streams, saves the
	  * picks and replaces the display window.
	  */
	 private View.OnTouchListener viewBtnListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event){	    	
			switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN:
					m_ViewButton.setBackgroundResource(R.layout.background_touch);	
					break;
	            case MotionEvent.ACTION_UP:		            
					// Pads the snapshot with -1 from its length up to MAX_SCREEN, so stopCam gets
					// full arrays. Those arrays hold the channels that were in the first screen
					// when this window opened, not the new picks.
					for (int i = m_TmpOsd.length; i < data.MAX_SCREEN; i++) {
						m_TmpOsd.osdNO[i] = -1;
						m_TmpOsd.devIds[i] = -1;
					}
					JniFun.stopCam(g_data.servId, m_TmpOsd.devIds, m_TmpOsd.osdNO);	
					if(g_data.voiceStatus) {
	 					g_data.voiceStatus = false;
					}
					// Talk is stopped through JniFun only while SpeakOn is set, and the flag is
					// cleared afterwards. voiceStatus is only reset, with no native call.
					if(g_data.SpeakOn) {
						JniFun.stopTalk();
						g_data.SpeakOn = false;
					}
					// The blocks of MAX_SCREEN that the overflow channels fill after the first screen.
					g_data.pageCountInSixt = (g_data.OsdCollect.mlength + data.MAX_SCREEN - 1)/data.MAX_SCREEN;
					// Ceiling division: mlength 0 gives 0 blocks, 1 up to MAX_SCREEN gives 1, and
					// MAX_SCREEN + 1 gives 2. The block index then starts again at 0.
					g_data.pageNumInSixt = 0;
					
					m_ViewButton.setBackgroundResource(R.drawable.buttonbackg);		   	                   	
				    AnimationShow.ShowBeforeAnimation(m_Context, m_ChooseLayout);
					// The selection is written to the database before the new FourX exists, and
					// streamMode is set before that FourX is constructed and shown.
					RecordLastOsd(); 
					g_data.streamMode = g_data.O_TO_MAINCONTROL_S;

					// View always builds a fresh FourX and calls Show(false). Back instead reuses
					// the existing g_data.fourWnd with Show(true).
					g_data.fourWnd = new FourX(m_Context);
					g_data.fourWnd.Show(false); 
					break;    
				default:
					break;
			}
			return true;
		}	    	  
	};

	/**
	 * Undoes every change made in this window. It swaps the back icon on press and, on release,
	 * restores the snapshot and returns to the display window.
	 */
	private View.OnTouchListener backBtnListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event){	    	
			switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN:
					m_BackViewBtn.setImageResource(R.drawable.back_r_d);
					break;
			    case MotionEvent.ACTION_UP:	
				       	m_BackViewBtn.setImageResource(R.drawable.back_r);							
				       	// restore the selection saved when the window was opened
				       	g_data.OsdCollect.length = m_TmpOsd.length;
				       	for(int i = 0; i < g_data.OsdCollect.length; i ++) {
				       		g_data.OsdCollect.osdNO[i] = m_TmpOsd.osdNO[i];
				       		g_data.OsdCollect.devIds[i] = m_TmpOsd.devIds[i];
				       	}
						// First-screen slots past the restored length are reset to -1 up to
						// MAX_SCREEN. The overflow arrays are rewritten over their whole length,
						// so no pick made here survives.
						for(int i = g_data.OsdCollect.length; i < data.MAX_SCREEN; i++) {	
							g_data.OsdCollect.osdNO[i] = -1;
							g_data.OsdCollect.devIds[i] = -1;
						}
						g_data.OsdCollect.mlength = m_TmpOsd.mlength;
						for(int i = 0; i < g_data.OsdCollect.mosdNO.length; i++) {
							g_data.OsdCollect.mosdNO[i] = (i < m_TmpOsd.mlength) ? m_TmpOsd.mosdNO[i] : -1;
							g_data.OsdCollect.mdevIds[i] = (i < m_TmpOsd.mlength) ? m_TmpOsd.mdevIds[i] : -1;
						}
						// Restoring the flag matters because Show rebuilds the entire selection
						// from the camera list whenever it is set.
						g_data.allSelectFlag = m_TmpAllSelect;
					     AnimationShow.ShowBeforeAnimation(m_Context,  m_ChooseLayout);		
					     // g_data.fourWnd must already hold a window here, because back never
					     // creates one.
					     g_data.fourWnd.Show(true);
					     break;     
				default:
					break;
			}
			return true;
		}	    	  
	};

	/**
	 * One listener serves both views. onScroll changes only the grid, re-checking the radio
	 * buttons of cells that are now visible. onScrollStateChanged saves the resting position of
	 * either view.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){	
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
			
			if(view == m_OsdGrid)
			{			
				if(!g_data.allSelectFlag) {
					// Each first-screen pick is looked up by channel number in actualCamIndex, and
					// its position j becomes currentID. Overflow picks are not re-marked in this
					// branch.
					for(int i = 0; i < g_data.OsdCollect.length; i ++) {
						int currentID = -1;
						for(int j = 0; j < g_data.actualCamNum; j ++) {
							if(g_data.OsdCollect.osdNO[i] == g_data.actualCamIndex[j]) {
								currentID = j;
								break;
							} else {
								// selected channel no longer exists: drop it from the selection
								if(j == g_data.actualCamNum - 1) {
									for(int k = i; k < g_data.OsdCollect.length; k ++){
										g_data.OsdCollect.osdNO[k] =  g_data.OsdCollect.osdNO[k + 1];
										g_data.OsdCollect.devIds[k] =  g_data.OsdCollect.devIds[k + 1];
									}
									g_data.OsdCollect.length --;
								}
							}
						}		

						// The adapter position is turned into a child index by subtracting
						// firstVisibleItem. For example, with firstVisibleItem 8 and
						// visibleItemCount 12, currentID 10 maps to child 2, while currentID 20
						// lies past 19 and is skipped.
						if((currentID >= firstVisibleItem)&&(currentID <= visibleItemCount + firstVisibleItem -1)&&(currentID != -1)){
		                    RadioButton check = (RadioButton)m_OsdGrid.getChildAt(currentID - firstVisibleItem).findViewById(R.id.check);
		                    check.setChecked(true);
		                }
					}
				} else {
					// In all-select mode every listed camera with a valid index is checked, and
					// OsdCollect is not consulted.
					for(int i = 0; i < g_data.actualCamNum; i ++)
					{
						if(g_data.actualCamIndex[i] != -1)
						{
							int currentID = i;
							if((currentID >= firstVisibleItem)&&(currentID <= visibleItemCount + firstVisibleItem -1)&&(currentID != -1))
							{
			                    RadioButton check = (RadioButton)m_OsdGrid.getChildAt(currentID - firstVisibleItem).findViewById(R.id.check);
			                    check.setChecked(true);
			                }
						}		
					}
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState)
		{	
			// When scrolling stops, this saves the first visible position and the pixel offset of
			// its top edge, of the list or the grid that stopped. InitInterface scrolls back to
			// them the next time the window opens.
			if(scrollState == SCROLL_STATE_IDLE && view.getChildCount() > 0)
			{
				// The child-count test keeps getChildAt(0) from returning null on an empty view.
				// Each view writes its own Point in g_data, so the offsets outlive this object.
				Point offset = (view == m_OsdGrid) ? g_data.GridOsdScrollOffset : g_data.ChannelScrollOffset;
				offset.x = view.getFirstVisiblePosition();		
				View itemView = view.getChildAt(0);
				offset.y = itemView.getTop();
				
			}
		}
	};	

	/**
	 * Both views share this listener, and position is the adapter position, which is the index
	 * into actualCamIndex. After the toggle, if the picks in both arrays add up to actualCamNum,
	 * all-select mode turns on. For example, with 5 cameras and 4 already picked, picking the
	 * fifth sets the flag.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			OsdListSelectFunc(position); 
			if(g_data.OsdCollect.length + g_data.OsdCollect.mlength == g_data.actualCamNum) {
				m_AllSelectBtn.setText(m_Context.getResources().getString(R.string.cancel_select_all));
				g_data.allSelectFlag = true;
			}
		}
	};

	Context m_Context;
	data g_data;
	RelativeLayout m_ChooseLayout;
	ListView m_OsdList;
	LineGridView m_OsdGrid;
	/**
	 * Copy of g_data.OsdCollect refreshed on every InitInterface. m_TmpAllSelect holds the
	 * matching all-select flag.
	 */
	data.OsdSelectedClass m_TmpOsd;
	boolean m_TmpAllSelect;
	TextView m_GridSwitch, m_ListSwitch;
	TextView m_ViewButton, m_AllSelectBtn;
	ImageView m_BackViewBtn;
	/**
	 * One label per listed camera, parallel to the first actualCamNum entries of actualCamIndex.
	 */
	String[] m_OsdText;
	/**
	 * Inflates the layout once and looks up its views. Nothing is shown or wired until Show. The
	 * context must be an Activity whose Application is a data instance, or the casts throw
	 * ClassCastException.
	 */
	public ChooiceWindow(Context c)
    {
		m_Context = c;
		g_data = ((data)((Activity)m_Context).getApplication());
		m_ChooseLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.choice, null);
		m_ChooseLayout.setBackgroundColor(Color.WHITE);
		m_OsdList = (ListView)m_ChooseLayout.findViewById(R.id.pipelist);
		m_OsdGrid = (LineGridView)m_ChooseLayout.findViewById(R.id.pipegrid);
		m_OsdGrid.m_Col = 4;
		m_OsdGrid.m_Color = g_data.COLOR_LINE_GREY;
		m_TmpOsd = new data.OsdSelectedClass();
		m_GridSwitch = (TextView)m_ChooseLayout.findViewById(R.id.mode_grid);
		m_ListSwitch = (TextView)m_ChooseLayout.findViewById(R.id.mode_list);
		m_ViewButton = (TextView)m_ChooseLayout.findViewById(R.id.watch);
		m_AllSelectBtn = (TextView)m_ChooseLayout.findViewById(R.id.allselect);
		m_BackViewBtn = (ImageView)m_ChooseLayout.findViewById(R.id.back_right);
   }
	
    /**
     * Rebuilds the view. The page counters stay as they are for back; view resets them. If
     * select-all was on, the selection is rebuilt from the freshly read camera list. Listeners are
     * attached only after InitInterface has set the adapters.
     */
    public void Show(int index) {
		
    	// 选择界面开始界面切换动画
    	AnimationShow.ShowAfterAnimation(m_Context, m_ChooseLayout);
		InitInterface(index);	
		
		// This runs after InitInterface, so actualCamNum reflects the list just read for index.
		// Grid cells may not be laid out yet, so getChildAt can give null and the exception is
		// only logged.
		if(g_data.allSelectFlag) {
			m_AllSelectBtn.setText(m_Context.getResources().getString(R.string.cancel_select_all));
			g_data.OsdCollect.length = 0;
			g_data.OsdCollect.mlength = 0;
			for(int i = 0; i < g_data.actualCamNum; i ++) {
				if(g_data.actualCamIndex[i] != -1) {
					if (i < data.MAX_SCREEN) {
						g_data.OsdCollect.osdNO[g_data.OsdCollect.length] = g_data.actualCamIndex[i];
						g_data.OsdCollect.devIds[g_data.OsdCollect.length] = 0;
						g_data.OsdCollect.length++;
					} else {
						g_data.OsdCollect.mosdNO[g_data.OsdCollect.mlength] = g_data.actualCamIndex[i];
						g_data.OsdCollect.mdevIds[g_data.OsdCollect.mlength] = 0;
						g_data.OsdCollect.mlength++;
					}
					
					m_OsdList.setItemChecked(i, true);
					RadioButton check = null;
					try {
						check = (RadioButton)m_OsdGrid.getChildAt(i).findViewById(R.id.check);
					} catch (Exception e) {
						Log.e("", "---------------#rsdffvbdddddddnnn> " + e);
					}
					if(check != null) {
						Log.e("", "---------------#rsdffvbdddddddnnn!!!!!!!!!!!!!!!> ");
						check.setChecked(true);
					}
				}
			}
				m_ViewButton.setEnabled(true);
		}
		m_GridSwitch.setOnClickListener(modeBtnListener);
		m_ListSwitch.setOnClickListener(modeBtnListener);
		m_BackViewBtn.setOnTouchListener(backBtnListener);
		m_ViewButton.setOnTouchListener(viewBtnListener);
		m_AllSelectBtn.setOnTouchListener(allselectBtnListener);
		m_OsdList.setOnItemClickListener(itemClickListener);
		m_OsdGrid.setOnItemClickListener(itemClickListener);
		m_OsdList.setOnScrollListener(scrollListener);
		m_OsdGrid.setOnScrollListener(scrollListener);
	}
    /**
     * Toggles the camera at one adapter position. It first searches both pick arrays for that
     * camera's channel number, and if found removes it by shifting later entries left. If not
     * found, it adds the camera unless the limit check refuses it.
     */
    private void OsdListSelectFunc(int position){
		// Both views use the grid's first visible position to find the child. For example,
		// position 9 with first visible position 4 gives child 5.
		int ID = position - m_OsdGrid.getFirstVisiblePosition();
		RadioButton check = null;
		try {
			check = (RadioButton)m_OsdGrid.getChildAt(ID).findViewById(R.id.check);
		} catch (Exception e) {
		}
		// repeatFlag is set only when this click removed an existing pick. Only when it stays
		// false is the camera added.
		boolean repeatFlag = false;

		// already selected in the first screen list: deselect it
		for(int i = 0; i < g_data.OsdCollect.length; i ++){
			if(g_data.actualCamIndex[position] == g_data.OsdCollect.osdNO[i]){
				m_AllSelectBtn.setText(m_Context.getResources().getString(R.string.select_all));
				g_data.allSelectFlag = false;
				for(int j = i; j < g_data.OsdCollect.length; j ++){
					g_data.OsdCollect.osdNO[j] = g_data.OsdCollect.osdNO[j + 1];
					g_data.OsdCollect.devIds[j] = g_data.OsdCollect.devIds[j + 1];
				}
				g_data.OsdCollect.length --;
				repeatFlag = true;
				if(check != null) {
					check.setChecked(false);
				}
				m_OsdList.setItemChecked(position,  false); 
				break;
			}
		}

		// already selected in the overflow list: deselect it
		for(int i = 0; i < g_data.OsdCollect.mlength; i ++){
			if(g_data.actualCamIndex[position] == g_data.OsdCollect.mosdNO[i]){
				m_AllSelectBtn.setText(m_Context.getResources().getString(R.string.select_all));
				g_data.allSelectFlag = false;
				for(int j = i; j < g_data.OsdCollect.mlength; j ++){
					g_data.OsdCollect.mosdNO[j] = g_data.OsdCollect.mosdNO[j + 1];
					g_data.OsdCollect.mdevIds[j] = g_data.OsdCollect.mdevIds[j + 1];
				}
				g_data.OsdCollect.mlength --;
				repeatFlag = true;
				if(check != null) {
					check.setChecked(false);
				}
				m_OsdList.setItemChecked(position,  false); 
				break;
			}
		}		

		// The view button is enabled only while at least one pick remains in either array.
		if((g_data.OsdCollect.length + g_data.OsdCollect.mlength) <= 0) {
			m_ViewButton.setEnabled(false);
			m_ViewButton.setBackgroundResource(R.layout.background_touch);	
		} else {
			m_ViewButton.setEnabled(true);
			m_ViewButton.setBackgroundResource(R.drawable.buttonbackg);	
		}

		if(!repeatFlag) {
			m_ViewButton.setEnabled(true);
			m_ViewButton.setBackgroundResource(R.drawable.buttonbackg);	
			// The limit test uses only the first-screen length plus one against 128. A refused
			// pick leaves the list row and grid cell unchecked and shows the break_limit toast.
			if(g_data.OsdCollect.length + 1 > 128) {
				m_OsdList.setItemChecked(position, false);
				if(check != null) {
					check.setChecked(false);					
				}
				Toast.makeText(m_Context, m_Context.getResources().getString(R.string.break_limit), Toast.LENGTH_SHORT).show();
			} else {
				m_OsdList.setItemChecked(position, true);
				if(check != null) {
					check.setChecked(true);	
				}
				// first screen full: add to the overflow list
				if(g_data.OsdCollect.length + 1 > data.MAX_SCREEN) {
					g_data.OsdCollect.mosdNO[g_data.OsdCollect.mlength] = g_data.actualCamIndex[position];
					g_data.OsdCollect.mdevIds[g_data.OsdCollect.mlength] = 0;
					g_data.OsdCollect.mlength++;
				} else {
					g_data.OsdCollect.osdNO[g_data.OsdCollect.length] = g_data.actualCamIndex[position];
					g_data.OsdCollect.devIds[g_data.OsdCollect.length] = 0;
					g_data.OsdCollect.length ++;
				}
			}
		}
	}

	 /**
	  * Saves the first-screen picks for the server selected by ipItemId, joined as dot-terminated
	  * strings; for example, osdNO {0,3} gives "0.3.". Overflow picks are not written. The
	  * all-select flag goes to a separate database as "1" or "0". Both writes are SQL updates
	  * keyed by ServerName, so a server with no existing row gets nothing stored.
	  */
	 private void RecordLastOsd(){
		String SerName = JniFun.getServName(g_data.servList[g_data.ipItemId]);
		ChannelSqlite dataBase = new ChannelSqlite(m_Context);
		AllSelectFlagSqlite dataBaseA = new AllSelectFlagSqlite(m_Context);
		SQLiteDatabase sqlDBA = dataBaseA.getWritableDatabase();
		SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		ContentValues newValuesA = new ContentValues();
		String stringD = new String();
		String stringChannel = new String();
		String stringAllFlag = new String();
		for(int i = 0; i < g_data.OsdCollect.length; i ++){
			stringD = stringD + g_data.OsdCollect.devIds[i] + ".";
			stringChannel = stringChannel + g_data.OsdCollect.osdNO[i] + ".";
		}
		if(g_data.allSelectFlag) {
			stringAllFlag = "1";
		} else {
			stringAllFlag = "0";
		}
		newValues.put("DvrId", stringD);
		newValues.put("ChannelId", stringChannel);
		newValuesA.put("AllSelectFlag", stringAllFlag);
		String selection = "ServerName"+" = ?";
		String[] whereArg = {SerName};
		sqlDB.update("LastVideoMsg", newValues, selection, whereArg);
		sqlDB.close();
		sqlDBA.update("AllSelectMsg", newValuesA, selection, whereArg);
		sqlDBA.close();
	}

	/**
	 * Shows the chooser layout in portrait, snapshots the selection, reloads the cameras of server
	 * id into both adapters, and posts the restoration of checks, mode and scroll.
	 */
	private void InitInterface(int id){
		
		((Activity)m_Context).setContentView(m_ChooseLayout);
		data.currentLayout = m_ChooseLayout;
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);						

		// Snapshot of the selection and the all-select flag. The back button restores from it and
		// the view button stops the first-screen channels.
		m_TmpOsd.length = g_data.OsdCollect.length;
		for(int i = 0; i < g_data.OsdCollect.length; i ++){
			m_TmpOsd.osdNO[i] = g_data.OsdCollect.osdNO[i];
			m_TmpOsd.devIds[i] = g_data.OsdCollect.devIds[i];
		}
		m_TmpOsd.mlength = g_data.OsdCollect.mlength;
		for(int i = 0; i < g_data.OsdCollect.mlength; i ++){
			m_TmpOsd.mosdNO[i] = g_data.OsdCollect.mosdNO[i];
			m_TmpOsd.mdevIds[i] = g_data.OsdCollect.mdevIds[i];
		}
		m_TmpAllSelect = g_data.allSelectFlag;
		
		// actualCamIndex is passed in, and its first actualCamNum entries are then used as the
		// channel numbers of the listed cameras.
		g_data.actualCamNum = JniFun.getCamNum(id, 0, g_data.actualCamIndex);
		m_OsdText = new String[g_data.actualCamNum];
		for(int i = 0; i < g_data.actualCamNum; i ++){
			m_OsdText[i] = JniFun.getCamOsdText(id, 0, g_data.actualCamIndex[i]);
			// An empty label falls back to the osd string plus the 1-based channel, so channel
			// index 4 gets the osd text followed by 5.
			if(m_OsdText[i].length() == 0){
				m_OsdText[i] = m_Context.getResources().getString(R.string.osd) + (g_data.actualCamIndex[i] + 1);
			}
		}
		List<Map<String, String>> gridList = new ArrayList<Map<String, String>>();			
		for(int i = 0; i < g_data.actualCamNum; i ++){
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", (g_data.actualCamIndex[i] + 1) + "");
			gridList.add(item);
		}
		DefSimpleAdapter gridAdapter = new DefSimpleAdapter(m_Context, gridList, R.layout.grid_item, new String[]{"id"}, new int[]{R.id.channel_id});
		m_OsdGrid.setAdapter(gridAdapter);
		ArrayAdapter<String> OsdAdapter = new ArrayAdapter<String>(m_Context, android.R.layout.simple_list_item_multiple_choice, m_OsdText);
		m_OsdList.setAdapter(OsdAdapter);
		m_OsdList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Posted to the grid's queue so it runs after the adapters are in place. It re-checks list
		// rows for first-screen picks, applies the saved mode (values other than 0 and 1 change
		// nothing) and restores the saved scroll offsets.
		m_OsdGrid.post(new Runnable() {
            public void run() {
				if(m_OsdGrid.getChildCount() >= 0) {
					for(int k = 0; k < g_data.OsdCollect.length; k ++) {
						for(int kk = 0; kk < g_data.actualCamNum; kk ++){
							if(g_data.OsdCollect.osdNO[k] == g_data.actualCamIndex[kk]) {
								m_OsdList.setItemChecked(kk, true);
								break;
							}
						}
					}
				}
				int mode = ((Activity)m_Context).getSharedPreferences("last_mode", Context.MODE_PRIVATE).getInt("mode", 0);
				if(mode == 0){
					m_GridSwitch.setBackgroundResource(R.layout.right_angel);
					m_GridSwitch.setTextColor(g_data.COLOR_MAIN);
					m_ListSwitch.setBackgroundResource(R.layout.left_s_angel);
					m_ListSwitch.setTextColor(Color.WHITE);
					m_OsdList.setVisibility(View.VISIBLE);
					m_OsdGrid.setVisibility(View.GONE);
				}else if(mode == 1){
					m_GridSwitch.setBackgroundResource(R.layout.right_s_angel);
					m_GridSwitch.setTextColor(Color.WHITE);
					m_ListSwitch.setBackgroundResource(R.layout.left_angel);
					m_ListSwitch.setTextColor(g_data.COLOR_MAIN);
					m_OsdList.setVisibility(View.GONE);
					m_OsdGrid.setVisibility(View.VISIBLE);
				}
				// The list jumps straight to its saved position, while the grid scrolls there
				// smoothly.
				m_OsdList.setSelectionFromTop(g_data.ChannelScrollOffset.x, g_data.ChannelScrollOffset.y);
				m_OsdGrid.smoothScrollToPositionFromTop(g_data.GridOsdScrollOffset.x, g_data.GridOsdScrollOffset.y);				
            }
        });
		// Only the first-screen length is checked here. Show's all-select branch enables the
		// button afterwards when the flag is set.
		if(g_data.OsdCollect.length <= 0) {
			m_ViewButton.setEnabled(false);
			m_ViewButton.setBackgroundResource(R.layout.background_touch);	
		} else {
			m_ViewButton.setEnabled(true);
			m_ViewButton.setBackgroundResource(R.drawable.buttonbackg);	
		}
	}
}
