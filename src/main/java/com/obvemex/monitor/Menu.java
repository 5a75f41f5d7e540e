/*
 * Shows a drop-down popup grid of six operation icons and, when one is tapped, shuts down live
 * preview, talk and playback state before opening the page window for that operation. The
 * constructor inflates and configures the grid once; each call to Show runs Interface, which fills
 * the labels, builds the icon adapter through SetImage and creates the PopupWindow, then attaches
 * the click, focus and touch listeners. State is shared through the application object g_data,
 * which holds the popup, the label and icon arrays, the chosen operation and the device, login and
 * playback fields read by ItemClickFunc.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Menu {
	LineGridView m_OperGrid;
	LinearLayout m_listLayout;
	Context m_Context;
	data g_data;
	RelativeLayout m_AllLayout;
	/**
	 * Popup height in dp; Interface converts it to pixels with the display density.
	 */
	int MENU_HEIGHT = 60;
	public Menu(Context context) {
		this.m_Context = context;
		// The context must be an Activity whose Application is a data instance, or this cast
		// throws ClassCastException.
		g_data = ((data) ((Activity) m_Context).getApplication());
		m_listLayout = (LinearLayout) LayoutInflater.from(m_Context).inflate(R.layout.chooice_oper_x,null);
		m_OperGrid = (LineGridView)m_listLayout.findViewById(R.id.gridView);
		m_OperGrid.m_Col = g_data.OPER_TYPE_NUM;
		m_OperGrid.m_Color = Color.WHITE;
		// A transparent selector means a tapped cell shows no highlight; the current page is
		// marked instead by the highlighted icon that SetImage chooses.
		m_OperGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Interface runs first so the adapter and popup exist before the listeners are set; the
	 * listeners are replaced on every call and capture this call's menuBtn, menuBack and pageId.
	 */
	public void Show(RelativeLayout leftBtn, final ImageView menuBtn, final TextView menuBack, final int pageId){
		Interface(leftBtn,pageId);
		m_OperGrid.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemClickFunc(position,menuBack,pageId);
			}
      });
	  m_OperGrid.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the menu button and its back strip are highlighted; on losing
				// focus both lose their backgrounds and the plain menu icon is restored.
				if(hasFocus){
					menuBtn.setBackgroundColor(Color.GRAY);
					menuBack.setBackgroundColor(Color.WHITE);
				}else{
					menuBtn.setImageResource(R.drawable.menu);
					menuBtn.setBackgroundResource(0);
					menuBack.setBackgroundResource(0);
					System.gc();
				}
			}
		});
	  m_OperGrid.setOnTouchListener(stopScrollGridListener);
	}
	// Consume move events so the grid does not scroll
	private OnTouchListener stopScrollGridListener = new OnTouchListener() {  
        public boolean onTouch(View v, MotionEvent event) {  
            // Only ACTION_MOVE is consumed; down and up events return false, so the grid still
            // receives them and item clicks keep working.
            return event.getAction() == MotionEvent.ACTION_MOVE ? true : false;  
        }  
    };   
	private void Interface(RelativeLayout leftBtn,int pageid){
		// The parent of leftBtn is kept as m_AllLayout, the container ItemClickFunc passes to the
		// transition animation before opening another page.
		m_AllLayout = (RelativeLayout) leftBtn.getParent();
		// Label indexes match the grid positions and the switch cases in ItemClickFunc: 0
		// management, 1 preview, 2 view, 3 pictures, 4 help, 5 about. SetImage builds one grid
		// item per entry of operStr.
		g_data.operType.operStr[0]= m_Context.getResources().getString(R.string.management);
		g_data.operType.operStr[1]= m_Context.getResources().getString(R.string.preview);
		g_data.operType.operStr[2]= m_Context.getResources().getString(R.string.view);
		g_data.operType.operStr[3]= m_Context.getResources().getString(R.string.manager_pic);
		g_data.operType.operStr[4]= m_Context.getResources().getString(R.string.help);
		g_data.operType.operStr[5]= m_Context.getResources().getString(R.string.about);
		SetImage(pageid);
		WindowManager manager = ((Activity) m_Context).getWindowManager();
		int width = manager.getDefaultDisplay().getWidth();
		final float scale = m_Context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels and rounds to nearest; for example, at density 2.0 the height is
		// 60 * 2 + 0.5 = 120.5, truncated to 120 px.
		int height =(int) (MENU_HEIGHT * scale + 0.5f);
		// The popup spans the full display width and is stored in g_data so that ItemClickFunc can
		// dismiss it.
		g_data.menuWindow = new PopupWindow(m_listLayout, width,height);
		g_data.menuWindow.setBackgroundDrawable(m_Context.getResources().getDrawable(R.layout.background));
		g_data.menuWindow.showAsDropDown(leftBtn, 0, 0);
		g_data.menuWindow.showAtLocation(leftBtn, Gravity.BOTTOM, 0, 0);
		g_data.menuWindow.showAsDropDown(leftBtn);
		// A focusable popup lets the grid take focus, which triggers the focus listener. Because a
		// background drawable is set, touches outside the popup dismiss it. update() applies these
		// flag changes to the popup that is already showing.
		g_data.menuWindow.setFocusable(true);
		g_data.menuWindow.setTouchable(true);
		g_data.menuWindow.setOutsideTouchable(true);
		g_data.menuWindow.update();
	}
	/**
	 * All six icons are first reset to their normal images, then only index id gets its
	 * highlighted variant. For example, id 2 gives lookback_h at index 2, and an id outside 0..5
	 * leaves every icon normal.
	 */
	private void SetImage(int id){
		g_data.operType.operPngId[0] = R.drawable.device;
		g_data.operType.operPngId[1] = R.drawable.view;
		g_data.operType.operPngId[2] = R.drawable.lookback;
		g_data.operType.operPngId[3] = R.drawable.picture;
		g_data.operType.operPngId[4] = R.drawable.nvr;
		g_data.operType.operPngId[5] = R.drawable.version;
		if(0 == id){
			g_data.operType.operPngId[0] = R.drawable.device_h;
		}else if(1 == id){
			g_data.operType.operPngId[1] = R.drawable.view_h;
		}else if(2 == id){
			g_data.operType.operPngId[2] = R.drawable.lookback_h;
		}else if(3 == id){
			g_data.operType.operPngId[3] = R.drawable.picture_h;
		}else if(4 == id){
			g_data.operType.operPngId[4] = R.drawable.nvr_h;
		}else if(5 == id){
			g_data.operType.operPngId[5] = R.drawable.version_h;
		}
		// One map is built per operStr entry, so operPngId must have at least that many elements.
		// Only the "image" key is bound, to item_image, so the labels are not shown in the grid.
		List<Map<String, Object>> gridItemList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < g_data.operType.operStr.length; i++) {
		     Map<String, Object> itemMap = new HashMap<String, Object>();
		     itemMap.put("image", g_data.operType.operPngId[i]);
		     gridItemList.add(itemMap);
		}
		SimpleAdapter listAdapter = new SimpleAdapter(m_Context, gridItemList, R.layout.items,
		             new String[] { "image"}, new int[] { R.id.item_image});
		// Each call installs a new adapter, which is how the highlight moves to another icon.
		m_OperGrid.setAdapter(listAdapter);
	}
	private void ItemClickFunc(int id,TextView menuBack,int pageId){
        // Native views are hidden, the chosen operation is recorded, the popup is dismissed,
        // bStopThread is set and the back strip colour is restored, all before any page teardown
        // or switch.
        JniFun.setNoView();
		JniFun.setPBNoView();
		g_data.operation = id;
		g_data.menuWindow.dismiss();
        g_data.bStopThread = true;
		menuBack.setBackgroundColor(g_data.COLOR_ORI);
		// Runs only when leaving the preview page for a different operation: the cameras are
		// stopped, the voice flag is cleared and any active talk is ended.
		if(g_data.PREVIEW_PAGE == 1&&pageId == g_data.PREVIEW_PAGE&&g_data.PREVIEW_PAGE != id){
	    	JniFun.stopCam(g_data.servId, g_data.OsdCollect.devIds, g_data.OsdCollect.osdNO);
			if(g_data.voiceStatus){
				g_data.voiceStatus = false;
			}
			if(g_data.SpeakOn){
				JniFun.stopTalk();
				g_data.SpeakOn = false;
			}
		}
		// When playback is active (flag 1), playback audio is stopped, the file is paused and then
		// stopped, and the code sleeps 500 ms before the flag is cleared and the page switch
		// begins.
		if(g_data.playbackFlag == 1){
			if(g_data.viewVoiceMode){
				JniFun.stopPBAudio();
				g_data.viewVoiceMode = false;
			}
			JniFun.playPauseCam(g_data.servId, g_data.devId,g_data.playbackCamId, g_data.PLAY_PAUSE);
		    JniFun.stopFilePlay(g_data.servId, g_data.devId);
		    try {
		    	Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			g_data.playbackFlag = 0;
		}
		// Moves the icon highlight to the chosen operation.
		SetImage(id);
		switch(id){
		case 0:
			// Opens the device window unless that page is already showing; when a device is
			// selected (devId is not -1), it first blocks for 1 s.
			if(pageId!=g_data.DEVICE_PAGE)
			{
				if(-1 != g_data.devId){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				AnimationShow.ShowBeforeAnimation(m_Context, m_AllLayout);
			    DeviceWindow deviceWindow = new DeviceWindow(m_Context);
			    deviceWindow.Show();
			}
		    break;
		case 1:
			// With a device selected, a new FourX preview opens, unless preview is already the
			// current page, in which case only the native view is shown again. Without a device
			// and with loginInfo equal to LOGIN_FALSE, a toast is shown and the user is sent to
			// the device page.
			if(-1 != g_data.devId){
                if(pageId != g_data.PREVIEW_PAGE){
					AnimationShow.ShowBeforeAnimation(m_Context, m_AllLayout);
					g_data.fourWnd = new FourX(m_Context);
	                g_data.fourWnd.Show(false);
				}else{
					JniFun.setView();
				}
			}else{
				if(g_data.LOGIN_FALSE == g_data.loginInfo){
					Toast.makeText(m_Context, m_Context.getResources().getString(R.string.chooice_device_conn), Toast.LENGTH_LONG).show();
					if(pageId != g_data.DEVICE_PAGE){
						AnimationShow.ShowBeforeAnimation(m_Context, m_AllLayout);
					    DeviceWindow deviceWnd = new DeviceWindow(m_Context);
					    deviceWnd.Show();
					}
				}
			}		
		    break;
		case 2:
			if(-1 != g_data.devId){
                if(pageId != g_data.PLAYBACK_PAGE){
                    // The date chooser for this operation opens only if checkRightPB allows it for
                    // the current server; otherwise a no-permission toast is shown.
                    if (JniFun.checkRightPB(g_data.servId))
                    {
						AnimationShow.ShowBeforeAnimation(m_Context, m_AllLayout);
						ChooseDateWindow chooseDatewindow = new ChooseDateWindow(m_Context);
						chooseDatewindow.Show();
                    }
                    else
                    {
                        Toast.makeText(m_Context, m_Context.getResources().getString(R.string.user_has_no_right), Toast.LENGTH_LONG).show();
                    }
				}
			}else{
				if(g_data.LOGIN_FALSE == g_data.loginInfo){
					Toast.makeText(m_Context, m_Context.getResources().getString(R.string.chooice_device_conn), Toast.LENGTH_LONG).show();
					if(pageId != g_data.DEVICE_PAGE){
						AnimationShow.ShowBeforeAnimation(m_Context, m_AllLayout);
					    DeviceWindow dWnd = new DeviceWindow(m_Context);
					    dWnd.Show();
					}
				}
			}
			break;
		case 3:
			// Cases 3 to 5 each open their window only when it is not already the current page,
			// and each runs the transition animation on m_AllLayout first.
			if(pageId != g_data.PICTURE_PAGE){
					AnimationShow.ShowBeforeAnimation(m_Context, m_AllLayout);
					ShowFile showFile = new ShowFile(m_Context);
					showFile.Show(false);
			}
			break;
		case 4:
			if(pageId != g_data.HELP_PAGE){
				AnimationShow.ShowBeforeAnimation(m_Context, m_AllLayout);
				HelpWindow helpWnd = new HelpWindow(m_Context);
				helpWnd.Show();
			}
			break;
		case 5:
			if(pageId != g_data.ABOUT_PAGE){
				AnimationShow.ShowBeforeAnimation(m_Context, m_AllLayout);
				AboutWindow aboutWnd = new AboutWindow(m_Context);
				aboutWnd.Show();
			}
			break;
		}
	}
}
