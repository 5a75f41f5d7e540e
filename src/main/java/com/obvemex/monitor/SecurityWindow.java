/*
 * Builds a password settings screen that turns an app password on or off and changes it. It keeps
 * its state in two SharedPreferences files: "pwd_status" holds the int "pwd_working" (0 off, 1 on)
 * and "pwd_file" holds the string "pwd". Show must be called after construction; it makes this
 * layout the activity content, reads pwd_working to pick mode 0 or 1, and attaches the listeners.
 * The two tab buttons switch m_CurrentMode among 0, 1 and 2 through operMode, which sets which
 * fields are visible and clears them. The save handler checks the fields against the current mode,
 * writes both files, and on success hides the keyboard and opens AboutWindow.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class SecurityWindow {
	Context m_Context;							//上下文
	RelativeLayout m_ContentLayout;				//设置密码Xml页面对应实例
	TextView m_SecurityBtn;						//安全按钮
	TextView m_UpdatePwd;						    //密码按钮
	TextView m_OriPwd;							//原密码按钮
	TextView m_NewPwd;							//新密码按钮
	TextView m_SurePwd;							//重复密码按钮
	TextView	m_SaveBtn;							//保存设置按钮
	EditText	m_OriCode;							//原密码文本框
	EditText	m_NewCode;							//新密码文本框
	EditText	m_SureCode;							//重复密码文本框
	ScrollView	m_SafetyScroll;						//安全Scroll
	ImageView	m_BackBtn;							//退回按钮
	/**
	 * Read by the save handler to choose which checks and writes to run; every path that calls
	 * operMode also sets this, so the visible fields match the checks applied.
	 */
	int			m_CurrentMode;						//暂时只有三种配置模式，0为开启密码时模式，1为关闭时模式，2为修改密码模式
	/**
	 * The Application object cast to data; its COLOR_MAIN is the highlight text color for the tab
	 * buttons.
	 */
	data g_data;
	
	
	/**
	 * Inflates the layout and looks up each view, but attaches no listeners and displays nothing.
	 * The context must be an Activity whose Application is a data, or the casts throw
	 * ClassCastException.
	 */
	public SecurityWindow(Context context)	{
		m_Context = context;

		//设置密码Xml页面类
		m_ContentLayout	= (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.security_x, null);		
		m_SecurityBtn =	(TextView) m_ContentLayout.findViewById(R.id.add_code);
		m_UpdatePwd = (TextView) m_ContentLayout.findViewById(R.id.update_code);
		m_OriPwd	=	(TextView) m_ContentLayout.findViewById(R.id.ori_code);
		m_NewPwd	=	(TextView) m_ContentLayout.findViewById(R.id.new_code);
		m_SurePwd	=	(TextView) m_ContentLayout.findViewById(R.id.sure_code);
		m_SaveBtn	=	(TextView) m_ContentLayout.findViewById(R.id.save);
		m_OriCode	=	(EditText) m_ContentLayout.findViewById(R.id.ori_pwd);
		m_NewCode	=	(EditText) m_ContentLayout.findViewById(R.id.new_pwd);
		m_SureCode	=	(EditText) m_ContentLayout.findViewById(R.id.sure_pwd);
		m_SafetyScroll	=	(ScrollView) m_ContentLayout.findViewById(R.id.safety_scroll);
		m_OriCode.setHint(m_Context.getResources().getString(R.string.pwd_limit));
		m_NewCode.setHint(m_Context.getResources().getString(R.string.pwd_limit));
		m_SureCode.setHint(m_Context.getResources().getString(R.string.pwd_limit));
		m_BackBtn	=	(ImageView) m_ContentLayout.findViewById(R.id.security_back);
		m_CurrentMode	=	0;
		g_data = (data)(((Activity) m_Context).getApplication());
	}
	
	//界面显示函数
	public void Show()	{
		//起始动画
		AnimationShow.ShowAfterAnimation(m_Context, m_ContentLayout);
		//控件初始化
		InitInterface();	
		//设置触摸滚动条监听器
		m_SafetyScroll.setOnTouchListener(scrollTouchListener);
		//设置保存按钮监听器
		m_SaveBtn.setOnTouchListener(saveBtnClickListener);
		//设置退回按钮监听器
		m_BackBtn.setOnTouchListener(backBtnClickListener);
		//设置安全按钮监听器
		m_SecurityBtn.setOnClickListener(secBtnClickListener);
		//设置修改密码按钮监听器
		m_UpdatePwd.setOnClickListener(modfiyPwdBtnClickListener);

	}
	//初始化界面
	private void InitInterface()	{
		((Activity) m_Context).setContentView(m_ContentLayout); 
		// currentLayout is reached through the class name, so it is static, and each screen
		// records itself there when it becomes the content view.
		data.currentLayout = m_ContentLayout;
    	SharedPreferences userInfo = ((Activity) m_Context).getSharedPreferences("pwd_status", Context.MODE_PRIVATE);
    	// A missing key reads as 0, so on a first run the password counts as off and the screen
    	// opens in set-password mode.
    	int isWorking = userInfo.getInt("pwd_working", 0);
    	SetBtnColor(R.layout.left_s_angel, Color.WHITE, R.layout.right_angel, g_data.COLOR_MAIN);		//初始化安全按钮被点击
    	// A stored value other than 0 or 1 matches neither branch, leaving m_CurrentMode as the
    	// constructor set it and the field visibility as the layout defines it.
    	if(isWorking == 0)	{
    		//当前为关闭状态
			m_SecurityBtn.setText(m_Context.getResources().getString(R.string.open_pwd));			//安全按钮文本改为“开启”
			operMode(0);
			m_CurrentMode	=	0;
			m_UpdatePwd.setEnabled(false);
			m_UpdatePwd.setTextColor(Color.GRAY);
    	}
    	else if(isWorking == 1)	{
    		//当前为开启模式
			m_SecurityBtn.setText(m_Context.getResources().getString(R.string.shut_down_pwd));
			operMode(1);
			m_CurrentMode	=	1;
			m_UpdatePwd.setEnabled(true);
    	}
	}
	
	//滚动条touch监听器
	private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A drag inside the scroll view restores the save button's normal background;
			// returning false leaves the event to the ScrollView so scrolling still works.
			switch(event.getAction()){
				case MotionEvent.ACTION_MOVE:
					m_SaveBtn.setBackgroundResource(R.drawable.buttonbackg);
				}
			return false;
		}
	};
	
	//保存设置点击监听器
	private View.OnTouchListener saveBtnClickListener	=	new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())	{
			// Only ACTION_UP does any work; other events are consumed by the return true below
			// with no effect.
			case MotionEvent.ACTION_UP:
		        /*设置保存按钮的背景*/
		        m_SaveBtn.setBackgroundResource(R.layout.background_touch);
		        /*延时设置保存按钮的背景*/
		        m_SaveBtn.postDelayed(new Runnable() {
		             public void run() {
		            	 m_SaveBtn.setBackgroundResource(R.drawable.buttonbackg);    
		             }    
		        }, 100);
				// Any field longer than 10 characters aborts the save: all fields are cleared and
				// break skips the preference writes and commits, with no message shown.
				if((m_NewCode.getText().toString().length() > 10) || (m_OriCode.getText().toString().length() > 10) || (m_SureCode.getText().toString() .length() > 10))		{
					ClearAllText();	
					break;
				}
				// Both editors are opened before the mode checks and committed after them, so a
				// failed check commits empty edits and stored values stay unchanged.
				SharedPreferences pwdContent = ((Activity) m_Context).getSharedPreferences("pwd_file", Context.MODE_PRIVATE); 
				SharedPreferences.Editor pwdEditor = pwdContent.edit();
				SharedPreferences pwdParams = ((Activity) m_Context).getSharedPreferences("pwd_status", Context.MODE_PRIVATE);
				SharedPreferences.Editor spEditor = pwdParams.edit();
				// Mode 0 enables the password: the new entry must be non-empty and equal the
				// repeat entry. Example: new "abc" and repeat "abc" stores "abc", sets pwd_working
				// to 1 and moves the screen to mode 1; repeat "abd" shows the error toast and
				// clears the fields.
				if(m_CurrentMode	==	0)		{
					if(m_NewCode.getText().toString().length() == 0)	{
						Toast.makeText(m_Context, m_Context.getResources().getString(R.string.pwd_not_null), Toast.LENGTH_SHORT).show();
					}
					else if(m_NewCode.getText().toString() .equals(m_SureCode.getText().toString()))		{
						spEditor.putInt("pwd_working", 1);					//系统密码已开启
						pwdEditor.putString("pwd", m_NewCode.getText().toString());
						m_SecurityBtn.setText(m_Context.getResources().getString(R.string.shut_down_pwd));
						m_CurrentMode	=	1;
						m_UpdatePwd.setEnabled(true);
						m_UpdatePwd.setTextColor(g_data.COLOR_MAIN);
						// The screen change arrives later as a handler message on this thread, so
						// the commits below finish before AboutWindow is shown.
						DisAppearKeyboardAndTurn();
					}
					else	{
						Toast.makeText(m_Context, m_Context.getResources().getString(R.string.pwd_error), Toast.LENGTH_SHORT).show();
						ClearAllText();	
					}					
				}
				else if(m_CurrentMode	==	1)	{
					// Mode 1 disables the password: only the original entry is checked, against
					// the stored pwd; on a match the stored password is overwritten and
					// pwd_working set to 0.
					if(m_OriCode.getText().toString().equals(pwdContent.getString("pwd", "")))		{
						spEditor.putInt("pwd_working", 0);					//系统密码已关闭
						pwdEditor.putString("pwd", "");
						m_SecurityBtn.setText(m_Context.getResources().getString(R.string.open_pwd));			//安全按钮文本改为“开启”
						m_CurrentMode	=	0;
						m_UpdatePwd.setEnabled(false);
						m_UpdatePwd.setTextColor(Color.GRAY);
						DisAppearKeyboardAndTurn();
					}
					else	{
						Toast.makeText(m_Context, m_Context.getResources().getString(R.string.pwd_error), Toast.LENGTH_SHORT).show();
						ClearAllText();	
					}
				}
				else if(m_CurrentMode	==	2)		{
					if(m_NewCode.getText().toString().length() == 0)	{
						Toast.makeText(m_Context, m_Context.getResources().getString(R.string.pwd_not_null), Toast.LENGTH_SHORT).show();
					}
					else if(m_OriCode.getText().toString().equals(pwdContent.getString("pwd", "")) && m_NewCode.getText().toString() .equals(m_SureCode.getText().toString()))		{
						pwdEditor.putString("pwd", m_NewCode.getText().toString());
						DisAppearKeyboardAndTurn();
					}
					else	{
						Toast.makeText(m_Context, m_Context.getResources().getString(R.string.pwd_error), Toast.LENGTH_SHORT).show();
						ClearAllText();	
					}
				}
				pwdEditor.commit();
				spEditor.commit();
			}
			return true;
		}
	};
	
	//返回按钮监听器
	private View.OnTouchListener backBtnClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())	{
				// Pressed image on down, normal image on up; leaving this way writes nothing and
				// goes straight to AboutWindow.
				case MotionEvent.ACTION_DOWN:
					m_BackBtn.setImageResource(R.drawable.back_d);
					break;
				case MotionEvent.ACTION_UP:
		        	m_BackBtn.setImageResource(R.drawable.back);
		        	DisAppearKeyboardAndTurn();
		        	break;
			}
			return true;
		}
	};
	
	//安全按钮监听器
	private View.OnClickListener secBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Re-reads pwd_working instead of trusting m_CurrentMode, so returning from the change
			// tab restores mode 0 or 1 to match what is stored.
			SetBtnColor(R.layout.left_s_angel, Color.WHITE, R.layout.right_angel, g_data.COLOR_MAIN);
	    	SharedPreferences userInfo = ((Activity) m_Context).getSharedPreferences("pwd_status", Context.MODE_PRIVATE);
	    	int isWorking = userInfo.getInt("pwd_working", 0);
	    	if(isWorking == 0)	{
	    		//当前为关闭状态
    			m_SecurityBtn.setText(m_Context.getResources().getString(R.string.open_pwd));
				operMode(0);				
				m_UpdatePwd.setEnabled(false);
				m_UpdatePwd.setTextColor(Color.GRAY);
				m_CurrentMode = 0;
	    	}
	    	else if(isWorking == 1)	{
    			m_SecurityBtn.setText(m_Context.getResources().getString(R.string.shut_down_pwd));
    			operMode(1);
    			m_CurrentMode	=	1;
    			m_UpdatePwd.setEnabled(true);
	    	}
		}
	};
	
	//修改密码按钮监听器
	private View.OnClickListener modfiyPwdBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The highlight moves to the change tab; this tab can only be clicked while enabled,
			// and the other handlers enable it only when pwd_working is 1.
			SetBtnColor(R.layout.left_angel, g_data.COLOR_MAIN, R.layout.right_s_angel, Color.WHITE);
			operMode(2);
			m_CurrentMode = 2;
		}
	};
	

	/*修改密码界面*/
	//供安全界面调用，当切换为开启状态后将显示“原密码”
	//当重新选择界面时调用，决定是否显示
	//每次切换后清空所有文本框
	//当登陆默认界面时，若为开启密码调用，不显示“原密码”
	//若为关闭密码状态，不显示“原密码”
	//编辑框依次为原密码，新密码，重复密码
	private void operMode(int	type)		{
		// Unneeded labels become GONE and take no space, while unused input boxes become INVISIBLE
		// and keep their space. A type other than 0, 1 or 2 changes no visibility but still clears
		// the fields.
		if(type	==	2)	{
			m_OriPwd.setVisibility(View.VISIBLE);
			m_NewPwd.setVisibility(View.VISIBLE);	
			m_SurePwd.setVisibility(View.VISIBLE);
			m_OriCode.setVisibility(View.VISIBLE);
			m_NewCode.setVisibility(View.VISIBLE);
			m_SureCode.setVisibility(View.VISIBLE);
		}
		else if(type	==	0)	{	
			m_OriPwd.setVisibility(View.GONE);
			m_NewPwd.setVisibility(View.VISIBLE);	
			m_SurePwd.setVisibility(View.VISIBLE);
			m_OriCode.setVisibility(View.INVISIBLE);
			m_NewCode.setVisibility(View.VISIBLE);
			m_SureCode.setVisibility(View.VISIBLE);
		
		}
		else if(type	==	1)		{
			m_OriPwd.setVisibility(View.VISIBLE);
			m_NewPwd.setVisibility(View.GONE);	
			m_SurePwd.setVisibility(View.GONE);
			m_OriCode.setVisibility(View.VISIBLE);
			m_NewCode.setVisibility(View.INVISIBLE);
			m_SureCode.setVisibility(View.INVISIBLE);			
		}
		// Clearing on every switch keeps text typed for one mode from being checked under another.
		ClearAllText();
	}
	//设置安全按钮和修改密码按钮的背景及文字颜色
	private void SetBtnColor(int SecBtnBgID, int SecBtnColID, int UpPwdBgID, int UpPwdColID)
	{	
		//安全按钮被点击效果
		m_SecurityBtn.setBackgroundResource(SecBtnBgID);
		// Arguments come as background and text color pairs, first for the security tab then the
		// change tab; callers swap the pairs so one tab at a time shows white text.
		m_SecurityBtn.setTextColor(SecBtnColID);
		//设置密码按钮被点击效果
		m_UpdatePwd.setBackgroundResource(UpPwdBgID);
		m_UpdatePwd.setTextColor(UpPwdColID);
	}

	//隐藏软键盘并返回关于界面
	int MSG_FLAG = 583;
	private void DisAppearKeyboardAndTurn()	{
		InputMethodManager imm = (InputMethodManager) ((Activity) m_Context).getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when an input method is active and the window has a focused
		// view, because the window token comes from that view.
		if (imm.isActive() && ((Activity) m_Context).getWindow().getCurrentFocus() != null){  
			imm.hideSoftInputFromWindow(((Activity) m_Context).getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
		}
		/*********Handler消息处理*********/
    	Handler han = new Handler(){
    		public void handleMessage(Message msg){
    			if(msg.what	== MSG_FLAG)	{
    				AnimationShow.ShowBeforeAnimation(m_Context, m_ContentLayout);
    				AboutWindow aboutWnd = new AboutWindow(m_Context);
    				aboutWnd.Show();
    			}
    		}
    	};
		Thread	th = new Thread()	{
    		public void run()	{
    			/*设置工作线程休眠函数*/
    			try {
    				Thread.sleep(50);			//50ms
    			}
    			catch (InterruptedException e) {
    				e.printStackTrace();
    			}       			
    			Message m = new Message();
    			m.what = MSG_FLAG;
    			han.sendMessage(m);
    		}
    	};
    	th.start();
	}
	//清空所有文本框函数
	private void ClearAllText()
	{
		// Clears fields even while they are invisible, so hidden boxes never carry old text into a
		// save check.
		m_OriCode.setText("");
		m_NewCode.setText("");
		m_SureCode.setText("");
	}
}
