/*
 * Builds a translucent playback control bar from an inflated layout, shows it as a popup near the
 * bottom of the screen and handles every touch on it. Show must run first: InitInterface sizes the
 * views from the given width, stores the popup in g_data.viewOperDlg and hands the time ruler
 * views to m_Pb, and only then are the listeners attached. Touches on the four buttons and the bar
 * background go through btnClickListener into SwitchCaseFunc, which either drags the popup or, on
 * a release without a drag, runs that button's action. The ruler's own listener turns its scroll
 * position into seconds of the day and asks JniFun to jump playback there.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class TouchOutsideDialog {
	Context m_Context;
	RelativeLayout m_OperLayout ;
	RelativeLayout m_BackLayout;
	int m_Width;
	int m_Height;
	/**
	 * Popup offset from its anchor, rewritten on each drag move; m_FoundationX and m_FoundationY
	 * keep the clamped offset from the end of the last drag, so the next drag starts from there.
	 */
	int m_OffsetX;
	int m_OffsetY;
	int m_FoundationX;
	int m_FoundationY;
	/**
	 * True while the current touch still counts as a tap, false once it became a drag;
	 * btnClickListener also returns it for the buttons.
	 */
	boolean m_RetFlag ;
	Point m_StartPoint;
	data g_data;
	RelativeLayout m_ChgTimeLayout ;
	RelativeLayout m_BtnLayout;
	ImageView m_ChgButton;
	ImageView m_CutPicButton;
	ImageView m_VoiceButton;
	ImageView m_EEButton;
	MyTextView m_View;
	HorizontalScrollView m_Hs;
	HScrollView m_SView;
	float m_diaphaneity;
	RelativeLayout m_flashParentLayout;
	PlaybackWindow m_Pb;
	
	/**
	 * Mode codes that btnClickListener passes to SwitchCaseFunc; BACK_MODE and an unmatched view
	 * (0) run no action, so the background can only drag.
	 */
	final int EE_MODE = 1;
	final int AUDIO_MODE = 2;
	final int PHOTO_MODE = 3;
	final int STATUS_MODE = 4;
	final int BACK_MODE = 5;
	
	/**
	 * The context is cast to Activity and its Application to data, so any other context throws
	 * ClassCastException.
	 */
	public TouchOutsideDialog(Context context)
	{
		m_Context = context;
		m_OperLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.back_oper_x, null);
		m_BackLayout = (RelativeLayout) m_OperLayout.findViewById(R.id.playback_oper_layout);
		m_Width = 0;
		m_Height = 0;
		m_OffsetX = 0;
		m_OffsetY = 0;
		m_FoundationX = 0;
		m_FoundationY = 0;
		m_RetFlag = true;
		m_StartPoint = new Point();
		g_data = (data) ((Activity) m_Context).getApplication();
		m_ChgTimeLayout = (RelativeLayout) m_OperLayout.findViewById(R.id.change_time_f);
		m_BtnLayout = (RelativeLayout) m_OperLayout.findViewById(R.id.back_oper_f);
		m_ChgButton = (ImageView)m_OperLayout.findViewById(R.id.chg_oper_b_f);
		m_CutPicButton = (ImageView)m_OperLayout.findViewById(R.id.pic_oper_f);
		m_VoiceButton = (ImageView)m_OperLayout.findViewById(R.id.voice_oper_b_f);
		m_EEButton = (ImageView)m_OperLayout.findViewById(R.id.ee_oper_b_f);
		m_View = (MyTextView)m_OperLayout.findViewById(R.id.def_text_f);
		m_Hs = (HorizontalScrollView)m_OperLayout.findViewById(R.id.scro_f);
		m_SView  = (HScrollView) m_OperLayout.findViewById(R.id.def_scro_f);
		m_diaphaneity = 0.8f;
		m_Pb = new PlaybackWindow(m_Context);
	}
	
	/**
	 * InitInterface must come first because the drag code moves g_data.viewOperDlg, which it
	 * creates.
	 */
	public void Show(int width, int height, RelativeLayout flashParentLayout){
		InitInterface(width, height, flashParentLayout);
		
		m_BackLayout.setOnTouchListener(btnClickListener);	
		m_CutPicButton.setOnTouchListener(btnClickListener);	
		m_ChgButton.setOnTouchListener(btnClickListener);
		m_VoiceButton.setOnTouchListener(btnClickListener);
		m_EEButton.setOnTouchListener(btnClickListener);
		m_Hs.setOnTouchListener(timeCtrTouchListener);
	}
	
	private void SwitchCaseFunc(MotionEvent event, int mode){
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// DOWN only records the start; whether this touch is a tap or a drag is settled by the
			// MOVE events.
			m_StartPoint = PlaybackWindow.getPoint((int)event.getRawX(), (int)event.getRawY());
			break;
		case MotionEvent.ACTION_MOVE:
			Point MovePoint = PlaybackWindow.getPoint((int)event.getRawX(), (int)event.getRawY());
			float dis = PlaybackWindow.CaculateDistance(MovePoint, m_StartPoint);
			// Once a drag has passed 5 from the start it stays a drag, even back near the start,
			// so the following UP stores the offset and fires no button.
			if(dis > 5 || m_RetFlag == false)
			{
				ResetDlgLocation(MovePoint, m_StartPoint, g_data.viewOperDlg);
				m_RetFlag = false;
			}
			else{
				m_RetFlag = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release that ends a drag clamps and stores the offset and resets m_RetFlag so the
			// next touch starts as a tap; no button action runs.
			if(m_RetFlag == false)
			{
				m_RetFlag = true;
				CorrectOffsetXY();
				break;
			}
			
			if(mode == EE_MODE){
				ResetVideoToOri();
			}else if(mode == AUDIO_MODE){
				ChgVoiceFunc();
			}else if(mode == STATUS_MODE){
				ChgStatusFunc();
			}else if(mode == PHOTO_MODE){
				// The pressed image is swapped back after 100 ms while CutPicFunc runs at once.
				m_CutPicButton.setImageResource(R.drawable.shoot_photo_d);
				m_CutPicButton.postDelayed(new Runnable(){
					@Override
					public void run()
					{
						m_CutPicButton.setImageResource(R.drawable.shoot_photo);
					}
				}, 100);
				CutPicFunc();
			}		
			break;
		default:
		}
	}
	
	/**
	 * Toggles g_data.eEFlag; only when it was on are the playback window's size and its m_EvLayout
	 * margins reset to 0, and the button image is chosen from the value before the flip.
	 */
	private void ResetVideoToOri(){
		if(true == g_data.eEFlag)
		{
			g_data.playbackWnd.RrcoverOriSize();
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) g_data.playbackWnd.m_EvLayout
					.getLayoutParams();
			flp.leftMargin = 0;
			flp.topMargin = 0;
			g_data.playbackWnd.m_EvLayout.setLayoutParams(flp);
		}
		
		PlaybackWindow.SetBtnStatus(g_data.eEFlag, m_EEButton, R.drawable.ee, R.drawable.ee_d);
		g_data.eEFlag = !g_data.eEFlag;
	}
	
	/**
	 * When the video has not failed, viewPlayMode true means this press resumes (PLAY_RUNNING,
	 * pause image, PBView true), false means it pauses; then the flag flips. Nothing happens after
	 * a failure.
	 */
	private void ChgStatusFunc(){
		if (!g_data.getVideoFailed) {
			if (g_data.viewPlayMode) {
				JniFun.playPauseCam(g_data.servId, g_data.devId,
						g_data.playbackCamId, g_data.PLAY_RUNNING);
				m_ChgButton
						.setImageResource(R.drawable.pause);
				JniFun.setPBView();
				g_data.PBView = true;
			} else {
				JniFun.playPauseCam(g_data.servId, g_data.devId,
						g_data.playbackCamId, g_data.PLAY_PAUSE);
				m_ChgButton.setImageResource(R.drawable.play);
				JniFun.setPBNoView();
				g_data.PBView = false;
			}
			g_data.viewPlayMode = !g_data.viewPlayMode;
		}
	}
	
	/**
	 * Same toggle pattern as ChgStatusFunc: viewVoiceMode false starts playback audio, true stops
	 * it, then the flag flips; skipped entirely when the video failed.
	 */
	private void ChgVoiceFunc(){
		if (!g_data.getVideoFailed) {
			if (!g_data.viewVoiceMode) {
				JniFun.startPBAudio();
				m_VoiceButton
						.setImageResource(R.drawable.voice);
			} else {
				JniFun.stopPBAudio();
				m_VoiceButton
						.setImageResource(R.drawable.no_voice);
			}
			g_data.viewVoiceMode = !g_data.viewVoiceMode;
		}
	}
	
	/**
	 * Sizes come from the width by integer division: with width 1300 the time panel gets 650, the
	 * button panel 433 and each button 100.
	 */
	private void InitInterface(int width, int height, RelativeLayout flashParentLayout)
	{
		m_flashParentLayout = flashParentLayout;
		m_Width = width;
		PlaybackWindow.SetViewSize(m_ChgTimeLayout, width / 2, LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_BtnLayout, width / 3, LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_CutPicButton, width / 13, LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_ChgButton, width / 13, LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_VoiceButton, width / 13, LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_EEButton, width / 13, LayoutParams.MATCH_PARENT);
		m_ChgTimeLayout.setBackgroundResource(R.layout.backround_black);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) m_Context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// scrWidth becomes half of the longer screen side in either orientation; on a square
		// display both branches fail and scrWidth is left as it was.
		if(dm.widthPixels > dm.heightPixels){
			m_SView.scrWidth = dm.widthPixels / 2;
			m_View.scrWidth = dm.widthPixels / 2;
		}
		else if(dm.widthPixels < dm.heightPixels){
			m_SView.scrWidth = dm.heightPixels / 2;
			m_View.scrWidth = dm.heightPixels / 2;
		}
		m_View.PaintVideo(g_data.timeBuf, g_data.nTI);
		m_Hs.setHorizontalScrollBarEnabled(false);
		m_Hs.setHorizontalFadingEdgeEnabled(false);
		m_OperLayout.setAlpha(m_diaphaneity);
		m_OperLayout.setBackgroundResource(R.layout.oper_shape_x);	
		// The popup is exactly as wide as the two panels, 1083 for width 1300.
		g_data.viewOperDlg = new PopupWindow(m_OperLayout,
				width / 3 + width / 2, LayoutParams.WRAP_CONTENT);
		// Anchored bottom-centre with zero offset, which is the origin the drag offsets are
		// measured from.
		g_data.viewOperDlg.showAtLocation((View) flashParentLayout.getParent(),
				Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		g_data.viewOperDlg.setTouchable(true);
		g_data.viewOperDlg.setOutsideTouchable(true);
		g_data.viewOperDlg.update();
		// 85 dp converted to pixels and rounded; m_Height, the vertical drag limit, is height
		// minus half of it, e.g. density 2 gives 170, so height 1080 yields 995.
		final float scale = m_Context.getResources().getDisplayMetrics().density;
		int nHight = (int) (85 * scale + 0.5f);
		m_Height = height - nHight / 2;
		PlaybackWindow.SetBtnStatus(g_data.viewPlayMode, m_ChgButton, R.drawable.pause,
				R.drawable.play);
		PlaybackWindow.SetBtnStatus(g_data.viewVoiceMode, m_VoiceButton, R.drawable.no_voice,
				R.drawable.voice);
		PlaybackWindow.SetBtnStatus(g_data.eEFlag, m_EEButton, R.drawable.ee_d,
				R.drawable.ee);
		// bStopThread is cleared before m_Pb.runtime receives the ruler views.
		g_data.bStopThread = false;
		m_Pb.runtime(m_Hs, m_SView);
	}
	
	/**
	 * Clamps Y to 0..m_Height and X to -m_Width..m_Width, then saves the result as the base for
	 * the next drag.
	 */
	private void CorrectOffsetXY(){
		if(m_OffsetY < 0){
			m_OffsetY = 0;
		}else if(m_OffsetY > m_Height){
			m_OffsetY =  m_Height;
		}
		
		if(m_OffsetX < -m_Width){
			m_OffsetX = -m_Width;
		}else if(m_OffsetX > m_Width){
			m_OffsetX = m_Width;
		}
		
		m_FoundationX = m_OffsetX;
		m_FoundationY = m_OffsetY;
	}
	
	/**
	 * Finger motion is added to the saved base, with Y inverted so dragging up gives a larger
	 * offset: base Y 100, start y 500, now 450 gives 150.
	 */
	private void ResetDlgLocation(Point p1,Point p2, PopupWindow dlg)
	{
		m_OffsetX = m_FoundationX + p1.x - p2.x;
		m_OffsetY = m_FoundationY + -p1.y + p2.y;
		dlg.update(m_OffsetX, m_OffsetY, -1, -1);
	}
	
	/**
	 * Shows a toast when no SD card is present; otherwise the flash and sound only follow a true
	 * result from JniFun.OnPBPhoto. Does nothing after a video failure.
	 */
	public void CutPicFunc() {
		if (!g_data.getVideoFailed) {
			if (!g_data.isSDExist) {
				Toast.makeText(m_Context,
						m_Context.getResources().getString(R.string.have_no_sd_card),
						Toast.LENGTH_SHORT).show();
			} else {
				boolean nRet = JniFun.OnPBPhoto(g_data.playbackCamId);
				if (nRet) {
					FourX.TakePhotoFlash(m_Context, m_flashParentLayout);
					g_data.audioPhoto.play(1, 1, 1, 0, 0, 1);
				}
			}
		}
	}
	
	/**
	 * Returns false so the HorizontalScrollView still scrolls itself; only the time shown and the
	 * jump are handled here.
	 */
	private View.OnTouchListener timeCtrTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				int scrollX = m_Hs.getScrollX();
				// 2400 px of scroll span the 24 hours of a day, in seconds
				int nRealX = (scrollX * 24 * 3600) / 2400;
				if(nRealX >= 86400)
				{
					// A position at or past the end is pulled back to 86340 s, and the ruler
					// scrolls to 86340 * 2400 / 86400 = 2398.
					nRealX = 86340;
					int scrollT = nRealX * 2400 / (24 * 3600);
					m_Hs.smoothScrollTo(scrollT, 0);
				}

				g_data.jumpTime = nRealX;
				JniFun.setPBNoView();
				g_data.PBView = false;
				Log.i("g_data.PBView = false","g_data.PBView = false");
				m_Pb.m_threadFlag = g_data.ThreadStart;
				m_SView.ShowTime(nRealX);
				JniFun.jumpCamFile(g_data.servId, g_data.devId,
				g_data.playbackCamId, nRealX);
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				int scrollX = m_Hs.getScrollX();
				int nRealX = (scrollX * 24 * 3600) / 2400;
				m_SView.ShowTime(nRealX);
			}else if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Pairs with the ThreadStart set on release, so m_Pb's flag is ThreadEnd for the
				// length of the ruler touch.
				m_Pb.m_threadFlag = g_data.ThreadEnd;
			}
			return false;
		}
	};
	
	/**
	 * Maps the touched view to a mode; for the background it returns true so that its later MOVE
	 * and UP events keep reaching this listener and the popup can be dragged.
	 */
	private View.OnTouchListener btnClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int nMode = 0;
			if(v == m_EEButton){
				nMode = EE_MODE;
			}else if(v == m_VoiceButton){
				nMode = AUDIO_MODE;
			}else if(v == m_ChgButton){
				nMode = STATUS_MODE;
			}else if(v == m_CutPicButton){
				nMode = PHOTO_MODE;
			}else if(v == m_BackLayout){
				nMode = BACK_MODE;
			}
		
			SwitchCaseFunc(event, nMode);
			if(nMode != BACK_MODE)
				return m_RetFlag;
			else
				return true;
		}
	};
}
