/*
 * Shows a popup with a delete label over a server list entry, and tapping the label removes that
 * server. The click disconnects the server, deletes its rows from both SQLite tables by server
 * name and removes it through JniFun. It then closes the popup and drops the row from the list's
 * QQAdapter while shifting the remembered selection ipItemId. The popup is held in the shared
 * application object's delWindow field.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DelDialog {
	
	Context m_Context;
	RelativeLayout m_DelLayout;
	int m_WholeWidth;
	int m_DelDlgWidth;
	int m_DelDlgHeight;
	data g_data;
	int m_Index;
	ListView m_DevList;
	
	public DelDialog(Context context, int rowHeight, int wholeWidth, ListView list) {
		m_Context = context;
		m_DelLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.del_x,
				null);
		m_DelLayout.setBackgroundResource(R.drawable.del_cloud);
		g_data = (data)((Activity)m_Context).getApplication();
		m_WholeWidth = wholeWidth;
	    // The popup is two row heights wide and one tall. The label's bottom margin below is a
	    // quarter of that height.
	    m_DelDlgWidth = rowHeight * 2;
	    m_DelDlgHeight = rowHeight;
	    m_DevList = list;
	}


	public void Show(View parent, int index, int verticalOffset) {
		// A new PopupWindow is built on each Show and replaces the one held in delWindow.
		g_data.delWindow = new PopupWindow(m_DelLayout,m_DelDlgWidth,m_DelDlgHeight);
		g_data.delWindow.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.del_cloud));
		g_data.delWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, verticalOffset);
		g_data.delWindow.setFocusable(true);
		g_data.delWindow.setTouchable(true);
		g_data.delWindow.setOutsideTouchable(true);
		g_data.delWindow.update();
		// The listener reads m_Index when clicked, so it deletes the entry from the latest Show
		// call.
		m_Index = index;
		TextView tv = (TextView)m_DelLayout.findViewById(R.id.del_txt);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		lp.bottomMargin = m_DelDlgHeight/4;
		tv.setLayoutParams(lp);
		tv.requestFocus();
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				JniFun.quitServer(g_data.servList[m_Index]);
				ChannelSqlite dataBase = new ChannelSqlite(m_Context);
	     	    SQLiteDatabase sqlDB = dataBase.getWritableDatabase(); 
	     	    String whereClause = "ServerName = ?";
	     	    String[] whereArgs = new String[]{JniFun.getServName(g_data.servList[m_Index])};
	     	    sqlDB.delete("LastVideoMsg", whereClause, whereArgs);	
	     	    sqlDB.close();
	     	    AllSelectFlagSqlite dataBases = new AllSelectFlagSqlite(m_Context);
	     	    SQLiteDatabase sqlDBA = dataBases.getWritableDatabase(); 
	     	    sqlDBA.delete("AllSelectMsg", whereClause, whereArgs);	
	     	    sqlDBA.close();
				JniFun.delServer(g_data.servList[m_Index]);
				g_data.delWindow.dismiss();
				QQAdapter adp = (QQAdapter) m_DevList.getAdapter();
				g_data.enterCount = 0;
				
				// Keeps ipItemId on a valid row. With 5 rows, a selection at 4 becomes 3, the new
				// last index, and a selection at 3 after deleting row 1 becomes 2. Deleting the
				// selected row itself leaves ipItemId pointing at the row that slides into its
				// place.
				if(g_data.ipItemId >= adp.getCount()-1){
					g_data.ipItemId = adp.getCount()-2;
				}else if(g_data.ipItemId > m_Index){
					g_data.ipItemId--;
				}	
				adp.m_ListInfo.remove(m_Index);
				adp.notifyDataSetChanged();
				g_data.enterCount++;
				// Runs last, after servList[m_Index] has served every lookup above.
				JniFun.getServNum(g_data.servList);			
			}
		});

	}
}
