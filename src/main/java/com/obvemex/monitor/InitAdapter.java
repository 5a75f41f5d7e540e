/*
 * Builds a five-row list of editable fields showing a device's server name, IP address, port, user
 * name and password, filled from a DeviceMemberInfo. Each row is inflated once in getView and
 * cached in m_RowViews by its position, so a row keeps what the user typed when the list asks for
 * it again. A text watcher and a focus listener on each field keep its clear button and edit
 * background in step with focus and content.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InitAdapter extends BaseAdapter {
	Context m_Context;
	/**
	 * Row labels in display order; the index of each label is the position getView handles it at.
	 */
	String[] ITEMS;
	/**
	 * Row count, fixed at ITEMS.length, which is 5.
	 */
	int m_Num;
	DeviceMemberInfo m_deviceInfo;
	View[] m_RowViews; // each row's view, handed back on later calls

	public InitAdapter(Context context, DeviceMemberInfo deviceInfo) {
		m_Context = context;
		m_deviceInfo = deviceInfo;

		// This order fixes the rows: 0 server name, 1 IP, 2 port, 3 user name, 4 password, and the
		// switch in getView relies on it.
		ITEMS = new String[] {
				m_Context.getResources().getString(R.string.sev_name),
				m_Context.getResources().getString(R.string.net_ip),
				m_Context.getResources().getString(R.string.port_no),
				m_Context.getResources().getString(R.string.uname),
				m_Context.getResources().getString(R.string.upwd) };

		m_Num = ITEMS.length;
		// One slot per row, all null until getView fills that position.
		m_RowViews = new View[m_Num];

	}

	@Override
	public int getCount() {
		return m_Num;
	}

	@Override
	public Object getItem(int arg0) {
		// No item object backs a row, so getItem always gives null and getItemId always gives 0.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is filled from m_deviceInfo once; later calls get the same view, with what the
		// user typed since.
		if (m_RowViews[position] != null)
			return m_RowViews[position];
		// convertView is ignored because rows come from the cache, and inflating with a null
		// parent leaves attaching to the list.
		ViewGroup deviceLayout = (ViewGroup) LayoutInflater.from(m_Context)
				.inflate(R.layout.device_item_x, null);

		final EditText typeEdit = (EditText) deviceLayout
				.findViewById(R.id.item_content);
		TextView typeText = (TextView) deviceLayout.findViewById(R.id.item_name);
		final ImageView codeImage = (ImageView) deviceLayout.findViewById(R.id.code_der);
		final ImageView clearBtn =  (ImageView) deviceLayout.findViewById(R.id.clean_btn);
		final RelativeLayout editLayout = (RelativeLayout) deviceLayout.findViewById(R.id.edit_layout);

		//二维码扫描
		codeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				codeImage.setImageResource(R.drawable.code_d);
				// The constructor's Context must be an Activity, or these casts throw
				// ClassCastException.
				data g_data = (data) ((Activity) m_Context).getApplication();
				// Resets these fields on the Application object before CaptureActivity starts.
				g_data.ScanCode = new String();
				g_data.codeChgFlag = false;
				g_data.inAppStatus = false;
				Intent ScanIntent = new Intent(m_Context, CaptureActivity.class);
				((Activity) m_Context).startActivity(ScanIntent);
			}
		});
		clearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires onTextChanged below, which hides the clear button
				// again.
				typeEdit.setText("");
			}
		});
		typeEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown and clickable only while the field both holds text and
				// has focus; the background follows focus alone.
				if (s.toString().length() > 0) {
					if(typeEdit.hasFocus())
					{
						clearBtn.setVisibility(View.VISIBLE);
						clearBtn.setClickable(true);
						//设置edit背景
						editLayout.setBackgroundResource(R.layout.background_edit_focus);
					} else {
						clearBtn.setVisibility(View.INVISIBLE);
						clearBtn.setClickable(false);
						//设置edit背景
						editLayout.setBackgroundResource(R.layout.background_edit_normal);
					}
				} else{
					clearBtn.setVisibility(View.INVISIBLE);
					clearBtn.setClickable(false);
					if (typeEdit.hasFocus())
						editLayout.setBackgroundResource(R.layout.background_edit_focus);
					else
						editLayout.setBackgroundResource(R.layout.background_edit_normal);
				}
			}
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		//失去焦点之后清理
		typeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {

				// Losing focus hides the button whatever the text; gaining focus shows it only
				// when text is already there.
				if (hasFocus == false) {
					clearBtn.setVisibility(View.INVISIBLE);
					clearBtn.setClickable(false);
					editLayout.setBackgroundResource(R.layout.background_edit_normal);
				} else {
					editLayout.setBackgroundResource(R.layout.background_edit_focus);
					if (typeEdit.getText().toString().length() > 0)
					{
						clearBtn.setVisibility(View.VISIBLE);
						clearBtn.setClickable(true);
					}
				}
			}
		});


		// Listeners are added before setText here, so each setText runs onTextChanged; a fresh row
		// has no focus, so the button stays hidden with the normal background.
		switch (position) {
			case 0: {
				typeText.setText(ITEMS[0]);
				typeEdit.setText(m_deviceInfo.servName);
				codeImage.setVisibility(View.GONE);
			}break;
			case 1: {
				typeText.setText(ITEMS[1]);
				typeEdit.setText(m_deviceInfo.ip);
				codeImage.setVisibility(View.GONE);
			}break;
			case 2: {
				typeText.setText(ITEMS[2]);
				typeEdit.setText(m_deviceInfo.port);
				codeImage.setVisibility(View.GONE);
			}break;
			case 3: {
				typeText.setText(ITEMS[3]);
				typeEdit.setText(m_deviceInfo.uname);
				codeImage.setVisibility(View.GONE);
			}break;
			case 4: {
				typeText.setText(ITEMS[4]);
				// The input type is set before the text so the stored password is masked from the
				// start.
				typeEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				typeEdit.setText(m_deviceInfo.upwd);
				codeImage.setVisibility(View.GONE);
			}break;
		}
		// Cached only after filling, so every later call for this position returns this same view.
		m_RowViews[position] = deviceLayout;
		return deviceLayout;
	}
}
