/*
 * Builds a phone-number registration screen from the phone_reg layout and drives it through two
 * asynchronous steps. The get-code touch listener checks the number with isMobileNO and asks
 * SMSSDK to send a verification code. The start-registration listener validates the form, has
 * SMSSDK check the entered code, and on success calls phoneReg. phoneReg runs JniFun.phoneRegister
 * on a new thread and hands the result to a Handler, which dismisses the shared progress dialog
 * and either reports the failure or opens PhoneVerificationView. The context must be an Activity,
 * and show() must be called before any button reacts, because show() installs the content view and
 * the listeners.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one registration screen; isFirst is passed unchanged to every PhoneVerificationView this
 * class opens, both after a successful registration and from the back button.
 */
public class PhoneRegView {
    private RelativeLayout m_PhoneRegLayout;
    private RelativeLayout m_TitleLayout;
    private ImageView m_Back;
    private EditText m_PhoneNum;//输入手机号码
    private EditText m_SetPassword;//设置密码
    private EditText m_IdePassword;//确认密码
    private EditText m_VerificationCode;//验证码
    private TextView m_GetVeriCode;//获取验证码
    private TextView m_UpLoadBtn;
    private TextView m_DownLoadBtn;
    private TextView m_Protocol;
    private TextView m_StartReg;//开始注册
    private TextView m_CancelBtn;
    private CheckBox m_Check;
    private Context m_Context;
    /**
     * Shown when the code check starts and dismissed either when that check fails or when the
     * registration result arrives, so one dialog covers both asynchronous steps.
     */
    AlertDialog m_ProgressDlg;
    /**
     * Tags the registration result message; handleMessage acts only on messages carrying this what
     * value and ignores any other.
     */
    final int MSG_FLAG = 401;
    data g_data;
    private ProgressDialog progressDialog;
    boolean isFirst;

    /**
     * Inflates the layout without a parent and looks up its views. The casts of context to
     * Activity and of its Application to data throw ClassCastException unless the caller passes an
     * Activity whose application class is data. No listener is attached here.
     */
    public PhoneRegView(Context context, boolean is_First) {
        m_Context = context;
        isFirst = is_First;
        m_PhoneRegLayout = (RelativeLayout)LayoutInflater.
                from(m_Context).inflate(R.layout.phone_reg, null);
        m_TitleLayout = (RelativeLayout) m_PhoneRegLayout.findViewById(R.id.reg_title);
        m_Back = (ImageView) m_PhoneRegLayout.findViewById(R.id.regback_btn);
        m_PhoneNum = (EditText) m_PhoneRegLayout.findViewById(R.id.reg_phone_num_id);
        m_SetPassword = (EditText) m_PhoneRegLayout.findViewById(R.id.set_password_id);
        m_IdePassword = (EditText) m_PhoneRegLayout.findViewById(R.id.et_o_reg_password_id);
        m_VerificationCode = (EditText) m_PhoneRegLayout.findViewById(R.id.et_verificaiton__reg_code_id);
        m_GetVeriCode = (TextView) m_PhoneRegLayout.findViewById(R.id.bt_reg_getcode_id);
        m_StartReg = (TextView) m_PhoneRegLayout.findViewById(R.id.bt_reg_veri_id);
        g_data = (data)((Activity)m_Context).getApplication();
        m_ProgressDlg = new ProgressDlg(m_Context).Create();
        progressDialog = new ProgressDialog(m_Context);
    }

    /**
     * Called only after SMSSDK has accepted the verification code; the progress dialog is still
     * showing at this point and is dismissed by the handler below.
     */
    private void phoneReg(){//注册
        // A Handler built with no arguments binds to the Looper of the thread that calls phoneReg,
        // so handleMessage and its toasts and view switch run on that thread rather than on the
        // worker.
        final Handler runProgress = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_FLAG){
                    m_ProgressDlg.dismiss();
                    // The unboxing cast expects JniFun.phoneRegister to yield an Integer. 0 and -1
                    // each get their own message, and any other value, for example 1, counts as
                    // success.
                    int RetFlag = (Integer) msg.obj;
                    if(0 == RetFlag){//注册失败
                        Toast.makeText(m_Context,
                                m_Context.getResources().getString(R.string.Phone_exstip),
                                Toast.LENGTH_SHORT).show();
                    }else if(-1 == RetFlag){
                        Toast.makeText(m_Context,
                                m_Context.getResources().getString(R.string.Reg_ptip),
                                Toast.LENGTH_SHORT).show();
                    }else{//注册成功
                        Toast.makeText(m_Context,
                                m_Context.getResources().getString(R.string.Reg_stip),
                                Toast.LENGTH_SHORT).show();
                        // On success the screen is replaced by the verification view, with isFirst
                        // passed through.
                        PhoneVerificationView verWnd = new PhoneVerificationView(m_Context);
                        verWnd.show(isFirst);
                    }
                }
            }
        };
        // The JniFun call runs on a fresh thread so the calling thread is not held while it works;
        // its result reaches the UI only through runProgress.
        Thread thread = new Thread(){
            public void run(){
                Message m = new Message();
                m.what = MSG_FLAG;
                m.obj = JniFun.phoneRegister(m_PhoneNum.getText().toString(),
                        m_SetPassword.getText().toString());
                runProgress.sendMessage(m);
            }
        };
        thread.start();
    }

    /**
     * Only ACTION_UP does anything: the number must be non-empty and must match isMobileNO before
     * a code is requested, and each failed check toasts and breaks out of the switch.
     */
    private View.OnTouchListener getVeriCodeClickListener =//发送验证码
            new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()){
                        case  MotionEvent.ACTION_UP:{
                            if(TextUtils.isEmpty(m_PhoneNum.getText().toString())){
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Phone_etip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // The regex by itself fixes the length at exactly 11 characters, so a
                            // longer number fails either test; for example 13812345678 passes,
                            // while 1381234567 fails.
                            if(m_PhoneNum.getText().toString().length() > 11
                                    || !isMobileNO(m_PhoneNum.getText().toString())){//输入的手机号码不正确
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Phone_eetip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // The countdown on the get-code view starts before the SMS request is
                            // made, so it keeps running even when getCodeFail is called later.
                            CountDownTimerUtils mCountDownTimerUtils =new CountDownTimerUtils(m_GetVeriCode,
                                    60000, 1000);
                            mCountDownTimerUtils.start();
                            // The result arrives asynchronously: success toasts the returned uuid,
                            // and failure toasts the SDK's error message.
                            SMSSDK.getInstance().getSmsCodeAsyn(m_PhoneNum.getText().toString(), "1",
                                    new SmscodeListener() {
                                        @Override
                                        public void getCodeSuccess(String uuid) {
                                            Toast.makeText(m_Context, uuid, Toast.LENGTH_SHORT).show();
                                        }
                                        @Override
                                        public void getCodeFail(int errCode, String errmsg) {
                                            Toast.makeText(m_Context, errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                        break;
                        default:
                            break;
                    }

                    // Returning true for every action consumes ACTION_DOWN, which is what lets
                    // this view receive the later ACTION_UP of the same gesture.
                    return true;
                }
            };

    /**
     * Swaps to the pressed image on ACTION_DOWN and restores it on ACTION_UP before switching to
     * the verification view; nothing is sent or saved.
     */
    private View.OnTouchListener backClickListener =//返回
            new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()){
                        case  MotionEvent.ACTION_DOWN:
                            m_Back.setImageResource(R.drawable.back_r_d);
                            break;
                        case  MotionEvent.ACTION_UP:

                            m_Back.setImageResource(R.drawable.back_r);

                            PhoneVerificationView verWnd = new PhoneVerificationView(m_Context);
                            verWnd.show(isFirst);
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            };
    /**
     * The checks run in a fixed order, and the first failure toasts and breaks out, so only one
     * message is shown: code non-empty, phone non-empty, password length, then password match. The
     * phone format is not checked again here.
     */
    private View.OnTouchListener startRegClickListener =//开始注册
            new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()){
                        case  MotionEvent.ACTION_DOWN:
                            m_StartReg.setBackgroundResource(R.layout.background_touch);
                            break;
                        case  MotionEvent.ACTION_UP:

                            m_StartReg.setBackgroundResource(R.drawable.buttonbackg);

                            if(TextUtils.isEmpty(m_VerificationCode.getText().toString())){
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Ver_etip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if(TextUtils.isEmpty(m_PhoneNum.getText().toString())){
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Phone_etip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // Accepted password lengths are 6 to 15 characters: 6 and 15 pass,
                            // while 5 and 16 are rejected.
                            if(m_SetPassword.getText().toString().length() < 6 ||
                                    m_SetPassword.getText().toString().length() >=16){
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Password_tip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }

                            // Compares the two entries exactly, so any difference in case or
                            // spacing fails.
                            if(!(m_SetPassword.getText().toString()).equals(m_IdePassword.getText().toString())){
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Password_etip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // The dialog is shown before the asynchronous check and stays up
                            // through phoneReg when the check succeeds.
                            m_ProgressDlg.show();
                            SMSSDK.getInstance().checkSmsCodeAsyn(m_PhoneNum.getText().toString(),
                                    m_VerificationCode.getText().toString(),
                                    new SmscheckListener() {
                                        // Success toasts the returned string and starts
                                        // registration. phoneReg reads the phone number and
                                        // password from the fields again, so it uses their values
                                        // at that moment.
                                        @Override
                                        public void checkCodeSuccess(String code){
                                            Toast.makeText(m_Context, code, Toast.LENGTH_SHORT).show();
                                            //提交注册
                                            phoneReg();
                                        }
                                        @Override
                                        public void checkCodeFail(int errCode, String errmsg) {
                                            // Failure dismisses the dialog here because phoneReg,
                                            // which would otherwise dismiss it, is never reached.
                                            m_ProgressDlg.dismiss();
                                            Toast.makeText(m_Context,
                                                    m_Context.getResources().getString(R.string.Verc_etip),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            };
    private View.OnTouchListener showProcClickListener =//查看个人注册协议
            new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()){
                        case  MotionEvent.ACTION_UP:

                            break;
                        default:
                            break;
                    }

                    return true;
                }
            };
    /**
     * Replaces the Activity's content with this layout, records it in the static
     * data.currentLayout, locks the screen to portrait, and only then attaches the three
     * listeners.
     */
    public void show(){
        ((Activity)m_Context).setContentView(m_PhoneRegLayout);
        data.currentLayout = m_PhoneRegLayout;
        ((Activity) m_Context).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_Back.setOnTouchListener(backClickListener);
        m_GetVeriCode.setOnTouchListener(getVeriCodeClickListener);
        m_StartReg.setOnTouchListener(startRegClickListener);
    }
    /**
     * Returns true only for 11-digit strings: a three-digit prefix from the listed groups followed
     * by exactly eight digits. For example, 13812345678 is accepted, while 15412345678 is rejected
     * because 15[0-35-9] leaves out 154. The pattern is compiled on each call, and a null argument
     * would throw.
     */
    public static final boolean isMobileNO(String mobiles) {
        //判断字符串是否符合手机号码格式
        String telRegex = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(14[57]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
