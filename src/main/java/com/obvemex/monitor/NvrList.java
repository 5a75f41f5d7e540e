/*
 * Show() snapshots the current choice into m_TmpOsd, builds one row per channel from the native
 * server state and wires the listeners. Each toggle edits g_data.OsdCollect in place. The first
 * MAX_SCREEN picks fill devIds/osdNO, later ones fill the m-prefixed overflow arrays up to
 * MAX_SCREEN*8, and slots past the lengths are reset to -1. Back copies the snapshot back and
 * returns to the existing FourX. View stops the channels of the snapshot, saves the first-screen
 * picks in LastVideoMsg and builds a new FourX. The list and the grid show the same rows, and
 * every tick is applied to both.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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

/**
 * Channel chooser of a stream server: ChooiceWindow's counterpart over all the recorders behind
 * the server. A row is one channel of one recorder; the choice goes to g_data.OsdCollect with the
 * recorder in devIds, past MAX_SCREEN into the overflow lists.
 */
public class NvrList {
	/* List mode (0) or grid mode (1), saved under "last_mode" as ChooiceWindow does */
	private View.OnClickListener modeBtnListener = new View.OnClickListener() {
		// Only the two mode switches get this listener, so any view other than the list switch is
		// the grid switch.
		public void onClick(View v) {
			SharedPreferences sp = ((Activity) m_Context).getSharedPreferences("last_mode", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if (v == m_ListSwitch) {
				SetMode(0);
				editor.putInt("mode", 0);
			} else {
				SetMode(1);
				editor.putInt("mode", 1);
			}
			// commit writes synchronously, so the next InitInterface reads the new mode back.
			editor.commit();
		}
	};

	private View.OnTouchListener allselectBtnListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on release and only when rows exist. The current m_AllSelect decides
			// whether this press selects every row or clears all of them.
			if (event.getAction() == MotionEvent.ACTION_UP && m_RowNum > 0) {
				boolean select = !m_AllSelect;
				// The choice is rebuilt from empty, so earlier picks are not added twice. Rows
				// fill the first list and then the overflow list in row order, and AddRow adds
				// nothing once both are full.
				g_data.OsdCollect.length = 0;
				g_data.OsdCollect.mlength = 0;
				for (int i = 0; i < m_RowNum; i++) {
					if (select) {
						AddRow(i);
					}
					CheckRow(i, select);
				}
				// Blanks every slot past the new lengths; after a clear that is every slot.
				ClearSlots(g_data.OsdCollect.length, g_data.OsdCollect.mlength);
				SetAllSelect(select);
				SetViewBtn();
			}
			return true;
		}
	};

	private View.OnTouchListener viewBtnListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_ViewButton.setBackgroundResource(R.layout.background_touch);
				break;
			case MotionEvent.ACTION_UP:
				// Stops the channels that were shown when this window opened.
				for (int i = m_TmpOsd.length; i < data.MAX_SCREEN; i++) {
					// Only the snapshot copy is blanked here. g_data.OsdCollect keeps the new
					// choice.
					m_TmpOsd.osdNO[i] = -1;
					m_TmpOsd.devIds[i] = -1;
				}
				// The whole snapshot arrays are passed, with -1 in every slot past the snapshot's
				// length.
				JniFun.stopCam(g_data.servId, m_TmpOsd.devIds, m_TmpOsd.osdNO);
				// Turns off both sound and two-way talk before the new view is built.
				if (g_data.voiceStatus) {
					g_data.voiceStatus = false;
				}
				if (g_data.SpeakOn) {
					JniFun.stopTalk();
					g_data.SpeakOn = false;
				}
				// Number of overflow pages, rounded up. For example, with MAX_SCREEN 16, mlength
				// 17 gives (17 + 15) / 16 = 2, and mlength 0 gives 0.
				g_data.pageCountInSixt = (g_data.OsdCollect.mlength + data.MAX_SCREEN - 1) / data.MAX_SCREEN;
				g_data.pageNumInSixt = 0;
				m_ViewButton.setBackgroundResource(R.drawable.buttonbackg);
				AnimationShow.ShowBeforeAnimation(m_Context, m_ChooseLayout);
				// Saves the new choice before FourX is built from it.
				RecordLastOsd();
				g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
				// Replaces the stored FourX, whereas back reuses the stored one.
				g_data.fourWnd = new FourX(m_Context);
				g_data.fourWnd.Show(false);
				break;
			}
			return true;
		}
	};

	private View.OnTouchListener backBtnListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_BackViewBtn.setImageResource(R.drawable.back_r_d);
				break;
			case MotionEvent.ACTION_UP:
				m_BackViewBtn.setImageResource(R.drawable.back_r);
				// Restores the choice this window opened with.
				g_data.OsdCollect.length = m_TmpOsd.length;
				g_data.OsdCollect.mlength = m_TmpOsd.mlength;
				// Copies back only the snapshot's entries. ClearSlots then blanks the rest, so
				// picks made in this window are dropped.
				for (int i = 0; i < m_TmpOsd.length; i++) {
					g_data.OsdCollect.osdNO[i] = m_TmpOsd.osdNO[i];
					g_data.OsdCollect.devIds[i] = m_TmpOsd.devIds[i];
				}
				for (int i = 0; i < m_TmpOsd.mlength; i++) {
					g_data.OsdCollect.mosdNO[i] = m_TmpOsd.mosdNO[i];
					g_data.OsdCollect.mdevIds[i] = m_TmpOsd.mdevIds[i];
				}
				ClearSlots(m_TmpOsd.length, m_TmpOsd.mlength);
				AnimationShow.ShowBeforeAnimation(m_Context, m_ChooseLayout);
				// Returns to the FourX already held in g_data.fourWnd. Unlike View, this path
				// stops nothing and saves nothing.
				g_data.fourWnd.Show(true);
				break;
			}
			return true;
		}
	};

	/* Keeps the scroll offsets, and re-ticks the grid cells recycled by scrolling */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (view == m_OsdGrid) {
				// Visible child i is row firstVisibleItem + i, so each tick is recomputed from the
				// choice rather than kept in the recycled view.
				for (int i = 0; i < visibleItemCount; i++) {
					RadioButton check = (RadioButton) m_OsdGrid.getChildAt(i).findViewById(R.id.check);
					check.setChecked(FindRow(firstVisibleItem + i) != null);
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Saved only when scrolling has stopped and rows exist. x is the first visible row and
			// y is its top in pixels, negative when that row is partly scrolled off; InitInterface
			// restores both.
			if (scrollState == SCROLL_STATE_IDLE && view.getChildCount() > 0) {
				if (view == m_OsdGrid) {
					g_data.NvrGridScrollOffset.x = view.getFirstVisiblePosition();
					g_data.NvrGridScrollOffset.y = view.getChildAt(0).getTop();
				} else {
					g_data.NvrScrollOffset.x = view.getFirstVisiblePosition();
					g_data.NvrScrollOffset.y = view.getChildAt(0).getTop();
				}
			}
		}
	};

	/* Toggles the row's channel in the choice */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is the same row index in the list and in the grid, because both adapters
			// are built in one loop.
			int[] slot = FindRow(position);
			if (slot != null) {
				// Later entries move down one place, so the list stays packed from index 0.
				RemoveSlot(slot);
				CheckRow(position, false);
			} else if (g_data.OsdCollect.length >= data.MAX_SCREEN
					&& g_data.OsdCollect.mlength >= data.MAX_SCREEN * 8) {
				// Both lists are full. The list view ticked the row on the click, so that tick is
				// undone before the limit toast shows.
				CheckRow(position, false);
				Toast.makeText(m_Context, m_Context.getResources().getString(R.string.break_limit), Toast.LENGTH_SHORT).show();
			} else {
				AddRow(position);
				CheckRow(position, true);
			}
			// After a removal the old last entry is still present at index length; this resets it
			// to -1.
			ClearSlots(g_data.OsdCollect.length, g_data.OsdCollect.mlength);
			// Compares only counts: all-select reads as on when the number chosen equals the
			// number of rows.
			SetAllSelect(g_data.OsdCollect.length + g_data.OsdCollect.mlength == m_RowNum);
			SetViewBtn();
		}
	};

	Context m_Context;
	data g_data;
	RelativeLayout m_ChooseLayout;
	ListView m_OsdList;
	LineGridView m_OsdGrid;
	/**
	 * Copy of the choice taken in InitInterface. Back restores it and View stops its channels.
	 */
	data.OsdSelectedClass m_TmpOsd;
	TextView m_GridSwitch, m_ListSwitch;
	TextView m_ViewButton, m_AllSelectBtn;
	ImageView m_BackViewBtn;
	/* Recorder and channel of each row */
	int[] m_RowDevIds;
	/**
	 * Channel number of each row, paired by index with m_RowDevIds.
	 */
	int[] m_RowOsdNO;
	int m_RowNum;
	/**
	 * Whether the button now offers to cancel select-all. A press inverts it.
	 */
	boolean m_AllSelect;

	public NvrList(Context c) {
		m_Context = c;
		g_data = ((data) ((Activity) m_Context).getApplication());
		m_ChooseLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.choice, null);
		m_ChooseLayout.setBackgroundColor(Color.WHITE);
		m_OsdList = (ListView) m_ChooseLayout.findViewById(R.id.pipelist);
		m_OsdGrid = (LineGridView) m_ChooseLayout.findViewById(R.id.pipegrid);
		// The divider lines are drawn for 4 columns, which is where LineGridView ends each row.
		m_OsdGrid.m_Col = 4;
		m_OsdGrid.m_Color = g_data.COLOR_LINE_GREY;
		m_TmpOsd = new data.OsdSelectedClass();
		m_GridSwitch = (TextView) m_ChooseLayout.findViewById(R.id.mode_grid);
		m_ListSwitch = (TextView) m_ChooseLayout.findViewById(R.id.mode_list);
		m_ViewButton = (TextView) m_ChooseLayout.findViewById(R.id.watch);
		m_AllSelectBtn = (TextView) m_ChooseLayout.findViewById(R.id.allselect);
		m_BackViewBtn = (ImageView) m_ChooseLayout.findViewById(R.id.back_right);
	}

	public void Show() {
		// Called before InitInterface puts the layout on screen.
		AnimationShow.ShowAfterAnimation(m_Context, m_ChooseLayout);
		InitInterface();
		m_GridSwitch.setOnClickListener(modeBtnListener);
		m_ListSwitch.setOnClickListener(modeBtnListener);
		m_BackViewBtn.setOnTouchListener(backBtnListener);
		m_ViewButton.setOnTouchListener(viewBtnListener);
		m_AllSelectBtn.setOnTouchListener(allselectBtnListener);
		// Both views share one click listener and one scroll listener, and each listener tells the
		// two views apart where it needs to.
		m_OsdList.setOnItemClickListener(itemClickListener);
		m_OsdGrid.setOnItemClickListener(itemClickListener);
		m_OsdList.setOnScrollListener(scrollListener);
		m_OsdGrid.setOnScrollListener(scrollListener);
	}

	private void InitInterface() {
		((Activity) m_Context).setContentView(m_ChooseLayout);
		data.currentLayout = m_ChooseLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Snapshot of the choice, for back and for stopping the shown channels.
		m_TmpOsd.length = g_data.OsdCollect.length;
		// Only entries up to each length are copied; slots past them in m_TmpOsd keep their old
		// values.
		m_TmpOsd.mlength = g_data.OsdCollect.mlength;
		for (int i = 0; i < g_data.OsdCollect.length; i++) {
			m_TmpOsd.osdNO[i] = g_data.OsdCollect.osdNO[i];
			m_TmpOsd.devIds[i] = g_data.OsdCollect.devIds[i];
		}
		for (int i = 0; i < g_data.OsdCollect.mlength; i++) {
			m_TmpOsd.mosdNO[i] = g_data.OsdCollect.mosdNO[i];
			m_TmpOsd.mdevIds[i] = g_data.OsdCollect.mdevIds[i];
		}

		// One row for each channel of each recorder behind the server.
		ArrayList<Integer> devIds = new ArrayList<Integer>();
		ArrayList<Integer> osdNOs = new ArrayList<Integer>();
		ArrayList<String> osdText = new ArrayList<String>();
		List<Map<String, String>> gridList = new ArrayList<Map<String, String>>();
		// getCamNum fills this with channel indexes, and entries of -1 are skipped below.
		int[] camIndex = new int[g_data.MAX_CAMERA];
		int dvrNum = JniFun.getDvrNum(g_data.servId);
		for (int d = 0; d < dvrNum; d++) {
			String dvrName = JniFun.getDvrOsdText(g_data.servId, d);
			if (dvrName.length() == 0) {
				// A recorder with no name gets STAN_PRE_NAME plus its 1-based number.
				dvrName = data.STAN_PRE_NAME + (d + 1);
			}
			int camNum = JniFun.getCamNum(g_data.servId, d, camIndex);
			for (int i = 0; i < camNum; i++) {
				if (camIndex[i] == -1) {
					continue;
				}
				String camName = JniFun.getCamOsdText(g_data.servId, d, camIndex[i]);
				if (camName.length() == 0) {
					// A channel with no name gets the osd string plus its 1-based channel number.
					camName = m_Context.getResources().getString(R.string.osd) + (camIndex[i] + 1);
				}
				devIds.add(d);
				osdNOs.add(camIndex[i]);
				osdText.add(dvrName + "  -  " + camName);
				Map<String, String> item = new HashMap<String, String>();
				// Grid label is the 1-based recorder and channel, for example recorder 0 channel 2
				// shows "1-3".
				item.put("id", (d + 1) + "-" + (camIndex[i] + 1));
				gridList.add(item);
			}
		}
		m_RowNum = devIds.size();
		m_RowDevIds = new int[m_RowNum];
		m_RowOsdNO = new int[m_RowNum];
		for (int i = 0; i < m_RowNum; i++) {
			m_RowDevIds[i] = devIds.get(i);
			m_RowOsdNO[i] = osdNOs.get(i);
		}

		m_OsdGrid.setAdapter(new DefSimpleAdapter(m_Context, gridList, R.layout.grid_item, new String[] { "id" }, new int[] { R.id.channel_id }));
		// The multiple-choice row layout shows the check marks that setItemChecked sets in
		// CheckRow.
		m_OsdList.setAdapter(new ArrayAdapter<String>(m_Context, android.R.layout.simple_list_item_multiple_choice, osdText));
		m_OsdList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// m_RowNum > 0 stops a server with no channels from reading as all selected when 0 == 0.
		SetAllSelect(m_RowNum > 0 && g_data.OsdCollect.length + g_data.OsdCollect.mlength == m_RowNum);
		// After the views are laid out: tick the chosen rows, pick the mode, scroll back.
		m_OsdGrid.post(new Runnable() {
			public void run() {
				for (int i = 0; i < m_RowNum; i++) {
					CheckRow(i, FindRow(i) != null);
				}
				// With nothing saved the list mode, 0, is used.
				SetMode(((Activity) m_Context).getSharedPreferences("last_mode", Context.MODE_PRIVATE).getInt("mode", 0));
				m_OsdList.setSelectionFromTop(g_data.NvrScrollOffset.x, g_data.NvrScrollOffset.y);
				m_OsdGrid.smoothScrollToPositionFromTop(g_data.NvrGridScrollOffset.x, g_data.NvrGridScrollOffset.y);
			}
		});
		SetViewBtn();
	}

	/**
	 * Mode 0 shows the list and styles the list switch as chosen; any other value shows the grid.
	 */
	private void SetMode(int mode) {
		if (mode == 0) {
			m_GridSwitch.setBackgroundResource(R.layout.right_angel);
			m_GridSwitch.setTextColor(g_data.COLOR_MAIN);
			m_ListSwitch.setBackgroundResource(R.layout.left_s_angel);
			m_ListSwitch.setTextColor(Color.WHITE);
			m_OsdGrid.setVisibility(View.GONE);
			m_OsdList.setVisibility(View.VISIBLE);
		} else {
			m_GridSwitch.setBackgroundResource(R.layout.right_s_angel);
			m_GridSwitch.setTextColor(Color.WHITE);
			m_ListSwitch.setBackgroundResource(R.layout.left_angel);
			m_ListSwitch.setTextColor(g_data.COLOR_MAIN);
			m_OsdGrid.setVisibility(View.VISIBLE);
			m_OsdList.setVisibility(View.GONE);
		}
	}

	private void SetAllSelect(boolean all) {
		m_AllSelect = all;
		m_AllSelectBtn.setText(m_Context.getResources().getString(all ? R.string.cancel_select_all : R.string.select_all));
	}

	private void SetViewBtn() {
		// View is disabled, with the pressed look, while nothing is chosen.
		if (g_data.OsdCollect.length + g_data.OsdCollect.mlength <= 0) {
			m_ViewButton.setEnabled(false);
			m_ViewButton.setBackgroundResource(R.layout.background_touch);
		} else {
			m_ViewButton.setEnabled(true);
			m_ViewButton.setBackgroundResource(R.drawable.buttonbackg);
		}
	}

	/* Ticks the row in the list and, when it is laid out, in the grid */
	private void CheckRow(int row, boolean checked) {
		m_OsdList.setItemChecked(row, checked);
		// Rows outside the visible range give null here, and onScroll ticks them once they scroll
		// into view.
		View cell = m_OsdGrid.getChildAt(row - m_OsdGrid.getFirstVisiblePosition());
		if (cell != null) {
			((RadioButton) cell.findViewById(R.id.check)).setChecked(checked);
		}
	}

	/* Where the row is in the choice: {0 or 1 for the first or overflow list, index}, or null */
	private int[] FindRow(int row) {
		for (int i = 0; i < g_data.OsdCollect.length; i++) {
			// Both the recorder and the channel must match, because channel numbers repeat across
			// recorders. The first list is searched before the overflow list.
			if (g_data.OsdCollect.devIds[i] == m_RowDevIds[row] && g_data.OsdCollect.osdNO[i] == m_RowOsdNO[row]) {
				return new int[] { 0, i };
			}
		}
		for (int i = 0; i < g_data.OsdCollect.mlength; i++) {
			if (g_data.OsdCollect.mdevIds[i] == m_RowDevIds[row] && g_data.OsdCollect.mosdNO[i] == m_RowOsdNO[row]) {
				return new int[] { 1, i };
			}
		}
		return null;
	}

	/* Appends the row to the first list, or to the overflow list once MAX_SCREEN are chosen */
	private void AddRow(int row) {
		// With both lists full nothing is added; the item click listener checks for that case
		// before calling here.
		if (g_data.OsdCollect.length < data.MAX_SCREEN) {
			g_data.OsdCollect.devIds[g_data.OsdCollect.length] = m_RowDevIds[row];
			g_data.OsdCollect.osdNO[g_data.OsdCollect.length] = m_RowOsdNO[row];
			g_data.OsdCollect.length++;
		} else if (g_data.OsdCollect.mlength < data.MAX_SCREEN * 8) {
			g_data.OsdCollect.mdevIds[g_data.OsdCollect.mlength] = m_RowDevIds[row];
			g_data.OsdCollect.mosdNO[g_data.OsdCollect.mlength] = m_RowOsdNO[row];
			g_data.OsdCollect.mlength++;
		}
	}

	private void RemoveSlot(int[] slot) {
		if (slot[0] == 0) {
			// Each entry takes the next one's values. For example, removing index 0 of 3 moves 1
			// and 2 down to 0 and 1, and index 2 receives index 3's value, which ClearSlots then
			// resets.
			for (int j = slot[1]; j < g_data.OsdCollect.length; j++) {
				g_data.OsdCollect.devIds[j] = g_data.OsdCollect.devIds[j + 1];
				g_data.OsdCollect.osdNO[j] = g_data.OsdCollect.osdNO[j + 1];
			}
			g_data.OsdCollect.length--;
		} else {
			for (int j = slot[1]; j < g_data.OsdCollect.mlength; j++) {
				g_data.OsdCollect.mdevIds[j] = g_data.OsdCollect.mdevIds[j + 1];
				g_data.OsdCollect.mosdNO[j] = g_data.OsdCollect.mosdNO[j + 1];
			}
			g_data.OsdCollect.mlength--;
		}
	}

	/* Sets the slots past the given lengths to -1 */
	private void ClearSlots(int length, int mlength) {
		// Runs to the end of the arrays, not to MAX_SCREEN.
		for (int i = length; i < g_data.OsdCollect.osdNO.length; i++) {
			g_data.OsdCollect.osdNO[i] = -1;
			g_data.OsdCollect.devIds[i] = -1;
		}
		for (int i = mlength; i < g_data.OsdCollect.mosdNO.length; i++) {
			g_data.OsdCollect.mosdNO[i] = -1;
			g_data.OsdCollect.mdevIds[i] = -1;
		}
	}

	/* Saves the first-screen choice for the next connect, as ChooiceWindow does */
	private void RecordLastOsd() {
		// The server's name selects which LastVideoMsg row is written.
		String SerName = JniFun.getServName(g_data.servId);
		ChannelSqlite dataBase = new ChannelSqlite(m_Context);
		SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		String stringD = new String();
		String stringChannel = new String();
		for (int i = 0; i < g_data.OsdCollect.length; i++) {
			// Each id is followed by a dot, so recorders 0 and 1 with channels 2 and 0 give "0.1."
			// and "2.0."; overflow picks are not included.
			stringD = stringD + g_data.OsdCollect.devIds[i] + ".";
			stringChannel = stringChannel + g_data.OsdCollect.osdNO[i] + ".";
		}
		newValues.put("DvrId", stringD);
		newValues.put("ChannelId", stringChannel);
		// update changes only existing rows whose ServerName matches; it adds no new row.
		sqlDB.update("LastVideoMsg", newValues, "ServerName = ?", new String[] { SerName });
		sqlDB.close();
	}
}
