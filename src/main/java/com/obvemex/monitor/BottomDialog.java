/*
 * Works as a chainable builder. The constructor only reads the screen density. builder() creates
 * the dialog, its vertical layout and a hidden title row, and it must run before every other call
 * because they all use what it creates. Items are stacked under the title in the order they are
 * added. show() appends the cancel row last and then opens the dialog.
 */
package com.obvemex.monitor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A sheet of choices at the bottom of the screen: an optional title, the items, and a cancel row.
 * Tapping an item closes the sheet and reports the item's number, counted from 1.
 */
public class BottomDialog {
	/**
	 * Only one text colour is offered. Its ARGB hex string is parsed with Color.parseColor each
	 * time a row is made.
	 */
	public enum SheetItemColor {
		Blue("#FF037BFF");

		private String m_Color;

		SheetItemColor(String color) {
			m_Color = color;
		}
	}

	/**
	 * which is the item's place among the added items only, so the title and cancel rows never
	 * count.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context m_Context;
	private Dialog m_Dialog;
	private LinearLayout m_SheetLayout;
	private TextView m_TitleTxt;
	private ArrayList<TextView> m_Items;
	/**
	 * Pixels per dp. It sizes rows at 50 dp, so density 2.0 gives (int)(50 * 2.0 + 0.5) = 100 px.
	 */
	private float m_Density;

	public BottomDialog(Context context) {
		m_Context = context;
		m_Density = m_Context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Makes a new item list, layout and dialog each time, so items added to an earlier sheet are
	 * not carried over.
	 */
	public BottomDialog builder() {
		m_Items = new ArrayList<TextView>();
		m_SheetLayout = new LinearLayout(m_Context);
		m_SheetLayout.setOrientation(LinearLayout.VERTICAL);
		m_SheetLayout.setBackgroundColor(Color.LTGRAY);
		m_TitleTxt = NewRow(Color.GRAY);
		// Stays hidden until setTitle gives it text and makes it visible.
		m_TitleTxt.setVisibility(View.GONE);
		m_SheetLayout.addView(m_TitleTxt);

		m_Dialog = new Dialog(m_Context);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(m_SheetLayout);
		Window window = m_Dialog.getWindow();
		// A transparent window background lets only the rows and the light grey gaps between them
		// show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Bottom gravity with MATCH_PARENT width puts the sheet flush along the bottom edge of the
		// screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public BottomDialog setCancelable(boolean cancel) {
		m_Dialog.setCancelable(cancel);
		return this;
	}

	public BottomDialog setCanceledOnTouchOutside(boolean cancel) {
		m_Dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public BottomDialog setTitle(String title) {
		m_TitleTxt.setText(title);
		m_TitleTxt.setVisibility(View.VISIBLE);
		return this;
	}

	public BottomDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		TextView item = NewRow(Color.parseColor(color.m_Color));
		item.setText(strItem);
		// Read before the item is added at the end of this method, so the first item gets 1, the
		// second 2.
		final int which = m_Items.size() + 1;
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sheet is closed before the listener is called.
				m_Dialog.dismiss();
				listener.onClick(which);
			}
		});
		m_Items.add(item);
		m_SheetLayout.addView(item);
		return this;
	}

	public void show() {
		// The cancel row goes last, below a gap.
		TextView cancel = NewRow(Color.parseColor(SheetItemColor.Blue.m_Color));
		cancel.setText(m_Context.getResources().getString(R.string.cancel));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * m_Density + 0.5f));
		// 8 dp of the light grey layout background separates the cancel row from the items; for
		// example, density 3.0 gives 24 px.
		lp.topMargin = (int) (8 * m_Density + 0.5f);
		cancel.setLayoutParams(lp);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_Dialog.dismiss();
			}
		});
		m_SheetLayout.addView(cancel);
		m_Dialog.show();
	}

	private TextView NewRow(int textColor) {
		TextView row = new TextView(m_Context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * m_Density + 0.5f));
		// Set to 1 px rather than dp, so the light grey layout background shows as a thin line
		// between rows.
		lp.topMargin = 1;
		row.setLayoutParams(lp);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(18);
		row.setTextColor(textColor);
		row.setBackgroundColor(Color.WHITE);
		return row;
	}
}
