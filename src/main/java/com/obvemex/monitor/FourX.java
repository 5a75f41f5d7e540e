/*
 * Builds and drives a live preview screen that shows up to data.MAX_SCREEN camera channels in a 1,
 * 4, 9 or 16 cell grid. Callers construct it, call Show, then ResumeWindow or FullWindowShowVideo
 * depending on orientation, as SwitchChannelInSixt does. InitInterface inflates one cell per
 * screen, starts the cameras through JniFun and starts a poll thread whose results a Handler
 * writes into the cells. Touches on the grid go to one listener, which turns swipes into page
 * changes, taps into a toggled overlay and double taps into single view, and drives PTZ commands
 * or resizing of the enlarged cell. The application object g_data holds the shared state (page and
 * selection in pageMsgIndex, streamMode, fullFlag, fourXEEFlag, highSpeedBallMode, OsdCollect),
 * which every listener reads and writes.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.obvemex.monitor.BottomDialog.SheetItemColor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the bottom sheet callback so that every sheet built in ShowBottomSheet, which passes
 * this as listener, reports the tapped item to onClick(which), and m_ViewNum decides which setting
 * that item changes.
 */
public class FourX implements BottomDialog.OnSheetItemClickListener {
	/* ScrollView object */
	ToolbarScrollView m_ButtonScroll;

	/* Data class object */
	data g_data;

	/* Screen attribute object */
	DisplayMetrics m_RealMetrics;

	/* Other object */
	private Handler m_Handler;
	/**
	 * Seven regions of the main layout by fixed index: 0 to 4 (counter, two blanks, title, bottom
	 * bar) are hidden in full window and shown again by ResumeWindow, 1 and 2 take m_blankHeight,
	 * 4 is sized to seven button widths, and 6 is the video area, whose size sets the enlarge
	 * bounds and the frame for 3D PTZ coordinates.
	 */
	RelativeLayout[] m_FullWindowLayout;

	private BottomDialog actionSheet;
	private ImageView mRecBtn;
	Context m_Context;
	/**
	 * m_CurrentTouchTime and m_LastTouchTime hold the times of the two latest finger lifts and
	 * feed the double tap test in DistinctClick; m_DownTime and m_UpTime bracket one gesture for
	 * the swipe speed test in SwitchMutilView.
	 */
	long m_CurrentTouchTime;
	long m_LastTouchTime;
	long m_DownTime;
	long m_UpTime;
	/**
	 * Used twice in milliseconds: DistinctClick waits this long before judging a tap, and two
	 * lifts closer together than this count as a double tap.
	 */
	long DOUBLE_TOUCH_TIME_LIMIT = 400;
	int MSG_FLAG = 294;
	int MSG_COLOR = 354;
	Thread m_CheckThread;
	int m_StartProgress;
	int TITLE_HEIGHT = 50;
	int BUTTON_WIDTH;
	int m_StatusHeight;
	/**
	 * Both distances are given in dp and converted to pixels in the constructor. Example at
	 * density 2: MAX_DISTANCE becomes 2 * 2 + 0.5 = 4.5 px and ENLARGE_DISTANCE 10 * 2 + 0.5 =
	 * 20.5 px.
	 */
	float ENLARGE_DISTANCE = 10;
	float MAX_DISTANCE = 2;
	/**
	 * Seek bar maxima for the colour panel. The contrast bar snaps to multiples of MAX_CONTRAST /
	 * 3, so with 75 its stops are 0, 25, 50 and 75; the red and blue bars run 0 to 80 and carry an
	 * offset of 120 to the device.
	 */
	int MAX_COLOR = 80;
	int MAX_CONTRAST = 75;
	int ScrollWidth = 0;
	/**
	 * Counts UPnP toasts shown by the stream handler, which stops after four; both buttons of
	 * UpnpTip set it back to 1.
	 */
	int Upnp_tip = 0;
	boolean is_check = true;
	/**
	 * is_Code and is_Color record which settings panel is attached, so a touch on another cell
	 * refreshes that panel for the new channel; both are cleared wherever the panels are removed.
	 * is_Full is set when the colour panel is opened from the full screen button.
	 */
	boolean is_Full = false;
	boolean is_Code = false;
	boolean is_Color = false;
	Handler m_StreamHandler;
	/* Layout object */
	RelativeLayout m_FourViewLayout;
	RelativeLayout m_NodesLayout;
	RelativeLayout mNodesLayout;
	RelativeLayout m_PageIndexLayout;
	RelativeLayout m_ModeLayout;
	RelativeLayout m_BtnLayout;
	RelativeLayout m_ScrollLayout;
	RelativeLayout m_ToolLayout;

	/* Button object */
	private ImageView m_ChgStreamButton;
	private ImageView m_VoiceButton;
	private ImageView m_ctlButton;
	private ImageView m_colorButton;
	private ImageView m_ShootPic;
	ImageView m_PTZ;
	private ImageView m_RecButton;
	private ImageView m_SpeakButton;
	private ImageView m_EEButton;
	private ImageView m_4Cut;
	private ImageView m_9Cut;
	private ImageView m_16Cut;

	ViewFlipper m_Flipper;

	DragVideoGridView m_AllPreViewVideo;

	ImageView[] m_Nodes;
	private ImageView[] mNodes;
	/**
	 * Stream status per screen id, filled with -1 here and later replaced as a whole by the poll
	 * thread with the array from JniFun.checkAcitive, which the UI thread handler then reads.
	 */
	private int[] m_CurrentStreamArray;
	private ImageView mTPBtn;
	private ImageView mStreanBtn;
	private ImageView mEnlargeBtn;
	private ImageView mAudioBtn;
	private ImageView mSpeakBtn;
	private ImageView mPTZBtn;
	private ImageView m_fcolorButton;
	private ImageView m4CutBtn;
	private ImageView m9CutBtn;
	private ImageView m16CutBtn;

	TextView m_IndexTxt;
	TextView m_PopupTxt;

	RelativeLayout m_CodeSetLayout;
	RelativeLayout m_ColorSetLayout;

	TextView m_QualityE;
	TextView m_CodeType;
	TextView m_CodeRate;
	TextView m_ClarityType;

	SeekBar m_ContrastSet;
	SeekBar m_RedSet;
	SeekBar m_BlueSet;

	private ImageView m_CloseCodeSet;
	private ImageView m_CloseColorSet;
	private ImageView m_WhiteBalance;

	/* Other object */
	/* Nodes,actually video positions */
	ArrayList<RelativeLayout> m_AllVideoList;
	/**
	 * Created in InitInterface only when backFlag is false; with backFlag true the adapter from an
	 * earlier call is reused.
	 */
	GridAdapter m_GridAdapter;
	/**
	 * Gesture points: m_StartPoint and m_EndPoint are the first finger at down and up,
	 * m_startPointC and m_endPointC the second finger, m_movePoint and m_movePointC the positions
	 * from the previous move event. The start pair is the reference spread for pinch scaling, and
	 * Stop tests the end pair to see whether a gesture took place.
	 */
	Point m_StartPoint;
	Point m_startPointC;
	Point m_EndPoint;
	Point m_endPointC;
	Point m_movePoint;
	Point m_movePointC;
	/**
	 * Raw screen positions, not view positions, so dragging the enlarged cell is not thrown off by
	 * the cell itself moving under the finger.
	 */
	Point m_DragPoint;
	Point m_StartDragPoint;
	Point m_No3DMoveEndPoint;
	/**
	 * True while a PTZ zoom or scroll command has been sent for the current gesture, so each
	 * starts at most once and the finger lift knows a stop command is needed.
	 */
	boolean m_sendFlag;
	ScaleAnimation animation;
	int m_LastAudio;
	int m_LastNumCol;
	/**
	 * VIDEO_WIDTH and VIDEO_HEIGHT are the smallest size of the enlarged cell (the video area) and
	 * MAX_WIDTH and MAX_HEIGHT twice that, as set by InitFrameLayout.
	 */
	int VIDEO_HEIGHT;
	int VIDEO_WIDTH;
	int MAX_HEIGHT;
	int MAX_WIDTH;
	int m_blankHeight;
	/**
	 * Counts qualifying taps for the double tap test: the first sets it to 1 and the second
	 * toggles and resets it.
	 */
	int m_TouchCount;
	/**
	 * Grid positions of the cell under the current and previous finger down; when they match, the
	 * tap tests treat the touch as a repeat on the same cell.
	 */
	int m_VideoNo;
	int m_PreVideoNo;
	/**
	 * Count move events whose spread grew or shrank by more than MAX_DISTANCE; a zoom step fires
	 * at the third, and ZoomFunc, EnlargeOrDescrease and each finger lift reset them.
	 */
	int m_enlargeMoveCount;
	int m_discreaseMoveCount;
	int m_OffTop;
	int m_DlgHeightBounds;
	boolean m_2PointFlag;

	/**
	 * Tells onClick which setting a sheet item changes: 1 quality, 2 stream control type, 3 bit
	 * rate, 4 clarity, 5 white balance. The white balance button sets it to 5.
	 */
	int m_ViewNum;
	Animation m_LeftIn;
	Animation m_LeftOut;
	Animation m_RightIn;
	Animation m_RightOut;
	private ImageView m_MenuButton;
	private ImageView m_SwitchButton;

	/**
	 * Label tables indexed by the values the device reports or the sheet item picked.
	 * m_BitRateArray is swapped between a range set and a fixed set when the stream control type
	 * changes.
	 */
	String[] m_StreamTypeArray;
	String[] m_BitRateArray;
	String[] m_ClarityArray;
	String[] m_QualityEArray;
	ArrayList<String> OsdsName;
	int[] screenIDs;

	/**
	 * Loads the layouts and views, converts the dp constants to pixels and resets the g_data flags
	 * that a new screen starts from. It does not attach anything to the activity; Show does that.
	 */
	public FourX(Context ProviderContext) {
		m_Context = ProviderContext;
		animation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		m_ButtonScroll = new ToolbarScrollView(m_Context);
		animation.setDuration(500);
		// The activity's Application must be the data class, or this cast throws; every instance
		// shares that one object.
		g_data = (data) ((Activity) m_Context).getApplication();
		g_data.fullFlag = false;
		g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
		g_data.highSpeedBallMode = false;
		m_RealMetrics = new DisplayMetrics();
		m_Handler = new Handler();
		// dp to px with rounding: the value is scaled by density and 0.5 is added before later int
		// casts truncate.
		MAX_DISTANCE = MAX_DISTANCE
				* m_Context.getResources().getDisplayMetrics().density + 0.5f;
		ENLARGE_DISTANCE = ENLARGE_DISTANCE
				* m_Context.getResources().getDisplayMetrics().density + 0.5f;

		// Filled in a fixed order that FullWindowShowVideo and ResumeWindow rely on, since they
		// loop over indices 0 to 4 only.
		m_FullWindowLayout = new RelativeLayout[7];
		m_FourViewLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.v_four_x, null);
		m_FullWindowLayout[0] = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.screen_num);
		m_FullWindowLayout[1] = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.blank2);
		m_FullWindowLayout[2] = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.blank1);
		m_FullWindowLayout[3] = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.preview_title_layout);
		m_FullWindowLayout[4] = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.bottom_layout);
		m_FullWindowLayout[5] = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.content_video);
		m_FullWindowLayout[6] = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.four_videos);

		m_NodesLayout = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.nodes_layout);
		mNodesLayout = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.nos_layout);
		m_PageIndexLayout = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.page_index);
		m_ModeLayout = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.page_sel_layout);
		m_BtnLayout = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.btn_layout);
		m_ScrollLayout = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.scroll_layout);
		m_ToolLayout = (RelativeLayout) m_FourViewLayout
				.findViewById(R.id.blank3);

		m_ChgStreamButton = (ImageView) m_FourViewLayout
				.findViewById(R.id.chg_oper);
		m_VoiceButton = (ImageView) m_FourViewLayout
				.findViewById(R.id.voice_oper);
		m_ctlButton = (ImageView) m_FourViewLayout.findViewById(R.id.ctl_oper);
		m_colorButton = (ImageView) m_FourViewLayout
				.findViewById(R.id.color_oper);
		m_ShootPic = (ImageView) m_FourViewLayout.findViewById(R.id.pic_oper);
		m_PTZ = (ImageView) m_FourViewLayout.findViewById(R.id.ptzflag);
		m_RecButton = (ImageView) m_FourViewLayout.findViewById(R.id.rec_oper);
		m_SpeakButton = (ImageView) m_FourViewLayout
				.findViewById(R.id.speak_oper);
		m_EEButton = (ImageView) m_FourViewLayout.findViewById(R.id.ee_oper);
		m_4Cut = (ImageView) m_FourViewLayout.findViewById(R.id.mode4);
		m_9Cut = (ImageView) m_FourViewLayout.findViewById(R.id.mode9);
		m_16Cut = (ImageView) m_FourViewLayout.findViewById(R.id.mode16);

		m_Flipper = (ViewFlipper) m_FourViewLayout
				.findViewById(R.id.viewflipper);
		m_AllPreViewVideo = (DragVideoGridView) m_FourViewLayout
				.findViewById(R.id.all_video);

		// Four page dots in each of two places, the toolbar row and the overlay row; SetNodeSel
		// updates both together.
		m_Nodes = new ImageView[4];
		mNodes = new ImageView[4];
		// The status array is indexed by screen id, so it needs one slot per screen,
		// data.MAX_SCREEN in total.
		m_CurrentStreamArray = new int[data.MAX_SCREEN];
		Arrays.fill(m_CurrentStreamArray, -1);

		m_Nodes[0] = (ImageView) m_FourViewLayout.findViewById(R.id.node1);
		m_Nodes[1] = (ImageView) m_FourViewLayout.findViewById(R.id.node2);
		m_Nodes[2] = (ImageView) m_FourViewLayout.findViewById(R.id.node3);
		m_Nodes[3] = (ImageView) m_FourViewLayout.findViewById(R.id.node4);

		mTPBtn = (ImageView) m_FourViewLayout.findViewById(R.id.photo_o);
		mStreanBtn = (ImageView) m_FourViewLayout.findViewById(R.id.stream_o);
		mEnlargeBtn = (ImageView) m_FourViewLayout.findViewById(R.id.enlarge_o);
		mAudioBtn = (ImageView) m_FourViewLayout.findViewById(R.id.audio_o);
		mSpeakBtn = (ImageView) m_FourViewLayout.findViewById(R.id.speak_o);
		mPTZBtn = (ImageView) m_FourViewLayout.findViewById(R.id.ptz_o);
		m_fcolorButton = (ImageView) m_FourViewLayout
				.findViewById(R.id.colorset_o);
		m4CutBtn = (ImageView) m_FourViewLayout.findViewById(R.id.mo4);
		m9CutBtn = (ImageView) m_FourViewLayout.findViewById(R.id.mo2);
		m16CutBtn = (ImageView) m_FourViewLayout.findViewById(R.id.mo3);
		mNodes[0] = (ImageView) m_FourViewLayout.findViewById(R.id.no1);
		mNodes[1] = (ImageView) m_FourViewLayout.findViewById(R.id.no2);
		mNodes[2] = (ImageView) m_FourViewLayout.findViewById(R.id.no3);
		mNodes[3] = (ImageView) m_FourViewLayout.findViewById(R.id.no4);

		m_IndexTxt = (TextView) m_FourViewLayout.findViewById(R.id.index_txt);
		m_PopupTxt = (TextView) m_FourViewLayout.findViewById(R.id.popup_txt);

		// The two settings panels are inflated apart from the main layout and added to or removed
		// from m_FourViewLayout when needed, so removeView works even when a panel is not
		// attached.
		m_CodeSetLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.code_setting, null);
		m_ColorSetLayout = (RelativeLayout) LayoutInflater.from(m_Context)
				.inflate(R.layout.color_setting, null);
		m_QualityE = (TextView) m_CodeSetLayout
				.findViewById(R.id.quality_enhancement);
		m_CodeType = (TextView) m_CodeSetLayout
				.findViewById(R.id.streamctrl_type);
		m_CodeRate = (TextView) m_CodeSetLayout.findViewById(R.id.stream_type);
		m_ClarityType = (TextView) m_CodeSetLayout
				.findViewById(R.id.clarity_type);

		m_ContrastSet = (SeekBar) m_ColorSetLayout
				.findViewById(R.id.contrast_set);
		m_RedSet = (SeekBar) m_ColorSetLayout.findViewById(R.id.red_set);
		m_BlueSet = (SeekBar) m_ColorSetLayout.findViewById(R.id.blue_set);
		m_CloseCodeSet = (ImageView) m_CodeSetLayout
				.findViewById(R.id.close_code);
		m_CloseColorSet = (ImageView) m_ColorSetLayout
				.findViewById(R.id.close_color);
		m_WhiteBalance = (ImageView) m_ColorSetLayout
				.findViewById(R.id.whiteb_set);

		/* Other object */
		m_AllVideoList = new ArrayList<RelativeLayout>();
		m_StartPoint = new Point();
		m_startPointC = new Point();
		m_EndPoint = new Point();
		m_endPointC = new Point();
		m_movePoint = new Point();
		m_movePointC = new Point();
		m_DragPoint = new Point();
		m_StartDragPoint = new Point();
		m_No3DMoveEndPoint = new Point();
		m_sendFlag = false;
		m_LastAudio = -1;
		m_blankHeight = 0;
		m_TouchCount = 0;
		m_VideoNo = 0;
		m_PreVideoNo = m_VideoNo;
		m_enlargeMoveCount = 0;
		m_discreaseMoveCount = 0;
		m_DlgHeightBounds = 0;
		Upnp_tip = 0;
		m_2PointFlag = false;
		g_data.fourXEEFlag = false;
		m_LeftIn = android.view.animation.AnimationUtils.loadAnimation(
				m_Context, R.layout.left_in);
		m_LeftOut = android.view.animation.AnimationUtils.loadAnimation(
				m_Context, R.layout.left_out);
		m_RightIn = android.view.animation.AnimationUtils.loadAnimation(
				m_Context, R.layout.right_in);
		m_RightOut = android.view.animation.AnimationUtils.loadAnimation(
				m_Context, R.layout.right_out);

		m_MenuButton = (ImageView) m_FourViewLayout.findViewById(R.id.pipe_text);
		m_SwitchButton = (ImageView) m_FourViewLayout.findViewById(R.id.switch_channel);
		// The scroll view used from here on is the one inside the inflated layout; it then gets
		// the two direction labels it shows.
		m_ButtonScroll = (ToolbarScrollView) m_FourViewLayout.findViewById(R.id.button_scroll);

		m_ButtonScroll.m_LeftD = (TextView) m_FourViewLayout
				.findViewById(R.id.direction_l);
		m_ButtonScroll.m_RightD = (TextView) m_FourViewLayout
				.findViewById(R.id.direction_r);
		// Order matters: each array index is the value that the device reports or that onClick
		// sends for the matching sheet item.
		m_StreamTypeArray = new String[] { m_Context.getResources().getString(R.string.UnCertain_Stream),
				m_Context.getResources().getString(R.string.Constant_Stream) };
		m_BitRateArray = new String[] { "<2Mbps", "2Mbps~3Mbps",
				"3Mbps~4Mbps", ">4Mbps" };
		m_ClarityArray = new String[] { "SD", "HD" };
		m_QualityEArray = new String[] { m_Context.getResources().getString(R.string.None),
				m_Context.getResources().getString(R.string.Mid), m_Context.getResources().getString(R.string.High) };
	}
	
	/* Show four window */
	public void Show(boolean backFalg) {
		// The content view must exist before the listeners are attached, so InitInterface runs
		// first. Each action has a toolbar button and an overlay button that share one listener;
		// the overlay buttons also pause the overlay's auto hide timer.
		AnimationShow.ShowAfterAnimation(m_Context, m_FourViewLayout);
		InitInterface(backFalg);
		m_ButtonScroll.m_LeftD.setVisibility(View.GONE);
		m_4Cut.setOnTouchListener(ModeBtnListener);
		m_9Cut.setOnTouchListener(ModeBtnListener);
		m_16Cut.setOnTouchListener(ModeBtnListener);
		m4CutBtn.setOnTouchListener(ModeBtnListener);
		m9CutBtn.setOnTouchListener(ModeBtnListener);
		m16CutBtn.setOnTouchListener(ModeBtnListener);
		m_AllPreViewVideo.setOnTouchListener(m_GridVideListener);
		m_EEButton.setOnClickListener(ElEnlargeBtnListener);
		mEnlargeBtn.setOnClickListener(ElEnlargeBtnListener);
		// RemoveListener returns false, so the click listener on the same button still runs after
		// the auto hide timer is cancelled.
		mEnlargeBtn.setOnTouchListener(RemoveListener);
		m_ShootPic.setOnTouchListener(TakePhotoListener);
		mTPBtn.setOnTouchListener(TakePhotoListener);
		m_MenuButton.setOnTouchListener(MenuBtnListener);
		m_SwitchButton.setOnTouchListener(SwitchOsdListener);
		m_VoiceButton.setOnClickListener(AudiobtnListener);
		mAudioBtn.setOnClickListener(AudiobtnListener);
		mAudioBtn.setOnTouchListener(RemoveListener);
		m_ctlButton.setOnClickListener(PTZBtnListener);
		mPTZBtn.setOnClickListener(PTZBtnListener);
		mPTZBtn.setOnTouchListener(RemoveListener);
		m_ChgStreamButton.setOnClickListener(VideoStreamBtnListener);
		mStreanBtn.setOnClickListener(VideoStreamBtnListener);
		m_colorButton.setOnClickListener(ColorBtnListener);
		m_fcolorButton.setOnClickListener(ColorBtnListener);
		mStreanBtn.setOnTouchListener(RemoveListener);
		m_SpeakButton.setOnClickListener(SpeakBtnListener);
		mSpeakBtn.setOnClickListener(SpeakBtnListener);
		mSpeakBtn.setOnTouchListener(RemoveListener);
		// The record button gets no click action and InitInterface hides it.
		m_RecButton.setOnClickListener(null);
		m_ButtonScroll.setHorizontalScrollBarEnabled(false);
	}

	/* Judge an item does has video or not */
	public boolean ItemHasVideo(GridAdapter gridAdapter,
			data.pageMsgClass pageInfo) {
		// currentSelIndex is 1-based within the page, so the list index is sel + page * mode - 1.
		// Example: cell 2 on page index 1 in 4-cell mode gives 5. An empty label or any of the
		// four failure texts counts as no video.
		int RealID = (pageInfo.currentSelIndex + pageInfo.currentPageIndex
				* pageInfo.currentMode) - 1;
		// RealID must be within mVideos, that is below data.MAX_SCREEN, or get throws; the texts
		// compared below are the same ones the stream handler writes into a failed cell.
		String str = ((TextView) gridAdapter.mVideos.get(RealID).findViewById(
				R.id.channel_txt)).getText().toString();
		return (str.length() != 0
				&& !str.equals(m_Context.getResources().getString(R.string.Failed_tip))
				&& !str.equals(m_Context.getResources().getString(R.string.Failed_htip)) && !str
					.equals(m_Context.getResources().getString(R.string.Failed_ptip))
				&& !str.equals(m_Context.getResources().getString(R.string.Failed_pptip)));
	}

	/**
	 * Only the toolbar copies of the mode buttons are affected; the overlay copies are shown or
	 * hidden through m_ModeLayout.
	 */
	private void SetBtnShow(boolean show) {
		if (show) {
			m_4Cut.setVisibility(View.VISIBLE);
			m_9Cut.setVisibility(View.VISIBLE);
			m_16Cut.setVisibility(View.VISIBLE);
		} else {
			m_4Cut.setVisibility(View.GONE);
			m_9Cut.setVisibility(View.GONE);
			m_16Cut.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses between a page counter text such as 3/5 (true) and the page dot rows (false), since
	 * single view and multi group paging show their position as text.
	 */
	public void ShowTxt(boolean ifShow) {
		if (!ifShow) {
			m_IndexTxt.setVisibility(View.GONE);
			m_PopupTxt.setVisibility(View.GONE);
			m_NodesLayout.setVisibility(View.VISIBLE);
			mNodesLayout.setVisibility(View.VISIBLE);
		} else {
			m_IndexTxt.setVisibility(View.VISIBLE);
			m_PopupTxt.setVisibility(View.VISIBLE);
			m_NodesLayout.setVisibility(View.GONE);
			mNodesLayout.setVisibility(View.GONE);
		}
	}

	/* Change the number of 4, 9, or 16 mode */
	private void SetPageMsg(int lineNum) {
		// Works in 1-based positions over all channels: the current selection is turned into an
		// absolute position, pages and selection are worked out again for the new cell count, and
		// only then is currentMode replaced.
		m_AllPreViewVideo.setNumColumns(lineNum);

		int counts = lineNum * lineNum;
		m_GridAdapter.Set4916(counts);
		m_AllPreViewVideo.setAdapter(m_GridAdapter);
		// Example: in 9 cell mode, page 0, cell 7 gives absolute position 7.
		int realSelPosition = g_data.pageMsgIndex.currentSelIndex
				+ g_data.pageMsgIndex.currentPageIndex
				* g_data.pageMsgIndex.currentMode;
		// If the selection lies past the last channel, it moves to the last channel's cell on the
		// last page and the position is worked out again.
		if (realSelPosition > g_data.pageMsgIndex.lastVideoIndex) {
			g_data.pageMsgIndex.currentSelIndex = g_data.pageMsgIndex.lastVideoIndex
					- (g_data.pageMsgIndex.allPages - 1)
					* g_data.pageMsgIndex.currentMode;
			realSelPosition = g_data.pageMsgIndex.currentSelIndex
					+ g_data.pageMsgIndex.currentPageIndex
					* g_data.pageMsgIndex.currentMode;
		}

		// Pages are ceil(channels / counts) and the page is the first one whose end reaches the
		// position. Example: 12 channels, position 7, new 4 cell mode: 12 % 4 == 0 so 3 pages;
		// page 0 ends at 4, page 1 ends at 8 >= 7, so page 1 and cell 7 % 4 = 3. A remainder of 0
		// means the last cell of its page.
		if (g_data.pageMsgIndex.lastVideoIndex > counts) {
			if (g_data.pageMsgIndex.lastVideoIndex % counts == 0) {
				g_data.pageMsgIndex.allPages = g_data.pageMsgIndex.lastVideoIndex
						/ counts;
			} else {
				g_data.pageMsgIndex.allPages = g_data.pageMsgIndex.lastVideoIndex
						/ counts + 1;
			}
			for (int i = 0; i < g_data.pageMsgIndex.allPages; i++) {
				if ((i + 1) * counts >= realSelPosition) {
					g_data.pageMsgIndex.currentPageIndex = i;
					break;
				}
			}
			// With lineNum 1 each channel is its own page: 5 channels at position 3 give page 2,
			// and 3 % 1 = 0 becomes cell 1, shown below as 3/5.
			g_data.pageMsgIndex.currentSelIndex = realSelPosition % counts;
			if (g_data.pageMsgIndex.currentSelIndex == 0) {
				g_data.pageMsgIndex.currentSelIndex = counts;
			}
		} else {
			g_data.pageMsgIndex.allPages = 1;
			g_data.pageMsgIndex.currentPageIndex = 0;
			g_data.pageMsgIndex.currentSelIndex = realSelPosition;
		}
		// Written last because every position above was worked out with the old cell count.
		g_data.pageMsgIndex.currentMode = counts;

		// The highlight takes a 0-based position on the page, hence the - 1.
		m_AllPreViewVideo.SetSelPosBackgroundRed(m_GridAdapter,
				g_data.pageMsgIndex.currentSelIndex - 1);
		ShowCurVideo(g_data.pageMsgIndex);

		// Multi cell pages use the dots; single view shows the page counter text.
		if (lineNum != 1) {
			SetNodeSel(g_data.pageMsgIndex);
		} else {
			String str = (g_data.pageMsgIndex.currentPageIndex + 1) + "/"
					+ g_data.pageMsgIndex.allPages;
			m_IndexTxt.setText(str);
			m_PopupTxt.setText(str);
		}
	}

	/*
	 * Get the current screen, the condition is:if your current screen has
	 * video,then screen id set,otherwise set -1.
	 */
	private void GetCurScreen(data.pageMsgClass pageInfo) {
		// Fills the screenIDs field the same way ShowCurVideo fills its local array, but passes
		// nothing to the native side.
		screenIDs = new int[data.MAX_SCREEN];
		Arrays.fill(screenIDs, -1);
		for (int i = 0; i < pageInfo.currentMode; i++) {
			int startPos = pageInfo.currentMode * pageInfo.currentPageIndex;
			if (startPos + i < data.MAX_SCREEN) {
				YuvSurfaceView video = (YuvSurfaceView) m_GridAdapter.mVideos
						.get(startPos + i).findViewById(R.id.video_view);
				TextView txt = (TextView) m_GridAdapter.mVideos.get(startPos + i)
						.findViewById(R.id.channel_txt);
				screenIDs[i] = video.m_scrId;
				if (txt.getText().toString().length() <= 0) {
					screenIDs[i] = -1;
				}
			}
		}
	}

	/*
	 * Show the current video screen
	 */
	private void ShowCurVideo(data.pageMsgClass pageInfo) {
		// For each cell of the current page, takes the screen id of the cell at page start + i, or
		// -1 when that cell has no channel name or lies past data.MAX_SCREEN. Example: 4 cell
		// mode, page 1 takes cells 4 to 7 into slots 0 to 3; slots from 4 on stay -1.
		int[] screenIDs = new int[data.MAX_SCREEN];
		Arrays.fill(screenIDs, -1);
		for (int i = 0; i < pageInfo.currentMode; i++) {
			int startPos = pageInfo.currentMode * pageInfo.currentPageIndex;
			if (startPos + i < data.MAX_SCREEN) {
				YuvSurfaceView video = (YuvSurfaceView) m_GridAdapter.mVideos
						.get(startPos + i).findViewById(R.id.video_view);
				TextView txt = (TextView) m_GridAdapter.mVideos.get(startPos + i)
						.findViewById(R.id.channel_txt);
				screenIDs[i] = video.m_scrId;
				if (txt.getText().toString().length() <= 0) {
					screenIDs[i] = -1;
				}
			}
		}

		// The native side receives the whole array, which has a fixed length of data.MAX_SCREEN
		// with -1 in unused slots.
		JniFun.getCurScreen(screenIDs);
	}

	/*
	 * Set node visible when change page
	 */
	public void SetNodeSel(data.pageMsgClass pageInfo) {
		// One dot per existing page among the first four; dots for missing pages are hidden so the
		// row shows the page count.
		int i;
		for (i = 0; i < 4; i++) {
			if (i < pageInfo.allPages) {
				m_Nodes[i].setVisibility(View.VISIBLE);
				mNodes[i].setVisibility(View.VISIBLE);
			} else {
				m_Nodes[i].setVisibility(View.GONE);
				mNodes[i].setVisibility(View.GONE);
			}
		}
		// The current page's dot gets the selected image and the others the plain one, in both
		// rows.
		for (i = 0; i < pageInfo.allPages; i++) {
			if (i == pageInfo.currentPageIndex) {
				m_Nodes[i].setImageResource(R.drawable.sel);
				mNodes[i].setImageResource(R.drawable.sel);
			} else {
				m_Nodes[i].setImageResource(R.drawable.none);
				mNodes[i].setImageResource(R.drawable.none);
			}
		}
	}

	/**
	 * Sets the enlarge bounds: the cell can shrink to the given size, normally the video area, and
	 * grow to twice that in each direction.
	 */
	public void InitFrameLayout(int width, int height) {
		VIDEO_WIDTH = width;
		VIDEO_HEIGHT = height;
		MAX_WIDTH = VIDEO_WIDTH * 2;
		MAX_HEIGHT = VIDEO_HEIGHT * 2;
	}

	public void SetLayoutSizeAndOffset(int width, int height, int offsetX,
			int offsetY, RelativeLayout itemLayout) {
		// Sizes below the bounds are raised to them; offsets below 0 leave the margin as it is,
		// which EnlargeOrDescrease uses by passing -1, -1. The cell's parent must use FrameLayout
		// params for the cast to work.
		width = width < VIDEO_WIDTH ? VIDEO_WIDTH : width;
		height = height < VIDEO_HEIGHT ? VIDEO_HEIGHT : height;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemLayout
				.getLayoutParams();
		lp.width = width;
		lp.height = height;
		if (offsetX >= 0) {
			lp.leftMargin = offsetX;
		}
		if (offsetY >= 0) {
			lp.topMargin = offsetY;
		}
		itemLayout.setLayoutParams(lp);
	}

	/* Scale the enlarged video by a two-finger gesture */
	public void EnlargeOrDescrease(Point pointA, Point pointB) {
		// The adapter flag stays true while pinch scaling and is set back to false when
		// enlargement is switched off.
		m_GridAdapter.mGetWHFromCur = true;
		// The scale is the current finger spread over the reference spread from m_startPointC and
		// m_StartPoint. Example: reference 200 px, now 240 px, scale 1.2.
		float scale = PlaybackWindow.CaculateDistance(pointA, pointB)
				/ PlaybackWindow.CaculateDistance(m_startPointC, m_StartPoint);

		Point currentPoint;
		Point formatPoint;
		// In enlarge mode the grid shows one cell, so its first child holds the layout that is
		// resized.
		RelativeLayout itemLayout = (RelativeLayout) m_AllPreViewVideo
				.getChildAt(0).findViewById(R.id.video_item);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemLayout
				.getLayoutParams();
		float widthScale = scale;
		float heightScale = scale;
		// Each axis is clamped so the new size stays within the bounds. Example: width 1000, scale
		// 1.8, MAX_WIDTH 1600 gives 1800, which is too much, so the factor becomes 1600 / 1000 =
		// 1.6 and the width exactly 1600.
		if (lp.width * widthScale >= MAX_WIDTH) {
			widthScale = MAX_WIDTH / (float) lp.width;
		} else if (lp.width * widthScale <= VIDEO_WIDTH) {
			widthScale = VIDEO_WIDTH / (float) lp.width;
		}
		if (lp.height * heightScale >= MAX_HEIGHT) {
			heightScale = MAX_HEIGHT / (float) lp.height;
		} else if (lp.height * heightScale <= VIDEO_HEIGHT) {
			heightScale = VIDEO_HEIGHT / (float) lp.height;
		}
		// The cell is shifted by the pinch centre minus the scaled centre, so it grows around the
		// fingers. Example: centre x 200 at scale 1.1 moves the left margin by 200 - 220 = -20.
		currentPoint = PlaybackWindow.GetCenterPoint(pointA, pointB);
		formatPoint = PlaybackWindow.getPoint((int) (currentPoint.x * scale),
				(int) (currentPoint.y * scale));
		// The shift is applied with the size from before the resize, and the new size follows.
		MoveVideo(currentPoint, formatPoint, itemLayout);
		SetLayoutSizeAndOffset((int) (lp.width * widthScale),
				(int) (lp.height * heightScale), -1, -1, itemLayout);
		// The next resize scales from the spread now, not from the gesture's start: the second
		// finger's start point is moved so that its distance from m_StartPoint is this spread.
		m_startPointC = PlaybackWindow.getPoint(m_StartPoint.x + pointA.x - pointB.x,
				m_StartPoint.y + pointA.y - pointB.y);
		m_enlargeMoveCount = 0;
		m_discreaseMoveCount = 0;
	}

	/**
	 * Moves the cell by pointA - pointB and keeps the video area covered: the left and top margins
	 * never go above 0, and the right and bottom edges never end up inside VIDEO_WIDTH and
	 * VIDEO_HEIGHT.
	 */
	public void MoveVideo(Point pointA, Point pointB, RelativeLayout itemLayout) {
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) itemLayout
				.getLayoutParams();

		// rightSideOffset and bottomSideOffset are taken from the moved margins, before the clamp
		// to 0, and used for the edge checks below.
		flp.leftMargin = pointA.x - pointB.x + flp.leftMargin;
		flp.topMargin = pointA.y - pointB.y + flp.topMargin;
		int rightSideOffset = flp.leftMargin + flp.width;
		int bottomSideOffset = flp.topMargin + flp.height;
		// Example: VIDEO_WIDTH 800, width 1200, left margin -300, move -200 gives -500 and a right
		// edge at 700; 700 < 800, so the margin becomes -400 and the right edge 800.
		if (flp.leftMargin > 0) {
			flp.leftMargin = 0;
		}
		if (flp.topMargin > 0) {
			flp.topMargin = 0;
		}
		if (rightSideOffset < VIDEO_WIDTH) {
			flp.leftMargin += VIDEO_WIDTH - rightSideOffset;
		}
		if (bottomSideOffset < VIDEO_HEIGHT) {
			flp.topMargin += VIDEO_HEIGHT - bottomSideOffset;
		}

		itemLayout.setLayoutParams(flp);
	}

	/* Other function */
	/* Init interface */
	private void InitInterface(boolean backFlag) {
		// Sizes the toolbar once the scroll view is measured: the pre-draw listener removes
		// itself, so it runs only for the first frame, and returns true so that frame is still
		// drawn.
		ViewTreeObserver vto = m_ButtonScroll.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// 在这里获得view的高度和宽度
				m_ButtonScroll.getViewTreeObserver().removeOnPreDrawListener(
						this);
					// Four buttons fill the visible width and the bottom bar is seven button
					// widths, so the other three are reached by scrolling. Example: width 1080
					// gives buttons 270 px wide and a bar 1890 px wide.
					ScrollWidth = m_ButtonScroll.getMeasuredWidth();
					BUTTON_WIDTH = ScrollWidth / 4;
					PlaybackWindow.SetViewSize(m_FullWindowLayout[4],
							ScrollWidth / 4 * 7,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				PlaybackWindow.SetViewSize(m_ShootPic, BUTTON_WIDTH,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				PlaybackWindow.SetViewSize(m_colorButton, BUTTON_WIDTH,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				PlaybackWindow.SetViewSize(m_VoiceButton, BUTTON_WIDTH,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				PlaybackWindow.SetViewSize(m_ctlButton, BUTTON_WIDTH,
						 RelativeLayout.LayoutParams.MATCH_PARENT);
				PlaybackWindow.SetViewSize(m_ChgStreamButton, BUTTON_WIDTH,
						 RelativeLayout.LayoutParams.MATCH_PARENT);
				PlaybackWindow.SetViewSize(m_EEButton, BUTTON_WIDTH,
						 RelativeLayout.LayoutParams.MATCH_PARENT);
				PlaybackWindow.SetViewSize(m_SpeakButton, BUTTON_WIDTH,
						 RelativeLayout.LayoutParams.MATCH_PARENT);
				Log.d("--->", "asddderrq" + ScrollWidth);
				return true;
			}
		});
		// cDirection is set by a swipe before the screen is rebuilt (1 back, 2 forward) and picks
		// the flip animation; it is reset to 0 so the next plain Show does not animate.
		if (g_data.cDirection == 1) {
			m_Flipper.setOutAnimation(m_RightOut);
			m_Flipper.setInAnimation(m_RightIn);
			m_Flipper.showPrevious();
		} else if (g_data.cDirection == 2) {
			m_Flipper.setOutAnimation(m_LeftOut);
			m_Flipper.setInAnimation(m_LeftIn);
			m_Flipper.showNext();
		}
		// waitCount starts again for this screen; the stream handler counts failures with it.
		g_data.cDirection = 0;
		g_data.waitCount = 0;
		// Native view state is reset before this screen takes over the content view.
		JniFun.setPBNoView();
		JniFun.setView();
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		PlaybackWindow.SetBtnStatus(
				g_data.streamMode != g_data.O_TO_MAINCONTROL_B,
				m_ChgStreamButton, R.drawable.hd, R.drawable.sd);
		PlaybackWindow.SetBtnStatus(g_data.highSpeedBallMode, m_ctlButton,
				R.drawable.ctl_no, R.drawable.ctl);
		PlaybackWindow.SetBtnStatus(!g_data.fourXEEFlag, m_EEButton,
				R.drawable.ee, R.drawable.ee_d);

		((Activity) m_Context).setContentView(m_FourViewLayout);
		// The channel count is read for the first selected device; ableCount, used as the channel
		// count in single channel swiping, copies it.
		g_data.actualCamNum = JniFun.getCamNum(g_data.servId,
				g_data.OsdCollect.devIds[0], g_data.actualCamIndex);
		g_data.ableCount = g_data.actualCamNum;

		data.currentLayout = m_FourViewLayout;
		((Activity) m_Context).getWindowManager().getDefaultDisplay()
				.getMetrics(m_RealMetrics);

		// Spare height is split into the two blanks so the square video area, as tall as the
		// screen is wide, sits between them. Example: 1080 x 1920 at density 3, status bar 72:
		// OthHeight = 170 * 3 + 0.5 = 510, blank = (1920 - 1080 - 510 - 72) / 2 = 129.
		m_StatusHeight = getStatusHeight(m_Context);
		m_DlgHeightBounds = m_RealMetrics.heightPixels;
		int ScreenWidth = m_RealMetrics.widthPixels;
		int ScreenHeight = m_RealMetrics.heightPixels;
		int OthHeight = (int) ((TITLE_HEIGHT * 3 + 20)
				* m_Context.getResources().getDisplayMetrics().density + 0.5f);
		m_blankHeight = (ScreenHeight - ScreenWidth - OthHeight - m_StatusHeight) / 2;
		// Continuing the example: the title is 50 * 3 + 0.5 = 150 px, so the grid starts 150 + 129
		// = 279 px down, which the grid is given with SetOffTop for its touch handling.
		m_OffTop = (int) (TITLE_HEIGHT
				* m_Context.getResources().getDisplayMetrics().density + 0.5f)
				+ m_blankHeight;
		Log.d("--->", "asddderr" + ScrollWidth);
		PlaybackWindow.SetViewSize(m_FullWindowLayout[1],
				RelativeLayout.LayoutParams.MATCH_PARENT, m_blankHeight);
		PlaybackWindow.SetViewSize(m_FullWindowLayout[2],
				RelativeLayout.LayoutParams.MATCH_PARENT, m_blankHeight);
		PlaybackWindow.SetViewSize(m_FullWindowLayout[6],
				RelativeLayout.LayoutParams.MATCH_PARENT, ScreenWidth);

		m_RecButton.setVisibility(View.GONE);
		if (g_data.highSpeedBallMode) {
			m_PTZ.setVisibility(View.VISIBLE);
		} else {
			m_PTZ.setVisibility(View.GONE);
		}

		// One label pair per screen slot: an empty name and the text -1.-1 for slots without a
		// channel. GetDevIdOsdNo later splits that text at the dot into device id and channel
		// number.
		OsdsName = new ArrayList<String>();
		ArrayList<String> DevIdOsdId = new ArrayList<String>();
		for (int i = 0; i < data.MAX_SCREEN; i++) {
			OsdsName.add("");
			DevIdOsdId.add("-1.-1");
		}
		/* Create video list and bind this list to gridadapter */
		for (int i = 0; i < g_data.OsdCollect.length; i++) {
			if (i < g_data.OsdCollect.length) {
				String OsdText = JniFun.getCamOsdText(g_data.servId,
						g_data.OsdCollect.devIds[i], g_data.OsdCollect.osdNO[i]);
				if (OsdText.length() == 0)
					OsdText = m_Context.getResources().getString(R.string.osd)
							+ (g_data.OsdCollect.osdNO[i] + 1);

				String DvrNameStr = JniFun.getDvrOsdText(g_data.servId,
						g_data.OsdCollect.devIds[i]);
				if (DvrNameStr.length() == 0) {
					DvrNameStr = data.STAN_PRE_NAME
							+ (g_data.OsdCollect.devIds[i] + 1);
				}

				OsdText = DvrNameStr + "  -  " + OsdText;
				OsdsName.set(i, OsdText);
				DevIdOsdId.set(i,
						g_data.OsdCollect.devIds[i] + "."
								+ g_data.OsdCollect.osdNO[i]);
			}
		}

		// One cell per screen slot, whose surface gets screen id = slot index; the list is handed
		// to the adapter created below.
		for (int i = 0; i < data.MAX_SCREEN; i++) {
			RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(
					m_Context).inflate(R.layout.video, null);
			((YuvSurfaceView) itemLayout.findViewById(R.id.video_view)).m_scrId = i;
			TextView OsdTxt = (TextView) itemLayout
					.findViewById(R.id.channel_txt);
			TextView devOsdIdTxt = (TextView) itemLayout
					.findViewById(R.id.devid_osdid);
			OsdTxt.setText(OsdsName.get(i));
			devOsdIdTxt.setText(DevIdOsdId.get(i));

			m_AllVideoList.add(itemLayout);
		}
		// On a return (backFlag true) the adapter, page state and running cameras stay as they
		// were, so the whole block below is skipped.
		if (!backFlag) {
			m_GridAdapter = new GridAdapter(m_Context, m_AllPreViewVideo,
					m_AllVideoList);

		}
		m_AllPreViewVideo.setAdapter(m_GridAdapter);
		m_AllPreViewVideo.SetOffTop(m_OffTop);
		if (!backFlag) {
			/* Set view mode according to the number of channels */
			if (g_data.OsdCollect.length == 1 && g_data.ableCount >= 1
					&& g_data.pageCountInSixt == 0) {
				// A single channel with no multi group paging opens in single view: native view
				// mode 2, counter text current/ableCount and the mode buttons hidden.
				m_LastNumCol = 1;
				JniFun.setViewMode(2);
				m_AllPreViewVideo.mHandler
						.removeCallbacks(m_AllPreViewVideo.mLongClickRunnable);
				// currentIndex becomes the position of the selected channel among the device's
				// channels, which the single channel swipe then steps through.
				for (int i = 0; i < g_data.ableCount; i++) {
					if (g_data.OsdCollect.osdNO[0] == g_data.actualCamIndex[i]) {
						g_data.currentIndex = i;
						break;
					}
				}
				String str = (g_data.currentIndex + 1) + "/"
						+ g_data.ableCount;
				m_IndexTxt.setText(str);
				m_PopupTxt.setText(str);
				SetBtnShow(false);
				m_ModeLayout.setVisibility(View.GONE);
				ShowTxt(true);
			} else if (g_data.OsdCollect.length <= 4
					&& g_data.pageCountInSixt == 0) {
				// Column count follows the channel count: up to 4 gives 2 columns, 5 to 9 gives 3.
				JniFun.setViewMode(0);
				m_LastNumCol = 2;
				m_4Cut.setImageResource(R.drawable.c4_d);
				m4CutBtn.setImageResource(R.drawable.c4_d);
			} else if (g_data.OsdCollect.length > 4
					&& g_data.OsdCollect.length <= 9
					&& g_data.pageCountInSixt == 0) {
				JniFun.setViewMode(0);
				m_LastNumCol = 3;
				m_9Cut.setImageResource(R.drawable.c9_d);
				m9CutBtn.setImageResource(R.drawable.c9_d);
			} else if (g_data.OsdCollect.length <= 16) {
				JniFun.setViewMode(0);
				m_LastNumCol = 4;
				m_16Cut.setImageResource(R.drawable.c16_d);
				m16CutBtn.setImageResource(R.drawable.c16_d);
				if (g_data.pageCountInSixt > 0) {
					String str = (g_data.pageNumInSixt + 1) + "/"
							+ (g_data.pageCountInSixt + 1);
					m_IndexTxt.setText(str);
					m_PopupTxt.setText(str);
					ShowTxt(true);
				}
			}

			// Page state starts at one page with cell 1 selected and lastVideoIndex equal to the
			// channel count; SetPageMsg works from these values on every mode change.
			g_data.pageMsgIndex.allPages = 1;
			g_data.pageMsgIndex.currentMode = m_LastNumCol * m_LastNumCol;
			g_data.pageMsgIndex.currentPageIndex = 0;
			g_data.pageMsgIndex.currentSelIndex = 1;
			g_data.pageMsgIndex.lastVideoIndex = g_data.OsdCollect.length;

			// The red highlight is posted 100 ms later instead of being set straight away.
			m_AllPreViewVideo.postDelayed(new Runnable() {
				public void run() {
					m_AllPreViewVideo.SetSelPosBackgroundRed(m_GridAdapter,
							g_data.pageMsgIndex.currentSelIndex - 1);
				}
			}, 100);
			// The native camera start runs on its own thread so this method returns without
			// waiting for it.
			new Thread() {
				public void run() {
					JniFun.startCam(g_data.servId, g_data.OsdCollect.devIds,
							g_data.OsdCollect.osdNO);
				}
			}.start();
			m_AllPreViewVideo.setNumColumns(m_LastNumCol);
			m_GridAdapter.Set4916(m_LastNumCol * m_LastNumCol);

			SetNodeSel(g_data.pageMsgIndex);

		}
		m_Flipper.setFocusable(true);

		// The page, mode and button overlay rows are shown when IfVOrientation is false and hidden
		// when it is true.
		if (!PlaybackWindow.IfVOrientation(m_Context)) {
			m_PageIndexLayout.setVisibility(View.VISIBLE);
			if (g_data.OsdCollect.length > 1)
				m_ModeLayout.setVisibility(View.VISIBLE);
			m_BtnLayout.setVisibility(View.VISIBLE);
		} else {
			m_PageIndexLayout.setVisibility(View.GONE);
			m_ModeLayout.setVisibility(View.GONE);
			m_BtnLayout.setVisibility(View.GONE);
		}
		// The poll thread is started on every call, including returns with backFlag true.
		StartCheckStream();
	}

	private void UpnpTip() {
		// Both buttons set Upnp_tip to 1; the first also stores 1 under upnpmodeParam in private
		// shared preferences.
		AlertDialog.Builder tipDialog = new AlertDialog.Builder(m_Context);
		tipDialog.setTitle(m_Context.getResources().getString(R.string.persentation));
		tipDialog.setMessage(m_Context.getResources().getString(R.string.UPNP_tip));
		tipDialog.setPositiveButton(m_Context.getResources().getString(R.string.No_tip),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = m_Context
								.getSharedPreferences(g_data.upnpModeFilePth,
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt(g_data.upnpmodeParam, 1);
						editor.commit();
						Upnp_tip = 1;
					}
				});
		tipDialog.setNegativeButton(m_Context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Upnp_tip = 1;
					}
				});
		tipDialog.show();
	}

	private void StartCheckStream() {
		// The handler is created on the calling thread, which here is the UI thread, so the cell
		// updates below run there.
		m_StreamHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each poll goes through every cell; a cell whose lookup or update throws is
				// skipped without stopping the loop.
				if (msg.what == 274) {
					for (int i = 0; i < data.MAX_SCREEN; i++) {
						try {
							YuvSurfaceView video = (YuvSurfaceView) m_GridAdapter.mVideos
									.get(i).findViewById(R.id.video_view);
							ProgressBar bar = (ProgressBar) m_GridAdapter.mVideos
									.get(i).findViewById(R.id.load_video);
							TextView OsdTxt = (TextView) m_GridAdapter.mVideos
									.get(i).findViewById(R.id.channel_txt);
							// The status is read by the cell's screen id, not by its list
							// position. A value of 128 takes the branch that makes the surface
							// transparent and puts the channel name back; any other value gives a
							// black cell and a failure text.
							if (m_CurrentStreamArray[video.m_scrId] != 128) {
								video.setBackgroundColor(Color.BLACK);
								bar.setVisibility(View.GONE);
								// Cells without a channel name are left blank, since an empty name
								// marks an unused slot.
								if (OsdTxt.length() != 0) {
									// A status of 256 gets its own message; any other status is
									// reported as a connection failure, and the text chosen
									// depends on connect type and stream mode.
									if (m_CurrentStreamArray[video.m_scrId] == 256) {
										OsdTxt.setText(m_Context.getResources()
												.getString(R.string.Ipc_out));
									} else {
										// waitCount is shared and goes up once per failed cell per
										// poll. Example: three failed cells in the first poll
										// bring it to 3, so the third cell already gets the UPnP
										// text, and the toast appears at most four times.
										g_data.waitCount++;
										if (g_data.waitCount > 2
												&& JniFun.getConnectype() == 1) {
											if (Upnp_tip < 4) {
												Upnp_tip++;
												Toast.makeText(
														m_Context,
														m_Context.getResources().getString(R.string.UPNP_tip),
														Toast.LENGTH_LONG)
														.show();
											}
											OsdTxt.setText(m_Context.getResources().getString(R.string.Failed_pptip));

										} else if (JniFun.getConnectype() == 1) {
											if (g_data.streamMode == g_data.O_TO_MAINCONTROL_B) {
												OsdTxt.setText(m_Context
														.getResources()
														.getString(
																R.string.Failed_htip));
											} else {
												OsdTxt.setText(m_Context
														.getResources()
														.getString(
																R.string.Failed_ptip));
											}
										} else {
											if (g_data.streamMode == g_data.O_TO_MAINCONTROL_B) {
												OsdTxt.setText(m_Context
														.getResources()
														.getString(
																R.string.Failed_htip));
											} else {
												OsdTxt.setText(m_Context
														.getResources()
														.getString(
																R.string.Failed_tip));
											}
										}
									}
								}
								// The adapter is told to redraw after each failed cell so the new
								// text shows.
								m_GridAdapter.notifyDataSetChanged();
							} else {
								// System.gc() runs on every cell with this status, on every poll.
								video.setBackgroundColor(Color.TRANSPARENT);
								bar.setVisibility(View.GONE);
								OsdTxt.setText(OsdsName.get(i));
								System.gc();
							}
						} catch (Exception e) {

						}
					}
				}
			}
		};
		// Polls every 10 seconds while the grid is on screen or the app is in the background; the
		// status array is read first and the UI message is sent after the sleep, so the cells
		// change about 10 seconds after each read.
		new Thread() {
			public void run() {
				while (m_AllPreViewVideo.isShown() || g_data.appInBack) {
					m_CurrentStreamArray = JniFun.checkAcitive();
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message m = new Message();
					m.what = 274;
					m_StreamHandler.sendMessage(m);
				}
			}
		}.start();
	}

	/**
	 * Returns the top of the visible window frame. When that is 0, the platform's internal
	 * status_bar_height dimension is read by reflection instead, and 0 is returned if that fails
	 * too.
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = 0;
		Rect visibleFrame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(visibleFrame);
		statusHeight = visibleFrame.top;
		if (0 == statusHeight) {
			Class<?> dimenClass;
			try {
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				int statusBarHeightId = Integer.parseInt(dimenClass
						.getField("status_bar_height").get(dimenInstance)
						.toString());
				statusHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * Sets the colour panel from the values that the last getColorInfo fetched. Device contrast 3
	 * shows as 0; values 0 to 2 show as 25, 50 and 75. Red and blue bars show the device value
	 * minus 120, and setVideoRGB adds 120 back, so with MAX_COLOR 80 the bars cover device values
	 * 120 to 200. They can be moved only in white-balance mode 4.
	 */
	void ShowColorValues() {
		int ContrastV = JniFun.getContrast();
		if (ContrastV == 3) {
			m_ContrastSet.setProgress(0);
		} else {
			m_ContrastSet.setProgress((ContrastV + 1) * MAX_CONTRAST / 3);
		}
		if (JniFun.getWbMode() == 4) {
			m_RedSet.setEnabled(true);
			m_BlueSet.setEnabled(true);
		} else {
			m_RedSet.setEnabled(false);
			m_BlueSet.setEnabled(false);
		}
		m_RedSet.setProgress(JniFun.getRvalue() - 120);
		m_BlueSet.setProgress(JniFun.getBvalue() - 120);
	}

	/**
	 * Judges a tap 400 ms after the finger lifts. Both the stored times and the handler's check
	 * use the fields as they are when the check runs, so for a double tap the checks from both
	 * lifts see the second gap.
	 */
	public void DistinctClick() {
		m_LastTouchTime = m_CurrentTouchTime;
		m_CurrentTouchTime = System.currentTimeMillis();
		// The handler belongs to the calling thread, the UI thread for touch events, so the
		// delayed check can change views.
		final Handler runHand = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FLAG) {
					// Example: lifts at 0 ms and 200 ms on the same cell. At 400 ms the first
					// check sees a 200 ms gap and sets m_TouchCount to 1; at 600 ms the second
					// check sees the same gap and toggles the view.
					if ((m_CurrentTouchTime - m_LastTouchTime) < DOUBLE_TOUCH_TIME_LIMIT
							&& m_PreVideoNo == m_VideoNo) {
						if (!g_data.fourXEEFlag
								&& ItemHasVideo(m_GridAdapter,
										g_data.pageMsgIndex)) {
							if (m_TouchCount == 0) {
								m_TouchCount = 1;
							} else if ((m_TouchCount == 1)) {
								// Without PTZ, a double tap with more than one channel switches
								// between single view of the selected cell and the grid, and
								// updates the mode icons to match.
								if (!g_data.highSpeedBallMode) {
									m_TouchCount = 0;
									if (!g_data.highSpeedBallMode
											&& !g_data.fourXEEFlag
											&& g_data.OsdCollect.length > 1) {
										// Entering single view clears all mode icons, since none
										// of the grid modes is active.
										if (!g_data.fullFlag) {
											g_data.fullFlag = true;
											DisappearOtherVideo();
											m_4Cut.setImageResource(R.drawable.c4);
											m4CutBtn.setImageResource(R.drawable.c4);
											m_9Cut.setImageResource(R.drawable.c9);
											m9CutBtn.setImageResource(R.drawable.c9);
											m_16Cut.setImageResource(R.drawable.c16);
											m16CutBtn.setImageResource(R.drawable.c16);
										} else if (g_data.fullFlag) {
											g_data.fullFlag = false;
											ShowAllVideos(m_LastNumCol);
											if (m_LastNumCol == 2) {
												m_4Cut.setImageResource(R.drawable.c4_d);
												m4CutBtn.setImageResource(R.drawable.c4_d);
											} else if (m_LastNumCol == 3) {
												m_9Cut.setImageResource(R.drawable.c9_d);
												m9CutBtn.setImageResource(R.drawable.c9_d);
											} else if (m_LastNumCol == 4) {
												m_16Cut.setImageResource(R.drawable.c16_d);
												m16CutBtn.setImageResource(R.drawable.c16_d);
												if (g_data.pageCountInSixt > 0) {
													String str = (g_data.pageNumInSixt + 1)
															+ "/"
															+ (g_data.pageCountInSixt + 1);
													m_IndexTxt.setText(str);
													m_PopupTxt.setText(str);
													ShowTxt(true);
												}
											}
										}
									}
								} else if (g_data.highSpeedBallMode) {
									Log.d("--->", "ondouuuuuuuu2222");
									// In PTZ mode a double tap sends a zone command for the
									// selected channel instead of changing the view.
									m_TouchCount = 0;
									String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
									JniFun.zoneOperation(g_data.servId,
											Integer.parseInt(devIdOsdNo[0]),
											Integer.parseInt(devIdOsdNo[1]));
								}
							}
						}
					} else {
						// A gap of 400 ms or more, or a tap on another cell, counts as a single
						// tap: if the finger moved less than MAX_DISTANCE, the overlay is toggled.
						if (PlaybackWindow.CaculateDistance(m_EndPoint,
								m_StartPoint) < MAX_DISTANCE) {
							ShowOperDialog();
						}
					}
				}

			}
		};

		new Thread() {
			public void run() {
				for (int i = 0; i < 1; i++) {
					try {
						Thread.sleep(DOUBLE_TOUCH_TIME_LIMIT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = MSG_FLAG;
					runHand.sendMessage(message);
				}

			};
		}.start();

	}

	private int GetScreenId() {
		// Maps the selected cell to the screen id of its surface; the id was set to the cell's
		// slot index when the cell was built.
		int realID = (g_data.pageMsgIndex.currentSelIndex
				+ g_data.pageMsgIndex.currentMode * g_data.pageMsgIndex.currentPageIndex) - 1;
		YuvSurfaceView video = (YuvSurfaceView) m_GridAdapter.mVideos.get(
				realID).findViewById(R.id.video_view);
		return video.m_scrId;
	}

	public void Stop() {
		m_discreaseMoveCount = 0;
		m_enlargeMoveCount = 0;
		// && binds tighter than ||, so a stop is sent if either end point has both coordinates
		// non-zero. The points are reset afterwards, so a second call does nothing until a new
		// gesture records them.
		if (m_EndPoint.x != 0 && m_EndPoint.y != 0 || m_endPointC.x != 0 && m_endPointC.y != 0) {
			m_StartPoint = new Point();
			m_EndPoint = new Point();
			m_startPointC = new Point();
			m_endPointC = new Point();
			String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
			JniFun.stopZoomOperation(g_data.servId,
					Integer.parseInt(devIdOsdNo[0]),
					Integer.parseInt(devIdOsdNo[1]));
			m_sendFlag = false;
		}
	}

	public void RepeatOpenCheck() {
	}

	public void DisappearOtherVideo() {
		// The grid's pending long press runnable is removed so it cannot fire during the switch to
		// a single cell page.
		m_AllPreViewVideo.mHandler
				.removeCallbacks(m_AllPreViewVideo.mLongClickRunnable);
		RepeatOpenCheck();
		SetPageMsg(1);
		ShowTxt(true);
		// The native side is put into single view and zoomed on the selected screen; clarity can
		// only be changed in single view, so its control is enabled here.
		JniFun.setViewMode(1);
		JniFun.zoomScreen(GetScreenId());
		m_ClarityType.setEnabled(true);
		m_ClarityType.setTextColor(Color.WHITE);
	}

	public int getNumCol() {
		// Maps the cell count back to columns: 16 gives 4, 9 gives 3, 4 gives 2, and any other
		// count, 1 included, gives 1.
		int ret = 1;
		if (g_data.pageMsgIndex.currentMode == 16) {
			ret = 4;
		} else if (g_data.pageMsgIndex.currentMode == 9) {
			ret = 3;
		} else if (g_data.pageMsgIndex.currentMode == 4) {
			ret = 2;
		}
		return ret;
	}

	public void ShowAllVideos(int oriNumCol) {
		// Leaving single view always drops back to the SD stream and disables the clarity control,
		// since clarity can only change in single view.
		RepeatOpenCheck();
		SetPageMsg(oriNumCol);
		ShowTxt(false);
		m_ChgStreamButton.setImageResource(R.drawable.sd);
		mStreanBtn.setImageResource(R.drawable.sd);
		m_ClarityType.setEnabled(false);
		m_ClarityType.setTextColor(Color.GRAY);
		m_ClarityType.setText("SD");
		g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
		JniFun.zoomScreen(0);
		JniFun.setViewMode(0);

		/* Restore the channel names of all screens */
		for (int i = 0; i < data.MAX_SCREEN; i++) {
			// Every cell's name is written back, which also clears failure texts; the next poll
			// writes them again where needed.
			TextView OsdTxt = (TextView) m_GridAdapter.mVideos.get(i)
					.findViewById(R.id.channel_txt);
			OsdTxt.setText(OsdsName.get(i));
		}
	}

	/* Full window to show video */
	public void FullWindowShowVideo() {
		// Full window hides regions 0 to 4 and the toolbar, closes any settings panel and sets the
		// fullscreen window flag; the video area (regions 5 and 6) stays.
		for (int i = 0; i < 5; i++) {
			m_FullWindowLayout[i].setVisibility(View.GONE);
		}
		m_ScrollLayout.setVisibility(View.GONE);
		m_ToolLayout.setVisibility(View.GONE);
		m_FourViewLayout.removeView(m_ColorSetLayout);
		m_FourViewLayout.removeView(m_CodeSetLayout);
		is_Color = false;
		is_Code = false;

		((Activity) m_Context).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The enlarge bounds become the whole display and the grid offset 0, since no title or
		// blank sits above the video any more.
		m_ButtonScroll.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) m_Context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		InitFrameLayout(dm.widthPixels, dm.heightPixels);
		m_AllPreViewVideo.SetOffTop(0);
		// An enlarged cell is put back at the new bounds at the origin so it fills the screen.
		if (g_data.fourXEEFlag) {
			RelativeLayout itemLayout = (RelativeLayout) m_AllPreViewVideo
					.getChildAt(0).findViewById(R.id.video_item);
			SetLayoutSizeAndOffset(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 0, itemLayout);
		}

		m_PageIndexLayout.setVisibility(View.VISIBLE);
		if (g_data.OsdCollect.length > 1) {
			if (!g_data.fourXEEFlag && !g_data.highSpeedBallMode) {
				m_ModeLayout.setVisibility(View.VISIBLE);
			} else
				m_ModeLayout.setVisibility(View.GONE);
		}
		m_BtnLayout.setVisibility(View.VISIBLE);
		// The overlay is shown for 3 seconds when entering full window.
		m_PageIndexLayout.postDelayed(new Runnable() {
			public void run() {
				m_PageIndexLayout.setVisibility(View.GONE);
				m_ModeLayout.setVisibility(View.GONE);
				m_BtnLayout.setVisibility(View.GONE);
			}
		}, 3000);
	}

	public void ShowOperDialog() {
		// Only acts when IfVOrientation is false and the tap is on the same cell as the touch
		// before it.
		if (!PlaybackWindow.IfVOrientation(m_Context) && m_PreVideoNo == m_VideoNo) {
			// A tap on a visible overlay hides it and cancels the pending auto hide, so a stale
			// timer cannot hide the next showing early.
			if (m_PageIndexLayout.isShown()) {
				m_PageIndexLayout.setVisibility(View.GONE);
				m_ModeLayout.setVisibility(View.GONE);
				m_BtnLayout.setVisibility(View.GONE);
				m_Handler.removeCallbacks(TimeRunnable);
			} else {
				m_PageIndexLayout.setVisibility(View.VISIBLE);
				m_BtnLayout.setVisibility(View.VISIBLE);
				if (g_data.OsdCollect.length > 1) {
					if (!g_data.fourXEEFlag && !g_data.highSpeedBallMode) {
						m_ModeLayout.setVisibility(View.VISIBLE);
						}
					else
						m_ModeLayout.setVisibility(View.GONE);
				}
				// The overlay hides itself after data.KEEP_TIME; overlay buttons cancel and post
				// TimeRunnable again to restart this.
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
			}
		}
	}

	/* Resume window */
	public void ResumeWindow() {
		// Clears only the fullscreen bit of the window flags and keeps the others.
		WindowManager.LayoutParams layoutParams = ((Activity) m_Context).getWindow().getAttributes();
		layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((Activity) m_Context).getWindow().setAttributes(layoutParams);
		for (int i = 0; i < 5; i++) {
			m_FullWindowLayout[i].setVisibility(View.VISIBLE);
		}
		m_FourViewLayout.removeView(m_ColorSetLayout);
		m_FourViewLayout.removeView(m_CodeSetLayout);
		is_Color = false;
		is_Code = false;
		m_ScrollLayout.setVisibility(View.VISIBLE);
		m_ToolLayout.setVisibility(View.VISIBLE);
		is_Full = false;
		DisplayMetrics realMetrics = new DisplayMetrics();
		((Activity) m_Context).getWindowManager().getDefaultDisplay()
				.getMetrics(realMetrics);
		int ScreenWidth = realMetrics.widthPixels;
		int ScreenHeight = realMetrics.heightPixels;
		int otherHeight = (int) (((TITLE_HEIGHT * 3 + 20) * m_Context
				.getResources().getDisplayMetrics().density) + 0.5f);

		m_StatusHeight = getStatusHeight(m_Context);
		// Same blank height as in InitInterface, worked out again since the display may have
		// changed since then.
		m_blankHeight = (ScreenHeight - (ScreenWidth + otherHeight + m_StatusHeight)) / 2;

		PlaybackWindow.SetViewSize(m_FullWindowLayout[1],
				LayoutParams.MATCH_PARENT, m_blankHeight);
		PlaybackWindow.SetViewSize(m_FullWindowLayout[2],
				LayoutParams.MATCH_PARENT, m_blankHeight);
		PlaybackWindow.SetBtnStatus(
				g_data.streamMode != g_data.O_TO_MAINCONTROL_B,
				m_ChgStreamButton, R.drawable.hd, R.drawable.sd);
		PlaybackWindow.SetBtnStatus(g_data.voiceStatus, m_VoiceButton,
				R.drawable.no_voice, R.drawable.voice);
		PlaybackWindow.SetBtnStatus(g_data.highSpeedBallMode, m_ctlButton,
				R.drawable.ctl_no, R.drawable.ctl);
		PlaybackWindow.SetBtnStatus(!g_data.fourXEEFlag, m_EEButton,
				R.drawable.ee, R.drawable.ee_d);
		PlaybackWindow.SetBtnStatus(g_data.SpeakOn, m_SpeakButton,
				R.drawable.speak_d, R.drawable.speak);
		m_ButtonScroll.setVisibility(View.VISIBLE);
		// Buttons and enlarge bounds are sized again after 500 ms; if the content region is still
		// wider than the display, nothing is changed.
		m_AllPreViewVideo.postDelayed(new Runnable() {
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) m_Context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				// Otherwise the toolbar goes back to four visible buttons of ScrollWidth / 4, the
				// record button to 0 width, and the enlarge bounds to the grid's size.
				if (m_FullWindowLayout[5].getWidth() > dm.widthPixels) {

				} else {
					BUTTON_WIDTH = ScrollWidth / 4;
					PlaybackWindow.SetViewSize(m_FullWindowLayout[4],
							BUTTON_WIDTH * 7,
							LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_ShootPic, BUTTON_WIDTH,
							LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_colorButton, BUTTON_WIDTH,
							LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_VoiceButton, BUTTON_WIDTH,
							LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_ctlButton, BUTTON_WIDTH,
							 LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_ChgStreamButton, BUTTON_WIDTH,
							 LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_EEButton, BUTTON_WIDTH,
							 LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_SpeakButton, BUTTON_WIDTH,
							 LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_RecButton, 0,
							 LayoutParams.MATCH_PARENT);
					// Taken from the grid's size, not from the display, since in this layout the
					// video sits between the blanks.
					InitFrameLayout(m_AllPreViewVideo.getWidth(),
							m_AllPreViewVideo.getHeight());
					if (g_data.fourXEEFlag) {
						RelativeLayout itemLayout = (RelativeLayout) m_AllPreViewVideo
								.getChildAt(0).findViewById(R.id.video_item);
						SetLayoutSizeAndOffset(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 0, itemLayout);
					}
				}
			}
		}, 500);

		m_AllPreViewVideo.SetOffTop(m_OffTop);
		m_PageIndexLayout.setVisibility(View.GONE);
		m_ModeLayout.setVisibility(View.GONE);
		m_BtnLayout.setVisibility(View.GONE);

		// The mode buttons show only with more than one channel and neither enlarge nor PTZ mode.
		if (g_data.OsdCollect.length > 1) {
			if (!g_data.fourXEEFlag && !g_data.highSpeedBallMode) {
				SetBtnShow(true);}
			else
				SetBtnShow(false);
		}
	}

	public void SwitchOneView(long startTime, long endTime) {
		// Flips the view when a swipe under 500 ms moved more than a third of the width. Example:
		// 1080 px wide needs over 360 px; a positive dx shows the previous view.
		int XMoveLimit = m_RealMetrics.widthPixels / 3;
		if (endTime - startTime < 500) {
			if (m_EndPoint.x - m_StartPoint.x > XMoveLimit) {
				m_Flipper.setOutAnimation(m_RightOut);
				m_Flipper.setInAnimation(m_RightIn);
				m_Flipper.showPrevious();
			} else if (m_EndPoint.x - m_StartPoint.x < -XMoveLimit) {
				m_Flipper.setOutAnimation(m_LeftOut);
				m_Flipper.setInAnimation(m_LeftIn);
				m_Flipper.showNext();
			}
		}
	}

	public void SwitchChannelInSixt(int direction) {
		// Audio, talk, native views and the current cameras are stopped before the slot arrays are
		// rebuilt for the new group.
		JniFun.setNoView();
		JniFun.setPBNoView();
		if (g_data.voiceStatus)
			g_data.voiceStatus = false;
		if (g_data.SpeakOn) {
			JniFun.stopTalk();
			g_data.SpeakOn = false;
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) m_Context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		JniFun.stopCam(g_data.servId, g_data.OsdCollect.devIds,
				g_data.OsdCollect.osdNO);
		// length is counted again from the new slots: each slot whose channel number is not -1
		// adds one.
		g_data.OsdCollect.length = 0;
		// Moving forward to page 1, the current slots are copied into TmpOsd. Returning
		// to page 0 reads its channels back from TmpOsd.
		if (direction == 2 && g_data.pageNumInSixt == 1) {
			for (int i = 0; i < data.MAX_SCREEN; i++) {
				g_data.TmpOsd.osdNO[i] = g_data.OsdCollect.osdNO[i];
				g_data.TmpOsd.devIds[i] = g_data.OsdCollect.devIds[i];
			}
		}
		if (direction == 1) {
			if (g_data.pageNumInSixt == 0) {
				for (int i = 0; i < data.MAX_SCREEN; i++) {
					g_data.OsdCollect.osdNO[i] = g_data.TmpOsd.osdNO[i];
					g_data.OsdCollect.devIds[i] = g_data.TmpOsd.devIds[i];
					if (g_data.OsdCollect.osdNO[i] != -1)
						g_data.OsdCollect.length++;
				}

			} else {
				// Slot i of page n is read from mosdNO at (n - 1) * MAX_SCREEN + i, as going
				// forward does. Example: with MAX_SCREEN of 16, page 2 covers mosdNO[16..31].
				for (int i = 0; i < data.MAX_SCREEN; i++) {
					g_data.OsdCollect.osdNO[i] = g_data.OsdCollect.mosdNO[(g_data.pageNumInSixt - 1)
							* data.MAX_SCREEN + i];
					g_data.OsdCollect.devIds[i] = g_data.OsdCollect.mdevIds[(g_data.pageNumInSixt - 1)
							* data.MAX_SCREEN + i];
					if (g_data.OsdCollect.osdNO[i] != -1)
						g_data.OsdCollect.length++;
				}
			}

		} else if (direction == 2) {
			for (int i = 0; i < data.MAX_SCREEN; i++) {
				g_data.OsdCollect.osdNO[i] = g_data.OsdCollect.mosdNO[(g_data.pageNumInSixt - 1)
						* data.MAX_SCREEN + i];
				g_data.OsdCollect.devIds[i] = g_data.OsdCollect.mdevIds[(g_data.pageNumInSixt - 1)
						* data.MAX_SCREEN + i];
				if (g_data.OsdCollect.osdNO[i] != -1)
					g_data.OsdCollect.length++;
			}
		}
		// A new instance replaces this one in g_data.fourWnd and runs Show(false), so cameras
		// start and the page state resets; InitInterface reads cDirection to animate the change.
		g_data.fourWnd = new FourX(m_Context);
		g_data.fourWnd.Show(false);
		// Portrait leads to ResumeWindow and landscape to full window.
		if (dm.widthPixels < dm.heightPixels) {
			g_data.fourWnd.ResumeWindow();
		} else {
			g_data.fourWnd.FullWindowShowVideo();
		}
	}

	public void SwitchMutilView(long startTime, long endTime) {
		// A swipe counts only when it lasts under 500 ms and moves more than a third of the width;
		// right (positive dx) goes back and left goes forward.
		int XMoveLimit = m_RealMetrics.widthPixels / 3;
		RepeatOpenCheck();
		// In each direction the multi group case comes first, then a single channel, then plain
		// paging within the grid.
		if (endTime - startTime < 500) {
			ChooiceWindow ovDialog = new ChooiceWindow(m_Context);
			if (m_EndPoint.x - m_StartPoint.x > XMoveLimit) {
				// Group changes happen only in 16 cell mode with groups, and stop at group 0; the
				// counter is updated after the switch.
				if (g_data.pageMsgIndex.currentMode == data.MAX_SCREEN
						&& g_data.pageCountInSixt > 0) {
					if (g_data.pageNumInSixt > 0) {
						g_data.cDirection = 1;
						--g_data.pageNumInSixt;
						SwitchChannelInSixt(g_data.cDirection);
						String str = (g_data.pageNumInSixt + 1) + "/"
								+ (g_data.pageCountInSixt + 1);
						m_IndexTxt.setText(str);
						m_PopupTxt.setText(str);
					}
				} else if (g_data.OsdCollect.length == 1) {
					// With one channel, swiping steps through the device's channels and rebuilds
					// the screen on the new channel after stopping audio, talk and the current
					// camera.
					JniFun.setNoView();
					JniFun.setPBNoView();
					if (g_data.voiceStatus)
						g_data.voiceStatus = false;
					if (g_data.SpeakOn) {
						JniFun.stopTalk();
						g_data.SpeakOn = false;
					}
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) m_Context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);
					// Wraps around: from index 0 a back swipe goes to the last channel. Example:
					// ableCount 5 goes from 1/5 to 5/5.
					if (g_data.currentIndex > 0) {
						g_data.currentIndex = g_data.currentIndex - 1;
					} else if (g_data.currentIndex == 0) {
						g_data.currentIndex = g_data.ableCount - 1;
					}
					String str = (g_data.currentIndex + 1) + "/"
							+ g_data.ableCount;
					m_IndexTxt.setText(str);
					m_PopupTxt.setText(str);
					JniFun.stopCam(g_data.servId, g_data.OsdCollect.devIds,
							g_data.OsdCollect.osdNO);
					// Only slot 0 changes; the new instance starts that camera in Show.
					g_data.OsdCollect.osdNO[0] = g_data.actualCamIndex[g_data.currentIndex];
					g_data.cDirection = 1;
					g_data.fourWnd = new FourX(m_Context);
					g_data.fourWnd.Show(false);
					if (dm.widthPixels < dm.heightPixels) {
						g_data.fourWnd.ResumeWindow();
					} else {
						g_data.fourWnd.FullWindowShowVideo();
					}
				} else {
					// Already on page 0 the index is put back to 0 and nothing changes; otherwise
					// the page flips and the adapter is set again so the cells of the new page
					// show.
					--g_data.pageMsgIndex.currentPageIndex;
					if (g_data.pageMsgIndex.currentPageIndex < 0) {
						g_data.pageMsgIndex.currentPageIndex = 0;
					} else {
						m_Flipper.setOutAnimation(m_RightOut);
						m_Flipper.setInAnimation(m_RightIn);
						m_Flipper.showPrevious();
						m_AllPreViewVideo.setAdapter(m_GridAdapter);
						// A grid page updates dots and native screens; single view updates the
						// counter and zooms and switches stream on the cell selected before the
						// selection reset below.
						if (m_GridAdapter.mCount != 1) {
							SetNodeSel(g_data.pageMsgIndex);
							ShowCurVideo(g_data.pageMsgIndex);
						} else {
							String str = (g_data.pageMsgIndex.currentPageIndex + 1)
									+ "/" + g_data.pageMsgIndex.allPages;
							m_IndexTxt.setText(str);
							m_PopupTxt.setText(str);
							int realID = (g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentPageIndex
									* g_data.pageMsgIndex.currentMode) - 1;
							YuvSurfaceView video = (YuvSurfaceView) m_GridAdapter.mVideos
									.get(realID).findViewById(R.id.video_view);
							JniFun.zoomScreen(video.m_scrId);
							JniFun.switchStream(g_data.streamMode, video.m_scrId);
						}
						// Every page change selects the first cell of the new page.
						g_data.pageMsgIndex.currentSelIndex = 1;
						m_AllPreViewVideo.SetSelPosBackgroundRed(m_GridAdapter,
								g_data.pageMsgIndex.currentSelIndex - 1);
					}
				}
			} else if (m_EndPoint.x - m_StartPoint.x < -XMoveLimit) {
				if (g_data.pageMsgIndex.currentMode == data.MAX_SCREEN
						&& g_data.pageCountInSixt > 0) {
					// Forward group changes stop at pageCountInSixt, the last group.
					if (g_data.pageNumInSixt < g_data.pageCountInSixt) {
						g_data.cDirection = 2;
						++g_data.pageNumInSixt;
						SwitchChannelInSixt(g_data.cDirection);
						String str = (g_data.pageNumInSixt + 1) + "/"
								+ (g_data.pageCountInSixt + 1);
						m_IndexTxt.setText(str);
						m_PopupTxt.setText(str);
					}
				} else if (g_data.OsdCollect.length == 1) {
					JniFun.setNoView();
					JniFun.setPBNoView();
					if (g_data.voiceStatus)
						g_data.voiceStatus = false;
					if (g_data.SpeakOn) {
						JniFun.stopTalk();
						g_data.SpeakOn = false;
					}
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) m_Context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);
					// From the last channel a forward swipe wraps to index 0.
					if (g_data.currentIndex < g_data.ableCount - 1) {
						g_data.currentIndex = g_data.currentIndex + 1;
					} else if (g_data.currentIndex == g_data.ableCount - 1) {
						g_data.currentIndex = 0;
					}
					String str = (g_data.currentIndex + 1) + "/"
							+ g_data.ableCount;
					m_IndexTxt.setText(str);
					m_PopupTxt.setText(str);
					JniFun.stopCam(g_data.servId, g_data.OsdCollect.devIds,
							g_data.OsdCollect.osdNO);
					g_data.OsdCollect.osdNO[0] = g_data.actualCamIndex[g_data.currentIndex];
					g_data.cDirection = 2;
					g_data.fourWnd = new FourX(m_Context);
					g_data.fourWnd.Show(false);
					if (dm.widthPixels < dm.heightPixels) {
						g_data.fourWnd.ResumeWindow();
					} else {
						g_data.fourWnd.FullWindowShowVideo();
					}
				} else {
					// On the last page the index is put back and nothing changes.
					++g_data.pageMsgIndex.currentPageIndex;
					if (g_data.pageMsgIndex.currentPageIndex >= g_data.pageMsgIndex.allPages) {
						g_data.pageMsgIndex.currentPageIndex = g_data.pageMsgIndex.allPages - 1;
					} else {
						m_Flipper.setOutAnimation(m_LeftOut);
						m_Flipper.setInAnimation(m_LeftIn);
						m_Flipper.showNext();
						m_AllPreViewVideo.setAdapter(m_GridAdapter);
						if (m_GridAdapter.mCount != 1) {
							SetNodeSel(g_data.pageMsgIndex);
							ShowCurVideo(g_data.pageMsgIndex);
						} else {
							String str = (g_data.pageMsgIndex.currentPageIndex + 1)
									+ "/" + g_data.pageMsgIndex.allPages;
							m_IndexTxt.setText(str);
							m_PopupTxt.setText(str);
							int realID = (g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentPageIndex
									* g_data.pageMsgIndex.currentMode) - 1;
							YuvSurfaceView video = (YuvSurfaceView) m_GridAdapter.mVideos
									.get(realID).findViewById(R.id.video_view);
							JniFun.zoomScreen(video.m_scrId);
							JniFun.switchStream(g_data.streamMode, video.m_scrId);
						}
						g_data.pageMsgIndex.currentSelIndex = 1;
						m_AllPreViewVideo.SetSelPosBackgroundRed(m_GridAdapter,
								g_data.pageMsgIndex.currentSelIndex - 1);
					}
				}
			}
		}
	}

	/* Show message */
	private void ShowMsg(String ShowInfo) {
		Toast.makeText(m_Context, ShowInfo, Toast.LENGTH_SHORT).show();
	}

	/* Take photo flash */
	public static void TakePhotoFlash(Context context, final RelativeLayout layout) {
		// Flashes white over the given layout for 100 ms by adding a child of the layout's current
		// size and then removing it; the layout must already be measured, or the flash is 0 by 0.
		final RelativeLayout flashLayout = new RelativeLayout(context);
		flashLayout.setBackgroundColor(Color.WHITE);
		LayoutParams lp = new LayoutParams(layout.getWidth(),
				layout.getHeight());
		flashLayout.setLayoutParams(lp);
		flashLayout.setVisibility(View.VISIBLE);
		layout.addView(flashLayout);
		layout.postDelayed(new Runnable() {
			public void run() {
				layout.removeView(flashLayout);
			}
		}, 100);
	}

	private void VoiceCtlFunc() {
		// Toggles listening on the selected channel, but only for a cell with video.
		if (!g_data.voiceStatus) {
			if (ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex)) {
				String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
				// For a DVR login the channel number must match one of the first actualCamNum
				// entries of AudioRightIndex. The loop stops at a match; reaching the last entry
				// without one refuses. Example: actualCamNum 4 and rights 1, 3, 0, 5: channel 3
				// stops at i = 1 and is allowed, channel 2 reaches i = 3 and is refused. With
				// actualCamNum 0 the loop does not run and audio is allowed.
				if (g_data.DEV_DVR == g_data.loginInfo) {
					for (int i = 0; i < g_data.actualCamNum
							&& Integer.parseInt(devIDOsdNo[1]) != g_data.AudioRightIndex[i]; i++) {
						/* No audio right for this channel */
						if (i == g_data.actualCamNum - 1) {
							Toast.makeText(m_Context, m_Context.getResources().getString(R.string.No_permission),
									Toast.LENGTH_LONG).show();
							m_VoiceButton.setImageResource(R.drawable.no_voice);
							mAudioBtn.setImageResource(R.drawable.no_voice);
							return;
						}
					}
				}
				g_data.voiceStatus = true;
				m_VoiceButton.setImageResource(R.drawable.voice);
				mAudioBtn.setImageResource(R.drawable.voice);
				JniFun.startAudio(g_data.servId,
						Integer.parseInt(devIDOsdNo[0]),
						Integer.parseInt(devIDOsdNo[1]));
				// The device id is kept so audio can be stopped later without reading the
				// selection again.
				m_LastAudio = Integer.parseInt(devIDOsdNo[0]);
			}
		} else {
			// Audio is stopped only when a device was recorded; -1 marks none.
			if (g_data.voiceStatus && m_LastAudio != -1) {
				g_data.voiceStatus = false;
				JniFun.stopAudio(g_data.servId, m_LastAudio);
				m_LastAudio = -1;
				m_VoiceButton.setImageResource(R.drawable.no_voice);
				mAudioBtn.setImageResource(R.drawable.no_voice);
			}
		}
	}

	private void SpeakCtlFunc() {
		// Toggles talk for the selected channel, with the same DVR rights check as listening; talk
		// is started by channel number alone.
		if (ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex)) {
			if (!g_data.SpeakOn) {
				String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
				if (g_data.DEV_DVR == g_data.loginInfo) {
					for (int i = 0; i < g_data.actualCamNum
							&& Integer.parseInt(devIDOsdNo[1]) != g_data.AudioRightIndex[i]; i++) {
						/* No audio right for this channel */
						if (i == g_data.actualCamNum - 1) {
							Toast.makeText(m_Context, m_Context.getResources().getString(R.string.No_permission),
									Toast.LENGTH_LONG).show();
							m_SpeakButton.setImageResource(R.drawable.speak_d);
							mSpeakBtn.setImageResource(R.drawable.speak_d);
							return;
						}
					}
				}
				g_data.SpeakOn = true;
				m_SpeakButton.setImageResource(R.drawable.speak);
				mSpeakBtn.setImageResource(R.drawable.speak);
				JniFun.startTalk(g_data.servId,
						Integer.parseInt(devIDOsdNo[1]));
			} else {
				g_data.SpeakOn = false;
				JniFun.stopTalk();
				m_SpeakButton.setImageResource(R.drawable.speak_d);
				mSpeakBtn.setImageResource(R.drawable.speak_d);
			}
		}
	}

	private String[] GetDevIdOsdNo(data.pageMsgClass pageInfo) {
		// Reads the device.channel label of the selected cell. Slots without a channel give -1 and
		// -1, and callers parse both parts with Integer.parseInt.
		int realId = (pageInfo.currentSelIndex + pageInfo.currentMode
				* pageInfo.currentPageIndex) - 1;
		TextView devIdOsdId = (TextView) m_GridAdapter.mVideos.get(realId)
				.findViewById(R.id.devid_osdid);
		String[] devOsdArr = devIdOsdId.getText().toString().split("\\.");
		return devOsdArr;
	}

	public static int dip2px(Context context, float dipValue) {
		// Rounds to the nearest pixel: 400 dp at density 2 gives 800 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/* *********************** Listener ******************************* */
	private OnTouchListener m_GridVideListener = new OnTouchListener() {
		// All grid gestures end up here. The masked action separates the second finger's down and
		// up from the first finger's.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Down records the time and first finger position in view and raw coordinates,
				// moves the current cell into m_PreVideoNo and clears the two finger and sent
				// flags of the last gesture.
				m_DownTime = System.currentTimeMillis();
				m_StartPoint = PlaybackWindow.getPoint((int) event.getX(),
						(int) event.getY());
				m_DragPoint = PlaybackWindow.getPoint((int) event.getRawX(),
						(int) event.getRawY());
				m_StartDragPoint = m_DragPoint;
				m_PreVideoNo = m_VideoNo;
				m_VideoNo = m_AllPreViewVideo.pointToPosition(
						m_StartPoint.x, m_StartPoint.y);
				m_2PointFlag = false;
				m_sendFlag = false;
				// On a different cell, audio and talk follow the selection and any open panel is
				// filled with the new channel's values.
				if (m_VideoNo != m_PreVideoNo) {
					String[] DevOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
					VoiceSpeakFunc(Integer.parseInt(DevOsdNo[0]));
					if (is_Color) {
						JniFun.getColorInfo(g_data.servId,
								Integer.parseInt(DevOsdNo[0]),
								Integer.parseInt(DevOsdNo[1]));
						ShowColorValues();
					}
					// The code panel reads from the same fetch as colour: control type, clarity,
					// bit rate and quality.
					if (is_Code) {
						JniFun.getColorInfo(g_data.servId,
								Integer.parseInt(DevOsdNo[0]),
								Integer.parseInt(DevOsdNo[1]));
						// The control type picks the bit rate labels: 0 ranges, 1 fixed rates.
						if (JniFun.getStreamCtrlType() == 0) {
							m_BitRateArray = new String[] { "<2Mbps",
									"2Mbps~3Mbps", "3Mbps~4Mbps", ">4Mbps" };
							m_CodeType.setText(m_Context.getResources().getString(R.string.UnCertain_Stream));
						} else if (JniFun.getStreamCtrlType() == 1) {
							m_BitRateArray = new String[] { "1Mbps", "2Mbps",
									"3Mbps", "4Mbps" };
							m_CodeType.setText(m_Context.getResources().getString(R.string.Constant_Stream));
						}
						// Clarity can only be changed when the grid shows one cell.
						if (m_GridAdapter.mCount != 1) {
							m_ClarityType.setEnabled(false);
							m_ClarityType.setTextColor(Color.GRAY);
						} else {
							m_ClarityType.setEnabled(true);
							m_ClarityType.setTextColor(Color.WHITE);
						}

						if (g_data.streamMode == g_data.O_TO_MAINCONTROL_S) {
							m_ClarityType.setText(m_ClarityArray[0]);
						} else if (g_data.streamMode == g_data.O_TO_MAINCONTROL_B) {
							m_ClarityType.setText(m_ClarityArray[1]);
						}

						if (JniFun.getStreamLarge() == 0) {
							m_CodeRate.setText(m_BitRateArray[0]);
						} else if (JniFun.getStreamLarge() == 1) {
							m_CodeRate.setText(m_BitRateArray[1]);
						} else if (JniFun.getStreamLarge() == 2) {
							m_CodeRate.setText(m_BitRateArray[2]);
						} else if (JniFun.getStreamLarge() == 3) {
							m_CodeRate.setText(m_BitRateArray[3]);
						}
						if (JniFun.getEage() == 0) {
							m_QualityE.setText(m_QualityEArray[0]);
						} else if (JniFun.getEage() == 1) {
							m_QualityE.setText(m_QualityEArray[1]);
						} else if (JniFun.getEage() == 2) {
							m_QualityE.setText(m_QualityEArray[2]);
						}
					}
				}
				break;
			// Keeps the primary pointer position when a second finger lifts; Stop checks it to
			// tell whether a two finger gesture took place.
			case MotionEvent.ACTION_POINTER_UP:
				m_endPointC = PlaybackWindow.getPoint((int) event.getX(),
						(int) event.getY());
				break;
			// The second finger's start is recorded only in PTZ or enlarge mode, where it is the
			// reference spread for scaling.
			case MotionEvent.ACTION_POINTER_DOWN:
				if (g_data.highSpeedBallMode || g_data.fourXEEFlag) {
					m_startPointC = PlaybackWindow.getPoint((int) event.getX(1),
							(int) event.getY(1));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Point tmpAPoint = PlaybackWindow.getPoint((int) event.getX(0),
						(int) event.getY(0));
				// Two fingers: the spread now is compared with the spread at the previous move,
				// not at the start of the gesture.
				if (event.getPointerCount() == 2) {
					Point tmpBpoint = PlaybackWindow.getPoint(
							(int) event.getX(1), (int) event.getY(1));
					m_2PointFlag = true;
					float pointDistance = PlaybackWindow.CaculateDistance(
							tmpBpoint, tmpAPoint)
							- PlaybackWindow.CaculateDistance(m_movePointC, m_movePoint);
					// Example at density 2 (MAX_DISTANCE 4.5 px): spreads growing by 5 px in three
					// events give a zoom in, either one native command per gesture in PTZ mode or
					// a resize in enlarge mode.
					if (pointDistance > MAX_DISTANCE) {
						m_enlargeMoveCount++;
						if (m_enlargeMoveCount >= 3) {
							if (g_data.highSpeedBallMode && !m_sendFlag) {
								ZoomFunc(false);
							} else if (g_data.fourXEEFlag) {
								EnlargeOrDescrease(tmpBpoint, tmpAPoint);
							}
						}
					} else if (pointDistance < -MAX_DISTANCE) {
						m_discreaseMoveCount++;
						if (m_discreaseMoveCount >= 3) {
							if (g_data.highSpeedBallMode && !m_sendFlag) {
								ZoomFunc(true);
							} else if (g_data.fourXEEFlag) {
								EnlargeOrDescrease(tmpBpoint, tmpAPoint);
							}
						}
					}
					m_movePointC = tmpBpoint;
				} else if (event.getPointerCount() == 1) {
					if (g_data.fourXEEFlag) {
						Point tPoint = PlaybackWindow.getPoint(
								(int) event.getRawX(), (int) event.getRawY());
						RelativeLayout itemLayout = (RelativeLayout) m_AllPreViewVideo
								.getChildAt(0).findViewById(R.id.video_item);
						MoveVideo(tPoint, m_DragPoint, itemLayout);
						m_DragPoint = tPoint;
					} else if (g_data.highSpeedBallMode) {
						float pointDistance = PlaybackWindow
								.CaculateDistance(m_movePoint, tmpAPoint);
						if (Math.abs(pointDistance) > MAX_DISTANCE) {
							m_enlargeMoveCount++;
							// A scroll is sent only for non 3D PTZ, after three move events of
							// more than MAX_DISTANCE each, and once per gesture; the end point
							// sent is the move position at that moment.
							if (m_enlargeMoveCount >= 3 && !JniFun.isPtz3D() && !m_sendFlag) {
								m_sendFlag = true;
								m_No3DMoveEndPoint = m_movePoint;
								String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
								JniFun.startPtzscroll(g_data.servId,
										Integer.parseInt(devIdOsdNo[0]),
										Integer.parseInt(devIdOsdNo[1]),
										m_StartPoint.x,
										m_StartPoint.y,
										m_No3DMoveEndPoint.x,
										m_No3DMoveEndPoint.y);
							}
						}
					}
				}
				// The previous position is updated on every move event, one finger or two.
				m_movePoint = tmpAPoint;
				break;
			case MotionEvent.ACTION_UP:
				m_UpTime = System.currentTimeMillis();
				m_EndPoint = PlaybackWindow.getPoint((int) event.getX(),
						(int) event.getY());
				// A PTZ swipe longer than ENLARGE_DISTANCE with one finger either positions a 3D
				// PTZ using the start and end points and the video area size, or stops a running
				// scroll with the same points it started with.
				if (g_data.highSpeedBallMode) {
					if ((Math.abs(m_EndPoint.x - m_StartPoint.x) > ENLARGE_DISTANCE
							|| Math.abs(m_EndPoint.y - m_StartPoint.y) > ENLARGE_DISTANCE)
							&& !m_2PointFlag) {
						String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
						if (JniFun.isPtz3D() && !m_sendFlag) {
							JniFun.PTZ3DPosOperation(g_data.servId,
									Integer.parseInt(devIdOsdNo[0]),
									Integer.parseInt(devIdOsdNo[1]),
									m_FullWindowLayout[6].getWidth(),
									m_FullWindowLayout[6].getHeight(),
									m_StartPoint.x, m_StartPoint.y,
									m_EndPoint.x, m_EndPoint.y);
						} else if (m_sendFlag){
							JniFun.stopPtzscroll(g_data.servId, 
									Integer.parseInt(devIdOsdNo[0]),
									Integer.parseInt(devIdOsdNo[1]),
									m_StartPoint.x,
									m_StartPoint.y,
									m_No3DMoveEndPoint.x,
									m_No3DMoveEndPoint.y);
							m_sendFlag = false;
						}
					} else if (m_2PointFlag && m_sendFlag) {
						Stop();
						m_sendFlag = false;
					}
				} else if (!g_data.fourXEEFlag) {
					SwitchMutilView(m_DownTime, m_UpTime);
				}
				// Every lift goes to the tap test, and the move counts are reset for the next
				// gesture.
				DistinctClick();
				m_enlargeMoveCount = 0;
				m_discreaseMoveCount = 0;
				break;
			}
			// Events are consumed here unless the grid is in drag mode, in which case the grid's
			// own touch handling also gets them.
			if (!m_AllPreViewVideo.mDragMode)
				return true;
			return m_AllPreViewVideo.onTouchEvent(event);
		}
	};
	private OnTouchListener RemoveListener = new OnTouchListener() {
		// On press of an overlay button, cancels the overlay's auto hide and returns false so the
		// button's click listener runs as usual.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_Handler.removeCallbacks(TimeRunnable);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}
	};
	public OnTouchListener TakePhotoListener = new OnTouchListener() {
		// Takes a photo on finger lift; returns true, so the buttons act on touch alone. Only the
		// overlay button pauses and restarts the auto hide.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(mTPBtn==v){
				m_Handler.removeCallbacks(TimeRunnable);}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if(mTPBtn==v){
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);}
				// Stops with a message when there is no SD card, and quietly while the cell is
				// still loading or has no video.
				if (!g_data.isSDExist) {
					ShowMsg(m_Context.getResources().getString(R.string.have_no_sd_card));
					break;
				}
				int realID = (g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentMode
						* g_data.pageMsgIndex.currentPageIndex) - 1;
				ProgressBar bar = (ProgressBar) m_GridAdapter.mVideos
						.get(realID).findViewById(R.id.load_video);
				@SuppressWarnings("unused")
				YuvSurfaceView view = (YuvSurfaceView) m_GridAdapter.mVideos
						.get(realID).findViewById(R.id.video_view);
				/* Still loading */
				if (bar.isShown()) {
					break;
				}
				/* No video in the current window */
				if (!ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex)) {
					break;
				}
				// On success a sound plays, the cell flashes and both buttons show the pressed
				// image for 100 ms.
				if (JniFun.OnPhoto(GetScreenId())) {
					g_data.audioPhoto.play(1, 1, 1, 0, 0, 1);
					TakePhotoFlash(m_Context,
							m_GridAdapter.mVideos.get(realID));
					m_ShootPic.setImageResource(R.drawable.shoot_photo_d);
					mTPBtn.setImageResource(R.drawable.shoot_photo_d);
					m_ShootPic.postDelayed(new Runnable() {
						public void run() {
							m_ShootPic.setImageResource(R.drawable.shoot_photo);
							mTPBtn.setImageResource(R.drawable.shoot_photo);
						}
					}, 100);
				}
				break;
			}
			return true;
		}
	};
	public OnClickListener ElEnlargeBtnListener = new OnClickListener() {
		// Switches enlargement of the selected cell on or off; it does nothing in PTZ mode or when
		// the cell has no video. The bounds come from the video area and the cell is reset to them
		// at the origin both ways.
		public void onClick(View v) {
			if(m_EEButton==v){
			m_Handler.removeCallbacks(TimeRunnable);
			m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);}
			if (!g_data.highSpeedBallMode) {
				InitFrameLayout(m_FullWindowLayout[6].getWidth(),
						m_FullWindowLayout[6].getHeight());
				if (ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex)) {
					RelativeLayout itemLayout = (RelativeLayout) m_AllPreViewVideo
							.getChildAt(0).findViewById(R.id.video_item);
					SetLayoutSizeAndOffset(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 0,
							itemLayout);
					// Switching on from the grid with several channels first goes to single view,
					// and the mode buttons are hidden in whichever set is showing.
					if (!g_data.fourXEEFlag) {
						m_EEButton.setImageResource(R.drawable.ee);
						mEnlargeBtn.setImageResource(R.drawable.ee);

						if (!g_data.fullFlag && g_data.OsdCollect.length > 1) {
							DisappearOtherVideo();
							m_GridAdapter.mGetWHFromCur = false;
						}
						g_data.fourXEEFlag = true;
						if (g_data.OsdCollect.length > 1) {
							if (!mEnlargeBtn.isShown()) {
								SetBtnShow(false);
							} else {
								m_ModeLayout.setVisibility(View.GONE);
							}
						}
					} else {
						// Switching off goes back to the grid only if the grid was showing before,
						// which fullFlag records.
						m_GridAdapter.mGetWHFromCur = false;

						if (g_data.OsdCollect.length > 1) {
							if (!mEnlargeBtn.isShown()) {
								SetBtnShow(true);
							} else {
								m_ModeLayout.setVisibility(View.VISIBLE);
							}
						}
						m_EEButton.setImageResource(R.drawable.ee_d);
						mEnlargeBtn.setImageResource(R.drawable.ee_d);
						if (!g_data.fullFlag && g_data.OsdCollect.length > 1) {
							ShowAllVideos(m_LastNumCol);
						}
						g_data.fourXEEFlag = false;
					}
				}
			}
		}
	};
	private OnTouchListener ModeBtnListener = new OnTouchListener() {
		// Changes grid size on lift. Native view mode 0 is set and any single view is left (stream
		// back to SD, zoom 0) before the size check, so choosing the size already shown still
		// leaves single view.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(m4CutBtn==v||m9CutBtn==v||m16CutBtn==v){
				m_Handler.removeCallbacks(TimeRunnable);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				RepeatOpenCheck();
				JniFun.setViewMode(0);
				if(m4CutBtn==v||m9CutBtn==v||m16CutBtn==v){
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);}
				// One column means single view is showing, so its state is undone here.
				if (m_AllPreViewVideo.getNumColumns() == 1) {
					ShowTxt(false);
					g_data.fullFlag = false;
					JniFun.zoomScreen(0);
					m_ChgStreamButton.setImageResource(R.drawable.sd);
					mStreanBtn.setImageResource(R.drawable.sd);
					g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
				}
				if (v == m_4Cut || v == m4CutBtn) {
					// If the grid already has this many columns, nothing more is done.
					if (m_AllPreViewVideo.getNumColumns() == 2)
						break;
					SetPageMsg(2);
					ShowTxt(false);
					m_LastNumCol = 2;
					m_4Cut.setImageResource(R.drawable.c4_d);
					m4CutBtn.setImageResource(R.drawable.c4_d);
					m_9Cut.setImageResource(R.drawable.c9);
					m9CutBtn.setImageResource(R.drawable.c9);
					m_16Cut.setImageResource(R.drawable.c16);
					m16CutBtn.setImageResource(R.drawable.c16);
				} else if (v == m_9Cut || v ==m9CutBtn) {
					if (m_AllPreViewVideo.getNumColumns() == 3)
						break;
					SetPageMsg(3);
					ShowTxt(false);

					m_LastNumCol = 3;
					m_4Cut.setImageResource(R.drawable.c4);
					m4CutBtn.setImageResource(R.drawable.c4);
					m_9Cut.setImageResource(R.drawable.c9_d);
					m9CutBtn.setImageResource(R.drawable.c9_d);
					m_16Cut.setImageResource(R.drawable.c16);
					m16CutBtn.setImageResource(R.drawable.c16);
				} else if (v == m_16Cut||v ==m16CutBtn) {
					if (m_AllPreViewVideo.getNumColumns() == 4)
						break;
					SetPageMsg(4);
					m_LastNumCol = 4;
					m_4Cut.setImageResource(R.drawable.c4);
					m4CutBtn.setImageResource(R.drawable.c4);
					m_9Cut.setImageResource(R.drawable.c9);
					m9CutBtn.setImageResource(R.drawable.c9);
					m_16Cut.setImageResource(R.drawable.c16_d);
					m16CutBtn.setImageResource(R.drawable.c16_d);
					// In 16 cell mode with groups, the group counter replaces the page dots.
					if (g_data.pageCountInSixt > 0) {
						String str = (g_data.pageNumInSixt + 1) + "/"
								+ (g_data.pageCountInSixt + 1);
						m_IndexTxt.setText(str);
						m_PopupTxt.setText(str);
						ShowTxt(true);
					}
				}
				break;
			}
			return true;
		}
	};

	private Runnable TimeRunnable = new Runnable() {
		// Hides the three overlay rows; posted with data.KEEP_TIME delay and removed when the
		// overlay is used.
		public void run() {
				m_PageIndexLayout.setVisibility(View.GONE);
				m_ModeLayout.setVisibility(View.GONE);
				m_BtnLayout.setVisibility(View.GONE);

		}
	};

	private OnTouchListener MenuBtnListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_MenuButton.setImageResource(R.drawable.menu_d);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Opens the menu anchored to the title region with the textView1 view as its
				// background.
				TextView background = (TextView) m_FourViewLayout
						.findViewById(R.id.textView1);
				Menu menuDialog = new Menu(m_Context);
				menuDialog.Show(m_FullWindowLayout[3], m_MenuButton, background,
						1);
				break;
			}
			return true;
		}
	};

	private OnTouchListener SwitchOsdListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_SwitchButton.setImageResource(R.drawable.channel_d);
				break;
			case MotionEvent.ACTION_UP:
				m_SwitchButton.setImageResource(R.drawable.channel);
				// Stops native views before a channel chooser opens: a DVR login gets
				// ChooiceWindow, a streaming login NvrList.
				AnimationShow.ShowBeforeAnimation(m_Context, m_FourViewLayout);
				JniFun.setNoView();
				if (g_data.DEV_DVR == g_data.loginInfo) {
					ChooiceWindow channelWnd = new ChooiceWindow(m_Context);
					channelWnd.Show(g_data.servId);
				} else if (g_data.DEV_STREAM == g_data.loginInfo) {
					NvrList NvrL = new NvrList(m_Context);
					NvrL.Show();
				}
				break;
			}
			return true;
		}
	};

	private OnClickListener AudiobtnListener = new OnClickListener() {
		public void onClick(View v) {
			// Only the overlay button restarts the auto hide timer.
			if(mAudioBtn==v){
			m_Handler.removeCallbacks(TimeRunnable);
			m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);}
			VoiceCtlFunc();
		}
	};

	private OnClickListener SpeakBtnListener = new OnClickListener() {
		public void onClick(View v) {
			if(v==mSpeakBtn){
			m_Handler.removeCallbacks(TimeRunnable);
			m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);}
			SpeakCtlFunc();
		}
	};

	private OnClickListener PTZBtnListener = new OnClickListener() {
		// Switches PTZ mode for the selected cell. It needs a cell with video and no enlargement;
		// for non streaming logins the PTZ info must be fetched first.
		public void onClick(View v) {
			if(mPTZBtn==v){
			m_Handler.removeCallbacks(TimeRunnable);
			m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);}
			if (!g_data.fourXEEFlag
					&& ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex)) {
				if (!g_data.highSpeedBallMode) {

					String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
					// A streaming login enters PTZ without the fetch. With several channels, both
					// branches switch to single view unless it is already showing.
					if (g_data.DEV_STREAM == g_data.loginInfo) {
						if (g_data.OsdCollect.length > 1) {
							if(!mPTZBtn.isShown()){
							SetBtnShow(false);}
							else
								m_ModeLayout.setVisibility(View.GONE);
							if (!g_data.fullFlag) {DisappearOtherVideo();}
						}
						g_data.highSpeedBallMode = true;
						m_ctlButton.setImageResource(R.drawable.ctl);
						mPTZBtn.setImageResource(R.drawable.ctl);
						m_PTZ.setVisibility(View.VISIBLE);
					} else if (!JniFun.getPTZInfo(g_data.servId,
							Integer.parseInt(devIdOsdNo[0]),
							Integer.parseInt(devIdOsdNo[1]))) {
						Toast.makeText(m_Context, "获取PTZ信息失败", Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						// A successful fetch enters PTZ the same way as the streaming case.
						if (g_data.OsdCollect.length > 1) {
							if(!mPTZBtn.isShown()){
							SetBtnShow(false);}
							else
								m_ModeLayout.setVisibility(View.GONE);
							if (!g_data.fullFlag) {DisappearOtherVideo();}
						}
						g_data.highSpeedBallMode = true;
						m_ctlButton.setImageResource(R.drawable.ctl);
						mPTZBtn.setImageResource(R.drawable.ctl);
						m_PTZ.setVisibility(View.VISIBLE);
					}
				} else {
					// Leaving PTZ brings the mode buttons back and returns to the grid only if the
					// grid was showing before.
					if (g_data.highSpeedBallMode) {
						if (g_data.OsdCollect.length > 1) {
							if(!mPTZBtn.isShown()){
							SetBtnShow(true);}
							else
								m_ModeLayout.setVisibility(View.VISIBLE);
							if (!g_data.fullFlag) {ShowAllVideos(m_LastNumCol);}
						}
						g_data.highSpeedBallMode = false;
						m_ctlButton.setImageResource(R.drawable.ctl_no);
						mPTZBtn.setImageResource(R.drawable.ctl_no);
						m_PTZ.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	private OnClickListener VideoStreamBtnListener = new OnClickListener() {
		public void onClick(View v) {
			if(v==mStreanBtn){
			m_Handler.removeCallbacks(TimeRunnable);
			m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);}
			// The screen id is read before the check, but the stream switches only when the grid
			// shows one cell, between SD and HD.
			int screenID = GetScreenId();
			if (m_GridAdapter.mCount == 1) {
				if (g_data.streamMode == g_data.O_TO_MAINCONTROL_S) {
					m_ChgStreamButton.setImageResource(R.drawable.hd);
					mStreanBtn.setImageResource(R.drawable.hd);
					JniFun.switchStream(g_data.O_TO_MAINCONTROL_B, screenID);
					g_data.streamMode = g_data.O_TO_MAINCONTROL_B;
				} else {
					RepeatOpenCheck();
					m_ChgStreamButton.setImageResource(R.drawable.sd);
					mStreanBtn.setImageResource(R.drawable.sd);
					g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
					JniFun.switchStream(g_data.O_TO_MAINCONTROL_S, screenID);
				}
			}
		}
	};

	private OnClickListener ColorBtnListener = new OnClickListener() {
		public void onClick(View v) {
			// The panel opens only with a connect type other than 0 and a non streaming login;
			// connect type 3 shows a tip and still goes on.
			if (JniFun.getConnectype() != 0
					&& g_data.DEV_STREAM != g_data.loginInfo) {
				if (JniFun.getConnectype() == 3) {
					Toast.makeText(m_Context, m_Context.getResources().getString(R.string.Color_tip), Toast.LENGTH_LONG)
							.show();
				}
				// Any open panel is removed first, so only one is attached at a time.
				m_FourViewLayout.removeView(m_ColorSetLayout);
				m_FourViewLayout.removeView(m_CodeSetLayout);
				int realID = (g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentMode
						* g_data.pageMsgIndex.currentPageIndex) - 1;
				ProgressBar bar = (ProgressBar) m_GridAdapter.mVideos
						.get(realID).findViewById(R.id.load_video);
				@SuppressWarnings("unused")
				YuvSurfaceView view = (YuvSurfaceView) m_GridAdapter.mVideos
						.get(realID).findViewById(R.id.video_view);
				/* Still loading */
				if (bar.isShown()) {
					return;
				}
				/* No video in the current window */
				if (!ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex)) {
					return;
				}
				// is_Color is set before the fetch, so a touch on another cell refreshes the panel
				// for that channel.
				is_Color = true;
				Thread ColorThread = new Thread() {
					public void run() {
						String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
						JniFun.getColorInfo(g_data.servId,
								Integer.parseInt(devIDOsdNo[0]),
								Integer.parseInt(devIDOsdNo[1]));
						// The panel shows the channel's values once they are fetched.
						m_Handler.post(new Runnable() {
							public void run() {
								ShowColorValues();
							}
						});
					}
				};
				ColorThread.start();
				LayoutParams lp;
				// The full screen button centres a 400 dp wide panel and restarts the auto hide;
				// the toolbar button puts the panel at the bottom.
				if (v == m_fcolorButton) {
					is_Full = true;
					m_Handler.removeCallbacks(TimeRunnable);
					m_Handler.postDelayed(TimeRunnable,
							data.KEEP_TIME);
					lp = new LayoutParams(dip2px(m_Context, 400),
							LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
							RelativeLayout.TRUE);
					m_ColorSetLayout.setBackgroundResource(R.layout.backgroud_full);

				} else {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
							RelativeLayout.TRUE);
					m_ColorSetLayout.setBackgroundResource(R.layout.background_oper);
				}
				m_FourViewLayout.addView(m_ColorSetLayout, lp);

				// The maxima and listeners are set again on every opening.
				m_ContrastSet.setMax(MAX_CONTRAST);
				m_RedSet.setMax(MAX_COLOR);
				m_BlueSet.setMax(MAX_COLOR);

				m_ContrastSet
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Snaps contrast to four stops: 0, 25, 50 and 75 (MAX_CONTRAST / 3
								// = 25). The snap works one step from the value at touch start.
								// Example: dragging up from 25 lands on 50, and dragging down from
								// 25 lands on 0. Values the panel sets itself are stops already.
								if (!fromUser) {
									return;
								}
								// Before the first touch m_StartProgress is 0; values between the
								// stops fall through all branches and leave the bar where it is.
								if (m_StartProgress == 0
										&& progress > m_StartProgress) {
									seekBar.setProgress(MAX_CONTRAST / 3);
								} else if (m_StartProgress == MAX_CONTRAST / 3) {
									if (progress > m_StartProgress) {
										seekBar.setProgress(MAX_CONTRAST / 3 * 2);
									} else {
										seekBar.setProgress(0);
									}
								} else if (m_StartProgress == MAX_CONTRAST / 3 * 2) {
									if (progress > m_StartProgress) {
										seekBar.setProgress(MAX_CONTRAST);
									} else {
										seekBar.setProgress(MAX_CONTRAST / 3);
									}
								} else if (m_StartProgress == MAX_CONTRAST
										&& progress <= m_StartProgress) {
									seekBar.setProgress(MAX_CONTRAST / 3 * 2);
								}
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								m_StartProgress = seekBar.getProgress();
							}

							// Sends the device value the panel reads back: the stops 0, 25, 50 and
							// 75 go out as 3, 0, 1 and 2. This runs on a background thread so the
							// native call stays off the UI thread.
							public void onStopTrackingTouch(final SeekBar seekBar) {
								new Thread() {
									public void run() {
										String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
										JniFun.setCamVideoAudioInfo(
												g_data.servId,
												Integer.parseInt(devIDOsdNo[0]),
												Integer.parseInt(devIDOsdNo[1]),
												(seekBar.getProgress() / 25 + 3) % 4, 2);
									}
								}.start();
							}
						});
				// The red value is sent on release with the blue value from the last fetch, since
				// setVideoRGB takes both. Example: red bar at 30 sends 150.
				m_RedSet.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(final SeekBar seekBar) {
						new Thread() {
							public void run() {
								String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
								JniFun.setVideoRGB(g_data.servId,
										Integer.parseInt(devIDOsdNo[0]),
										Integer.parseInt(devIDOsdNo[1]),
										seekBar.getProgress() + 120,
										JniFun.getBvalue());
							}
						}.start();
					}
				});
				m_BlueSet.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(final SeekBar seekBar) {
						new Thread() {
							public void run() {
								String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
								// Likewise the blue value is sent with red from the last fetch.
								JniFun.setVideoRGB(g_data.servId,
										Integer.parseInt(devIDOsdNo[0]),
										Integer.parseInt(devIDOsdNo[1]),
										JniFun.getRvalue(),
										seekBar.getProgress() + 120);
							}
						}.start();
					}
				});
				m_CloseColorSet
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								is_Color = false;
								m_FourViewLayout.removeView(m_ColorSetLayout);
							}
						});
				m_WhiteBalance.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Marks the sheet as white balance so onClick sends the picked mode.
						m_ViewNum = 5;
						ShowBottomSheet(m_WhiteBalance);
					}
				});
			} else {
				Toast.makeText(m_Context, m_Context.getResources().getString(R.string.No_permission), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	public void VoiceSpeakFunc(int devId) {
		// Called when a touch lands on another cell: audio stops for the given device and starts
		// again for the selected channel if rights allow.
		if (ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex)) {
			if (g_data.voiceStatus) {
				JniFun.stopAudio(g_data.servId, devId);
				String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
				if (g_data.DEV_DVR == g_data.loginInfo) {
					for (int i = 0; i < g_data.actualCamNum
							&& Integer.parseInt(devIDOsdNo[1]) != g_data.AudioRightIndex[i]; i++) {
						/* No audio right for this channel */
						if (i == g_data.actualCamNum - 1) {
							m_VoiceButton.setImageResource(R.drawable.no_voice);
							mAudioBtn.setImageResource(R.drawable.no_voice);
							g_data.voiceStatus = false;
							return;
						}
					}
				}
				JniFun.startAudio(g_data.servId,
						Integer.parseInt(devIDOsdNo[0]),
						Integer.parseInt(devIDOsdNo[1]));
				m_LastAudio = Integer.parseInt(devIDOsdNo[0]);
			}
			// SpeakOn is true here, so SpeakCtlFunc takes its stop branch and talk ends.
			if (g_data.SpeakOn) {
				SpeakCtlFunc();
			}
		}
	}

	private void ZoomFunc(boolean ZoomOut) {
		// Starts a native zoom (ZoomOut true zooms out) and sets the sent flag so the rest of the
		// gesture sends no more and the finger lift calls Stop.
		String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
		if (ZoomOut) {
			JniFun.startZoomOutOperation(g_data.servId,
					Integer.parseInt(devIdOsdNo[0]),
					Integer.parseInt(devIdOsdNo[1]));
		} else {
			JniFun.startZoomInOperation(g_data.servId,
					Integer.parseInt(devIdOsdNo[0]),
					Integer.parseInt(devIdOsdNo[1]));
		}
		m_discreaseMoveCount = 0;
		m_enlargeMoveCount = 0;
		m_sendFlag = true;
	}

	public void ShowBottomSheet(View curView) {
		// Picks the sheet by the view passed in; the items are added in the order of the label
		// tables, so their 1-based positions line up with the values onClick sends.
		if (curView == m_QualityE) {
			actionSheet = new BottomDialog(m_Context)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setTitle(m_Context.getResources().getString(R.string.View_Quality))
					.addSheetItem(m_Context.getResources().getString(R.string.None),
							SheetItemColor.Blue, this)
					.addSheetItem(m_Context.getResources().getString(R.string.Mid),
							SheetItemColor.Blue, this)
					.addSheetItem(m_Context.getResources().getString(R.string.High),
							SheetItemColor.Blue, this);
			actionSheet.show();
		} else if (curView == m_ClarityType) {
			actionSheet = new BottomDialog(m_Context)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("SD",
							SheetItemColor.Blue, this)
					.addSheetItem("HD", SheetItemColor.Blue, this);
			actionSheet.show();
		} else if (curView == m_CodeType) {
			actionSheet = new BottomDialog(m_Context)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setTitle(m_Context.getResources().getString(R.string.Stream_Control_Type))
					.addSheetItem(m_Context.getResources().getString(R.string.UnCertain_Stream),
							SheetItemColor.Blue, this)
					.addSheetItem(m_Context.getResources().getString(R.string.Constant_Stream),
							SheetItemColor.Blue, this);
			actionSheet.show();
		} else if (curView == m_CodeRate) {
			actionSheet = new BottomDialog(m_Context)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setTitle(m_Context.getResources().getString(R.string.Stream_Control))
					.addSheetItem(m_BitRateArray[0], SheetItemColor.Blue, this)
					.addSheetItem(m_BitRateArray[1], SheetItemColor.Blue, this)
					.addSheetItem(m_BitRateArray[2], SheetItemColor.Blue, this)
					.addSheetItem(m_BitRateArray[3], SheetItemColor.Blue, this);
			actionSheet.show();
		} else if (curView == m_WhiteBalance) {
			actionSheet = new BottomDialog(m_Context)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setTitle(m_Context.getResources().getString(R.string.White_balance))
					.addSheetItem(m_Context.getResources().getString(R.string.Automatic), SheetItemColor.Blue,
							this)
					.addSheetItem(m_Context.getResources().getString(R.string.Intelligent), SheetItemColor.Blue,
							this)
					.addSheetItem(m_Context.getResources().getString(R.string.Outdoor), SheetItemColor.Blue,
							this)
					.addSheetItem(m_Context.getResources().getString(R.string.Fluorescent_lamp), SheetItemColor.Blue,
							this)
					.addSheetItem(m_Context.getResources().getString(R.string.Manual), SheetItemColor.Blue,
							this)
					.addSheetItem(m_Context.getResources().getString(R.string.Indoor), SheetItemColor.Blue,
							this)
					.addSheetItem(m_Context.getResources().getString(R.string.Tungsten_lamp), SheetItemColor.Blue,
							this);
			actionSheet.show();
		}
	}

	/**
	 * which is the 1-based position of the tapped item, hence which - 1 throughout; m_ViewNum
	 * picks the setting. The native calls run on background threads and only labels change on the
	 * UI thread.
	 */
	@Override
	public void onClick(final int which) {
		// Quality sends which - 1 with setting code 4 and shows the matching label.
		if (m_ViewNum == 1) {
			new Thread() {
				public void run() {
					String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
					JniFun.setCamVideoAudioInfo(g_data.servId,
							Integer.parseInt(devIDOsdNo[0]),
							Integer.parseInt(devIDOsdNo[1]), which - 1, 4);// 画质
				}
			}.start();
			m_QualityE.setText(m_QualityEArray[which - 1]);
		} else if (m_ViewNum == 2) {
			// A new control type changes the bit rate labels, sends the type, fetches the values
			// again and shows the device's new rate.
			if (which - 1 == 0) {
				m_BitRateArray = new String[] { "<2Mbps", "2Mbps~3Mbps",
						"3Mbps~4Mbps", ">4Mbps" };
				m_CodeType.setText(m_Context.getResources().getString(R.string.UnCertain_Stream));
			} else if (which - 1 == 1) {
				m_BitRateArray = new String[] { "1Mbps", "2Mbps", "3Mbps",
						"4Mbps" };
				m_CodeType.setText(m_Context.getResources().getString(R.string.Constant_Stream));
			}
			new Thread() {
				public void run() {
					String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
					JniFun.setCamVideoAudioInfo(g_data.servId,
							Integer.parseInt(devIDOsdNo[0]),
							Integer.parseInt(devIDOsdNo[1]), which - 1, 0);// 流控类型
					JniFun.getColorInfo(g_data.servId,
							Integer.parseInt(devIDOsdNo[0]),
							Integer.parseInt(devIDOsdNo[1]));
					// getStreamLarge is used directly as an index into the four bit-rate labels,
					// so only values below 4 are shown, once they are fetched.
					m_Handler.post(new Runnable() {
						public void run() {
							if (JniFun.getStreamLarge() < 4) {
								m_CodeRate.setText(m_BitRateArray[JniFun.getStreamLarge()]);
							}
						}
					});
				}
			}.start();
		} else if (m_ViewNum == 3) {
			new Thread() {
				public void run() {
					String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
					JniFun.setCamVideoAudioInfo(g_data.servId,
							Integer.parseInt(devIDOsdNo[0]),
							Integer.parseInt(devIDOsdNo[1]), which - 1, 1);
				}
			}.start();
			// Bit rate sends which - 1 with code 1 and shows the label from the current table.
			m_CodeRate.setText(m_BitRateArray[which - 1]);
		} else if (m_ViewNum == 4) {
			// Clarity switches the selected screen's stream only when it differs from the current
			// mode.
			int screenID = GetScreenId();
			if (which - 1 == 0) {
				if (g_data.streamMode != g_data.O_TO_MAINCONTROL_S) {
					m_ChgStreamButton.setImageResource(R.drawable.sd);
					mStreanBtn.setImageResource(R.drawable.sd);
					m_ClarityType.setText("SD");
					g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
					JniFun.switchStream(g_data.O_TO_MAINCONTROL_S, screenID);
				}
			} else if (which - 1 == 1) {
				if (g_data.streamMode == g_data.O_TO_MAINCONTROL_S) {
					m_ChgStreamButton.setImageResource(R.drawable.hd);
					mStreanBtn.setImageResource(R.drawable.hd);
					m_ClarityType.setText("HD");
					g_data.streamMode = g_data.O_TO_MAINCONTROL_B;
					JniFun.switchStream(g_data.O_TO_MAINCONTROL_B, screenID);
				}
			}
		} else if (m_ViewNum == 5) {
			int index;
			m_RedSet.setEnabled(false);
			m_BlueSet.setEnabled(false);
			// Item positions map to device values as 1 to 1, 2 to 7, 3 to 2, 4 to 3, 5 to 4, 6 to
			// 5 and 7 to 6.
			if (which - 1 == 1) {
				index = 7;
			} else if (which - 1 == 0) {
				index = which;
			} else {
				index = which - 1;
			}
			// The fifth item (value 4) enables the red and blue bars, matching ShowColorValues,
			// which enables them when the device reports mode 4.
			if (which - 1 == 4) {
				m_RedSet.setEnabled(true);
				m_BlueSet.setEnabled(true);
			}
			final int wbMode = index;
			new Thread() {
				public void run() {
					String[] devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
					JniFun.setCamVideoAudioInfo(g_data.servId,
							Integer.parseInt(devIDOsdNo[0]),
							Integer.parseInt(devIDOsdNo[1]), wbMode, 3);
				}
			}.start();
		}
	}
}
