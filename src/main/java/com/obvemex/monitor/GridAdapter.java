package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Serves the pre-inflated video cells of FourX to its grid: position p of the current page is
 * mVideos[currentPageIndex * mCount + p]. A slot past the cells (the last page of a 9 split) is a
 * black blank.
 */
public class GridAdapter extends BaseAdapter {
	/* Inset of a cell; the selected cell shows its red background there */
	final static int FRAME_WIDTH = 2;

	Context m_Context;
	data g_data;
	DragVideoGridView m_GridView;
	public ArrayList<RelativeLayout> mVideos;
	/* Cells a page: 1, 4, 9 or 16 */
	public int mCount;
	/* Set while the video is enlarged: getView keeps the enlarged size */
	public boolean mGetWHFromCur;

	public GridAdapter(Context context, DragVideoGridView gridView,
			ArrayList<RelativeLayout> videos) {
		m_Context = context;
		g_data = (data) ((Activity) m_Context).getApplication();
		m_GridView = gridView;
		mVideos = videos;
		mCount = g_data.pageMsgIndex.currentMode;
		mGetWHFromCur = false;
	}

	public void Set4916(int count) {
		mCount = count;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mCount;
	}

	public Object getItem(int position) {
		int index = g_data.pageMsgIndex.currentPageIndex * mCount + position;
		return index < mVideos.size() ? mVideos.get(index) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A page holds numCol x numCol cells that fill the grid.
		int numCol = (int) Math.round(Math.sqrt(mCount));
		int width = (m_GridView.getWidth() - m_GridView.getPaddingLeft() - m_GridView
				.getPaddingRight()) / numCol;
		int height = (m_GridView.getHeight() - m_GridView.getPaddingTop() - m_GridView
				.getPaddingBottom()) / numCol;
		int index = g_data.pageMsgIndex.currentPageIndex * mCount + position;
		if (index >= mVideos.size()) {
			View blank = new View(m_Context);
			blank.setBackgroundColor(Color.BLACK);
			blank.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
			return blank;
		}
		RelativeLayout cell = mVideos.get(index);
		// The grid's own measure asks for cell 0 while it is shown: it stays.
		if (cell.getParent() != null && cell.getParent() != parent) {
			((ViewGroup) cell.getParent()).removeViewInLayout(cell);
		}
		cell.setPadding(FRAME_WIDTH, FRAME_WIDTH, FRAME_WIDTH, FRAME_WIDTH);
		cell.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
		// The video fills the cell again unless it is being enlarged.
		if (!mGetWHFromCur) {
			View item = cell.findViewById(R.id.video_item);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item
					.getLayoutParams();
			lp.width = Math.max(0, width - 2 * FRAME_WIDTH);
			lp.height = Math.max(0, height - 2 * FRAME_WIDTH);
			lp.leftMargin = 0;
			lp.topMargin = 0;
			item.setLayoutParams(lp);
		}
		return cell;
	}
}
