/*
 * Backs a form for entering a server: five labelled rows for name, IP address, port, user name and
 * password, each with an editable field. Each row's view is built once and kept in m_RowViews,
 * which is the only place the entered text is held. A row shows its clear button only while its
 * field has focus and is not empty, and its background switches between the normal and focused
 * look. Each row also has a scan-code button, but it is hidden; a tap on it resets the scan result
 * in the application data and starts CaptureActivity.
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

public class AddAdapter extends BaseAdapter
{
    /**
     * Fixed at the length of m_ItemNameArray, so getCount, m_RowViews and the name lookup all
     * cover positions 0 to 4.
     */
    int m_num; // 该位置显示的记录条数
    String[] m_ItemNameArray; // 各个ITEM的名称
    Context m_Context;
    View[] m_RowViews; // 各行视图，再次请求时原样交回

    public AddAdapter(Context context)
    {
        m_Context = context;

        m_ItemNameArray = new String[]
                {
                        m_Context.getResources().getString(R.string.sev_name),
                        m_Context.getResources().getString(R.string.net_ip),
                        m_Context.getResources().getString(R.string.port_no),
                        m_Context.getResources().getString(R.string.uname),
                        m_Context.getResources().getString(R.string.upwd)
                };
        m_num = m_ItemNameArray.length;
        m_RowViews = new View[m_num];
    }

    public int getCount() { return m_num; }

    /**
     * Rows carry no data object. Entered text exists only in each row's EditText, kept in m_RowViews.
     */
    public Object getItem(int position) { return null; }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) { return 0; }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView; // 项布局变量

        // Each row's view is inflated once and handed back on every later call, so the text typed
        // into it is kept; convertView is ignored, so a row never carries over another row's text.
        if (m_RowViews[position] != null)
            return m_RowViews[position];
        itemView = LayoutInflater.from(m_Context).inflate(R.layout.device_item_x, null);
        m_RowViews[position] = itemView;

        // 内容项主要是名字和内容两个部分
        TextView nameText; // 名字
        final EditText contentText; // 内容
        ImageView codeImage; // 扫码按钮
        final ImageView clearBtn;
        final RelativeLayout editLayout; // edittext背景

        nameText = itemView.findViewById(R.id.item_name);
        contentText = itemView.findViewById(R.id.item_content);
        codeImage = itemView.findViewById(R.id.code_der);
        clearBtn = itemView.findViewById(R.id.clean_btn);
        editLayout = itemView.findViewById(R.id.edit_layout);

        // Each row starts in the unfocused, empty look; the listeners below keep it in step
        // afterwards.
        clearBtn.setVisibility(View.INVISIBLE);
        clearBtn.setClickable(false);
        editLayout.setBackgroundResource(R.layout.background_edit_normal);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentText.setText("");
            }
        });
        // Non-empty text shows the clear button only while the field has focus. Emptying a focused
        // field hides the button but keeps the focused background.
        contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if(s.toString().length() > 0){
                    if(contentText.hasFocus()){
                        clearBtn.setVisibility(View.VISIBLE);
                        clearBtn.setClickable(true);
                        editLayout.setBackgroundResource(R.layout.background_edit_focus);
                    }
                    else{
                        clearBtn.setVisibility(View.INVISIBLE);
                        clearBtn.setClickable(false);
                        editLayout.setBackgroundResource(R.layout.background_edit_normal);
                    }
                } else{
                    clearBtn.setVisibility(View.INVISIBLE);
                    clearBtn.setClickable(false);
                    if(!contentText.hasFocus()){
                        editLayout.setBackgroundResource(R.layout.background_edit_normal);
                    }else {
                        editLayout.setBackgroundResource(R.layout.background_edit_focus);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1,int i2) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        // Losing focus always hides the button and restores the normal background. Gaining focus
        // shows the button only if the field already holds text, such as the default port.
        contentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false){
                    clearBtn.setVisibility(View.INVISIBLE);
                    clearBtn.setClickable(false);
                    editLayout.setBackgroundResource(R.layout.background_edit_normal);
                }else{
                    editLayout.setBackgroundResource(R.layout.background_edit_focus);
                    if(contentText.getText().toString().length() > 0){
                        clearBtn.setVisibility(View.VISIBLE);
                        clearBtn.setClickable(true);
                    }
                }
            }
        });

        codeImage.setOnClickListener(codeBtnListener);
        // The button is hidden here, so codeBtnListener only runs if its visibility is changed.
        codeImage.setVisibility(View.GONE);

        // This runs after the TextWatcher is attached, so setting the default port fires
        // onTextChanged. The field has no focus at that point, so the clear button stays hidden.
        // Row 4 masks its input as a password.
        if (position == 2) // 设置端口默认值
        {
            contentText.setText(m_Context.getResources().getString(R.string.init_port));
        }
        else if (position ==4) // 设置密码圆点
        {
            contentText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // 设置项名字
        nameText.setText(m_ItemNameArray[position]);

        return itemView;
    }

    private View.OnClickListener codeBtnListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ((ImageView) v).setImageResource(R.drawable.code_d);
            // The context must be an Activity whose Application is data. The earlier scan result
            // and its change flag are reset before CaptureActivity starts.
            data g_data = (data)((Activity)m_Context).getApplication();
            g_data.ScanCode = new String();
            g_data.codeChgFlag = false;
            Intent scanCodeIntent = new Intent(m_Context, CaptureActivity.class);
            ((Activity) m_Context).startActivity(scanCodeIntent);
        }
    };
}
