package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;

/**
 * The live video grid of FourX. A touch selects the cell under the finger before FourX's touch
 * listener reads the selection. A long press lifts a copy of the cell that follows the finger;
 * dropping it on another cell swaps the two.
 */
public class DragVideoGridView extends GridView {
	data g_data;
	public Handler mHandler;
	public Runnable mLongClickRunnable;
	/* True while a cell is being dragged */
	public boolean mDragMode;
	/* Floating copy of the dragged cell, inside mHoldLayout; null when none is shown */
	public ImageView mMoveVideo;
	public WindowManager mMoveWnd;
	public RelativeLayout mHoldLayout;
	/* Position in the page of the dragged cell */
	public int mTouchPostion;
	private WindowManager.LayoutParams mWndParams;
	/* Top of the grid in the window, 0 in full screen */
	private int m_OffTop;
	private int m_DownX;
	private int m_DownY;
	/* Finger position inside the lifted cell */
	private int m_HoldX;
	private int m_HoldY;
	private int m_TouchSlop;

	public DragVideoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		g_data = (data) ((Activity) context).getApplication();
		mHandler = new Handler();
		mMoveWnd = ((Activity) context).getWindowManager();
		mDragMode = false;
		mMoveVideo = null;
		mTouchPostion = -1;
		m_TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLongClickRunnable = new Runnable() {
			public void run() {
				StartDrag();
			}
		};
	}

	public void SetOffTop(int offTop) {
		m_OffTop = offTop;
	}

	/* Red background (seen as a frame) on the cell at posInPage, none on the others */
	public void SetSelPosBackgroundRed(GridAdapter adapter, int posInPage) {
		int selIndex = g_data.pageMsgIndex.currentPageIndex * adapter.mCount
				+ posInPage;
		for (int i = 0; i < adapter.mVideos.size(); i++) {
			if (i == selIndex) {
				adapter.mVideos.get(i).setBackgroundColor(Color.RED);
			} else {
				adapter.mVideos.get(i).setBackgroundColor(g_data.COLOR_ORI);
			}
		}
	}

	/*
	 * Swaps the channels of two cells of the current page. Each cell keeps its screen (surface);
	 * the native side swaps what the two screens show, and the channel names, the channel ids
	 * and the choice slots (slot i is screen i) follow. The moved channel stays selected.
	 */
	public void ChangeItem(int from, int to) {
		GridAdapter adapter = (GridAdapter) getAdapter();
		int base = g_data.pageMsgIndex.currentPageIndex * adapter.mCount;
		if (from != to) {
			RelativeLayout fromCell = adapter.mVideos.get(base + from);
			RelativeLayout toCell = adapter.mVideos.get(base + to);
			int fromScr = ((YuvSurfaceView) fromCell.findViewById(R.id.video_view)).m_scrId;
			int toScr = ((YuvSurfaceView) toCell.findViewById(R.id.video_view)).m_scrId;
			JniFun.swapScreen(fromScr, toScr);
			SwapText(fromCell, toCell, R.id.channel_txt);
			SwapText(fromCell, toCell, R.id.devid_osdid);
			Collections.swap(g_data.fourWnd.OsdsName, fromScr, toScr);
			int t = g_data.OsdCollect.devIds[fromScr];
			g_data.OsdCollect.devIds[fromScr] = g_data.OsdCollect.devIds[toScr];
			g_data.OsdCollect.devIds[toScr] = t;
			t = g_data.OsdCollect.osdNO[fromScr];
			g_data.OsdCollect.osdNO[fromScr] = g_data.OsdCollect.osdNO[toScr];
			g_data.OsdCollect.osdNO[toScr] = t;
		}
		g_data.pageMsgIndex.currentSelIndex = to + 1;
		SetSelPosBackgroundRed(adapter, to);
		adapter.notifyDataSetChanged();
	}

	private void SwapText(RelativeLayout a, RelativeLayout b, int id) {
		TextView aTxt = (TextView) a.findViewById(id);
		TextView bTxt = (TextView) b.findViewById(id);
		CharSequence t = aTxt.getText();
		aTxt.setText(bTxt.getText());
		bTxt.setText(t);
	}

	/*
	 * Selects the touched cell and times the long press. This runs before the touch listener,
	 * which reads the selection on ACTION_DOWN.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			m_DownX = (int) ev.getX();
			m_DownY = (int) ev.getY();
			int pos = pointToPosition(m_DownX, m_DownY);
			GridAdapter adapter = (GridAdapter) getAdapter();
			// A blank slot past the last cell cannot be selected.
			if (pos != INVALID_POSITION
					&& g_data.pageMsgIndex.currentPageIndex * adapter.mCount + pos < adapter.mVideos.size()) {
				g_data.pageMsgIndex.currentSelIndex = pos + 1;
				SetSelPosBackgroundRed(adapter, pos);
				mTouchPostion = pos;
				// Only channels are dragged, and only in a split, not in the single view.
				if (getNumColumns() > 1
						&& g_data.pageMsgIndex.currentPageIndex * adapter.mCount + pos < g_data.OsdCollect.length) {
					mHandler.postDelayed(mLongClickRunnable,
							ViewConfiguration.getLongPressTimeout());
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - m_DownX) > m_TouchSlop
					|| Math.abs(ev.getY() - m_DownY) > m_TouchSlop) {
				mHandler.removeCallbacks(mLongClickRunnable);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongClickRunnable);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/* In drag mode FourX's touch listener hands the events on to here */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragMode) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			mWndParams.x = (int) ev.getX() - m_HoldX;
			mWndParams.y = (int) ev.getY() - m_HoldY + m_OffTop;
			mMoveWnd.updateViewLayout(mHoldLayout, mWndParams);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			GridAdapter adapter = (GridAdapter) getAdapter();
			if (to == INVALID_POSITION
					|| g_data.pageMsgIndex.currentPageIndex * adapter.mCount + to >= g_data.OsdCollect.length) {
				to = mTouchPostion;
			}
			StopDrag();
			ChangeItem(mTouchPostion, to);
			break;
		}
		return true;
	}

	/* Hides the pressed cell and shows a copy of it at the same place */
	private void StartDrag() {
		View cell = getChildAt(mTouchPostion);
		Bitmap copy = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(),
				Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(copy));
		mMoveVideo = new ImageView(getContext());
		mMoveVideo.setImageBitmap(copy);
		mMoveVideo.setAlpha(0.7f);
		mHoldLayout = new RelativeLayout(getContext());
		mHoldLayout.addView(mMoveVideo);

		m_HoldX = m_DownX - cell.getLeft();
		m_HoldY = m_DownY - cell.getTop();
		mWndParams = new WindowManager.LayoutParams();
		mWndParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mWndParams.format = PixelFormat.TRANSLUCENT;
		mWndParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mWndParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWndParams.width = cell.getWidth();
		mWndParams.height = cell.getHeight();
		mWndParams.x = cell.getLeft();
		mWndParams.y = cell.getTop() + m_OffTop;
		mMoveWnd.addView(mHoldLayout, mWndParams);
		cell.setVisibility(View.INVISIBLE);
		mDragMode = true;
	}

	/* Drops the copy and shows the pressed cell again */
	private void StopDrag() {
		mDragMode = false;
		if (null != mMoveVideo) {
			mMoveWnd.removeViewImmediate(mHoldLayout);
			mMoveVideo = null;
		}
		getChildAt(mTouchPostion).setVisibility(View.VISIBLE);
	}
}
