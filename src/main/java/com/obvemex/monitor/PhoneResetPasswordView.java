/*
 * Builds the password-reset screen from the reset_password layout and runs a two-stage flow. The
 * get-code listener validates the number and requests an SMS code. The start-reset listener
 * validates the form, has SMSSDK check the code, and then calls phoneResetPwd. phoneResetPwd calls
 * JniFun.resetUsrPwd on a worker thread and returns the result through a Handler, which dismisses
 * the progress dialog and either toasts the failure or opens PhoneVerificationView. The back
 * button reads the saved last_login_mode preference to choose between the verification screen and
 * PersonalView, and listeners are attached only by show().
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
 * Holds one reset screen; isFirst is forwarded to each PhoneVerificationView this class opens.
 */
public class PhoneResetPasswordView {
    private RelativeLayout m_PhoneResetLayout;
    private RelativeLayout m_TitleLayout;
    private ImageView m_Back;
    private EditText m_PhoneNum;//输入手机号码
    private EditText m_SetPassword;//设置密码
    private EditText m_IdePassword;//确认密码
    private EditText m_VerificationCode;//验证码
    private TextView m_GetVeriCode;//获取验证码
    private TextView m_StartReset;//开始重置
    private Context m_Context;
    /**
     * Shown when the code check begins and dismissed either on check failure or when the reset
     * result arrives in the handler.
     */
    AlertDialog m_ProgressDlg;
    data g_data;
    private ProgressDialog progressDialog;
    /**
     * Tags the reset result message; handleMessage acts only on messages carrying this what value.
     */
    final int MSG_FLAG = 402;
    boolean isFirst;
    /**
     * Inflates the layout without a parent and finds its views. The casts require an Activity
     * context whose Application is a data instance, otherwise ClassCastException is thrown. No
     * listeners are set until show().
     */
    public PhoneResetPasswordView(Context context, boolean is_First){
        m_Context = context;
        m_PhoneResetLayout = (RelativeLayout)LayoutInflater.
                from(m_Context).inflate(R.layout.reset_password, null);

        m_TitleLayout = (RelativeLayout) m_PhoneResetLayout.findViewById(R.id.reset_title);
        m_Back = (ImageView) m_PhoneResetLayout.findViewById(R.id.resetback_btn);
        m_PhoneNum = (EditText) m_PhoneResetLayout.findViewById(R.id.et_reset_phone_num_id);
        m_SetPassword = (EditText) m_PhoneResetLayout.findViewById(R.id.et_reset_password_id);
        m_IdePassword = (EditText) m_PhoneResetLayout.findViewById(R.id.et_reset_o_password_id);
        m_VerificationCode = (EditText) m_PhoneResetLayout.findViewById(R.id.et_reset_verificaiton__code_id);
        m_GetVeriCode = (TextView) m_PhoneResetLayout.findViewById(R.id.bt_reset_getcode_id);
        m_StartReset = (TextView) m_PhoneResetLayout.findViewById(R.id.bt_reset_veri_id);

        g_data = (data)((Activity)m_Context).getApplication();
        progressDialog = new ProgressDialog(m_Context);
        m_ProgressDlg = new ProgressDlg(m_Context).Create();
        isFirst = is_First;
    }

    /**
     * Runs only after the SMS code was accepted, while m_ProgressDlg is still showing; the handler
     * is what dismisses it.
     */
    private void phoneResetPwd(){//重置密码
        // The no-argument Handler binds to the Looper of the thread calling phoneResetPwd, so the
        // result is handled there and not on the worker thread.
        final Handler runProgress = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_FLAG){
                    m_ProgressDlg.dismiss();
                    // The cast expects JniFun.resetUsrPwd to yield an Integer. Both 0 and -1
                    // produce the Reset_ptip message, and any other value, such as 1, is treated
                    // as success.
                    int RetFlag = (Integer) msg.obj;
                    if(0 == RetFlag){//重置失败
                        Toast.makeText(m_Context,
                                m_Context.getResources().getString(R.string.Reset_ptip),
                                Toast.LENGTH_SHORT).show();
                    }else if(-1 == RetFlag){
                        Toast.makeText(m_Context,
                                m_Context.getResources().getString(R.string.Reset_ptip),
                                Toast.LENGTH_SHORT).show();
                    }else{//重置成功
                        Toast.makeText(m_Context,
                                m_Context.getResources().getString(R.string.Reset_stip),
                                Toast.LENGTH_SHORT).show();
                        // After a successful reset the screen switches to the verification view
                        // with isFirst passed along.
                        PhoneVerificationView verWnd = new PhoneVerificationView(m_Context);
                        verWnd.show(isFirst);
                    }
                }
            }
        };
        // The native reset call runs on its own thread, and its result comes back only as a
        // message to runProgress.
        Thread thread = new Thread(){
            public void run(){
                Message m = new Message();
                m.what = MSG_FLAG;
                m.obj = JniFun.resetUsrPwd(m_PhoneNum.getText().toString(),
                        m_SetPassword.getText().toString());
                runProgress.sendMessage(m);
            }
        };
        thread.start();
    }
    /**
     * Acts only on ACTION_UP: an empty number or one that fails the length or isMobileNO test gets
     * a toast, and the early break skips the code request.
     */
    private View.OnTouchListener getVeriCodeClickListener =//发送验证码
            new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()){
                        case  MotionEvent.ACTION_UP:

                            if(TextUtils.isEmpty(m_PhoneNum.getText().toString())){
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Phone_etip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // isMobileNO already limits a match to exactly 11 characters, so any
                            // longer input fails both tests; 13912345678 passes, and 139123456789
                            // fails.
                            if(m_PhoneNum.getText().toString().length() > 11
                                    || !isMobileNO(m_PhoneNum.getText().toString())){//输入的手机号码不正确
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Phone_eetip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // The countdown on the get-code view is started before the request, so
                            // it runs whether the SMS request succeeds or fails.
                            CountDownTimerUtils mCountDownTimerUtils =new CountDownTimerUtils(m_GetVeriCode, 60000, 1000);
                            mCountDownTimerUtils.start();
                            // Asynchronous result: success toasts the returned uuid, and failure
                            // toasts the SDK's error message.
                            SMSSDK.getInstance().getSmsCodeAsyn(m_PhoneNum.getText().toString(), "1", new SmscodeListener() {
                                @Override
                                public void getCodeSuccess(String uuid) {
                                    Toast.makeText(m_Context, uuid, Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void getCodeFail(int errCode, String errmsg) {
                                    Toast.makeText(m_Context, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        default:
                            break;
                    }

                    // Returning true consumes ACTION_DOWN too, which is required for this view to
                    // receive the ACTION_UP of the same gesture.
                    return true;
                }
            };
    /**
     * Shows the pressed image on ACTION_DOWN and restores the normal image on ACTION_UP before
     * leaving the screen.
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

                            // The preference file is read on every release. A missing login_mode
                            // key returns the default "", so a missing or empty value leads to the
                            // verification view, while any stored value leads to PersonalView.
                            SharedPreferences sp =
                                    m_Context.getSharedPreferences(
                                            "last_login_mode", Context.MODE_PRIVATE);
                            if(sp.getString("login_mode","").equals("")){
                                PhoneVerificationView verWnd = new PhoneVerificationView(m_Context);
                                verWnd.show(isFirst);
                            }else{
                                PersonalView personalWhd = new PersonalView(m_Context);
                                personalWhd.Show();
                            }
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            };
    /**
     * Checks run in order and stop at the first failure with a single toast: code non-empty, phone
     * non-empty, password length, then password match. The phone format is not checked again here.
     */
    private View.OnTouchListener startResetClickListener =//开始重置
            new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()){
                        case  MotionEvent.ACTION_DOWN:
                            m_StartReset.setBackgroundResource(R.layout.background_touch);
                            break;
                        case  MotionEvent.ACTION_UP:

                            m_StartReset.setBackgroundResource(R.drawable.buttonbackg);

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
                            // New passwords must be 6 to 15 characters long: 6 and 15 pass, while
                            // 5 and 16 are rejected.
                            if(m_SetPassword.getText().toString().length() < 6 ||
                                    m_SetPassword.getText().toString().length() >=16){
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Password_tip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }

                            // An exact string comparison, so confirmation text that differs only
                            // in case or spacing still fails.
                            if(!(m_SetPassword.getText().toString()).equals(m_IdePassword.getText().toString())){
                                Toast.makeText(m_Context,
                                        m_Context.getResources().getString(R.string.Password_etip),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // The dialog appears before the asynchronous check and remains up
                            // through phoneResetPwd when the check succeeds.
                            m_ProgressDlg.show();
                            SMSSDK.getInstance().checkSmsCodeAsyn(m_PhoneNum.getText().toString(),
                                    m_VerificationCode.getText().toString(),
                                    new SmscheckListener() {
                                // Success toasts the returned string and starts the reset.
                                // phoneResetPwd reads the phone number and new password from the
                                // fields at that moment, not at the time of validation.
                                @Override
                                public void checkCodeSuccess(String code){
                                    Toast.makeText(m_Context, code, Toast.LENGTH_SHORT).show();
                                    //提交重置密码
                                    phoneResetPwd();
                                }
                                @Override
                                public void checkCodeFail(int errCode, String errmsg) {
                                    // On failure the dialog must be dismissed here, since
                                    // phoneResetPwd and its handler never run.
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
     * Replaces the Activity's content with this layout, stores it in the static
     * data.currentLayout, forces portrait, and then attaches the back, get-code and start-reset
     * listeners.
     */
    public void show(){
        ((Activity)m_Context).setContentView(m_PhoneResetLayout);
        data.currentLayout = m_PhoneResetLayout;
        ((Activity) m_Context).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_Back.setOnTouchListener(backClickListener);
        m_GetVeriCode.setOnTouchListener(getVeriCodeClickListener);
        m_StartReset.setOnTouchListener(startResetClickListener);
    }
    /**
     * Accepts only a three-digit prefix from the listed groups followed by exactly eight digits.
     * For example, 14512345678 matches, while 17912345678 does not because 17[0-8] stops at 178.
     * The pattern is recompiled on each call, and a null argument would throw.
     */
    public static final boolean isMobileNO(String mobiles) {
        //判断字符串是否符合手机号码格式
        String telRegex = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(14[57]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();

    }
}
